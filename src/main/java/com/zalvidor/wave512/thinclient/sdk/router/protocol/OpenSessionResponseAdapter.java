/*
 * Maps OpenSessionResponse to and from the OPEN_SESSION response payload. The payload is laid out
 * as the session id string, then a 32-bit server time, then the server version, which is encoded
 * by the factory's VersionString adapter.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.VersionString;

public final class OpenSessionResponseAdapter extends MessageAdapter<OpenSessionResponse>
{
    public OpenSessionResponseAdapter()
    {
        super(ControlMessage.OpCode.OPEN_SESSION, ControlMessage.OpType.RESPONSE);
    }

    @Override
    public OpenSessionResponse readFrom(final Message src, final TypeAdapterFactory typeAdapterFactory)
    {
        // Java evaluates these arguments left to right, so the string is consumed first, the int
        // second and the version last, matching writeTo. Reordering the arguments would misread
        // the stream.
        return new AutoValue_OpenSessionResponse(src.readString(),
                                                 src.readInt32(),
                                                 this.<VersionString>readType(src,
                                                                              VersionString.class,
                                                                              typeAdapterFactory));
    }

    @Override
    public void writeTo(final Message dst,
                        final OpenSessionResponse payload,
                        final TypeAdapterFactory messageAdapterFactory)
    {
        // The write order here must mirror the argument order in readFrom.
        dst.writeString(payload.sessionId());
        dst.writeInt32(payload.serverTime());
        this.writeType(dst, payload.serverVersion(), messageAdapterFactory);
    }
}
