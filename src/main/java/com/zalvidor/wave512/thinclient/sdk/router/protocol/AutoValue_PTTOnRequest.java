/*
 * Holds one int call id as an immutable PTTOnRequest value, and derives toString, equals and
 * hashCode from that field alone.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

final class AutoValue_PTTOnRequest extends PTTOnRequest {

  private final int callId;

  AutoValue_PTTOnRequest(
      int callId) {
    this.callId = callId;
  }

  @Override
  public int callId() {
    return callId;
  }

  @Override
  public String toString() {
    return "PTTOnRequest{"
        + "callId=" + callId
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Any PTTOnRequest counts as a match when its callId() agrees, not only this class; a null
    // argument fails instanceof and returns false.
    if (o instanceof PTTOnRequest) {
      PTTOnRequest that = (PTTOnRequest) o;
      return (this.callId == that.callId());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Seeds with 1000003 and XORs the id in, so callId 5 hashes to 1000003 ^ 5 = 1000006.
    int h = 1000003;
    h ^= callId;
    return h;
  }

}
