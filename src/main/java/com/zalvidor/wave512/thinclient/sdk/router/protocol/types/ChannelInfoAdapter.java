/*
 * Encodes a ChannelInfo as a channel id, then a 16-bit reserved value, then a string name.
 * readFrom and writeTo use the same order.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol.types;

import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;

public final class ChannelInfoAdapter extends TypeAdapter<ChannelInfo> {

  @Override
  public ChannelInfo readFrom(final Message msg, final TypeAdapterFactory typeAdapterFactory) {
    final ChannelId channelId = readType(msg, ChannelId.class, typeAdapterFactory);
    // The reserved value read here is kept in the object and written back unchanged by writeTo, so
    // a round trip preserves it even when it isn't 0.
    final short reserved = msg.readInt16();
    final String channelName = msg.readString();
    return new AutoValue_ChannelInfo(channelId, reserved, channelName);
  }

  @Override
  public void writeTo(final Message msg, final ChannelInfo value, final TypeAdapterFactory typeAdapterFactory) {
    writeType(msg, value.channelId(), typeAdapterFactory);
    msg.writeInt16(value.reserved());
    msg.writeString(value.channelName());
  }

}
