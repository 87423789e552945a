/*
 * Immutable value pairing a filter id with an error code, built directly through the
 * package-private constructor, which rejects a null error. equals, hashCode and toString cover
 * both fields in that order.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

final class AutoValue_ClearEndpointFilterError extends ClearEndpointFilterError {

  private final int filterId;
  private final ErrorCode error;

  AutoValue_ClearEndpointFilterError(
      int filterId,
      ErrorCode error) {
    this.filterId = filterId;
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
    return "ClearEndpointFilterError{"
        + "filterId=" + filterId + ", "
        + "error=" + error
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof ClearEndpointFilterError) {
      ClearEndpointFilterError that = (ClearEndpointFilterError) o;
      return (this.filterId == that.filterId())
          && (this.error.equals(that.error()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // For filterId 5 and an error whose hash is E, h becomes 1000003 ^ 5 = 1000006, then (1000006
    // * 1000003, wrapping in int) ^ E.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= filterId;
    h$ *= 1000003;
    h$ ^= error.hashCode();
    return h$;
  }

}
