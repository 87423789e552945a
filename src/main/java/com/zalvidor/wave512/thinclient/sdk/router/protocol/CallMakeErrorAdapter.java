/*
 * Converts a call-make error message between its wire form and a CallMakeError value. The wire
 * form is a 32-bit call id, a destination string, then an ErrorCode that goes through the type
 * adapter factory. readFrom and writeTo must keep this same field order, because the reads carry
 * no offsets and take the fields in turn.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

public final class CallMakeErrorAdapter extends MessageAdapter<CallMakeError> {
  public CallMakeErrorAdapter() {
    super(ControlMessage.OpCode.CALL_MAKE, ControlMessage.OpType.ERROR);
  }

  @Override
  public CallMakeError readFrom(Message message, TypeAdapterFactory factory) {
    // Constructor arguments are evaluated left to right, so these reads happen in wire order.
    return new AutoValue_CallMakeError(
        message.readInt32(), message.readString(), readType(message, ErrorCode.class, factory));
  }

  @Override
  public void writeTo(
      Message message, CallMakeError callMakeError, TypeAdapterFactory factory) {
    message.writeInt32(callMakeError.callId());
    message.writeString(callMakeError.destination());
    writeType(message, callMakeError.error(), factory);
  }
}
