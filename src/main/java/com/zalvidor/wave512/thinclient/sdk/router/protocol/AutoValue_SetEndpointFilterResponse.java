/*
 * Reports the outcome of a filter request. It holds an int filter id, a list of endpoint property
 * entries, an anchor position, an endpoint count and a required error code. Only the list and the
 * error are null-checked, and the three ints are stored as given. equals and hashCode combine all
 * five fields in declaration order.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointPropInfo;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

import java.util.List;

final class AutoValue_SetEndpointFilterResponse extends SetEndpointFilterResponse {

  private final int filterId;
  private final List<EndpointPropInfo> endpointPropertyInfo;
  private final int anchorPosition;
  private final int endpointCount;
  private final ErrorCode error;

  AutoValue_SetEndpointFilterResponse(
      int filterId,
      List<EndpointPropInfo> endpointPropertyInfo,
      int anchorPosition,
      int endpointCount,
      ErrorCode error) {
    // The three ints take any value, including negatives. The constructor applies no range or
    // consistency check between anchorPosition and endpointCount.
    this.filterId = filterId;
    if (endpointPropertyInfo == null) {
      throw new NullPointerException("Null endpointPropertyInfo");
    }
    this.endpointPropertyInfo = endpointPropertyInfo;
    // Assigned between the two null checks. A null error therefore throws only after the list and
    // both ints have been assigned.
    this.anchorPosition = anchorPosition;
    this.endpointCount = endpointCount;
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
  public List<EndpointPropInfo> endpointPropertyInfo() {
    return endpointPropertyInfo;
  }

  @Override
  public int anchorPosition() {
    return anchorPosition;
  }

  @Override
  public int endpointCount() {
    return endpointCount;
  }

  @Override
  public ErrorCode error() {
    return error;
  }

  @Override
  public String toString() {
    return "SetEndpointFilterResponse{"
        + "filterId=" + filterId
        + ", endpointPropertyInfo=" + endpointPropertyInfo
        + ", anchorPosition=" + anchorPosition
        + ", endpointCount=" + endpointCount
        + ", error=" + error
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof SetEndpointFilterResponse) {
      SetEndpointFilterResponse that = (SetEndpointFilterResponse) o;
      // Accepts any SetEndpointFilterResponse. The list must match element by element in order,
      // and the three ints must match exactly.
      return (this.filterId == that.filterId())
           && (this.endpointPropertyInfo.equals(that.endpointPropertyInfo()))
           && (this.anchorPosition == that.anchorPosition())
           && (this.endpointCount == that.endpointCount())
           && (this.error.equals(that.error()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Same multiply-by-1000003-then-XOR pattern. With an empty list, a hashCode of 1, and all ints
    // 0, only the multiplications and the list and error hashes shape the result.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= filterId;
    h$ *= 1000003;
    h$ ^= endpointPropertyInfo.hashCode();
    h$ *= 1000003;
    h$ ^= anchorPosition;
    h$ *= 1000003;
    h$ ^= endpointCount;
    h$ *= 1000003;
    h$ ^= error.hashCode();
    return h$;
  }

}
