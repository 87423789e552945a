/*
 * Encodes and decodes CALL_HANGUP requests, carrying only a 32-bit call id. The op code and
 * REQUEST type passed to super identify which messages this adapter handles.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;

/**
 * Codec for CALL_HANGUP REQUEST messages: the 32-bit call id of the call to end.
 */
public final class CallHangupRequestAdapter extends MessageAdapter<CallHangupRequest> {

    public CallHangupRequestAdapter() {
        super(ControlMessage.OpCode.CALL_HANGUP, ControlMessage.OpType.REQUEST);
    }

    @Override
    public CallHangupRequest readFrom(Message message, TypeAdapterFactory factory) {
        // One int32 is consumed per message, in the same position where writeTo puts it.
        return CallHangupRequest.create(message.readInt32());
    }

    @Override
    public void writeTo(Message message, CallHangupRequest value, TypeAdapterFactory factory) {
        // The layout is a single int32. Any change must be mirrored in readFrom, or a round trip
        // will fail to reproduce the request.
        message.writeInt32(value.callId());
    }
}
