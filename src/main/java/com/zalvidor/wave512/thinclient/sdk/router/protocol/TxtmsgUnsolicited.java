package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.google.auto.value.AutoValue;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointProperties;

/**
 * Unsolicited type for {@code Txtmsg}: a text message sent to a channel by another endpoint.
 *
 */
@AutoValue
public abstract class TxtmsgUnsolicited {

  public static Builder builder() {
    return new AutoValue_TxtmsgUnsolicited.Builder();
  }

  /**
   * Returns the endpoint that sent the message
   */
  public abstract EndpointId sourceEndpoint();

  /**
   * Returns the user name of the sender
   */
  public abstract String sourceUserName();

  /**
   * Returns the destination channel
   */
  public abstract ChannelId destinationChannel();

  abstract EndpointId destinationEndpointId();

  /**
   * Returns the message
   */
  public abstract String message();

  /**
   * Returns the server time the message was sent at
   */
  public abstract int serverTime();

  /**
   * Returns the properties of the sending endpoint
   */
  public abstract EndpointProperties sourceEndpointProperties();

  @AutoValue.Builder
  public abstract static class Builder {

    public abstract Builder sourceEndpoint(EndpointId sourceEndpoint);

    public abstract Builder sourceUserName(String sourceUserName);

    public abstract Builder destinationChannel(ChannelId destinationChannel);

    public abstract Builder destinationEndpointId(EndpointId destinationEndpointId);

    public abstract Builder message(String message);

    public abstract Builder serverTime(int serverTime);

    public abstract Builder sourceEndpointProperties(EndpointProperties sourceEndpointProperties);

    public abstract TxtmsgUnsolicited build();
  }
}
