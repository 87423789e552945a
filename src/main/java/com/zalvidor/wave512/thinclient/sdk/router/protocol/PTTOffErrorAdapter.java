/*
 * Maps PTTOffError to and from messages with the PTT_OFF op code and ERROR op type. The payload is
 * a 32-bit call id followed by the error code, which is written and read by the factory's
 * ErrorCode adapter.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

public final class PTTOffErrorAdapter extends MessageAdapter<PTTOffError>
{
    public PTTOffErrorAdapter()
    {
        super(ControlMessage.OpCode.PTT_OFF, ControlMessage.OpType.ERROR);
    }

    @Override
    public PTTOffError readFrom(final Message src, final TypeAdapterFactory typeAdapterFactory)
    {
        // The call id is read first because argument evaluation runs left to right, matching
        // writeTo. PTTOffError has no factory method, so the generated constructor is used
        // directly.
        return new AutoValue_PTTOffError(src.readInt32(),
                                         this.<ErrorCode>readType(src, ErrorCode.class, typeAdapterFactory));
    }

    @Override
    public void writeTo(final Message dst, final PTTOffError payload, final TypeAdapterFactory messageAdapterFactory)
    {
        dst.writeInt32(payload.callId());
        this.writeType(dst, payload.error(), messageAdapterFactory);
    }
}
