/*
 * Maps an EndpointId to a message string and back, leaving construction to EndpointId.create and
 * extraction to value().
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol.types;

import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;

/**
 * An endpoint id is one string, with nothing written before or after it.
 */
public final class EndpointIdAdapter extends TypeAdapter<EndpointId> {

  @Override
  public EndpointId readFrom(final Message msg, final TypeAdapterFactory typeAdapterFactory) {
    return EndpointId.create(msg.readString());
  }

  @Override
  public void writeTo(final Message msg, final EndpointId value, final TypeAdapterFactory typeAdapterFactory) {
    // A null EndpointId throws NullPointerException at value(), before the message is touched.
    msg.writeString(value.value());
  }

}
