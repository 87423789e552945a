/*
 * Immutable four-part version number made of major, minor, build and revision, compared and hashed
 * on all four ints.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol.types;

final class AutoValue_VersionString extends VersionString {

  private final int major;
  private final int minor;
  private final int build;
  private final int revision;

  AutoValue_VersionString(
      final int major,
      final int minor,
      final int build,
      final int revision) {
    this.major = major;
    this.minor = minor;
    this.build = build;
    this.revision = revision;
  }

  @Override
  public int major() {
    return major;
  }

  @Override
  public int minor() {
    return minor;
  }

  @Override
  public int build() {
    return build;
  }

  @Override
  public int revision() {
    return revision;
  }

  @Override
  public boolean equals(final Object o) {
    if (o == this) {
      return true;
    }
    // Any VersionString with the same four numbers is equal. Only equality is defined here, with
    // no ordering between versions.
    if (o instanceof VersionString) {
      final VersionString that = (VersionString) o;
      return (this.major == that.major())
          && (this.minor == that.minor())
          && (this.build == that.build())
          && (this.revision == that.revision());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each component is mixed in turn by multiplying by 1000003 and XORing. Int overflow simply
    // wraps, so large components still give a result.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= major;
    h$ *= 1000003;
    h$ ^= minor;
    h$ *= 1000003;
    h$ ^= build;
    h$ *= 1000003;
    h$ ^= revision;
    return h$;
  }

}
