/*
 * Converts an EndpointInfo to and from a Message: the id and flags go through the adapters the
 * factory supplies for their types, then the name follows as a plain string.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol.types;

import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;

public final class EndpointInfoAdapter extends TypeAdapter<EndpointInfo> {

    @Override
    public EndpointInfo readFrom(Message source, TypeAdapterFactory adapterFactory) {
        // Fields are read in the same order writeTo writes them (id, flags, name), because the
        // message is consumed sequentially and any mismatch shifts every later field.
        return EndpointInfo.builder()
                .endpointId(readType(source, EndpointId.class, adapterFactory))
                .endpointFlags(readType(source, EndpointFlags.class, adapterFactory))
                .endpointName(source.readString())
                .build();
    }

    @Override
    public void writeTo(Message source, EndpointInfo param, TypeAdapterFactory adapterFactory) {
        writeType(source, param.endpointId(), adapterFactory);
        writeType(source, param.endpointFlags(), adapterFactory);
        source.writeString(param.endpointName());
    }
}
