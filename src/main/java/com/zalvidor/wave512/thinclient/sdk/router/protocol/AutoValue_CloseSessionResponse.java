package com.zalvidor.wave512.thinclient.sdk.router.protocol;

/**
 * Reply to CLOSE_SESSION; it has no fields, so all instances are equal. Written by hand in the
 * form AutoValue generates; no annotation processor runs in this build.
 */
final class AutoValue_CloseSessionResponse extends CloseSessionResponse {

  AutoValue_CloseSessionResponse() {
  }

  @Override
  public String toString() {
    return "CloseSessionResponse{"
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof CloseSessionResponse) {
      return true;
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    return h$;
  }

}
