/*
 * Maps PTTRequest to and from the PTT request payload. The payload is a list of channel ids,
 * written and read through the base class list helpers with the factory's ChannelId adapter,
 * followed by the raw emergency byte.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;

public final class PTTRequestAdapter extends MessageAdapter<PTTRequest>
{
    public PTTRequestAdapter()
    {
        super(ControlMessage.OpCode.PTT, ControlMessage.OpType.REQUEST);
    }

    @Override
    public PTTRequest readFrom(final Message src, final TypeAdapterFactory typeAdapterFactory)
    {
        return PTTRequest.builder()
                         .channels(this.<ChannelId>readList(src, ChannelId.class, typeAdapterFactory))
                         .emergencyFlag(src.readInt8())
                         .build();
    }

    @Override
    public void writeTo(final Message dst,
                        final PTTRequest payload,
                        final TypeAdapterFactory messageAdapterFactory)
    {
        // The list is written before the flag byte, the same order in which readFrom consumes
        // them.
        this.writeList(dst, payload.channels(), messageAdapterFactory);
        dst.writeInt8(payload.emergencyFlag());
    }
}
