/*
 * Converts the SET_ENDPOINT_PROP_FILTER error payload, which holds only an ErrorCode, by handing
 * that single field to the factory-driven readType and writeType helpers. The constructor tags the
 * adapter with the ERROR op type. That tag is what separates it from the response adapter for the
 * same opcode, whose payload has the same shape.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

/**
 * Error UBF adapter for {@code SetEndpointPropFilter}
 *
 */
public final class SetEndpointPropFilterErrorAdapter extends MessageAdapter<SetEndpointPropFilterError> {
  public SetEndpointPropFilterErrorAdapter() {
    super(ControlMessage.OpCode.SET_ENDPOINT_PROP_FILTER, ControlMessage.OpType.ERROR);
  }

  @Override
  public SetEndpointPropFilterError readFrom(Message data, TypeAdapterFactory factory) {
    return new AutoValue_SetEndpointPropFilterError(readType(data, ErrorCode.class, factory));
  }

  @Override
  public void writeTo(Message message, SetEndpointPropFilterError output, TypeAdapterFactory factory) {
    writeType(message, output.error(), factory);
  }
}
