/*
 * Immutable value holding an unsolicited alarm: channel, event and message types, reference id,
 * endpoint, name and two string maps. The constructor refuses every null argument with a
 * NullPointerException naming that field, so the accessors, equals and hashCode can call methods
 * on every field without null checks. equals accepts any AlarmUnsolicited and reads the other side
 * through its accessors, while hashCode mixes the same eight fields.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EventType;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.MessageType;
import java.util.Map;

/**
 * Package-private, so only code in this package can create instances.
 */
final class AutoValue_AlarmUnsolicited extends AlarmUnsolicited {

  private final ChannelId channel;
  private final EventType eventType;
  private final MessageType messageType;
  private final String refId;
  private final EndpointId endpoint;
  private final String name;
  /**
   * Both maps are kept as given rather than copied, so changes made through the caller's reference
   * show up in this value, its equality and its hash code.
   */
  private final Map<String, String> sourceProperties;
  private final Map<String, String> descriptor;

  AutoValue_AlarmUnsolicited(
      ChannelId channel,
      EventType eventType,
      MessageType messageType,
      String refId,
      EndpointId endpoint,
      String name,
      Map<String, String> sourceProperties,
      Map<String, String> descriptor) {
    // The checks run in field order, so when several arguments are null the message names only the
    // first of them.
    if (channel == null) {
      throw new NullPointerException("Null channel");
    }
    this.channel = channel;
    if (eventType == null) {
      throw new NullPointerException("Null eventType");
    }
    this.eventType = eventType;
    if (messageType == null) {
      throw new NullPointerException("Null messageType");
    }
    this.messageType = messageType;
    if (refId == null) {
      throw new NullPointerException("Null refId");
    }
    this.refId = refId;
    if (endpoint == null) {
      throw new NullPointerException("Null endpoint");
    }
    this.endpoint = endpoint;
    if (name == null) {
      throw new NullPointerException("Null name");
    }
    this.name = name;
    if (sourceProperties == null) {
      throw new NullPointerException("Null sourceProperties");
    }
    this.sourceProperties = sourceProperties;
    if (descriptor == null) {
      throw new NullPointerException("Null descriptor");
    }
    this.descriptor = descriptor;
  }

  @Override
  public ChannelId channel() {
    return channel;
  }

  @Override
  public EventType eventType() {
    return eventType;
  }

  @Override
  public MessageType messageType() {
    return messageType;
  }

  @Override
  public String refId() {
    return refId;
  }

  @Override
  public EndpointId endpoint() {
    return endpoint;
  }

  @Override
  public String name() {
    return name;
  }

  @Override
  public Map<String, String> sourceProperties() {
    return sourceProperties;
  }

  @Override
  public Map<String, String> descriptor() {
    return descriptor;
  }

  @Override
  public String toString() {
    // Debug text only; each field appears through its own toString, and the maps list their
    // entries.
    return "AlarmUnsolicited{"
         + "channel=" + channel
         + ", eventType=" + eventType
         + ", messageType=" + messageType
         + ", refId=" + refId
         + ", endpoint=" + endpoint
         + ", name=" + name
         + ", sourceProperties=" + sourceProperties
         + ", descriptor=" + descriptor
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof AlarmUnsolicited) {
      AlarmUnsolicited that = (AlarmUnsolicited) o;
      // All eight fields must match; the two maps compare by their entries, not by identity or map
      // class.
      return (this.channel.equals(that.channel()))
           && (this.eventType.equals(that.eventType()))
           && (this.messageType.equals(that.messageType()))
           && (this.refId.equals(that.refId()))
           && (this.endpoint.equals(that.endpoint()))
           && (this.name.equals(that.name()))
           && (this.sourceProperties.equals(that.sourceProperties()))
           && (this.descriptor.equals(that.descriptor()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Mixes the fields in declaration order: each step xors one field's hash into h and then
    // multiplies by 1000003, so equal values held in different fields still change the result
    // differently; the last field is xored without a final multiply.
    int h = 1000003;
    h ^= channel.hashCode();
    h *= 1000003;
    h ^= eventType.hashCode();
    h *= 1000003;
    h ^= messageType.hashCode();
    h *= 1000003;
    h ^= refId.hashCode();
    h *= 1000003;
    h ^= endpoint.hashCode();
    h *= 1000003;
    h ^= name.hashCode();
    h *= 1000003;
    h ^= sourceProperties.hashCode();
    h *= 1000003;
    h ^= descriptor.hashCode();
    return h;
  }

}
