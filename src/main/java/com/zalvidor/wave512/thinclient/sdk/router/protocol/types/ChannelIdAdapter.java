package com.zalvidor.wave512.thinclient.sdk.router.protocol.types;

import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;

/**
 * A channel id is a signed 32-bit value. 0 is the SPC channel, which only ChannelId.SPC() may hold.
 */
public final class ChannelIdAdapter extends TypeAdapter<ChannelId> {

  @Override
  public ChannelId readFrom(final Message msg, final TypeAdapterFactory typeAdapterFactory) {
    final int value = msg.readInt32();
    return value == 0 ? ChannelId.SPC() : ChannelId.create(value);
  }

  @Override
  public void writeTo(final Message msg, final ChannelId value, final TypeAdapterFactory typeAdapterFactory) {
    msg.writeInt32(value.value());
  }

}
