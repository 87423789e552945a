/*
 * Reads and writes a CallMakeResponse for the CALL_MAKE response operation as a 32-bit call id, a
 * destination string and an ErrorCode handled by the factory. Its field layout is the same as
 * CallMakeErrorAdapter's; only the op type and the value class it builds differ.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

public final class CallMakeResponseAdapter extends MessageAdapter<CallMakeResponse> {
  public CallMakeResponseAdapter() {
    super(ControlMessage.OpCode.CALL_MAKE, ControlMessage.OpType.RESPONSE);
  }

  @Override
  public CallMakeResponse readFrom(Message message, TypeAdapterFactory factory) {
    return CallMakeResponse.builder()
        .callId(message.readInt32())
        .destination(message.readString())
        .error(readType(message, ErrorCode.class, factory))
        .build();
  }

  @Override
  public void writeTo(Message message, CallMakeResponse value, TypeAdapterFactory factory) {
    // This write order must match the reads in readFrom field for field.
    message.writeInt32(value.callId());
    message.writeString(value.destination());
    writeType(message, value.error(), factory);
  }
}
