/*
 * Immutable holder of three strings: call alias, display name and user name. Because the
 * constructor is private, instances come only from the nested Builder. Each Builder setter stores
 * its argument and returns the same builder for chaining. build copies the current three values
 * into a new instance, so later setter calls don't change objects already built. No field is
 * checked, so any value never set stays null, and equals and hashCode accept null as a legal
 * value.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol.types;

final class AutoValue_MediamsgMetadata extends MediamsgMetadata {

  private final String callAlias;
  private final String displayName;
  private final String userName;

  private AutoValue_MediamsgMetadata(
      final String callAlias,
      final String displayName,
      final String userName) {
    this.callAlias = callAlias;
    this.displayName = displayName;
    this.userName = userName;
  }

  @Override
  public String callAlias() {
    return callAlias;
  }

  @Override
  public String displayName() {
    return displayName;
  }

  @Override
  public String userName() {
    return userName;
  }

  @Override
  public String toString() {
    return "MediamsgMetadata{"
        + "callAlias=" + callAlias + ", "
        + "displayName=" + displayName + ", "
        + "userName=" + userName
        + "}";
  }

  @Override
  public boolean equals(final Object o) {
    if (o == this) {
      return true;
    }
    // Comparison goes through the other object's accessors, so any MediamsgMetadata with the same
    // three values is equal. A null field matches only null.
    if (o instanceof MediamsgMetadata) {
      final MediamsgMetadata that = (MediamsgMetadata) o;
      return ((this.callAlias == null) ? (that.callAlias() == null) : this.callAlias.equals(that.callAlias()))
          && ((this.displayName == null) ? (that.displayName() == null) : this.displayName.equals(that.displayName()))
          && ((this.userName == null) ? (that.userName() == null) : this.userName.equals(that.userName()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Folds the fields in order by multiplying by 1000003 and XORing, with a null adding 0, so
    // objects that are equal by equals always get equal hashes.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= (callAlias == null) ? 0 : callAlias.hashCode();
    h$ *= 1000003;
    h$ ^= (displayName == null) ? 0 : displayName.hashCode();
    h$ *= 1000003;
    h$ ^= (userName == null) ? 0 : userName.hashCode();
    return h$;
  }

  static final class Builder extends MediamsgMetadata.Builder {
    private String callAlias;
    private String displayName;
    private String userName;

    @Override
    public MediamsgMetadata.Builder callAlias(final String callAlias) {
      this.callAlias = callAlias;
      return this;
    }

    @Override
    public MediamsgMetadata.Builder displayName(final String displayName) {
      this.displayName = displayName;
      return this;
    }

    @Override
    public MediamsgMetadata.Builder userName(final String userName) {
      this.userName = userName;
      return this;
    }

    @Override
    public MediamsgMetadata build() {
      return new AutoValue_MediamsgMetadata(
          this.callAlias,
          this.displayName,
          this.userName);
    }
  }

}
