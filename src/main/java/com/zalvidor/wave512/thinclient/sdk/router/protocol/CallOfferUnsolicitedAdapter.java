/*
 * Maps an unsolicited CALL_OFFER message to a CallOfferUnsolicited and back. The layout is a
 * 32-bit call id, the caller id string, a CallType, the caller info and callee strings, and last
 * an EndpointPropInfo; the two nested types go through the factory. readFrom and writeTo must keep
 * this order, because strings and nested types follow one another with no tags to tell them apart.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.CallType;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointPropInfo;

public final class CallOfferUnsolicitedAdapter extends MessageAdapter<CallOfferUnsolicited> {
  public CallOfferUnsolicitedAdapter() {
    super(ControlMessage.OpCode.CALL_OFFER, ControlMessage.OpType.UNSOLICITED);
  }

  @Override
  public CallOfferUnsolicited readFrom(Message message, TypeAdapterFactory factory) {
    // The chained setters consume the fields one after another, so moving one setter would shift
    // every later read.
    return CallOfferUnsolicited.builder()
        .callId(message.readInt32())
        .callerId(message.readString())
        .callType(readType(message, CallType.class, factory))
        .callerInfo(message.readString())
        .callee(message.readString())
        .endpointInfoAndProperties(readType(message, EndpointPropInfo.class, factory))
        .build();
  }

  @Override
  public void writeTo(
      Message message, CallOfferUnsolicited value, TypeAdapterFactory factory) {
    message.writeInt32(value.callId());
    message.writeString(value.callerId());
    writeType(message, value.callType(), factory);
    message.writeString(value.callerInfo());
    message.writeString(value.callee());
    writeType(message, value.endpointInfoAndProperties(), factory);
  }
}
