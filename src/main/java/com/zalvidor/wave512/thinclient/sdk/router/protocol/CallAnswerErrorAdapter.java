/*
 * Converts CallAnswerError values to and from the message buffer for the CALL_ANSWER op code with
 * the ERROR op type. The wire layout is a 32-bit call id followed by the error code.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

public final class CallAnswerErrorAdapter extends MessageAdapter<CallAnswerError> {

    public CallAnswerErrorAdapter() {
        super(ControlMessage.OpCode.CALL_ANSWER, ControlMessage.OpType.ERROR);
    }

    @Override
    public CallAnswerError readFrom(Message buffer, TypeAdapterFactory typeAdapterFactory) {
        // Java evaluates arguments left to right, so the call id is read before the error,
        // matching the order that writeTo produces.
        return new AutoValue_CallAnswerError(buffer.readInt32(),
                                             readType(buffer, ErrorCode.class, typeAdapterFactory));
    }

    @Override
    public void writeTo(Message buffer, CallAnswerError value, TypeAdapterFactory typeAdapterFactory) {
        buffer.writeInt32(value.callId());
        writeType(buffer, value.error(), typeAdapterFactory);
    }

}
