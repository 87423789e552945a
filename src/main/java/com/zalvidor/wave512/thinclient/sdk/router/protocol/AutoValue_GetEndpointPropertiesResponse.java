/*
 * Immutable reply carrying an endpoint id, a list of filter ids and the endpoint's properties.
 * Instances come only from the nested Builder. Its setters refuse nulls one by one, and build()
 * checks that all three were set before calling the private constructor. Equality and hashing
 * cover all three fields in declaration order.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointProperties;

import java.util.List;

/**
 * Reply to GET_ENDPOINT_PROPERTIES, built through Builder. Written by hand in the form AutoValue
 * generates; no annotation processor runs in this build.
 */
final class AutoValue_GetEndpointPropertiesResponse extends GetEndpointPropertiesResponse {

  private final EndpointId endpointId;
  private final List<Integer> filterIds;
  private final EndpointProperties properties;

  /**
   * The constructor does no null checks because its only caller, build(), has already verified
   * that every field is set.
   */
  private AutoValue_GetEndpointPropertiesResponse(
      EndpointId endpointId,
      List<Integer> filterIds,
      EndpointProperties properties) {
    this.endpointId = endpointId;
    this.filterIds = filterIds;
    this.properties = properties;
  }

  @Override
  public EndpointId endpointId() {
    return endpointId;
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
    return "GetEndpointPropertiesResponse{"
        + "endpointId=" + endpointId + ", "
        + "filterIds=" + filterIds + ", "
        + "properties=" + properties
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof GetEndpointPropertiesResponse) {
      GetEndpointPropertiesResponse that = (GetEndpointPropertiesResponse) o;
      return (this.endpointId.equals(that.endpointId()))
          && (this.filterIds.equals(that.filterIds()))
          && (this.properties.equals(that.properties()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= endpointId.hashCode();
    h$ *= 1000003;
    h$ ^= filterIds.hashCode();
    h$ *= 1000003;
    h$ ^= properties.hashCode();
    return h$;
  }

  /**
   * The Builder is mutable and holds partial state: each field stays null until its setter runs,
   * and null is how build() detects an unset field.
   */
  static final class Builder extends GetEndpointPropertiesResponse.Builder {
    private EndpointId endpointId;
    private List<Integer> filterIds;
    private EndpointProperties properties;
    Builder() {
    }
    /**
     * Each setter throws on null right away, so an error surfaces at the faulty call rather than
     * at build(). It returns this for chaining, and calling the same setter twice keeps the last
     * value.
     */
    @Override
    public GetEndpointPropertiesResponse.Builder endpointId(EndpointId endpointId) {
      if (endpointId == null) {
        throw new NullPointerException("Null endpointId");
      }
      this.endpointId = endpointId;
      return this;
    }
    @Override
    public GetEndpointPropertiesResponse.Builder filterIds(List<Integer> filterIds) {
      if (filterIds == null) {
        throw new NullPointerException("Null filterIds");
      }
      this.filterIds = filterIds;
      return this;
    }
    @Override
    public GetEndpointPropertiesResponse.Builder properties(EndpointProperties properties) {
      if (properties == null) {
        throw new NullPointerException("Null properties");
      }
      this.properties = properties;
      return this;
    }
    @Override
    public GetEndpointPropertiesResponse build() {
      // All unset fields are gathered before throwing, so one failure names every gap. For
      // example, if only properties was set, the message reads "Missing required properties:
      // endpointId filterIds".
      String missing = "";
      if (this.endpointId == null) {
        missing += " endpointId";
      }
      if (this.filterIds == null) {
        missing += " filterIds";
      }
      if (this.properties == null) {
        missing += " properties";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      // Builder fields are handed over by reference, so the built value shares the filter-id list
      // passed to filterIds.
      return new AutoValue_GetEndpointPropertiesResponse(
          this.endpointId,
          this.filterIds,
          this.properties);
    }
  }

}
