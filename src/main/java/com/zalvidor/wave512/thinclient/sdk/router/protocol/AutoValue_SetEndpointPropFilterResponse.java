/*
 * Wraps a single required error code. equals, hashCode and toString depend only on it, and equals
 * accepts any SetEndpointPropFilterResponse.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

final class AutoValue_SetEndpointPropFilterResponse extends SetEndpointPropFilterResponse {

  private final ErrorCode error;

  AutoValue_SetEndpointPropFilterResponse(
      ErrorCode error) {
    // Rejecting null here lets equals and hashCode call methods on error without guards.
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
    return "SetEndpointPropFilterResponse{"
        + "error=" + error
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof SetEndpointPropFilterResponse) {
      SetEndpointPropFilterResponse that = (SetEndpointPropFilterResponse) o;
      return (this.error.equals(that.error()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Yields 1000003 ^ error.hashCode(). For an error hash of 3 that is 1000003 ^ 3 = 1000000.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= error.hashCode();
    return h$;
  }

}
