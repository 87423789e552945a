/*
 * Immutable reply to a set-channel-properties request, giving the channel and its resulting
 * ErrorCode.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

public abstract class SetChannelPropertiesResponse {
    public abstract ChannelId channel();

    public abstract ErrorCode error();
}
