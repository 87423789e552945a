/*
 * Reads and writes the SET_ENDPOINT_FILTER error payload, which is an unsigned 16-bit filter id
 * followed by an ErrorCode handled through the factory. readFrom and writeTo walk the fields in
 * the same order, so a payload written here reads back into an equal SetEndpointFilterError.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

/**
 * Error UBF adapter for {@code SetEndpointFilter}
 *
 */
public final class SetEndpointFilterErrorAdapter extends MessageAdapter<SetEndpointFilterError> {
  public SetEndpointFilterErrorAdapter() {
    super(ControlMessage.OpCode.SET_ENDPOINT_FILTER, ControlMessage.OpType.ERROR);
  }

  @Override
  public SetEndpointFilterError readFrom(Message data, TypeAdapterFactory factory) {
    // The filter id is consumed before the error code, so reading them in the other order would
    // misparse both fields.
    return new AutoValue_SetEndpointFilterError(
        data.readUInt16(),
        readType(data, ErrorCode.class, factory));
  }

  @Override
  public void writeTo(Message message, SetEndpointFilterError output, TypeAdapterFactory factory) {
    message.writeUInt16(output.filterId());
    writeType(message, output.error(), factory);
  }
}
