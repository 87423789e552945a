/*
 * Encodes and decodes PTT_OFF requests as a single 32-bit call id. The constructor registers this
 * adapter for the PTT_OFF op code with the REQUEST type.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;

/**
 * Codec for PTT_OFF REQUEST messages: the 32-bit call id of the private call to release.
 */
public final class PTTOffRequestAdapter extends MessageAdapter<PTTOffRequest> {

    public PTTOffRequestAdapter() {
        super(ControlMessage.OpCode.PTT_OFF, ControlMessage.OpType.REQUEST);
    }

    @Override
    public PTTOffRequest readFrom(Message message, TypeAdapterFactory factory) {
        // Exactly one int32 is read, matching the one written by writeTo.
        return PTTOffRequest.create(message.readInt32());
    }

    @Override
    public void writeTo(Message message, PTTOffRequest value, TypeAdapterFactory factory) {
        // Write and read order must stay identical; this body has only one field, the call id.
        message.writeInt32(value.callId());
    }
}
