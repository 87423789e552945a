/*
 * Immutable request naming one endpoint and the list of property names wanted from it. Both values
 * are required at construction and together define equality, hashing and the debug string.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointId;

import java.util.List;

/**
 * Asks for the named properties of one endpoint. Written by hand in the form AutoValue generates;
 * no annotation processor runs in this build.
 */
final class AutoValue_GetEndpointPropertiesRequest extends GetEndpointPropertiesRequest {

  private final EndpointId endpointId;
  private final List<String> propertyNames;

  AutoValue_GetEndpointPropertiesRequest(
      EndpointId endpointId,
      List<String> propertyNames) {
    if (endpointId == null) {
      throw new NullPointerException("Null endpointId");
    }
    this.endpointId = endpointId;
    // Only null is refused. An empty list is accepted, and the caller's list is stored as given,
    // not copied, so later changes to it show through propertyNames() and shift equals and
    // hashCode.
    if (propertyNames == null) {
      throw new NullPointerException("Null propertyNames");
    }
    this.propertyNames = propertyNames;
  }

  @Override
  public EndpointId endpointId() {
    return endpointId;
  }

  @Override
  public List<String> propertyNames() {
    return propertyNames;
  }

  @Override
  public String toString() {
    return "GetEndpointPropertiesRequest{"
        + "endpointId=" + endpointId + ", "
        + "propertyNames=" + propertyNames
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof GetEndpointPropertiesRequest) {
      GetEndpointPropertiesRequest that = (GetEndpointPropertiesRequest) o;
      // List equality is element by element and in order, so the same names in a different order
      // make the requests unequal.
      return (this.endpointId.equals(that.endpointId()))
          && (this.propertyNames.equals(that.propertyNames()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= endpointId.hashCode();
    h$ *= 1000003;
    // List.hashCode depends on element order too, which keeps the hash consistent with the
    // order-sensitive equals above.
    h$ ^= propertyNames.hashCode();
    return h$;
  }

}
