/*
 * Converts SetChannelPropertiesError to and from the wire as a ChannelId followed by an ErrorCode,
 * using the inherited type helpers with the given factory.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

public final class SetChannelPropertiesErrorAdapter extends MessageAdapter<SetChannelPropertiesError> {
    public SetChannelPropertiesErrorAdapter() {
        // ERROR type distinguishes this from the request and response adapters on
        // SET_CHANNEL_PROPERTIES.
        super(ControlMessage.OpCode.SET_CHANNEL_PROPERTIES, ControlMessage.OpType.ERROR);
    }

    @Override // com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter
    public SetChannelPropertiesError readFrom(Message in, TypeAdapterFactory factory) {
        // Arguments evaluate left to right, so the channel is read before the code, matching the
        // order writeTo uses.
        return new AutoValue_SetChannelPropertiesError(readType(in, ChannelId.class, factory), readType(in, ErrorCode.class, factory));
    }

    @Override // com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter
    public void writeTo(Message out, SetChannelPropertiesError obj, TypeAdapterFactory factory) {
        writeType(out, obj.channel(), factory);
        // Code goes after the channel; reversing these lines without changing readFrom breaks
        // decoding.
        writeType(out, obj.error(), factory);
    }
}
