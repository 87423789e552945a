/*
 * Immutable response value holding a short text length and an error code, with equality and
 * hashing over both fields against any TxtmsgResponse.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

final class AutoValue_TxtmsgResponse extends TxtmsgResponse {

  private final short textLength;
  private final ErrorCode error;

  AutoValue_TxtmsgResponse(
      short textLength,
      ErrorCode error) {
    this.textLength = textLength;
    // A null error fails at construction, so equals and hashCode never meet a null field.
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
    return "TxtmsgResponse{"
         + "textLength=" + textLength + ", "
         + "error=" + error
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof TxtmsgResponse) {
      TxtmsgResponse that = (TxtmsgResponse) o;
      // textLength is widened to int for the comparison, so -1 matches only -1; both the length
      // and the error must agree.
      return ((int) this.textLength == that.textLength())
          && (this.error.equals(that.error()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= this.textLength;
    h$ *= 1000003;
    h$ ^= this.error.hashCode();
    return h$;
  }

}
