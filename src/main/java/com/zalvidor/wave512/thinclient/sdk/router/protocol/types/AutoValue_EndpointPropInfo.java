/*
 * Pairs a required EndpointInfo with optional EndpointProperties in an immutable value that only
 * the nested Builder creates. The builder refuses a null endpointInfo in its setter and fails
 * build when endpointInfo was never set. The properties setter accepts null, and the field stays
 * null when it is skipped. Because of that split, equals and hashCode treat endpointInfo as always
 * present but handle a null properties explicitly.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol.types;

final class AutoValue_EndpointPropInfo extends EndpointPropInfo {

  private final EndpointInfo endpointInfo;

  private final EndpointProperties properties;

  private AutoValue_EndpointPropInfo(
      EndpointInfo endpointInfo,
      EndpointProperties properties) {
    this.endpointInfo = endpointInfo;
    this.properties = properties;
  }

  @Override
  public EndpointInfo endpointInfo() {
    return endpointInfo;
  }

  @Override
  public EndpointProperties properties() {
    return properties;
  }

  @Override
  public String toString() {
    return "EndpointPropInfo{"
        + "endpointInfo=" + endpointInfo + ", "
        + "properties=" + properties
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof EndpointPropInfo) {
      EndpointPropInfo that = (EndpointPropInfo) o;
      // Two instances that both lack properties compare equal as long as their endpointInfo values
      // are equal.
      return (this.endpointInfo.equals(that.endpointInfo()))
           && ((this.properties == null) ? (that.properties() == null) : this.properties.equals(that.properties()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= endpointInfo.hashCode();
    h$ *= 1000003;
    // A null properties contributes 0, which matches equals, where two nulls count as the same.
    h$ ^= (properties == null) ? 0 : properties.hashCode();
    return h$;
  }

  static final class Builder extends EndpointPropInfo.Builder {
    private EndpointInfo endpointInfo;
    private EndpointProperties properties;
    Builder() {
    }
    @Override
    public EndpointPropInfo.Builder endpointInfo(EndpointInfo endpointInfo) {
      if (endpointInfo == null) {
        throw new NullPointerException("Null endpointInfo");
      }
      this.endpointInfo = endpointInfo;
      return this;
    }
    @Override
    public EndpointPropInfo.Builder properties(EndpointProperties properties) {
      // There is no null check, so passing null clears a properties value that was set earlier.
      this.properties = properties;
      return this;
    }
    @Override
    public EndpointPropInfo build() {
      String missing = "";
      if (endpointInfo == null) {
        missing += " endpointInfo";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_EndpointPropInfo(
          this.endpointInfo,
          this.properties);
    }
  }

}
