/*
 * Maps a SET_ENDPOINT_FILTER response to and from its message form. The fields are an unsigned
 * 16-bit filter id, a list of endpoint property infos, two more unsigned 16-bit values for anchor
 * position and endpoint count, and then an ErrorCode. writeTo emits them in the order readFrom
 * consumes them.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointPropInfo;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

/**
 * Response UBF adapter for {@code SetEndpointFilter}
 *
 */
public final class SetEndpointFilterResponseAdapter extends MessageAdapter<SetEndpointFilterResponse> {
  public SetEndpointFilterResponseAdapter() {
    super(ControlMessage.OpCode.SET_ENDPOINT_FILTER, ControlMessage.OpType.RESPONSE);
  }

  @Override
  public SetEndpointFilterResponse readFrom(Message data, TypeAdapterFactory factory) {
    // Anchor position and endpoint count are both uint16 and sit next to each other. Swapping them
    // in either method would not fail, but it would silently exchange the two values.
    return new AutoValue_SetEndpointFilterResponse(
        data.readUInt16(),
        readList(data, EndpointPropInfo.class, factory),
        data.readUInt16(),
        data.readUInt16(),
        readType(data, ErrorCode.class, factory));
  }

  @Override
  public void writeTo(Message message, SetEndpointFilterResponse output, TypeAdapterFactory factory) {
    message.writeUInt16(output.filterId());
    writeList(message, output.endpointPropertyInfo(), factory);
    message.writeUInt16(output.anchorPosition());
    message.writeUInt16(output.endpointCount());
    writeType(message, output.error(), factory);
  }
}
