/*
 * Converts the unsolicited channel-properties message as a ChannelId followed by
 * ChannelProperties. It uses the same field layout as the response adapter but produces
 * GetChannelPropertiesUnsolicited.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelProperties;

public final class GetChannelPropertiesUnsolicitedAdapter extends MessageAdapter<GetChannelPropertiesUnsolicited> {

    public GetChannelPropertiesUnsolicitedAdapter() {
        // The UNSOLICITED op type is what distinguishes this adapter from the response adapter for
        // the same opcode.
        super(ControlMessage.OpCode.GET_CHANNEL_PROPERTIES, ControlMessage.OpType.UNSOLICITED);
    }

    @Override
    public GetChannelPropertiesUnsolicited readFrom(final Message message, final TypeAdapterFactory factory) {
        // Reads the channel id and then the properties; writeTo must keep this same order.
        return new AutoValue_GetChannelPropertiesUnsolicited(
                readType(message, ChannelId.class, factory),
                readType(message, ChannelProperties.class, factory)
        );
    }

    @Override
    public void writeTo(final Message message, final GetChannelPropertiesUnsolicited data, final TypeAdapterFactory factory) {
        writeType(message, data.channelId(), factory);
        writeType(message, data.channelProperties(), factory);
    }

}
