/*
 * Encodes and decodes the set-active-channels request, whose payload is only the list of ChannelId
 * values, using the inherited list helpers on both sides.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;

public final class SetActiveChannelsRequestAdapter extends MessageAdapter<SetActiveChannelsRequest> {
    public SetActiveChannelsRequestAdapter() {
        // Shares the SET_ACTIVE_CHANNELS opcode with the response adapter; the REQUEST type tells
        // them apart.
        super(ControlMessage.OpCode.SET_ACTIVE_CHANNELS, ControlMessage.OpType.REQUEST);
    }

    @Override // com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter
    public SetActiveChannelsRequest readFrom(Message in, TypeAdapterFactory factory) {
        // Builds the value directly rather than through create, with the decoded list as its only
        // field.
        return new AutoValue_SetActiveChannelsRequest(readList(in, ChannelId.class, factory));
    }

    @Override // com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter
    public void writeTo(Message out, SetActiveChannelsRequest obj, TypeAdapterFactory factory) {
        writeList(out, obj.channels(), factory);
    }
}
