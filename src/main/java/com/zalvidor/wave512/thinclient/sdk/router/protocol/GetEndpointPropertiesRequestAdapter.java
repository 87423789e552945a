/*
 * Converts a GET_ENDPOINT_PROPERTIES request to and from a Message, with the endpoint id first and
 * the list of property names second, each handled by MessageAdapter's factory-based helpers.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointId;

public final class GetEndpointPropertiesRequestAdapter extends MessageAdapter<GetEndpointPropertiesRequest> {

    public GetEndpointPropertiesRequestAdapter() {
        super(ControlMessage.OpCode.GET_ENDPOINT_PROPERTIES, ControlMessage.OpType.REQUEST);
    }

    @Override
    public GetEndpointPropertiesRequest readFrom(Message message, TypeAdapterFactory factory) {
        // Java evaluates constructor arguments left to right, so the id is consumed before the
        // list, which matches the order writeTo uses.
        return new AutoValue_GetEndpointPropertiesRequest(
                readType(message, EndpointId.class, factory),
                readList(message, String.class, factory)
        );
    }

    @Override
    public void writeTo(Message message, GetEndpointPropertiesRequest value, TypeAdapterFactory factory) {
        // Writing must keep this order, because swapping these two lines would make readFrom
        // decode the wrong fields.
        writeType(message, value.endpointId(), factory);
        writeList(message, value.propertyNames(), factory);
    }
}
