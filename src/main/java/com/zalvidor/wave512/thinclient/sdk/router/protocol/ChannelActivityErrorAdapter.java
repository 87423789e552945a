/*
 * Converts CHANNEL_ACTIVITY error messages to ChannelActivityError values and back. Both fields
 * are nested types, a ChannelId then an ErrorCode, so all encoding goes through the factory via
 * readType and writeType.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

public final class ChannelActivityErrorAdapter extends MessageAdapter<ChannelActivityError> {
  public ChannelActivityErrorAdapter() {
    super(ControlMessage.OpCode.CHANNEL_ACTIVITY, ControlMessage.OpType.ERROR);
  }

  @Override
  public ChannelActivityError readFrom(Message message, TypeAdapterFactory factory) {
    // Calls the generated constructor directly, since the value class declares no factory method;
    // arguments are evaluated left to right, so the channel is read before the error.
    return new AutoValue_ChannelActivityError(
        readType(message, ChannelId.class, factory), readType(message, ErrorCode.class, factory));
  }

  @Override
  public void writeTo(
      Message message, ChannelActivityError value, TypeAdapterFactory factory) {
    writeType(message, value.channel(), factory);
    writeType(message, value.error(), factory);
  }
}
