/*
 * Concrete immutable AlarmResponse wrapping one non-null reference id, with equality and hashing
 * on that string.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

final class AutoValue_AlarmResponse extends AlarmResponse {

  private final String refId;

  AutoValue_AlarmResponse(
      String refId) {
    // Rejecting null here means refId() and hashCode never meet a null.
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
    return "AlarmResponse{"
         + "refId=" + refId
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof AlarmResponse) {
      AlarmResponse that = (AlarmResponse) o;
      return (this.refId.equals(that.refId()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // For example, refId "a" has hash 97, giving 1000003 ^ 97 = 999970.
    int h = 1000003;
    h ^= refId.hashCode();
    return h;
  }

}
