/*
 * Serializes a CallMakeRequest for the CALL_MAKE request operation and parses it back. The wire
 * order is the call type (through the factory), then the source, then the destination, and both
 * methods must follow it.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.CallType;

public final class CallMakeRequestAdapter extends MessageAdapter<CallMakeRequest> {
  public CallMakeRequestAdapter() {
    super(ControlMessage.OpCode.CALL_MAKE, ControlMessage.OpType.REQUEST);
  }

  @Override
  public CallMakeRequest readFrom(Message message, TypeAdapterFactory factory) {
    // The chained setters run in order, so this chain fixes the read order, which must match
    // writeTo field for field.
    return CallMakeRequest.builder()
        .type(readType(message, CallType.class, factory))
        .source(message.readString())
        .destination(message.readString())
        .build();
  }

  @Override
  public void writeTo(Message message, CallMakeRequest value, TypeAdapterFactory factory) {
    writeType(message, value.type(), factory);
    message.writeString(value.source());
    message.writeString(value.destination());
  }
}
