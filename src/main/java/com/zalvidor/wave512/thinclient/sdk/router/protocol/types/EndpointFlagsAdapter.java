/*
 * Converts EndpointFlags to and from a message by handing the raw int to EndpointFlags.from on
 * read and taking it from endpointFlags() on write, so any meaning of the bits lives in
 * EndpointFlags.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol.types;

import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;

/**
 * The flags travel as one 32-bit value, every bit kept as it is.
 */
public final class EndpointFlagsAdapter extends TypeAdapter<EndpointFlags> {

  @Override
  public EndpointFlags readFrom(final Message msg, final TypeAdapterFactory typeAdapterFactory) {
    return EndpointFlags.from(msg.readInt32());
  }

  @Override
  public void writeTo(final Message msg, final EndpointFlags value, final TypeAdapterFactory typeAdapterFactory) {
    // A null value throws NullPointerException at endpointFlags(), before anything is written.
    msg.writeInt32(value.endpointFlags());
  }

}
