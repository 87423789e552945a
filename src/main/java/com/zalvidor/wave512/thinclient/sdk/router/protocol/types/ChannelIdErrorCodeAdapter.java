/*
 * Reads and writes a ChannelIdErrorCode as a channel id followed by an error code. Each part is
 * handled by whatever adapter the factory supplies for its type.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol.types;

import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;

public final class ChannelIdErrorCodeAdapter extends TypeAdapter<ChannelIdErrorCode> {

  @Override
  public ChannelIdErrorCode readFrom(final Message msg, final TypeAdapterFactory typeAdapterFactory) {
    // The read order must match writeTo, channel id first and then error code, or each field would
    // be decoded from the other's bytes.
    final ChannelId channelId = readType(msg, ChannelId.class, typeAdapterFactory);
    final ErrorCode errorCode = readType(msg, ErrorCode.class, typeAdapterFactory);
    return new AutoValue_ChannelIdErrorCode(channelId, errorCode);
  }

  @Override
  public void writeTo(final Message msg, final ChannelIdErrorCode value, final TypeAdapterFactory typeAdapterFactory) {
    writeType(msg, value.channelId(), typeAdapterFactory);
    writeType(msg, value.errorCode(), typeAdapterFactory);
  }

}
