/*
 * Turns a SET_ENDPOINT_PROPERTIES response into a SetEndpointPropertiesResponse and back, where
 * the payload is only an ErrorCode read and written through the factory. The request's nested
 * adapter treats its channel as optional, but nothing here is optional. readFrom calls readType
 * unconditionally, so the error code must be present.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

/**
 * Response UBF adapter for {@code SetEndpointProperties}
 *
 */
public final class SetEndpointPropertiesResponseAdapter extends MessageAdapter<SetEndpointPropertiesResponse> {
  public SetEndpointPropertiesResponseAdapter() {
    super(ControlMessage.OpCode.SET_ENDPOINT_PROPERTIES, ControlMessage.OpType.RESPONSE);
  }

  @Override
  public SetEndpointPropertiesResponse readFrom(Message data, TypeAdapterFactory factory) {
    return new AutoValue_SetEndpointPropertiesResponse(readType(data, ErrorCode.class, factory));
  }

  @Override
  public void writeTo(Message message, SetEndpointPropertiesResponse output, TypeAdapterFactory factory) {
    writeType(message, output.error(), factory);
  }
}
