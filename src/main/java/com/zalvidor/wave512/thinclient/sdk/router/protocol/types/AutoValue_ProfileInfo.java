/*
 * Immutable pair of profile id and profile name, both required to be non-null at construction,
 * with value-based equals, hashCode and toString.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol.types;

final class AutoValue_ProfileInfo extends ProfileInfo {

  private final String profileId;
  private final String profileName;

  AutoValue_ProfileInfo(
      final String profileId,
      final String profileName) {
    // A null in either argument throws NullPointerException naming that field, with profileId
    // checked first.
    if (profileId == null) {
      throw new NullPointerException("Null profileId");
    }
    this.profileId = profileId;
    if (profileName == null) {
      throw new NullPointerException("Null profileName");
    }
    this.profileName = profileName;
  }

  @Override
  public String profileId() {
    return profileId;
  }

  @Override
  public String profileName() {
    return profileName;
  }

  @Override
  public String toString() {
    return "ProfileInfo{"
        + "profileId=" + profileId + ", "
        + "profileName=" + profileName
        + "}";
  }

  @Override
  public boolean equals(final Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof ProfileInfo) {
      final ProfileInfo that = (ProfileInfo) o;
      // Matches any ProfileInfo whose two strings are equal to these.
      return (this.profileId.equals(that.profileId()))
          && (this.profileName.equals(that.profileName()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Mixes profileId and then profileName by multiplying by 1000003 and XORing, so the order of
    // the two fields matters.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= profileId.hashCode();
    h$ *= 1000003;
    h$ ^= profileName.hashCode();
    return h$;
  }

}
