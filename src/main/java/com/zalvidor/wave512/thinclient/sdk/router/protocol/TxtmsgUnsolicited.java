package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.google.auto.value.AutoValue;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointProperties;

/**
 * Unsolicited type for {@code Txtmsg}: a group text relayed by the server. Wire order is source
 * endpoint, source user name, channel, destination endpoint, text, server time, then the source
 * endpoint's properties.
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
   * Returns the channel the message was sent to
   */
  public abstract ChannelId destinationChannel();

  /**
   * Returns the destination endpoint; "0" for a group text
   */
  abstract EndpointId destinationEndpointId();

  /**
   * Returns the text
   */
  public abstract String message();

  /**
   * Returns the server time of the message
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
