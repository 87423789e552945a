/*
 * Serializes CallAnswerResponse for the CALL_ANSWER op code and RESPONSE op type as a 32-bit call
 * id followed by an error code, and rebuilds it through CallAnswerResponse.create.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

public final class CallAnswerResponseAdapter extends MessageAdapter<CallAnswerResponse> {

    public CallAnswerResponseAdapter() {
        super(ControlMessage.OpCode.CALL_ANSWER, ControlMessage.OpType.RESPONSE);
    }

    @Override
    public CallAnswerResponse readFrom(Message buffer, TypeAdapterFactory typeAdapterFactory) {
        // Arguments are evaluated left to right, so readInt32 consumes the call id before readType
        // decodes the error, mirroring writeTo.
        return CallAnswerResponse.create(buffer.readInt32(),
                                         readType(buffer, ErrorCode.class, typeAdapterFactory));
    }

    @Override
    public void writeTo(Message buffer, CallAnswerResponse value, TypeAdapterFactory typeAdapterFactory) {
        // The write order must stay call id then error, or readFrom will assign the bytes to the
        // wrong fields.
        buffer.writeInt32(value.callId());
        writeType(buffer, value.error(), typeAdapterFactory);
    }

}
