/*
 * Converts SetChannelPropertiesResponse to and from a ChannelId followed by an ErrorCode; the
 * layout is the same as the error adapter's, and only the RESPONSE type given to the base class
 * separates them.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

public final class SetChannelPropertiesResponseAdapter extends MessageAdapter<SetChannelPropertiesResponse> {
    public SetChannelPropertiesResponseAdapter() {
        super(ControlMessage.OpCode.SET_CHANNEL_PROPERTIES, ControlMessage.OpType.RESPONSE);
    }

    @Override // com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter
    public SetChannelPropertiesResponse readFrom(Message in, TypeAdapterFactory factory) {
        // The channel is consumed first since arguments evaluate left to right, mirroring writeTo.
        return new AutoValue_SetChannelPropertiesResponse(readType(in, ChannelId.class, factory), readType(in, ErrorCode.class, factory));
    }

    @Override // com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter
    public void writeTo(Message out, SetChannelPropertiesResponse obj, TypeAdapterFactory factory) {
        writeType(out, obj.channel(), factory);
        // Nothing follows the code; any new field must be added to both methods in the same
        // position.
        writeType(out, obj.error(), factory);
    }
}
