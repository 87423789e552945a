/*
 * Holds a channel's eleven properties as an immutable value and supplies the builder that creates
 * it; the private constructor is reached only through Builder.build, which is where required
 * properties are enforced. Builder setters reject null for the required strings and the frequency
 * list as soon as they are called, while build reports every property still unset in one
 * exception. toBuilder starts a builder from an existing value, so a caller can change a few
 * properties and build a new instance while the original keeps its fields.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol.types;

import java.util.List;

/**
 * Channel properties. channelId and encryption may be null; every other property is required.
 * Written by hand in the form AutoValue generates; no annotation processor runs in this build.
 */
final class AutoValue_ChannelProperties extends ChannelProperties {

  private final boolean canTransmit;
  private final boolean canReceive;
  private final ChannelId channelId;
  private final String name;
  private final boolean isSimplex;
  private final String radioSystemTalkGroupId;
  private final String radioSystemId;
  private final String radioSystemWACN;
  private final List<Frequency> frequencies;
  private final EncryptionSpec encryption;
  private final String volume;

  /**
   * Does no null checks of its own; it relies on build() having verified every required property,
   * and channelId and encryption may legitimately be null.
   */
  private AutoValue_ChannelProperties(
      boolean canTransmit,
      boolean canReceive,
      ChannelId channelId,
      String name,
      boolean isSimplex,
      String radioSystemTalkGroupId,
      String radioSystemId,
      String radioSystemWACN,
      List<Frequency> frequencies,
      EncryptionSpec encryption,
      String volume) {
    this.canTransmit = canTransmit;
    this.canReceive = canReceive;
    this.channelId = channelId;
    this.name = name;
    this.isSimplex = isSimplex;
    this.radioSystemTalkGroupId = radioSystemTalkGroupId;
    this.radioSystemId = radioSystemId;
    this.radioSystemWACN = radioSystemWACN;
    // Stores the list reference as given, with no copy, so later changes made through that list
    // show up in this value and in its equals and hashCode.
    this.frequencies = frequencies;
    this.encryption = encryption;
    this.volume = volume;
  }

  @Override
  public boolean canTransmit() {
    return canTransmit;
  }

  @Override
  public boolean canReceive() {
    return canReceive;
  }

  @Override
  public ChannelId channelId() {
    return channelId;
  }

  @Override
  public String name() {
    return name;
  }

  @Override
  public boolean isSimplex() {
    return isSimplex;
  }

  @Override
  public String radioSystemTalkGroupId() {
    return radioSystemTalkGroupId;
  }

  @Override
  public String radioSystemId() {
    return radioSystemId;
  }

  @Override
  public String radioSystemWACN() {
    return radioSystemWACN;
  }

  @Override
  public List<Frequency> frequencies() {
    return frequencies;
  }

  @Override
  public EncryptionSpec encryption() {
    return encryption;
  }

  @Override
  public String volume() {
    return volume;
  }

  @Override
  public String toString() {
    return "ChannelProperties{"
        + "canTransmit=" + canTransmit + ", "
        + "canReceive=" + canReceive + ", "
        + "channelId=" + channelId + ", "
        + "name=" + name + ", "
        + "isSimplex=" + isSimplex + ", "
        + "radioSystemTalkGroupId=" + radioSystemTalkGroupId + ", "
        + "radioSystemId=" + radioSystemId + ", "
        + "radioSystemWACN=" + radioSystemWACN + ", "
        + "frequencies=" + frequencies + ", "
        + "encryption=" + encryption + ", "
        + "volume=" + volume
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof ChannelProperties) {
      ChannelProperties that = (ChannelProperties) o;
      // The nullable channelId and encryption are compared with a null guard; every other
      // reference is required non-null by build, so it is dereferenced directly. List equality is
      // order-sensitive, so the same frequencies in another order make the values unequal.
      return (this.canTransmit == that.canTransmit())
          && (this.canReceive == that.canReceive())
          && (this.channelId == null ? that.channelId() == null : this.channelId.equals(that.channelId()))
          && (this.name.equals(that.name()))
          && (this.isSimplex == that.isSimplex())
          && (this.radioSystemTalkGroupId.equals(that.radioSystemTalkGroupId()))
          && (this.radioSystemId.equals(that.radioSystemId()))
          && (this.radioSystemWACN.equals(that.radioSystemWACN()))
          && (this.frequencies.equals(that.frequencies()))
          && (this.encryption == null ? that.encryption() == null : this.encryption.equals(that.encryption()))
          && (this.volume.equals(that.volume()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each field is folded in by multiplying by 1000003 and XORing, wrapping on overflow; booleans
    // contribute 1231 or 1237 as Boolean.hashCode does, and a null channelId or encryption
    // contributes 0, matching equals.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= canTransmit ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= canReceive ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= (channelId == null) ? 0 : channelId.hashCode();
    h$ *= 1000003;
    h$ ^= name.hashCode();
    h$ *= 1000003;
    h$ ^= isSimplex ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= radioSystemTalkGroupId.hashCode();
    h$ *= 1000003;
    h$ ^= radioSystemId.hashCode();
    h$ *= 1000003;
    h$ ^= radioSystemWACN.hashCode();
    h$ *= 1000003;
    h$ ^= frequencies.hashCode();
    h$ *= 1000003;
    h$ ^= (encryption == null) ? 0 : encryption.hashCode();
    h$ *= 1000003;
    h$ ^= volume.hashCode();
    return h$;
  }

  /**
   * Hands the current values to a new builder; setters on it replace builder fields only, and this
   * instance's fields are final.
   */
  @Override
  public ChannelProperties.Builder toBuilder() {
    return new Builder(this);
  }

  /**
   * Fields are boxed or references so that null means not yet set; build() uses that to detect
   * missing properties, which primitive booleans could not tell apart from false.
   */
  static final class Builder extends ChannelProperties.Builder {
    private Boolean canTransmit;
    private Boolean canReceive;
    private ChannelId channelId;
    private String name;
    private Boolean isSimplex;
    private String radioSystemTalkGroupId;
    private String radioSystemId;
    private String radioSystemWACN;
    private List<Frequency> frequencies;
    private EncryptionSpec encryption;
    private String volume;
    Builder() {
    }
    /**
     * Copies each property of the source through its accessors, so the new builder starts fully
     * set and build() succeeds without further calls; the frequency list is shared, not copied.
     */
    private Builder(ChannelProperties source) {
      this.canTransmit = source.canTransmit();
      this.canReceive = source.canReceive();
      this.channelId = source.channelId();
      this.name = source.name();
      this.isSimplex = source.isSimplex();
      this.radioSystemTalkGroupId = source.radioSystemTalkGroupId();
      this.radioSystemId = source.radioSystemId();
      this.radioSystemWACN = source.radioSystemWACN();
      this.frequencies = source.frequencies();
      this.encryption = source.encryption();
      this.volume = source.volume();
    }
    @Override
    public ChannelProperties.Builder canTransmit(boolean canTransmit) {
      this.canTransmit = canTransmit;
      return this;
    }
    @Override
    public ChannelProperties.Builder canReceive(boolean canReceive) {
      this.canReceive = canReceive;
      return this;
    }
    /**
     * No null check here because channelId is optional; passing null clears a value set earlier.
     */
    @Override
    public ChannelProperties.Builder channelId(ChannelId channelId) {
      this.channelId = channelId;
      return this;
    }
    @Override
    public ChannelProperties.Builder name(String name) {
      // Required properties fail fast here with a NullPointerException naming the field, instead
      // of waiting for build(); the check in build still catches properties that were never set at
      // all.
      if (name == null) {
        throw new NullPointerException("Null name");
      }
      this.name = name;
      return this;
    }
    @Override
    public ChannelProperties.Builder isSimplex(boolean isSimplex) {
      this.isSimplex = isSimplex;
      return this;
    }
    @Override
    public ChannelProperties.Builder radioSystemTalkGroupId(String radioSystemTalkGroupId) {
      if (radioSystemTalkGroupId == null) {
        throw new NullPointerException("Null radioSystemTalkGroupId");
      }
      this.radioSystemTalkGroupId = radioSystemTalkGroupId;
      return this;
    }
    @Override
    public ChannelProperties.Builder radioSystemId(String radioSystemId) {
      if (radioSystemId == null) {
        throw new NullPointerException("Null radioSystemId");
      }
      this.radioSystemId = radioSystemId;
      return this;
    }
    @Override
    public ChannelProperties.Builder radioSystemWACN(String radioSystemWACN) {
      if (radioSystemWACN == null) {
        throw new NullPointerException("Null radioSystemWACN");
      }
      this.radioSystemWACN = radioSystemWACN;
      return this;
    }
    @Override
    public ChannelProperties.Builder frequencies(List<Frequency> frequencies) {
      if (frequencies == null) {
        throw new NullPointerException("Null frequencies");
      }
      this.frequencies = frequencies;
      return this;
    }
    /**
     * Like channelId, encryption is optional and accepts null.
     */
    @Override
    public ChannelProperties.Builder encryption(EncryptionSpec encryption) {
      this.encryption = encryption;
      return this;
    }
    @Override
    public ChannelProperties.Builder volume(String volume) {
      if (volume == null) {
        throw new NullPointerException("Null volume");
      }
      this.volume = volume;
      return this;
    }
    @Override
    public ChannelProperties build() {
      // Collects the names of every unset required property before failing, so one exception lists
      // them all; with name and volume unset the message reads "Missing required properties: name
      // volume".
      String missing = "";
      if (this.canTransmit == null) {
        missing += " canTransmit";
      }
      if (this.canReceive == null) {
        missing += " canReceive";
      }
      if (this.name == null) {
        missing += " name";
      }
      if (this.isSimplex == null) {
        missing += " isSimplex";
      }
      if (this.radioSystemTalkGroupId == null) {
        missing += " radioSystemTalkGroupId";
      }
      if (this.radioSystemId == null) {
        missing += " radioSystemId";
      }
      if (this.radioSystemWACN == null) {
        missing += " radioSystemWACN";
      }
      if (this.frequencies == null) {
        missing += " frequencies";
      }
      if (this.volume == null) {
        missing += " volume";
      }
      // This check must come before the constructor call: passing a null Boolean would unbox and
      // throw a bare NullPointerException instead of this descriptive IllegalStateException.
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      // Each call builds a new instance from the builder's current state, so one builder can
      // produce several values, and later setter calls do not affect instances already built.
      return new AutoValue_ChannelProperties(
          this.canTransmit,
          this.canReceive,
          this.channelId,
          this.name,
          this.isSimplex,
          this.radioSystemTalkGroupId,
          this.radioSystemId,
          this.radioSystemWACN,
          this.frequencies,
          this.encryption,
          this.volume);
    }
  }

}
