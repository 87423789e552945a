/*
 * Reads and writes the GET_ENDPOINT_PROPERTIES response body as endpoint id, then filter id list,
 * then properties, using MessageAdapter's type and list helpers with the given factory. readFrom
 * fills the builder in that sequence, and writeTo emits the same three fields in the same order.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointProperties;

public final class GetEndpointPropertiesResponseAdapter extends MessageAdapter<GetEndpointPropertiesResponse> {

    public GetEndpointPropertiesResponseAdapter() {
        super(ControlMessage.OpCode.GET_ENDPOINT_PROPERTIES, ControlMessage.OpType.RESPONSE);
    }

    @Override
    public GetEndpointPropertiesResponse readFrom(Message message, TypeAdapterFactory factory) {
        // The builder chain runs top to bottom, so each read consumes the next field of the
        // message, and reordering these calls would change which field lands in which property.
        return GetEndpointPropertiesResponse.builder()
                .endpointId(readType(message, EndpointId.class, factory))
                .filterIds(readList(message, Integer.class, factory))
                .properties(readType(message, EndpointProperties.class, factory))
                .build();
    }

    @Override
    public void writeTo(Message message, GetEndpointPropertiesResponse value, TypeAdapterFactory factory) {
        writeType(message, value.endpointId(), factory);
        writeList(message, value.filterIds(), factory);
        writeType(message, value.properties(), factory);
    }
}
