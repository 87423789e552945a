/*
 * Holds an endpoint's id, flags and name as an immutable value built through the nested Builder,
 * since the constructor is private. Each builder setter rejects null at once, and build rejects
 * any property that was never set, so every built instance has three non-null fields. equals and
 * hashCode rely on that guarantee and call the fields' own equals and hashCode without null
 * checks. They read the other object through its accessors, so any EndpointInfo can match.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol.types;

final class AutoValue_EndpointInfo extends EndpointInfo {

  private final EndpointId endpointId;

  private final EndpointFlags endpointFlags;

  private final String endpointName;

  private AutoValue_EndpointInfo(
      EndpointId endpointId,
      EndpointFlags endpointFlags,
      String endpointName) {
    this.endpointId = endpointId;
    this.endpointFlags = endpointFlags;
    this.endpointName = endpointName;
  }

  @Override
  public EndpointId endpointId() {
    return endpointId;
  }

  @Override
  public EndpointFlags endpointFlags() {
    return endpointFlags;
  }

  @Override
  public String endpointName() {
    return endpointName;
  }

  @Override
  public String toString() {
    return "EndpointInfo{"
        + "endpointId=" + endpointId + ", "
        + "endpointFlags=" + endpointFlags + ", "
        + "endpointName=" + endpointName
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof EndpointInfo) {
      EndpointInfo that = (EndpointInfo) o;
      return (this.endpointId.equals(that.endpointId()))
           && (this.endpointFlags.equals(that.endpointFlags()))
           && (this.endpointName.equals(that.endpointName()));
    }
    return false;
  }

  /**
   * Field order matters here. The running value is multiplied by 1000003 before each XOR, so
   * swapping the hashes of two fields changes the result.
   */
  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= endpointId.hashCode();
    h$ *= 1000003;
    h$ ^= endpointFlags.hashCode();
    h$ *= 1000003;
    h$ ^= endpointName.hashCode();
    return h$;
  }

  static final class Builder extends EndpointInfo.Builder {
    private EndpointId endpointId;
    private EndpointFlags endpointFlags;
    private String endpointName;
    Builder() {
    }
    /**
     * A null argument fails here with NullPointerException, at the setter call itself, and leaves
     * any earlier value in place.
     */
    @Override
    public EndpointInfo.Builder endpointId(EndpointId endpointId) {
      if (endpointId == null) {
        throw new NullPointerException("Null endpointId");
      }
      this.endpointId = endpointId;
      return this;
    }
    @Override
    public EndpointInfo.Builder endpointFlags(EndpointFlags endpointFlags) {
      if (endpointFlags == null) {
        throw new NullPointerException("Null endpointFlags");
      }
      this.endpointFlags = endpointFlags;
      return this;
    }
    @Override
    public EndpointInfo.Builder endpointName(String endpointName) {
      if (endpointName == null) {
        throw new NullPointerException("Null endpointName");
      }
      this.endpointName = endpointName;
      return this;
    }
    @Override
    public EndpointInfo build() {
      // Every missing name is gathered before the throw, so one message lists them all. With only
      // endpointId set, the text is "Missing required properties: endpointFlags endpointName".
      String missing = "";
      if (endpointId == null) {
        missing += " endpointId";
      }
      if (endpointFlags == null) {
        missing += " endpointFlags";
      }
      if (endpointName == null) {
        missing += " endpointName";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_EndpointInfo(
          this.endpointId,
          this.endpointFlags,
          this.endpointName);
    }
  }

}
