/*
 * Immutable holder of the error code for an APPEVENT request; the constructor refuses null, and
 * equality and hash code depend on that code alone.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

/**
 * Error reply to APPEVENT. Written by hand in the form AutoValue generates; no annotation
 * processor runs in this build.
 */
final class AutoValue_AppEventError extends AppEventError {

  private final ErrorCode errorCode;

  AutoValue_AppEventError(
      ErrorCode errorCode) {
    if (errorCode == null) {
      throw new NullPointerException("Null errorCode");
    }
    this.errorCode = errorCode;
  }

  @Override
  public ErrorCode errorCode() {
    return errorCode;
  }

  @Override
  public String toString() {
    return "AppEventError{"
        + "errorCode=" + errorCode
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof AppEventError) {
      AppEventError that = (AppEventError) o;
      return (this.errorCode.equals(that.errorCode()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // With one field the hash works out to 1000003 xor the code's hash, since 1 times 1000003 is
    // taken first.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= errorCode.hashCode();
    return h$;
  }

}
