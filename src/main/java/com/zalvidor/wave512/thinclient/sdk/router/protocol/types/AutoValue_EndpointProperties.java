/*
 * Carries ten optional endpoint attributes in an immutable value made through the nested Builder:
 * ids and names, disposition, location, speaking state, user type, encryption value and frequency
 * id. Every field may be null, because the builder setters accept null and build checks nothing,
 * so an untouched Builder yields an instance with all fields null. For that reason equals,
 * hashCode and toString handle null field by field.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol.types;

final class AutoValue_EndpointProperties extends EndpointProperties {

  /**
   * This endpointId is a plain String, separate from the EndpointId type that EndpointInfo holds.
   */
  private final String endpointId;

  private final String callAlias;

  private final Disposition disposition;

  private final Location location;

  private final String displayName;

  /**
   * The boxed Boolean gives three states: true, false, and null for not given. equals treats null
   * as different from false.
   */
  private final Boolean isSpeaking;

  private final String userName;

  private final UserType userType;

  private final String encryptionValue;

  private final String frequencyId;

  /**
   * The constructor is private and stores the references as given, so instances come from
   * Builder.build.
   */
  private AutoValue_EndpointProperties(
      String endpointId,
      String callAlias,
      Disposition disposition,
      Location location,
      String displayName,
      Boolean isSpeaking,
      String userName,
      UserType userType,
      String encryptionValue,
      String frequencyId) {
    this.endpointId = endpointId;
    this.callAlias = callAlias;
    this.disposition = disposition;
    this.location = location;
    this.displayName = displayName;
    this.isSpeaking = isSpeaking;
    this.userName = userName;
    this.userType = userType;
    this.encryptionValue = encryptionValue;
    this.frequencyId = frequencyId;
  }

  /**
   * Accessors return the stored references directly, so any of them may return null.
   */
  @Override
  public String endpointId() {
    return endpointId;
  }

  @Override
  public String callAlias() {
    return callAlias;
  }

  @Override
  public Disposition disposition() {
    return disposition;
  }

  @Override
  public Location location() {
    return location;
  }

  @Override
  public String displayName() {
    return displayName;
  }

  @Override
  public Boolean isSpeaking() {
    return isSpeaking;
  }

  @Override
  public String userName() {
    return userName;
  }

  @Override
  public UserType userType() {
    return userType;
  }

  @Override
  public String encryptionValue() {
    return encryptionValue;
  }

  @Override
  public String frequencyId() {
    return frequencyId;
  }

  /**
   * Unset fields print as the word null, because string concatenation renders a null reference
   * that way. encryptionValue appears verbatim in the text.
   */
  @Override
  public String toString() {
    return "EndpointProperties{"
        + "endpointId=" + endpointId + ", "
        + "callAlias=" + callAlias + ", "
        + "disposition=" + disposition + ", "
        + "location=" + location + ", "
        + "displayName=" + displayName + ", "
        + "isSpeaking=" + isSpeaking + ", "
        + "userName=" + userName + ", "
        + "userType=" + userType + ", "
        + "encryptionValue=" + encryptionValue + ", "
        + "frequencyId=" + frequencyId
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof EndpointProperties) {
      EndpointProperties that = (EndpointProperties) o;
      // Each pair of fields matches when both are null or when this side's equals accepts the
      // other. The other side is read through its accessors, so any EndpointProperties
      // implementation can compare equal. The chain stops at the first mismatch.
      return ((this.endpointId == null) ? (that.endpointId() == null) : this.endpointId.equals(that.endpointId()))
           && ((this.callAlias == null) ? (that.callAlias() == null) : this.callAlias.equals(that.callAlias()))
           && ((this.disposition == null) ? (that.disposition() == null) : this.disposition.equals(that.disposition()))
           && ((this.location == null) ? (that.location() == null) : this.location.equals(that.location()))
           && ((this.displayName == null) ? (that.displayName() == null) : this.displayName.equals(that.displayName()))
           && ((this.isSpeaking == null) ? (that.isSpeaking() == null) : this.isSpeaking.equals(that.isSpeaking()))
           && ((this.userName == null) ? (that.userName() == null) : this.userName.equals(that.userName()))
           && ((this.userType == null) ? (that.userType() == null) : this.userType.equals(that.userType()))
           && ((this.encryptionValue == null) ? (that.encryptionValue() == null) : this.encryptionValue.equals(that.encryptionValue()))
           && ((this.frequencyId == null) ? (that.frequencyId() == null) : this.frequencyId.equals(that.frequencyId()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // A null field contributes 0 after the multiply, in line with equals, where two nulls match.
    // Ten multiply-then-XOR rounds keep the order of the fields significant.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= (endpointId == null) ? 0 : endpointId.hashCode();
    h$ *= 1000003;
    h$ ^= (callAlias == null) ? 0 : callAlias.hashCode();
    h$ *= 1000003;
    h$ ^= (disposition == null) ? 0 : disposition.hashCode();
    h$ *= 1000003;
    h$ ^= (location == null) ? 0 : location.hashCode();
    h$ *= 1000003;
    h$ ^= (displayName == null) ? 0 : displayName.hashCode();
    h$ *= 1000003;
    h$ ^= (isSpeaking == null) ? 0 : isSpeaking.hashCode();
    h$ *= 1000003;
    h$ ^= (userName == null) ? 0 : userName.hashCode();
    h$ *= 1000003;
    h$ ^= (userType == null) ? 0 : userType.hashCode();
    h$ *= 1000003;
    h$ ^= (encryptionValue == null) ? 0 : encryptionValue.hashCode();
    h$ *= 1000003;
    h$ ^= (frequencyId == null) ? 0 : frequencyId.hashCode();
    return h$;
  }

  /**
   * The builder is mutable. Each build call creates a new instance from the current field values,
   * so one builder can produce several instances, and later setter calls do not affect instances
   * already built.
   */
  static final class Builder extends EndpointProperties.Builder {
    private String endpointId;
    private String callAlias;
    private Disposition disposition;
    private Location location;
    private String displayName;
    private Boolean isSpeaking;
    private String userName;
    private UserType userType;
    private String encryptionValue;
    private String frequencyId;
    /**
     * The builder starts with all ten fields null and has no required properties.
     */
    Builder() {
    }
    /**
     * Setters store whatever they receive, null included, so calling one with null undoes an
     * earlier value. Each setter returns this for chaining.
     */
    @Override
    public EndpointProperties.Builder endpointId(String endpointId) {
      this.endpointId = endpointId;
      return this;
    }
    @Override
    public EndpointProperties.Builder callAlias(String callAlias) {
      this.callAlias = callAlias;
      return this;
    }
    @Override
    public EndpointProperties.Builder disposition(Disposition disposition) {
      this.disposition = disposition;
      return this;
    }
    @Override
    public EndpointProperties.Builder location(Location location) {
      this.location = location;
      return this;
    }
    @Override
    public EndpointProperties.Builder displayName(String displayName) {
      this.displayName = displayName;
      return this;
    }
    @Override
    public EndpointProperties.Builder isSpeaking(Boolean isSpeaking) {
      this.isSpeaking = isSpeaking;
      return this;
    }
    @Override
    public EndpointProperties.Builder userName(String userName) {
      this.userName = userName;
      return this;
    }
    @Override
    public EndpointProperties.Builder userType(UserType userType) {
      this.userType = userType;
      return this;
    }
    @Override
    public EndpointProperties.Builder encryptionValue(String encryptionValue) {
      this.encryptionValue = encryptionValue;
      return this;
    }
    @Override
    public EndpointProperties.Builder frequencyId(String frequencyId) {
      this.frequencyId = frequencyId;
      return this;
    }
    @Override
    public EndpointProperties build() {
      return new AutoValue_EndpointProperties(
          this.endpointId,
          this.callAlias,
          this.disposition,
          this.location,
          this.displayName,
          this.isSpeaking,
          this.userName,
          this.userType,
          this.encryptionValue,
          this.frequencyId);
    }
  }

}
