/*
 * Immutable wrapper around the single error code returned when an endpoint-properties request
 * fails. The constructor rejects null, and equality and hashing depend only on that code.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

/**
 * Error reply to GET_ENDPOINT_PROPERTIES. Written by hand in the form AutoValue generates; no
 * annotation processor runs in this build.
 */
final class AutoValue_GetEndpointPropertiesError extends GetEndpointPropertiesError {

  private final ErrorCode error;

  AutoValue_GetEndpointPropertiesError(
      ErrorCode error) {
    // The constructor guards against null so that equals and hashCode can call error directly.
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
    return "GetEndpointPropertiesError{"
        + "error=" + error
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof GetEndpointPropertiesError) {
      GetEndpointPropertiesError that = (GetEndpointPropertiesError) o;
      return (this.error.equals(that.error()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // With one field the result is 1000003 xor error.hashCode(). For example, a code hashing to 0
    // yields 1000003.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= error.hashCode();
    return h$;
  }

}
