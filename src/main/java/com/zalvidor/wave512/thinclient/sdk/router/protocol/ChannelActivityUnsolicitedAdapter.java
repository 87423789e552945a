/*
 * Converts unsolicited CHANNEL_ACTIVITY messages to ChannelActivityUnsolicited values and back,
 * using the same layout as the response adapter: a ChannelId, the reserved and total 16-bit
 * fields, then an EndpointPropInfo list. Unlike that adapter, it goes through the builder, whose
 * build() overrides the reserved field.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointPropInfo;

public final class ChannelActivityUnsolicitedAdapter
    extends MessageAdapter<ChannelActivityUnsolicited> {
  public ChannelActivityUnsolicitedAdapter() {
    super(ControlMessage.OpCode.CHANNEL_ACTIVITY, ControlMessage.OpType.UNSOLICITED);
  }

  @Override
  public ChannelActivityUnsolicited readFrom(Message message, TypeAdapterFactory factory) {
    // The reserved value read here is replaced by 0 in build(), so a value read through this
    // method is written back with 0 in that field, whatever arrived on the wire.
    return ChannelActivityUnsolicited.builder()
        .channelId(readType(message, ChannelId.class, factory))
        .reserved(message.readInt16())
        .totalEndpoints(message.readInt16())
        .endpoints(readList(message, EndpointPropInfo.class, factory))
        .build();
  }

  @Override
  public void writeTo(
      Message message, ChannelActivityUnsolicited value, TypeAdapterFactory factory) {
    writeType(message, value.channelId(), factory);
    message.writeInt16(value.reserved());
    message.writeInt16(value.totalEndpoints());
    writeList(message, value.endpoints(), factory);
  }
}
