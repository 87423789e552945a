/*
 * Converts CHANNEL_ACTIVITY request messages to ChannelActivityRequest values and back; the whole
 * body is a single ChannelId, read and written through the type adapter factory.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;

public final class ChannelActivityRequestAdapter extends MessageAdapter<ChannelActivityRequest> {
  public ChannelActivityRequestAdapter() {
    super(ControlMessage.OpCode.CHANNEL_ACTIVITY, ControlMessage.OpType.REQUEST);
  }

  @Override
  public ChannelActivityRequest readFrom(Message message, TypeAdapterFactory factory) {
    // The generated AutoValue constructor throws NullPointerException if readType returns null for
    // the channel.
    return new AutoValue_ChannelActivityRequest(readType(message, ChannelId.class, factory));
  }

  @Override
  public void writeTo(
      Message message, ChannelActivityRequest value, TypeAdapterFactory factory) {
    writeType(message, value.channel(), factory);
  }
}
