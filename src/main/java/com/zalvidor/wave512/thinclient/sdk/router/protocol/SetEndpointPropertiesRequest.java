package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.google.auto.value.AutoValue;
import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointProperties;

import java.util.Objects;

import javax.annotation.Nullable;

/**
 * Request type for {@code SetEndpointProperties}
 *
 */
@AutoValue
public abstract class SetEndpointPropertiesRequest {

  public static SetEndpointPropertiesRequest create(EndpointId endpointId, EndpointProperties properties, ChannelId channel) {

    return new AutoValue_SetEndpointPropertiesRequest(
        endpointId,
        properties,
        channel
    );
  }

  /**
   * Returns the endpoint id whose properties are to be set
   */
  public abstract EndpointId endpointId();

  /**
   * Returns the properties of the endpoint identified by the endpoint id
   */
  public abstract EndpointProperties properties();

  /**
   * Channel on which the properties to be set
   * <p>
   * Optional
   */
  @Nullable
  public abstract ChannelId channel();

  /**
   * Adapter for this request, handling the optionality of {@link #channel()}
   */
  public static class Adapter extends MessageAdapter<SetEndpointPropertiesRequest> {

    /**
     * This adapter is nested here rather than standalone, because the trailing channel has to be
     * treated as optional.
     */
    public Adapter() {
      super(ControlMessage.OpCode.SET_ENDPOINT_PROPERTIES, ControlMessage.OpType.REQUEST);
    }

    @Override
    public SetEndpointPropertiesRequest readFrom(Message data, TypeAdapterFactory factory) {
      EndpointId endpointId = readType(data, EndpointId.class, factory);
      EndpointProperties properties = readType(data, EndpointProperties.class, factory);
      ChannelId channel = null;
      // The channel comes last and is optional. If reading it throws IllegalStateException, the
      // request is built with a null channel instead of failing. Any other exception still
      // propagates.
      try {
        channel = readType(data, ChannelId.class, factory);
      } catch (IllegalStateException e) {
        // channel is optional; leave it null when absent
      }
      return new AutoValue_SetEndpointPropertiesRequest(endpointId, properties, channel);
    }

    @Override
    public void writeTo(Message message, SetEndpointPropertiesRequest output, TypeAdapterFactory factory) {
      writeType(message, output.endpointId(), factory);
      writeType(message, output.properties(), factory);
      // With no channel, nothing is written after the properties. The reader treats a failed
      // channel read as an absent channel.
      if (output.channel() != null) {
        writeType(message, Objects.requireNonNull(output.channel()), factory);
      }
    }
  }

}
