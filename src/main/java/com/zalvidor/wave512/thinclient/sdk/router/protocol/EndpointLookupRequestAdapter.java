/*
 * Encodes the endpoint-lookup request as six fields in a fixed order. The channel id and two
 * EndpointFlags values go through type adapters, followed by a one-byte page size, a two-byte page
 * number and the name prefix string.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointFlags;

public final class EndpointLookupRequestAdapter extends MessageAdapter<EndpointLookupRequest> {

    public EndpointLookupRequestAdapter() {
        super(ControlMessage.OpCode.ENDPOINT_LOOKUP, ControlMessage.OpType.REQUEST);
    }

    @Override
    public EndpointLookupRequest readFrom(final Message message, final TypeAdapterFactory factory) {
        // The two EndpointFlags reads are told apart only by position: the first becomes
        // includeFlags and the second excludeFlags. For that reason writeTo must keep include
        // before exclude.
        return new AutoValue_EndpointLookupRequest(
                readType(message, ChannelId.class, factory),
                readType(message, EndpointFlags.class, factory),
                readType(message, EndpointFlags.class, factory),
                message.readInt8(),
                message.readInt16(),
                message.readString()
        );
    }

    @Override
    public void writeTo(final Message message, final EndpointLookupRequest data, final TypeAdapterFactory factory) {
        writeType(message, data.channel(), factory);
        writeType(message, data.includeFlags(), factory);
        writeType(message, data.excludeFlags(), factory);
        // The primitive fields follow the typed ones, matching the readInt8, readInt16 and
        // readString sequence in readFrom.
        message.writeInt8(data.pageSize());
        message.writeInt16(data.pageNumber());
        message.writeString(data.nameBeginsWith());
    }

}
