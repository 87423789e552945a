/*
 * Serializes OpenSessionRequest as the OPEN_SESSION request payload. The audio type goes through
 * the factory's AudioType adapter, followed by audio scale and session timeout as single signed
 * bytes, then platform string and device id. Decoding goes through the builder, so a received
 * request gets the same range checks as one built locally.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.AudioType;

public final class OpenSessionRequestAdapter extends MessageAdapter<OpenSessionRequest>
{
    public OpenSessionRequestAdapter()
    {
        super(ControlMessage.OpCode.OPEN_SESSION, ControlMessage.OpType.REQUEST);
    }

    @Override
    public OpenSessionRequest readFrom(final Message src, final TypeAdapterFactory typeAdapterFactory)
    {
        // Chained calls run top to bottom, which fixes the read order to match writeTo. A scale or
        // timeout out of range in the message makes build throw IllegalArgumentException, not
        // return a value.
        return OpenSessionRequest.builder()
                                 .audioType(this.<AudioType>readType(src, AudioType.class, typeAdapterFactory))
                                 .audioScale(src.readInt8())
                                 .sessionTimeout(src.readInt8())
                                 .platformString(src.readString())
                                 .deviceId(src.readString())
                                 .build();
    }

    @Override
    public void writeTo(final Message dst,
                        final OpenSessionRequest payload,
                        final TypeAdapterFactory messageAdapterFactory)
    {
        this.writeType(dst, payload.audioType(), messageAdapterFactory);
        dst.writeInt8(payload.audioScale());
        dst.writeInt8(payload.sessionTimeout());
        dst.writeString(payload.platformString());
        dst.writeString(payload.deviceId());
    }
}
