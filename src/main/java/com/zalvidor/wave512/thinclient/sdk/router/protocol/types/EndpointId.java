/*
 * Wraps a string endpoint id and offers shared static instances for three reserved cases. The
 * Adapter carries the id on the wire as a single string.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol.types;

import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;

public abstract class EndpointId {

  /**
   * A special value used to identify an unspecified person/endpoint
   */
  private static final String ENDPOINT_ID_ANY_VALUE = "0";
  /**
   * Each constant is built once during class initialization through create and is then shared by
   * all callers.
   */
  public static final EndpointId ENDPOINT_ID_ANY = create(ENDPOINT_ID_ANY_VALUE);
  /**
   * A special value used to identify the Address Book
   */
  private static final String ENDPOINT_ID_ADDRESS_BOOK_VALUE = "0";
  public static final EndpointId ENDPOINT_ID_ADDRESS_BOOK = create(ENDPOINT_ID_ADDRESS_BOOK_VALUE);
  /**
   * A special value used to identify the SPC
   */
  private static final String ENDPOINT_ID_SPC = "0";
  public static final EndpointId SPC = create(ENDPOINT_ID_SPC);

  public static EndpointId create(final String value) {
    return new AutoValue_EndpointId(value);
  }

  public abstract String value();

  public static class Adapter extends TypeAdapter<EndpointId> {

    @Override
    public EndpointId readFrom(final Message msg, final TypeAdapterFactory typeAdapterFactory) {
      // The whole id is one string read or written through Message's string methods, which keeps
      // readFrom and writeTo in step.
      return EndpointId.create(msg.readString());
    }

    @Override
    public void writeTo(final Message msg, final EndpointId value, final TypeAdapterFactory typeAdapterFactory) {
      msg.writeString(value.value());
    }

  }

}
