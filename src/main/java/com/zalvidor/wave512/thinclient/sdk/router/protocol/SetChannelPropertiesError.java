/*
 * Immutable error reply to a set-channel-properties request, naming the channel and the ErrorCode
 * for it.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

public abstract class SetChannelPropertiesError {
    public abstract ChannelId channel();

    public abstract ErrorCode error();
}
