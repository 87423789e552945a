/*
 * Handles the PTT_OFF unsolicited message. Its payload has the same layout as the PTT_OFF error
 * and response payloads: a 32-bit call id followed by the error code, whose encoding is delegated
 * to the type adapter factory.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

public final class PTTOffUnsolicitedAdapter extends MessageAdapter<PTTOffUnsolicited>
{
    public PTTOffUnsolicitedAdapter()
    {
        super(ControlMessage.OpCode.PTT_OFF, ControlMessage.OpType.UNSOLICITED);
    }

    @Override
    public PTTOffUnsolicited readFrom(final Message src, final TypeAdapterFactory typeAdapterFactory)
    {
        // Reads the call id first, then the error code through the factory. PTTOffUnsolicited
        // declares no factory method, so the generated constructor is called directly from this
        // package.
        return new AutoValue_PTTOffUnsolicited(src.readInt32(),
                                               this.<ErrorCode>readType(src, ErrorCode.class, typeAdapterFactory));
    }

    @Override
    public void writeTo(final Message dst,
                        final PTTOffUnsolicited payload,
                        final TypeAdapterFactory messageAdapterFactory)
    {
        dst.writeInt32(payload.callId());
        this.writeType(dst, payload.error(), messageAdapterFactory);
    }
}
