package com.zalvidor.wave512.thinclient.sdk.router.protocol.types;

import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;

/**
 * Wire layout is the 32-bit anchor value, the anchor type (one byte), then the 16-bit counts before
 * and after the anchor: 9 bytes, as the legacy WtcpAnchorInfo reads them.
 */
public final class AnchorInfoAdapter extends TypeAdapter<AnchorInfo> {

  @Override
  public AnchorInfo readFrom(final Message msg, final TypeAdapterFactory typeAdapterFactory) {
    final int anchorValue = msg.readInt32();
    final AnchorType anchorType = readType(msg, AnchorType.class, typeAdapterFactory);
    final short before = msg.readInt16();
    final short after = msg.readInt16();
    return AnchorInfo.create(anchorValue, anchorType, before, after);
  }

  @Override
  public void writeTo(final Message msg, final AnchorInfo value, final TypeAdapterFactory typeAdapterFactory) {
    msg.writeInt32(value.anchorValue());
    writeType(msg, value.anchorType(), typeAdapterFactory);
    msg.writeInt16(value.before());
    msg.writeInt16(value.after());
  }

}
