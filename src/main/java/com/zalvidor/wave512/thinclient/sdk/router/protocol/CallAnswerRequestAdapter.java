/*
 * Encodes and decodes CALL_ANSWER requests, whose body is a single 32-bit call id. The constructor
 * registers the op code and op type this adapter handles.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;

/**
 * Codec for CALL_ANSWER REQUEST messages: the 32-bit call id of the offered call.
 */
public final class CallAnswerRequestAdapter extends MessageAdapter<CallAnswerRequest> {

    public CallAnswerRequestAdapter() {
        super(ControlMessage.OpCode.CALL_ANSWER, ControlMessage.OpType.REQUEST);
    }

    @Override
    public CallAnswerRequest readFrom(Message message, TypeAdapterFactory factory) {
        // Reading consumes exactly one int32 from the message's current position, which mirrors
        // writeTo.
        return CallAnswerRequest.create(message.readInt32());
    }

    @Override
    public void writeTo(Message message, CallAnswerRequest value, TypeAdapterFactory factory) {
        // This must stay symmetric with readFrom; adding a field here without reading it there
        // would misalign the decoding of everything after it.
        message.writeInt32(value.callId());
    }
}
