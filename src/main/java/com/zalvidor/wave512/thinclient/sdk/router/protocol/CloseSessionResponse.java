/*
 * Empty value type for a close-session response; it holds no fields.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.google.auto.value.AutoValue;

@AutoValue
public abstract class CloseSessionResponse {

}
