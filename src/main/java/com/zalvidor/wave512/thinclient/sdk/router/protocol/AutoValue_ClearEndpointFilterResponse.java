/*
 * Immutable value pairing a filter id with an error code. The constructor rejects a null error, so
 * equals and hashCode can call methods on error without guarding. Both fields are used, in that
 * order, for equality, hashing and the string form.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

final class AutoValue_ClearEndpointFilterResponse extends ClearEndpointFilterResponse {

  private final int filterId;
  private final ErrorCode error;

  AutoValue_ClearEndpointFilterResponse(
      int filterId,
      ErrorCode error) {
    this.filterId = filterId;
    // Only error is null-checked. filterId is a primitive int, so any value, including 0 or a
    // negative, is stored as given.
    if (error == null) {
      throw new NullPointerException("Null error");
    }
    this.error = error;
  }

  @Override
  public int filterId() {
    return filterId;
  }

  @Override
  public ErrorCode error() {
    return error;
  }

  @Override
  public String toString() {
    return "ClearEndpointFilterResponse{"
        + "filterId=" + filterId + ", "
        + "error=" + error
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Matches any ClearEndpointFilterResponse through its accessors: the id by == and the error
    // code by equals.
    if (o instanceof ClearEndpointFilterResponse) {
      ClearEndpointFilterResponse that = (ClearEndpointFilterResponse) o;
      return (this.filterId == that.filterId())
          && (this.error.equals(that.error()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= filterId;
    h$ *= 1000003;
    h$ ^= error.hashCode();
    return h$;
  }

}
