/*
 * Passes one signed byte between the message and a boxed Byte, with no mapping or range check,
 * unlike the enum adapters that turn bytes into named constants.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol.types;

import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;

/**
 * A signed 8-bit value.
 */
public final class ByteAdapter extends TypeAdapter<Byte> {

  @Override
  public Byte readFrom(final Message msg, final TypeAdapterFactory typeAdapterFactory) {
    return msg.readInt8();
  }

  @Override
  public void writeTo(final Message msg, final Byte value, final TypeAdapterFactory typeAdapterFactory) {
    msg.writeInt8(value);
  }

}
