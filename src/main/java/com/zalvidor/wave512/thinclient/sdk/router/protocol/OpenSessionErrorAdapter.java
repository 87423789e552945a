/*
 * Converts OpenSessionError values to and from messages with the OPEN_SESSION op code and ERROR op
 * type. The payload holds nothing but the error code, which is encoded and decoded by the adapter
 * the factory supplies for ErrorCode.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

public final class OpenSessionErrorAdapter extends MessageAdapter<OpenSessionError>
{
    public OpenSessionErrorAdapter()
    {
        super(ControlMessage.OpCode.OPEN_SESSION, ControlMessage.OpType.ERROR);
    }

    @Override
    public OpenSessionError readFrom(final Message src, final TypeAdapterFactory typeAdapterFactory)
    {
        // readFrom reads the single field that writeTo writes, so a written error reads back as an
        // equal value; any field added to one side must be added to the other.
        return new AutoValue_OpenSessionError(this.<ErrorCode>readType(src, ErrorCode.class, typeAdapterFactory));
    }

    @Override
    public void writeTo(final Message dst,
                        final OpenSessionError payload,
                        final TypeAdapterFactory messageAdapterFactory)
    {
        this.writeType(dst, payload.error(), messageAdapterFactory);
    }
}
