/*
 * Pairs an int filter id with a required error code as a small value object. The constructor
 * rejects a null error. equals accepts any SetEndpointFilterError whose id and error both match,
 * and hashCode mixes the same two fields in the same order.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

final class AutoValue_SetEndpointFilterError extends SetEndpointFilterError {

  private final int filterId;
  private final ErrorCode error;

  AutoValue_SetEndpointFilterError(
      int filterId,
      ErrorCode error) {
    // filterId is a primitive and is stored before the error check. Any int, including zero or a
    // negative number, is accepted.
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
    return "SetEndpointFilterError{"
        + "filterId=" + filterId
        + ", error=" + error
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof SetEndpointFilterError) {
      SetEndpointFilterError that = (SetEndpointFilterError) o;
      return (this.filterId == that.filterId())
           && (this.error.equals(that.error()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    // With filterId 5, this step turns 1000003 into 1000003 ^ 5 = 1000006.
    h$ ^= filterId;
    h$ *= 1000003;
    h$ ^= error.hashCode();
    return h$;
  }

}
