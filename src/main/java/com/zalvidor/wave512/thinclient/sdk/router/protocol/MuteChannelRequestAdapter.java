/*
 * Converts a MUTE_CHANNEL request to and from a Message whose body is just a list of ChannelId
 * values.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;

public final class MuteChannelRequestAdapter extends MessageAdapter<MuteChannelRequest> {

    public MuteChannelRequestAdapter() {
        super(ControlMessage.OpCode.MUTE_CHANNEL, ControlMessage.OpType.REQUEST);
    }

    @Override
    public MuteChannelRequest readFrom(Message message, TypeAdapterFactory factory) {
        // The decoded list is used as it is, so an empty list or a list holding channel -1 equals
        // the unmuteAll or muteAll request but arrives as a new instance, not the shared one.
        return new AutoValue_MuteChannelRequest(
                readList(message, ChannelId.class, factory)
        );
    }

    @Override
    public void writeTo(Message message, MuteChannelRequest value, TypeAdapterFactory factory) {
        writeList(message, value.channels(), factory);
    }
}
