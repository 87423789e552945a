/*
 * Handles the SET_ENDPOINT_PROP_FILTER response, whose payload is a single ErrorCode read and
 * written through the factory. Its body matches the error adapter for the same opcode. Only the
 * RESPONSE op type passed to the base constructor keeps the two apart.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

/**
 * Response UBF adapter for {@code SetEndpointPropFilter}
 *
 */
public final class SetEndpointPropFilterResponseAdapter extends MessageAdapter<SetEndpointPropFilterResponse> {
  public SetEndpointPropFilterResponseAdapter() {
    super(ControlMessage.OpCode.SET_ENDPOINT_PROP_FILTER, ControlMessage.OpType.RESPONSE);
  }

  @Override
  public SetEndpointPropFilterResponse readFrom(Message data, TypeAdapterFactory factory) {
    return new AutoValue_SetEndpointPropFilterResponse(readType(data, ErrorCode.class, factory));
  }

  @Override
  public void writeTo(Message message, SetEndpointPropFilterResponse output, TypeAdapterFactory factory) {
    writeType(message, output.error(), factory);
  }
}
