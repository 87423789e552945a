package com.zalvidor.wave512.thinclient.sdk.router.protocol;

/**
 * CLOSE_SESSION request; it has no fields, so all instances are equal. Written by hand in the form
 * AutoValue generates; no annotation processor runs in this build.
 */
final class AutoValue_CloseSessionRequest extends CloseSessionRequest {

  AutoValue_CloseSessionRequest() {
  }

  @Override
  public String toString() {
    return "CloseSessionRequest{"
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof CloseSessionRequest) {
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
