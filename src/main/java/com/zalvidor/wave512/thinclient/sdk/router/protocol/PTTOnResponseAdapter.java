/*
 * Maps PTTOnResponse to and from the PTT_ON response payload, which is a 32-bit call id followed
 * by an error code encoded by the factory's ErrorCode adapter.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

public final class PTTOnResponseAdapter extends MessageAdapter<PTTOnResponse>
{
    public PTTOnResponseAdapter()
    {
        super(ControlMessage.OpCode.PTT_ON, ControlMessage.OpType.RESPONSE);
    }

    @Override
    public PTTOnResponse readFrom(final Message src, final TypeAdapterFactory typeAdapterFactory)
    {
        // Calls the generated constructor directly instead of PTTOnResponse.create, with the same
        // result. The call id must be read before the error code to match writeTo, and
        // left-to-right argument evaluation guarantees that.
        return new AutoValue_PTTOnResponse(src.readInt32(),
                                           this.<ErrorCode>readType(src, ErrorCode.class, typeAdapterFactory));
    }

    @Override
    public void writeTo(final Message dst,
                        final PTTOnResponse payload,
                        final TypeAdapterFactory messageAdapterFactory)
    {
        dst.writeInt32(payload.callId());
        this.writeType(dst, payload.error(), messageAdapterFactory);
    }
}
