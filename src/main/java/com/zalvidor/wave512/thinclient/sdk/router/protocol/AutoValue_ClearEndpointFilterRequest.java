/*
 * Immutable value holding only a filter id, with equals, hashCode and toString over that one int,
 * so any ClearEndpointFilterRequest with the same id compares equal.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

final class AutoValue_ClearEndpointFilterRequest extends ClearEndpointFilterRequest {

  private final int filterId;

  AutoValue_ClearEndpointFilterRequest(
      int filterId) {
    this.filterId = filterId;
  }

  @Override
  public int filterId() {
    return filterId;
  }

  @Override
  public String toString() {
    return "ClearEndpointFilterRequest{"
        + "filterId=" + filterId
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof ClearEndpointFilterRequest) {
      ClearEndpointFilterRequest that = (ClearEndpointFilterRequest) o;
      return (this.filterId == that.filterId());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // With one field the result is 1000003 ^ filterId: filterId 5 gives 1000006, and filterId 0
    // gives 1000003.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= filterId;
    return h$;
  }

}
