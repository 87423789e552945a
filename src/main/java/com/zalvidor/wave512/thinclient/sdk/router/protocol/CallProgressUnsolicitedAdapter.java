/*
 * Converts unsolicited CALL_PROGRESS messages to CallProgressUnsolicited values and back. The wire
 * holds a 32-bit call id followed by a CallState and an EndpointPropInfo, both handled by the type
 * adapter factory through readType and writeType. The read and write sequences mirror each other
 * and must change together.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.CallState;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointPropInfo;

public final class CallProgressUnsolicitedAdapter extends MessageAdapter<CallProgressUnsolicited> {
  public CallProgressUnsolicitedAdapter() {
    super(ControlMessage.OpCode.CALL_PROGRESS, ControlMessage.OpType.UNSOLICITED);
  }

  @Override
  public CallProgressUnsolicited readFrom(Message message, TypeAdapterFactory factory) {
    // Setter order in this chain is the read order, so it must stay call id, then state, then
    // endpoint info.
    return CallProgressUnsolicited.builder()
        .callId(message.readInt32())
        .callState(readType(message, CallState.class, factory))
        .endpointInfoAndProperties(readType(message, EndpointPropInfo.class, factory))
        .build();
  }

  @Override
  public void writeTo(
      Message message, CallProgressUnsolicited value, TypeAdapterFactory factory) {
    message.writeInt32(value.callId());
    writeType(message, value.callState(), factory);
    writeType(message, value.endpointInfoAndProperties(), factory);
  }
}
