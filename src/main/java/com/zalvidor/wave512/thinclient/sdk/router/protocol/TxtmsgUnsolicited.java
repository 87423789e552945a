package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.google.auto.value.AutoValue;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointProperties;

/**
 * Unsolicited type for {@code Txtmsg}: a group text from another endpoint
 *
 */
@AutoValue
public abstract class TxtmsgUnsolicited {

  public static Builder builder() {
    return new AutoValue_TxtmsgUnsolicited.Builder();
  }

  /**
   * Returns the endpoint id of the sender
   */
  public abstract EndpointId sourceEndpoint();

  /**
   * Returns the user name of the sender
   */
  public abstract String sourceUserName();

  /**
   * Returns the channel the text was sent to
   */
  public abstract ChannelId destinationChannel();

  /**
   * Returns the destination endpoint id ("0" for a channel text)
   */
  abstract EndpointId destinationEndpointId();

  /**
   * Returns the text
   */
  public abstract String message();

  /**
   * Returns the server time of the text
   */
  public abstract int serverTime();

  /**
   * Returns the sender's endpoint properties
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
