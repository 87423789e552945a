/*
 * Immutable value carrying a short text length and an error code for the TxtmsgError type.
 * Equality and hashing compare both fields against any TxtmsgError, not only this class.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

final class AutoValue_TxtmsgError extends TxtmsgError {

  private final short textLength;
  private final ErrorCode error;

  AutoValue_TxtmsgError(
      short textLength,
      ErrorCode error) {
    this.textLength = textLength;
    // Rejecting a null error here lets equals and hashCode call methods on it without null checks.
    if (error == null) {
      throw new NullPointerException("Null error");
    }
    this.error = error;
  }

  @Override
  public short textLength() {
    return textLength;
  }

  @Override
  public ErrorCode error() {
    return error;
  }

  @Override
  public String toString() {
    return "TxtmsgError{"
         + "textLength=" + textLength + ", "
         + "error=" + error
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof TxtmsgError) {
      TxtmsgError that = (TxtmsgError) o;
      return ((int) this.textLength == that.textLength())
          && (this.error.equals(that.error()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    // Each field is mixed in by multiplying by 1000003 and then XOR-ing, so a textLength of 5
    // turns 1000003 into 1000006 before the error hash is folded in.
    h$ *= 1000003;
    h$ ^= this.textLength;
    h$ *= 1000003;
    h$ ^= this.error.hashCode();
    return h$;
  }

}
