/*
 * Encodes and decodes PTT_ON requests as a single 32-bit call id. The constructor binds the
 * adapter to the PTT_ON op code and the REQUEST type.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;

/**
 * Codec for PTT_ON REQUEST messages: the 32-bit call id of the private call to talk on.
 */
public final class PTTOnRequestAdapter extends MessageAdapter<PTTOnRequest> {

    public PTTOnRequestAdapter() {
        super(ControlMessage.OpCode.PTT_ON, ControlMessage.OpType.REQUEST);
    }

    @Override
    public PTTOnRequest readFrom(Message message, TypeAdapterFactory factory) {
        // One int32 is consumed and wrapped with PTTOnRequest.create.
        return PTTOnRequest.create(message.readInt32());
    }

    @Override
    public void writeTo(Message message, PTTOnRequest value, TypeAdapterFactory factory) {
        // This mirrors readFrom exactly; any field added on one side must be added to the other at
        // the same position.
        message.writeInt32(value.callId());
    }
}
