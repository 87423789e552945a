/*
 * Writes an EndpointPropInfo as its endpoint info followed by its property map, each delegated to
 * the adapter registered for that type, and reads it back in the same order.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol.types;

import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;

public final class EndpointPropInfoAdapter extends TypeAdapter<EndpointPropInfo> {

    @Override
    public EndpointPropInfo readFrom(Message source, TypeAdapterFactory adapterFactory) {
        // Reading must follow the write order exactly, since the message is consumed sequentially
        // and the property map begins where the endpoint info ends.
        return EndpointPropInfo.builder()
                .endpointInfo(readType(source, EndpointInfo.class, adapterFactory))
                .properties(readType(source, EndpointProperties.class, adapterFactory))
                .build();
    }

    @Override
    public void writeTo(Message source, EndpointPropInfo param, TypeAdapterFactory adapterFactory) {
        writeType(source, param.endpointInfo(), adapterFactory);
        writeType(source, param.properties(), adapterFactory);
    }
}
