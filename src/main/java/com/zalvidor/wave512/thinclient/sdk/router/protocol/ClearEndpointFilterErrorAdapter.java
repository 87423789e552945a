/*
 * Converts CLEAR_ENDPOINT_FILTER error messages to ClearEndpointFilterError values and back: an
 * unsigned 16-bit filter id followed by an ErrorCode handled by the factory.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

public final class ClearEndpointFilterErrorAdapter
    extends MessageAdapter<ClearEndpointFilterError> {
  public ClearEndpointFilterErrorAdapter() {
    super(ControlMessage.OpCode.CLEAR_ENDPOINT_FILTER, ControlMessage.OpType.ERROR);
  }

  @Override
  public ClearEndpointFilterError readFrom(Message message, TypeAdapterFactory factory) {
    // readUInt16 fills the int field with values from 0 to 65535, for example 65535 rather than
    // the -1 a signed short would give; writeUInt16 puts the id back in the same 16-bit slot.
    return new AutoValue_ClearEndpointFilterError(
        message.readUInt16(), readType(message, ErrorCode.class, factory));
  }

  @Override
  public void writeTo(
      Message message, ClearEndpointFilterError value, TypeAdapterFactory factory) {
    message.writeUInt16(value.filterId());
    writeType(message, value.error(), factory);
  }
}
