package com.zalvidor.wave512.thinclient.sdk.router.protocol;

/**
 * The concrete class that $AutoValue_SetCredentialsRequest.Builder builds; all state and behaviour
 * live in that superclass. Written by hand in the form AutoValue generates; no annotation processor
 * runs in this build.
 */
final class AutoValue_SetCredentialsRequest extends $AutoValue_SetCredentialsRequest {

  AutoValue_SetCredentialsRequest(
      String username,
      String password,
      String license,
      String profile) {
    super(username, password, license, profile);
  }

}
