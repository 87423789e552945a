/*
 * Passes Short values straight through the message's 16-bit read and write calls, boxing on read
 * and unboxing on write.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol.types;

import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;

/**
 * A signed 16-bit big-endian value.
 */
public final class ShortAdapter extends TypeAdapter<Short> {

  @Override
  public Short readFrom(final Message msg, final TypeAdapterFactory typeAdapterFactory) {
    return msg.readInt16();
  }

  @Override
  public void writeTo(final Message msg, final Short value, final TypeAdapterFactory typeAdapterFactory) {
    // A null Short throws NullPointerException on unboxing, before the message is written.
    msg.writeInt16(value);
  }

}
