/*
 * Wraps a single required error code. The constructor rejects null, and equals and hashCode
 * compare and mix only that code.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

final class AutoValue_SetEndpointPropertiesError extends SetEndpointPropertiesError {

  private final ErrorCode error;

  AutoValue_SetEndpointPropertiesError(
      ErrorCode error) {
    // Checked because equals and hashCode below call methods on error with no null branch.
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
    return "SetEndpointPropertiesError{"
        + "error=" + error
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof SetEndpointPropertiesError) {
      SetEndpointPropertiesError that = (SetEndpointPropertiesError) o;
      return (this.error.equals(that.error()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Always 1000003 ^ error.hashCode(), so two instances whose error codes are equal hash the
    // same.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= error.hashCode();
    return h$;
  }

}
