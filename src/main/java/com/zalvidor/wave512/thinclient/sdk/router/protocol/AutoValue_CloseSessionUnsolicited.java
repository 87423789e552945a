/*
 * Immutable value carrying an error code and a sub-error code for an unsolicited session close.
 * The constructor rejects null for either one, checking error first, so equals and hashCode can
 * dereference both fields without null checks.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.SubErrorCode;

final class AutoValue_CloseSessionUnsolicited extends CloseSessionUnsolicited {

  private final ErrorCode error;
  private final SubErrorCode subError;

  AutoValue_CloseSessionUnsolicited(
      ErrorCode error,
      SubErrorCode subError) {
    // When both arguments are null, the exception names error, because error is checked first.
    if (error == null) {
      throw new NullPointerException("Null error");
    }
    this.error = error;
    if (subError == null) {
      throw new NullPointerException("Null subError");
    }
    this.subError = subError;
  }

  @Override
  public ErrorCode error() {
    return error;
  }

  @Override
  public SubErrorCode subError() {
    return subError;
  }

  @Override
  public String toString() {
    return "CloseSessionUnsolicited{"
        + "error=" + error + ", "
        + "subError=" + subError
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof CloseSessionUnsolicited) {
      CloseSessionUnsolicited that = (CloseSessionUnsolicited) o;
      return (this.error.equals(that.error()))
          && (this.subError.equals(that.subError()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Mixes the two fields in order: h = ((1 * 1000003) ^ error hash) * 1000003 ^ subError hash,
    // with int overflow wrapping silently.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= error.hashCode();
    h$ *= 1000003;
    h$ ^= subError.hashCode();
    return h$;
  }

}
