/*
 * Field-less request to close a session; AutoValue makes all of its instances equal.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.google.auto.value.AutoValue;

@AutoValue
public abstract class CloseSessionRequest {
  public static CloseSessionRequest create() {
    return new AutoValue_CloseSessionRequest();
  }
}
