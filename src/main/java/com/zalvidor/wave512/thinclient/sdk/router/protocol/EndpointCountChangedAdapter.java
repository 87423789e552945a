package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;

/**
 * Codec for SET_ENDPOINT_FILTER UNSOLICITED messages: three unsigned 16-bit values, filter id,
 * endpoint count and anchor position, in that order (the legacy WtcpEndpointCountChanged layout).
 */
public final class EndpointCountChangedAdapter extends MessageAdapter<EndpointCountChanged> {

    public EndpointCountChangedAdapter() {
        super(ControlMessage.OpCode.SET_ENDPOINT_FILTER, ControlMessage.OpType.UNSOLICITED);
    }

    @Override
    public EndpointCountChanged readFrom(Message message, TypeAdapterFactory factory) {
        // Arguments evaluate left to right, so the values are read in wire order.
        return new AutoValue_EndpointCountChanged(message.readUInt16(), message.readUInt16(), message.readUInt16());
    }

    @Override
    public void writeTo(Message message, EndpointCountChanged value, TypeAdapterFactory factory) {
        message.writeUInt16(value.filterId());
        message.writeUInt16(value.endpointCount());
        message.writeUInt16(value.anchorPosition());
    }
}
