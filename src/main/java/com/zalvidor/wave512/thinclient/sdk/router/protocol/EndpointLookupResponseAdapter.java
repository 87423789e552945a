/*
 * Encodes a page of endpoint lookup results as a ChannelId, two 16-bit values for the page number
 * and page count, and a list of EndpointInfo entries. The list is handled by readList and
 * writeList with the factory.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointInfo;

public final class EndpointLookupResponseAdapter extends MessageAdapter<EndpointLookupResponse> {

    public EndpointLookupResponseAdapter() {
        super(ControlMessage.OpCode.ENDPOINT_LOOKUP, ControlMessage.OpType.RESPONSE);
    }

    @Override
    public EndpointLookupResponse readFrom(final Message message, final TypeAdapterFactory factory) {
        // The two readInt16 calls are distinguished only by position: the first fills pageNumber
        // and the second fills nrOfPages, mirroring the write order below.
        return new AutoValue_EndpointLookupResponse(
                readType(message, ChannelId.class, factory),
                message.readInt16(),
                message.readInt16(),
                readList(message, EndpointInfo.class, factory)
        );
    }

    @Override
    public void writeTo(final Message message, final EndpointLookupResponse data, final TypeAdapterFactory factory) {
        writeType(message, data.channel(), factory);
        message.writeInt16(data.pageNumber());
        message.writeInt16(data.nrOfPages());
        // The endpoint list goes last, after the fixed-size fields.
        writeList(message, data.endpoints(), factory);
    }

}
