/*
 * Passes String values unchanged to and from the message's own string encoding and adds no length
 * or framing of its own.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol.types;

import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;

/**
 * A string is UTF-8 followed by a 0 byte.
 */
public final class StringAdapter extends TypeAdapter<String> {

  @Override
  public String readFrom(final Message msg, final TypeAdapterFactory typeAdapterFactory) {
    return msg.readString();
  }

  @Override
  public void writeTo(final Message msg, final String value, final TypeAdapterFactory typeAdapterFactory) {
    // This adapter makes no null check; a null value goes to Message.writeString as it is.
    msg.writeString(value);
  }

}
