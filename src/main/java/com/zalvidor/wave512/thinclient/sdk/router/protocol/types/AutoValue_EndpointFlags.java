/*
 * Wraps one int of endpoint flags in an immutable value that is created only through the nested
 * Builder, because the constructor is private. toBuilder seeds a fresh Builder from an existing
 * value, so a caller can change the flags and build a new instance while the original stays
 * untouched.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol.types;

final class AutoValue_EndpointFlags extends EndpointFlags {

  private final int endpointFlags;

  private AutoValue_EndpointFlags(
      int endpointFlags) {
    this.endpointFlags = endpointFlags;
  }

  @Override
  int endpointFlags() {
    return endpointFlags;
  }

  @Override
  public String toString() {
    return "EndpointFlags{"
        + "endpointFlags=" + endpointFlags
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof EndpointFlags) {
      EndpointFlags that = (EndpointFlags) o;
      return (this.endpointFlags == that.endpointFlags());
    }
    return false;
  }

  /**
   * Example: flags 5 gives 1 * 1000003 = 1000003, then 1000003 XOR 5 = 1000006.
   */
  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= endpointFlags;
    return h$;
  }

  @Override
  public EndpointFlags.Builder toBuilder() {
    return new AutoValue_EndpointFlags.Builder(this);
  }

  static final class Builder extends EndpointFlags.Builder {
    /**
     * The field is boxed so that null can mean the flags were never set. Both the builder getter
     * and build then throw IllegalStateException instead of returning a default 0.
     */
    private Integer endpointFlags;
    Builder() {
    }
    private Builder(EndpointFlags source) {
      this.endpointFlags = source.endpointFlags();
    }
    @Override
    EndpointFlags.Builder endpointFlags(int endpointFlags) {
      this.endpointFlags = endpointFlags;
      return this;
    }
    @Override
    int endpointFlags() {
      if (endpointFlags == null) {
        throw new IllegalStateException("Property \"endpointFlags\" has not been set");
      }
      return endpointFlags;
    }
    @Override
    public EndpointFlags build() {
      String missing = "";
      if (endpointFlags == null) {
        missing += " endpointFlags";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_EndpointFlags(
          this.endpointFlags);
    }
  }

}
