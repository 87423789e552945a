/*
 * Maps PTTOnError to and from messages tagged PTT_ON and ERROR. writeTo emits the 32-bit call id
 * and then the error code through the factory's ErrorCode adapter, and readFrom consumes them in
 * that order.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

public final class PTTOnErrorAdapter extends MessageAdapter<PTTOnError>
{
    public PTTOnErrorAdapter()
    {
        super(ControlMessage.OpCode.PTT_ON, ControlMessage.OpType.ERROR);
    }

    @Override
    public PTTOnError readFrom(final Message src, final TypeAdapterFactory typeAdapterFactory)
    {
        // Argument order matters here: the int is consumed before readType moves on to the error
        // code, which matches writeTo.
        return new AutoValue_PTTOnError(src.readInt32(),
                                        this.<ErrorCode>readType(src, ErrorCode.class, typeAdapterFactory));
    }

    @Override
    public void writeTo(final Message dst,
                        final PTTOnError payload,
                        final TypeAdapterFactory messageAdapterFactory)
    {
        dst.writeInt32(payload.callId());
        this.writeType(dst, payload.error(), messageAdapterFactory);
    }
}
