package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.google.auto.value.AutoValue;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Request type for {@code Txtmsg}
 *
 */
@AutoValue
public abstract class TxtmsgRequest {

  /**
   * The limit counts UTF-8 bytes, not characters.
   */
  private static final int MAX_MESSAGE_BYTES = 2046;

  public static Builder builder() {
    return new AutoValue_TxtmsgRequest.Builder();
  }

  /**
   * Returns the destination UID
   */
  public abstract String destination();

  /**
   * Returns the destination type
   */
  public abstract byte destinationType();

  /**
   * Returns the destination channel
   */
  public abstract ChannelId destinationChannel();

  /**
   * Returns the property names and values
   */
  public abstract List<String> propertyNamesAndValues();

  /**
   * Returns the message
   */
  public abstract String message();

  @AutoValue.Builder
  public abstract static class Builder {

    abstract Builder destination(String destination);

    abstract Builder destinationType(byte destinationType);

    public abstract Builder destinationChannel(ChannelId destinationChannel);

    abstract Builder propertyNamesAndValues(List<String> propertyNamesAndValues);

    public abstract Builder message(String message);

    abstract TxtmsgRequest autoBuild();

    /**
     * Build a text message request
     *
     * @return Text message request
     */
    public TxtmsgRequest build() {
      // These three fields are always overwritten with fixed defaults on every build. This means
      // callers can only set the channel and the message.
      destination("0");
      destinationType((byte) 0);
      propertyNamesAndValues(new ArrayList<>());

      // Build first, so that AutoValue's missing-property check, such as an unset message, fails
      // before the length check runs.
      TxtmsgRequest request = autoBuild();
      // Measured in UTF-8 bytes. For example, 700 three-byte characters make 2100 bytes and are
      // rejected, while 2046 ASCII characters pass.
      if (request.message().getBytes(StandardCharsets.UTF_8).length > MAX_MESSAGE_BYTES) {
        throw new IllegalArgumentException("Maximum message length can be " + MAX_MESSAGE_BYTES + " bytes");
      }
      return request;
    }
  }
}
