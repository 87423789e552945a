/*
 * Holds the list of phone line strings for a SetActivePhoneLinesRequest as an immutable value. The
 * list is required, and it is the only input to equality and hashing.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import java.util.List;

final class AutoValue_SetActivePhoneLinesRequest extends SetActivePhoneLinesRequest {

  private final List<String> phoneLines;

  AutoValue_SetActivePhoneLinesRequest(
      List<String> phoneLines) {
    // Empty lists pass; only a null list throws, with its message naming phoneLines.
    if (phoneLines == null) {
      throw new NullPointerException("Null phoneLines");
    }
    this.phoneLines = phoneLines;
  }

  @Override
  public List<String> phoneLines() {
    return phoneLines;
  }

  @Override
  public String toString() {
    return "SetActivePhoneLinesRequest{"
        + "phoneLines=" + phoneLines
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof SetActivePhoneLinesRequest) {
      SetActivePhoneLinesRequest that = (SetActivePhoneLinesRequest) o;
      // Compared position by position with exact string matching, so both order and case matter.
      return (this.phoneLines.equals(that.phoneLines()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1000003;
    h ^= phoneLines.hashCode();
    return h;
  }

}
