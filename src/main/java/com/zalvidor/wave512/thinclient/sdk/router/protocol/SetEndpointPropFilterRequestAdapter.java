/*
 * Reads and writes a SET_ENDPOINT_PROP_FILTER request as a filter type resolved through the
 * factory, followed by a plain message string holding the filter text. readFrom and writeTo handle
 * the two fields in that order.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointPropFilterType;

/**
 * Request UBF adapter for {@code SetEndpointPropFilter}
 *
 */
public final class SetEndpointPropFilterRequestAdapter extends MessageAdapter<SetEndpointPropFilterRequest> {
  public SetEndpointPropFilterRequestAdapter() {
    super(ControlMessage.OpCode.SET_ENDPOINT_PROP_FILTER, ControlMessage.OpType.REQUEST);
  }

  @Override
  public SetEndpointPropFilterRequest readFrom(Message data, TypeAdapterFactory factory) {
    // The filter type must be read before the string because writeTo places it first in the
    // payload.
    return new AutoValue_SetEndpointPropFilterRequest(
      readType(data, EndpointPropFilterType.class, factory),
        data.readString());
  }

  @Override
  public void writeTo(Message message, SetEndpointPropFilterRequest output, TypeAdapterFactory factory) {
    writeType(message, output.filterType(), factory);
      message.writeString(output.filterString());
  }
}
