/*
 * Carries one failure reply as four fixed fields: a required error code plus a profile list, a
 * contact string and a hashed device id, any of which may be null. The constructor rejects only a
 * null error and stores the other three references exactly as passed. The accessors hand those
 * references back. equals, hashCode and toString all visit the fields in the same order, error
 * first, and treat a null optional field as a value in its own right.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ProfileInfo;

import java.util.List;

final class AutoValue_SetCredentialsError extends SetCredentialsError {

  private final ErrorCode error;
  private final List<ProfileInfo> profiles;
  private final String contact;
  private final String hashedDeviceId;

  AutoValue_SetCredentialsError(
      ErrorCode error,
      List<ProfileInfo> profiles,
      String contact,
      String hashedDeviceId) {
    // error is the only field checked because equals and hashCode call error.equals and
    // error.hashCode with no null guard.
    if (error == null) {
      throw new NullPointerException("Null error");
    }
    this.error = error;
    this.profiles = profiles;
    this.contact = contact;
    this.hashedDeviceId = hashedDeviceId;
  }

  @Override
  public ErrorCode error() {
    return error;
  }

  @Override
  public List<ProfileInfo> profiles() {
    return profiles;
  }

  @Override
  public String contact() {
    return contact;
  }

  @Override
  public String hashedDeviceId() {
    return hashedDeviceId;
  }

  @Override
  public String toString() {
    return "SetCredentialsError{"
        + "error=" + error
        + ", profiles=" + profiles
        + ", contact=" + contact
        + ", hashedDeviceId=" + hashedDeviceId
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof SetCredentialsError) {
      SetCredentialsError that = (SetCredentialsError) o;
      // Matches any SetCredentialsError, reading the other side through its accessors. The three
      // optional fields count as equal when both sides are null.
      return (this.error.equals(that.error()))
           && (this.profiles == null ? that.profiles() == null : this.profiles.equals(that.profiles()))
           && (this.contact == null ? that.contact() == null : this.contact.equals(that.contact()))
           && (this.hashedDeviceId == null ? that.hashedDeviceId() == null : this.hashedDeviceId.equals(that.hashedDeviceId()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each step multiplies by 1000003 and XORs in one field, with a null field adding 0. Field
    // order therefore affects the result, and int overflow simply wraps around.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= error.hashCode();
    h$ *= 1000003;
    h$ ^= (profiles == null) ? 0 : profiles.hashCode();
    h$ *= 1000003;
    h$ ^= (contact == null) ? 0 : contact.hashCode();
    h$ *= 1000003;
    h$ ^= (hashedDeviceId == null) ? 0 : hashedDeviceId.hashCode();
    return h$;
  }

}
