/*
 * Converts CLEAR_ENDPOINT_FILTER response messages to ClearEndpointFilterResponse values and back,
 * with the same layout as the error adapter: an unsigned 16-bit filter id, then an ErrorCode
 * handled by the factory.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

public final class ClearEndpointFilterResponseAdapter
    extends MessageAdapter<ClearEndpointFilterResponse> {
  public ClearEndpointFilterResponseAdapter() {
    super(ControlMessage.OpCode.CLEAR_ENDPOINT_FILTER, ControlMessage.OpType.RESPONSE);
  }

  @Override
  public ClearEndpointFilterResponse readFrom(Message message, TypeAdapterFactory factory) {
    // Builds through the generated constructor rather than create(); both take the id first and
    // the error second, which matches the wire order.
    return new AutoValue_ClearEndpointFilterResponse(
        message.readUInt16(), readType(message, ErrorCode.class, factory));
  }

  @Override
  public void writeTo(
      Message message, ClearEndpointFilterResponse value, TypeAdapterFactory factory) {
    message.writeUInt16(value.filterId());
    writeType(message, value.error(), factory);
  }
}
