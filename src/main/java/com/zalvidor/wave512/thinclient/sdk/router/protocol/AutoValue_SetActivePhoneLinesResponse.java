/*
 * Wraps a single required ErrorCode as an immutable SetActivePhoneLinesResponse value. The
 * constructor's null check lets equals, hashCode and toString use the code directly.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

final class AutoValue_SetActivePhoneLinesResponse extends SetActivePhoneLinesResponse {

  private final ErrorCode error;

  AutoValue_SetActivePhoneLinesResponse(
      ErrorCode error) {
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
    return "SetActivePhoneLinesResponse{"
        + "error=" + error
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof SetActivePhoneLinesResponse) {
      SetActivePhoneLinesResponse that = (SetActivePhoneLinesResponse) o;
      // Any SetActivePhoneLinesResponse carrying an equal error matches.
      return (this.error.equals(that.error()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1000003;
    // With one field there is no multiply step: the hash is just the seed XOR the error's hash.
    h ^= error.hashCode();
    return h;
  }

}
