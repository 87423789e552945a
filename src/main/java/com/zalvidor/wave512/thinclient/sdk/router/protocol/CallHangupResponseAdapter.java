/*
 * Serializes CallHangupResponse for the CALL_HANGUP op code and RESPONSE op type as a 32-bit call
 * id followed by an error code, and decodes it through the response Builder.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

public final class CallHangupResponseAdapter extends MessageAdapter<CallHangupResponse> {

    public CallHangupResponseAdapter() {
        super(ControlMessage.OpCode.CALL_HANGUP, ControlMessage.OpType.RESPONSE);
    }

    @Override
    public CallHangupResponse readFrom(Message buffer, TypeAdapterFactory typeAdapterFactory) {
        // The builder chain reads the call id before the error, so the read order matches writeTo;
        // swapping the setter calls would swap the reads.
        return CallHangupResponse.builder()
                .callId(buffer.readInt32())
                .error(readType(buffer, ErrorCode.class, typeAdapterFactory))
                .build();
    }

    @Override
    public void writeTo(Message buffer, CallHangupResponse value, TypeAdapterFactory typeAdapterFactory) {
        buffer.writeInt32(value.callId());
        writeType(buffer, value.error(), typeAdapterFactory);
    }

}
