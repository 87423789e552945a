/*
 * Maps PTTOffResponse to and from messages with the PTT_OFF op code and RESPONSE op type. The
 * payload is a 32-bit call id and then the error code, which the factory's ErrorCode adapter
 * handles.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

public final class PTTOffResponseAdapter extends MessageAdapter<PTTOffResponse>
{
    public PTTOffResponseAdapter()
    {
        super(ControlMessage.OpCode.PTT_OFF, ControlMessage.OpType.RESPONSE);
    }

    @Override
    public PTTOffResponse readFrom(final Message src, final TypeAdapterFactory typeAdapterFactory)
    {
        // Left-to-right argument evaluation consumes the call id before the error code, the same
        // order in which writeTo emits them. Swapping the two writes in writeTo would break every
        // read.
        return new AutoValue_PTTOffResponse(src.readInt32(),
                                            this.<ErrorCode>readType(src, ErrorCode.class, typeAdapterFactory));
    }

    @Override
    public void writeTo(final Message dst,
                        final PTTOffResponse payload,
                        final TypeAdapterFactory messageAdapterFactory)
    {
        dst.writeInt32(payload.callId());
        this.writeType(dst, payload.error(), messageAdapterFactory);
    }
}
