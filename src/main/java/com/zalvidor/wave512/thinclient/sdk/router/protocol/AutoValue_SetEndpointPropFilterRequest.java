/*
 * Holds a filter type and a filter string, both required and checked for null in that order.
 * equals compares both with equals against any SetEndpointPropFilterRequest, and hashCode mixes
 * the type first and the string second.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointPropFilterType;

final class AutoValue_SetEndpointPropFilterRequest extends SetEndpointPropFilterRequest {

  private final EndpointPropFilterType filterType;
  private final String filterString;

  AutoValue_SetEndpointPropFilterRequest(
      EndpointPropFilterType filterType,
      String filterString) {
    // The type is checked before the string, so when both are null the exception names filterType.
    // An empty string passes, since only null is rejected.
    if (filterType == null) {
      throw new NullPointerException("Null filterType");
    }
    this.filterType = filterType;
    if (filterString == null) {
      throw new NullPointerException("Null filterString");
    }
    this.filterString = filterString;
  }

  @Override
  public EndpointPropFilterType filterType() {
    return filterType;
  }

  @Override
  public String filterString() {
    return filterString;
  }

  @Override
  public String toString() {
    return "SetEndpointPropFilterRequest{"
        + "filterType=" + filterType
        + ", filterString=" + filterString
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof SetEndpointPropFilterRequest) {
      SetEndpointPropFilterRequest that = (SetEndpointPropFilterRequest) o;
      // The string comparison is exact and case-sensitive, as String.equals is.
      return (this.filterType.equals(that.filterType()))
           && (this.filterString.equals(that.filterString()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Computes (1000003 ^ typeHash) * 1000003 ^ stringHash, where the multiplication binds first.
    // Swapping the two hashes therefore gives a different value.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= filterType.hashCode();
    h$ *= 1000003;
    h$ ^= filterString.hashCode();
    return h$;
  }

}
