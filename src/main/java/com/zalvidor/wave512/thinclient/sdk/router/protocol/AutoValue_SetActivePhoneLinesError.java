/*
 * Wraps a single required ErrorCode as an immutable SetActivePhoneLinesError value. Equality and
 * hashing defer to that code.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

final class AutoValue_SetActivePhoneLinesError extends SetActivePhoneLinesError {

  private final ErrorCode error;

  AutoValue_SetActivePhoneLinesError(
      ErrorCode error) {
    // Refusing null here lets equals call error.equals without guarding against null.
    if (error == null) {
      throw new NullPointerException("Null error");
    }
    this.error = error;
  }

  @Override
  public ErrorCode error() {
    return error;
  }

  @Override
  public String toString() {
    return "SetActivePhoneLinesError{"
        + "error=" + error
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof SetActivePhoneLinesError) {
      SetActivePhoneLinesError that = (SetActivePhoneLinesError) o;
      // Any SetActivePhoneLinesError with an equal error matches, whatever its concrete class.
      return (this.error.equals(that.error()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1000003;
    h ^= error.hashCode();
    return h;
  }

}
