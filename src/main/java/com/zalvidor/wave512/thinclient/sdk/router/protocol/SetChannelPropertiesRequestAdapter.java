/*
 * Encodes and decodes the set-channel-properties request: a ChannelId first, then the
 * name-to-value map of strings through the inherited map helpers.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;

public final class SetChannelPropertiesRequestAdapter extends MessageAdapter<SetChannelPropertiesRequest> {
    public SetChannelPropertiesRequestAdapter() {
        super(ControlMessage.OpCode.SET_CHANNEL_PROPERTIES, ControlMessage.OpType.REQUEST);
    }

    @Override // com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter
    public SetChannelPropertiesRequest readFrom(Message in, TypeAdapterFactory factory) {
        // The channel is read before the map because arguments run left to right; String.class
        // twice makes both keys and values decode as strings.
        return new AutoValue_SetChannelPropertiesRequest(readType(in, ChannelId.class, factory), readMap(in, String.class, String.class, factory));
    }

    @Override // com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter
    public void writeTo(Message out, SetChannelPropertiesRequest obj, TypeAdapterFactory factory) {
        writeType(out, obj.channel(), factory);
        // Written in the same order readFrom expects, channel then map.
        writeMap(out, obj.propertyNamesAndValues(), factory);
    }
}
