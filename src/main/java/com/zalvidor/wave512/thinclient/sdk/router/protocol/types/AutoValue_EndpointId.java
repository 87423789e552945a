package com.zalvidor.wave512.thinclient.sdk.router.protocol.types;

/**
 * An endpoint id; equal strings are equal ids. Written by hand in the form AutoValue generates; no
 * annotation processor runs in this build.
 */
final class AutoValue_EndpointId extends EndpointId {

  private final String value;

  AutoValue_EndpointId(
      String value) {
    if (value == null) {
      throw new NullPointerException("Null value");
    }
    this.value = value;
  }

  @Override
  public String value() {
    return value;
  }

  @Override
  public String toString() {
    return "EndpointId{"
        + "value=" + value
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof EndpointId) {
      EndpointId that = (EndpointId) o;
      return (this.value.equals(that.value()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= value.hashCode();
    return h$;
  }

}
