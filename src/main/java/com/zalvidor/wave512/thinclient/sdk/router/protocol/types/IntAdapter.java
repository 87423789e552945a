/*
 * Passes Integer values straight through the message's 32-bit read and write calls, boxing on read
 * and unboxing on write.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol.types;

import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;

/**
 * A signed 32-bit big-endian value.
 */
public final class IntAdapter extends TypeAdapter<Integer> {

  @Override
  public Integer readFrom(final Message msg, final TypeAdapterFactory typeAdapterFactory) {
    return msg.readInt32();
  }

  @Override
  public void writeTo(final Message msg, final Integer value, final TypeAdapterFactory typeAdapterFactory) {
    // Unboxing a null Integer throws NullPointerException before anything is written.
    msg.writeInt32(value);
  }

}
