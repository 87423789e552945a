/*
 * Serializes the unsolicited GET_ENDPOINT_PROPERTIES notification with the same field layout as
 * the response: endpoint id, integer filter id list, then endpoint properties. Decoding and
 * encoding must stay in step, because each method handles the fields purely by position.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointProperties;

public final class GetEndpointPropertiesUnsolicitedAdapter extends MessageAdapter<GetEndpointPropertiesUnsolicited> {
    public GetEndpointPropertiesUnsolicitedAdapter() {
        super(ControlMessage.OpCode.GET_ENDPOINT_PROPERTIES, ControlMessage.OpType.UNSOLICITED);
    }

    @Override
    public GetEndpointPropertiesUnsolicited readFrom(Message message, TypeAdapterFactory factory) {
        // Arguments are evaluated left to right, which matches both the generated constructor's
        // parameter order (endpoint, filterIds, properties) and the write order below. A null from
        // any read fails in the constructor.
        return new AutoValue_GetEndpointPropertiesUnsolicited(
                readType(message, EndpointId.class, factory),
                readList(message, Integer.class, factory),
                readType(message, EndpointProperties.class, factory)
        );
    }

    @Override
    public void writeTo(Message message, GetEndpointPropertiesUnsolicited value, TypeAdapterFactory factory) {
        writeType(message, value.endpoint(), factory);
        writeList(message, value.filterIds(), factory);
        writeType(message, value.properties(), factory);
    }
}
