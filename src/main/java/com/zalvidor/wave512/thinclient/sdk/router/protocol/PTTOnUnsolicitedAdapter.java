/*
 * Maps PTTOnUnsolicited to and from messages tagged PTT_ON and UNSOLICITED. The layout is the same
 * 32-bit call id and error code used by the PTT_ON response and error adapters.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

public final class PTTOnUnsolicitedAdapter extends MessageAdapter<PTTOnUnsolicited>
{
    public PTTOnUnsolicitedAdapter()
    {
        super(ControlMessage.OpCode.PTT_ON, ControlMessage.OpType.UNSOLICITED);
    }

    @Override
    public PTTOnUnsolicited readFrom(final Message src, final TypeAdapterFactory typeAdapterFactory)
    {
        // The call id comes first in the stream, so readInt32 must run before readType; Java's
        // left-to-right argument evaluation guarantees that here.
        return new AutoValue_PTTOnUnsolicited(src.readInt32(),
                                              this.<ErrorCode>readType(src, ErrorCode.class, typeAdapterFactory));
    }

    @Override
    public void writeTo(final Message dst,
                        final PTTOnUnsolicited payload,
                        final TypeAdapterFactory messageAdapterFactory)
    {
        dst.writeInt32(payload.callId());
        this.writeType(dst, payload.error(), messageAdapterFactory);
    }
}
