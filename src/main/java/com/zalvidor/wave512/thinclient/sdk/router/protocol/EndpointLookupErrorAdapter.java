/*
 * Maps the endpoint-lookup error to and from a message as a ChannelId followed by an ErrorCode.
 * Both fields are delegated to type adapters obtained through the factory.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

public final class EndpointLookupErrorAdapter extends MessageAdapter<EndpointLookupError> {

    public EndpointLookupErrorAdapter() {
        // Uses the ENDPOINT_LOOKUP opcode with the ERROR op type; the request and response
        // adapters use the same opcode with their own op types.
        super(ControlMessage.OpCode.ENDPOINT_LOOKUP, ControlMessage.OpType.ERROR);
    }

    @Override
    public EndpointLookupError readFrom(final Message message, final TypeAdapterFactory factory) {
        return new AutoValue_EndpointLookupError(
                readType(message, ChannelId.class, factory),
                readType(message, ErrorCode.class, factory)
        );
    }

    @Override
    public void writeTo(final Message message, final EndpointLookupError data, final TypeAdapterFactory factory) {
        // Writes the channel first and then the error, which is the order readFrom expects.
        writeType(message, data.channel(), factory);
        writeType(message, data.error(), factory);
    }

}
