/*
 * Immutable value carrying the reference id from an APPEVENT reply; null is refused on
 * construction, and equality and hash code follow that string alone.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

/**
 * Reply to APPEVENT. Written by hand in the form AutoValue generates; no annotation processor runs
 * in this build.
 */
final class AutoValue_AppEventResponse extends AppEventResponse {

  private final String refId;

  AutoValue_AppEventResponse(
      String refId) {
    if (refId == null) {
      throw new NullPointerException("Null refId");
    }
    this.refId = refId;
  }

  @Override
  public String refId() {
    return refId;
  }

  @Override
  public String toString() {
    return "AppEventResponse{"
        + "refId=" + refId
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof AppEventResponse) {
      AppEventResponse that = (AppEventResponse) o;
      return (this.refId.equals(that.refId()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Works out to 1000003 xor the hash of refId, the same single-field pattern as the other reply
    // values.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= refId.hashCode();
    return h$;
  }

}
