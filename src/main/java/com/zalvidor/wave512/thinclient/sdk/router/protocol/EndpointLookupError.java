/*
 * Immutable value for an endpoint-lookup error, pairing a channel id with an ErrorCode.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.google.auto.value.AutoValue;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

@AutoValue
public abstract class EndpointLookupError {

    public abstract ChannelId channel();

    public abstract ErrorCode error();

}
