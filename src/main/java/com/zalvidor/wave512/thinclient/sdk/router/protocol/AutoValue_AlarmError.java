/*
 * Concrete immutable AlarmError holding one non-null ErrorCode, with equality and hashing based on
 * that code alone.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

final class AutoValue_AlarmError extends AlarmError {

  private final ErrorCode error;

  AutoValue_AlarmError(
      ErrorCode error) {
    // A null code throws NullPointerException here, so error() never returns null.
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
    return "AlarmError{"
         + "error=" + error
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof AlarmError) {
      AlarmError that = (AlarmError) o;
      return (this.error.equals(that.error()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // The hash is 1000003 XOR the code's hash, consistent with equals comparing only the code.
    int h = 1000003;
    h ^= error.hashCode();
    return h;
  }

}
