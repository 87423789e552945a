/*
 * Encodes and decodes CLEAR_ENDPOINT_FILTER requests, whose entire body is one unsigned 16-bit
 * filter id. The constructor ties the adapter to that op code and the REQUEST type.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;

/**
 * Codec for CLEAR_ENDPOINT_FILTER REQUEST messages: the unsigned 16-bit id of the filter to drop.
 */
public final class ClearEndpointFilterRequestAdapter extends MessageAdapter<ClearEndpointFilterRequest> {

    public ClearEndpointFilterRequestAdapter() {
        super(ControlMessage.OpCode.CLEAR_ENDPOINT_FILTER, ControlMessage.OpType.REQUEST);
    }

    @Override
    public ClearEndpointFilterRequest readFrom(Message message, TypeAdapterFactory factory) {
        // Decoding reads the 16-bit field with the unsigned reader, matching the unsigned writer
        // in writeTo.
        return ClearEndpointFilterRequest.create(message.readUInt16());
    }

    @Override
    public void writeTo(Message message, ClearEndpointFilterRequest value, TypeAdapterFactory factory) {
        // Both directions must use the same unsigned 16-bit form, so that an id written here
        // decodes to the same id in readFrom.
        message.writeUInt16(value.filterId());
    }
}
