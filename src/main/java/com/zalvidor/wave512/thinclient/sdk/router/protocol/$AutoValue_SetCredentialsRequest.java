/*
 * Holds the four string fields of a credentials request as an immutable value. Construction
 * rejects nulls, and equality and hashing compare field by field. A mutable Builder assembles or
 * copies one. The Builder collects values through its setters, and build() checks that all four
 * are set before constructing an AutoValue_SetCredentialsRequest. toBuilder() goes the other way:
 * it seeds a Builder from an existing instance, so callers can change one field and rebuild.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

abstract class $AutoValue_SetCredentialsRequest extends SetCredentialsRequest {

  private final String username;
  private final String password;
  private final String license;
  private final String profile;

  /**
   * Each argument is checked before its field is assigned, so a null in any position throws
   * NullPointerException naming that field, and the getters below can never return null.
   */
  $AutoValue_SetCredentialsRequest(
      String username,
      String password,
      String license,
      String profile) {
    if (username == null) {
      throw new NullPointerException("Null username");
    }
    this.username = username;
    if (password == null) {
      throw new NullPointerException("Null password");
    }
    this.password = password;
    if (license == null) {
      throw new NullPointerException("Null license");
    }
    this.license = license;
    if (profile == null) {
      throw new NullPointerException("Null profile");
    }
    this.profile = profile;
  }

  @Override
  public String username() {
    return username;
  }

  @Override
  public String password() {
    return password;
  }

  @Override
  public String license() {
    return license;
  }

  @Override
  public String profile() {
    return profile;
  }

  @Override
  public String toString() {
    return "SetCredentialsRequest{"
         + "username=" + username + ", "
         + "password=" + password + ", "
         + "license=" + license + ", "
         + "profile=" + profile
        + "}";
  }

  /**
   * Compares through the accessors of any SetCredentialsRequest, not only this class, so two
   * instances holding the same four strings are equal whatever their concrete type.
   */
  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof SetCredentialsRequest) {
      SetCredentialsRequest that = (SetCredentialsRequest) o;
      return (this.username.equals(that.username()))
           && (this.password.equals(that.password()))
           && (this.license.equals(that.license()))
           && (this.profile.equals(that.profile()));
    }
    return false;
  }

  /**
   * Mixes fields in the same order equals compares them. It starts at 1000003, XORs in each
   * field's hash and multiplies by 1000003 between fields, letting int overflow wrap, so equal
   * objects always hash alike.
   */
  @Override
  public int hashCode() {
    int h = 1000003;
    h ^= username.hashCode();
    h *= 1000003;
    h ^= password.hashCode();
    h *= 1000003;
    h ^= license.hashCode();
    h *= 1000003;
    h ^= profile.hashCode();
    return h;
  }

  @Override
  public SetCredentialsRequest.Builder toBuilder() {
    return new $AutoValue_SetCredentialsRequest.Builder(this);
  }

  static class Builder extends SetCredentialsRequest.Builder {
    private String username;
    private String password;
    private String license;
    private String profile;
    Builder() {
    }
    /**
     * Copies all four accessor values, and the setters reject null, so a builder made by
     * toBuilder() already passes every check in build().
     */
    private Builder(SetCredentialsRequest source) {
      this.username = source.username();
      this.password = source.password();
      this.license = source.license();
      this.profile = source.profile();
    }
    @Override
    public SetCredentialsRequest.Builder username(String username) {
      if (username == null) {
        throw new NullPointerException("Null username");
      }
      this.username = username;
      return this;
    }
    @Override
    public SetCredentialsRequest.Builder password(String password) {
      if (password == null) {
        throw new NullPointerException("Null password");
      }
      this.password = password;
      return this;
    }
    @Override
    public SetCredentialsRequest.Builder license(String license) {
      if (license == null) {
        throw new NullPointerException("Null license");
      }
      this.license = license;
      return this;
    }
    @Override
    public SetCredentialsRequest.Builder profile(String profile) {
      if (profile == null) {
        throw new NullPointerException("Null profile");
      }
      this.profile = profile;
      return this;
    }
    @Override
    public SetCredentialsRequest build() {
      // Collects each unset property name with a leading space; for example, if only password and
      // profile were set, the exception reads "Missing required properties: username license".
      String missing = "";
      if (this.username == null) {
        missing += " username";
      }
      if (this.password == null) {
        missing += " password";
      }
      if (this.license == null) {
        missing += " license";
      }
      if (this.profile == null) {
        missing += " profile";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_SetCredentialsRequest(
          this.username,
          this.password,
          this.license,
          this.profile);
    }
  }

}
