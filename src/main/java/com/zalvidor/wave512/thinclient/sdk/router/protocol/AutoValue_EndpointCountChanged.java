/*
 * Immutable value of three ints: a filter id, an endpoint count and an anchor position. The
 * constructor does no validation, so negative or zero values are stored as given. equals and
 * hashCode compare and mix the three fields in that order.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

final class AutoValue_EndpointCountChanged extends EndpointCountChanged {

  private final int filterId;
  private final int endpointCount;
  private final int anchorPosition;

  AutoValue_EndpointCountChanged(
      int filterId,
      int endpointCount,
      int anchorPosition) {
    this.filterId = filterId;
    this.endpointCount = endpointCount;
    this.anchorPosition = anchorPosition;
  }

  @Override
  public int filterId() {
    return filterId;
  }

  @Override
  public int endpointCount() {
    return endpointCount;
  }

  @Override
  public int anchorPosition() {
    return anchorPosition;
  }

  @Override
  public String toString() {
    return "EndpointCountChanged{"
        + "filterId=" + filterId + ", "
        + "endpointCount=" + endpointCount + ", "
        + "anchorPosition=" + anchorPosition
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof EndpointCountChanged) {
      EndpointCountChanged that = (EndpointCountChanged) o;
      return (this.filterId == that.filterId())
          && (this.endpointCount == that.endpointCount())
          && (this.anchorPosition == that.anchorPosition());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each step multiplies by 1000003 before the XOR, so the position of a value matters, and the
    // same numbers placed in different fields usually give different hashes.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= filterId;
    h$ *= 1000003;
    h$ ^= endpointCount;
    h$ *= 1000003;
    h$ ^= anchorPosition;
    return h$;
  }

}
