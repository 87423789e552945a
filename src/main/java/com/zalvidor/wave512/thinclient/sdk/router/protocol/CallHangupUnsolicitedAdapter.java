/*
 * Handles CallHangupUnsolicited for the CALL_HANGUP op code with the UNSOLICITED op type. It uses
 * the same layout as the response adapter: a 32-bit call id followed by the error code.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

public final class CallHangupUnsolicitedAdapter extends MessageAdapter<CallHangupUnsolicited> {

    public CallHangupUnsolicitedAdapter() {
        super(ControlMessage.OpCode.CALL_HANGUP, ControlMessage.OpType.UNSOLICITED);
    }

    @Override
    public CallHangupUnsolicited readFrom(Message buffer, TypeAdapterFactory typeAdapterFactory) {
        // The setter calls run in chain order, so the call id is consumed from the buffer before
        // the error, exactly as writeTo emits them.
        return CallHangupUnsolicited.builder()
                .callId(buffer.readInt32())
                .error(readType(buffer, ErrorCode.class, typeAdapterFactory))
                .build();
    }

    @Override
    public void writeTo(Message buffer, CallHangupUnsolicited value, TypeAdapterFactory typeAdapterFactory) {
        buffer.writeInt32(value.callId());
        writeType(buffer, value.error(), typeAdapterFactory);
    }

}
