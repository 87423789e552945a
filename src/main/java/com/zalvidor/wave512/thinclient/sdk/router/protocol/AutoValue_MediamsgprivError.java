/*
 * Immutable holder of the one error code returned when a MEDIAMSGPRIV request fails. Null is
 * refused at construction, and equality and hashing come from that code alone.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

/**
 * Error reply to MEDIAMSGPRIV. Written by hand in the form AutoValue generates; no annotation
 * processor runs in this build.
 */
final class AutoValue_MediamsgprivError extends MediamsgprivError {

  private final ErrorCode error;

  AutoValue_MediamsgprivError(
      ErrorCode error) {
    // Without this guard, a null code would only fail later, inside equals or hashCode.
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
    return "MediamsgprivError{"
        + "error=" + error
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof MediamsgprivError) {
      MediamsgprivError that = (MediamsgprivError) o;
      return (this.error.equals(that.error()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // For a single field the hash equals 1000003 xor error.hashCode(), for example 1000003 when
    // the code hashes to 0.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= error.hashCode();
    return h$;
  }

}
