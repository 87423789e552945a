/*
 * Immutable value for endpoint properties that the server pushes on its own: an endpoint id, the
 * filter ids involved, and the properties. All three are required in the constructor and together
 * make up equality, hashing and the debug string. Here the id field and accessor are named
 * endpoint, not endpointId as in the reply form.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointProperties;

import java.util.List;

/**
 * Endpoint properties pushed by the server. Written by hand in the form AutoValue generates; no
 * annotation processor runs in this build.
 */
final class AutoValue_GetEndpointPropertiesUnsolicited extends GetEndpointPropertiesUnsolicited {

  private final EndpointId endpoint;
  private final List<Integer> filterIds;
  private final EndpointProperties properties;

  AutoValue_GetEndpointPropertiesUnsolicited(
      EndpointId endpoint,
      List<Integer> filterIds,
      EndpointProperties properties) {
    // The checks run in parameter order, so the first null argument decides which
    // NullPointerException message is thrown. After construction, every field is non-null.
    if (endpoint == null) {
      throw new NullPointerException("Null endpoint");
    }
    this.endpoint = endpoint;
    if (filterIds == null) {
      throw new NullPointerException("Null filterIds");
    }
    this.filterIds = filterIds;
    if (properties == null) {
      throw new NullPointerException("Null properties");
    }
    this.properties = properties;
  }

  @Override
  public EndpointId endpoint() {
    return endpoint;
  }

  @Override
  public List<Integer> filterIds() {
    return filterIds;
  }

  @Override
  public EndpointProperties properties() {
    return properties;
  }

  @Override
  public String toString() {
    return "GetEndpointPropertiesUnsolicited{"
        + "endpoint=" + endpoint + ", "
        + "filterIds=" + filterIds + ", "
        + "properties=" + properties
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof GetEndpointPropertiesUnsolicited) {
      GetEndpointPropertiesUnsolicited that = (GetEndpointPropertiesUnsolicited) o;
      // The && chain stops at the first differing field, and the filter-id lists must match in
      // both order and content.
      return (this.endpoint.equals(that.endpoint()))
          && (this.filterIds.equals(that.filterIds()))
          && (this.properties.equals(that.properties()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Three rounds of multiply-by-1000003 then xor fold the fields in order; the intermediate
    // products overflow int and wrap without error.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= endpoint.hashCode();
    h$ *= 1000003;
    h$ ^= filterIds.hashCode();
    h$ *= 1000003;
    h$ ^= properties.hashCode();
    return h$;
  }

}
