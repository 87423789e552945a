/*
 * Converts the SET_ENDPOINT_PROPERTIES error payload, a lone ErrorCode, between message and value
 * form through the factory's type helpers. The ERROR op type in the constructor marks these bytes
 * as an error reply. The response adapter for the same opcode carries an identically shaped
 * payload under the RESPONSE op type.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

/**
 * Error UBF adapter for {@code SetEndpointProperties}
 *
 */
public final class SetEndpointPropertiesErrorAdapter extends MessageAdapter<SetEndpointPropertiesError> {
  public SetEndpointPropertiesErrorAdapter() {
    super(ControlMessage.OpCode.SET_ENDPOINT_PROPERTIES, ControlMessage.OpType.ERROR);
  }

  @Override
  public SetEndpointPropertiesError readFrom(Message data, TypeAdapterFactory factory) {
    return new AutoValue_SetEndpointPropertiesError(readType(data, ErrorCode.class, factory));
  }

  @Override
  public void writeTo(Message message, SetEndpointPropertiesError output, TypeAdapterFactory factory) {
    writeType(message, output.error(), factory);
  }
}
