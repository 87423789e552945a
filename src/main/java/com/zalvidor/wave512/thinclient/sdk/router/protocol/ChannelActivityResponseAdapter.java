/*
 * Converts CHANNEL_ACTIVITY response messages to ChannelActivityResponse values and back. The
 * layout is a ChannelId, two 16-bit fields (reserved, then total endpoints) and a list of
 * EndpointPropInfo handled by readList and writeList. totalEndpoints is carried as its own field
 * and is not compared with the list size here.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointPropInfo;

public final class ChannelActivityResponseAdapter extends MessageAdapter<ChannelActivityResponse> {
  public ChannelActivityResponseAdapter() {
    super(ControlMessage.OpCode.CHANNEL_ACTIVITY, ControlMessage.OpType.RESPONSE);
  }

  @Override
  public ChannelActivityResponse readFrom(Message message, TypeAdapterFactory factory) {
    // The two readInt16 calls are told apart only by position: the first fills reserved and the
    // second fills totalEndpoints.
    return new AutoValue_ChannelActivityResponse(
        readType(message, ChannelId.class, factory),
        message.readInt16(),
        message.readInt16(),
        readList(message, EndpointPropInfo.class, factory));
  }

  @Override
  public void writeTo(
      Message message, ChannelActivityResponse value, TypeAdapterFactory factory) {
    writeType(message, value.channelId(), factory);
    message.writeInt16(value.reserved());
    message.writeInt16(value.totalEndpoints());
    writeList(message, value.endpoints(), factory);
  }
}
