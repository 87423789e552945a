/*
 * Reads and writes CallHangupError for the CALL_HANGUP op code with the ERROR op type. The wire
 * layout is a 32-bit call id followed by the error code, which goes through the inherited type
 * helpers and the given factory.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

public final class CallHangupErrorAdapter extends MessageAdapter<CallHangupError> {

    public CallHangupErrorAdapter() {
        super(ControlMessage.OpCode.CALL_HANGUP, ControlMessage.OpType.ERROR);
    }

    @Override
    public CallHangupError readFrom(Message buffer, TypeAdapterFactory typeAdapterFactory) {
        // Left-to-right argument evaluation reads the call id before the error, the same order
        // writeTo uses.
        return new AutoValue_CallHangupError(buffer.readInt32(),
                                             readType(buffer, ErrorCode.class, typeAdapterFactory));
    }

    @Override
    public void writeTo(Message buffer, CallHangupError value, TypeAdapterFactory typeAdapterFactory) {
        buffer.writeInt32(value.callId());
        writeType(buffer, value.error(), typeAdapterFactory);
    }

}
