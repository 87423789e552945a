/*
 * Decodes and encodes the error reply for GET_ENDPOINT_PROPERTIES, whose message body holds a
 * single ErrorCode that is read and written through the factory-backed type helpers of
 * MessageAdapter.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

public final class GetEndpointPropertiesErrorAdapter extends MessageAdapter<GetEndpointPropertiesError> {

    public GetEndpointPropertiesErrorAdapter() {
        super(ControlMessage.OpCode.GET_ENDPOINT_PROPERTIES, ControlMessage.OpType.ERROR);
    }

    @Override
    public GetEndpointPropertiesError readFrom(Message message, TypeAdapterFactory factory) {
        // AutoValue's generated constructor rejects a null ErrorCode, so a read that yields null
        // fails here rather than later.
        return new AutoValue_GetEndpointPropertiesError(
                readType(message, ErrorCode.class, factory)
        );
    }

    @Override
    public void writeTo(Message message, GetEndpointPropertiesError value, TypeAdapterFactory factory) {
        writeType(message, value.error(), factory);
    }
}
