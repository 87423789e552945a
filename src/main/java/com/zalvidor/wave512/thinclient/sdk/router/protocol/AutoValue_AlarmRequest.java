/*
 * Concrete immutable AlarmRequest whose four fields are checked for null on construction and then
 * exposed through the accessors. equals, hashCode and toString all cover the same four fields, so
 * two requests match only when channel, event type, message type and descriptor are all equal.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EventType;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.MessageType;

import java.util.Map;

final class AutoValue_AlarmRequest extends AlarmRequest {

  private final ChannelId channel;
  private final EventType eventType;
  private final MessageType messageType;
  private final Map<String, String> descriptor;

  AutoValue_AlarmRequest(
      ChannelId channel,
      EventType eventType,
      MessageType messageType,
      Map<String, String> descriptor) {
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
    if (descriptor == null) {
      throw new NullPointerException("Null descriptor");
    }
    // The map reference is kept as given, not copied, so descriptor() returns that same map
    // object.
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
  public Map<String, String> descriptor() {
    return descriptor;
  }

  @Override
  public String toString() {
    return "AlarmRequest{"
         + "channel=" + channel + ", "
         + "eventType=" + eventType + ", "
         + "messageType=" + messageType + ", "
         + "descriptor=" + descriptor
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Accepts any AlarmRequest, comparing through its accessors; descriptor equality follows
    // Map.equals, so entry order does not matter.
    if (o instanceof AlarmRequest) {
      AlarmRequest that = (AlarmRequest) o;
      return (this.channel.equals(that.channel()))
           && (this.eventType.equals(that.eventType()))
           && (this.messageType.equals(that.messageType()))
           && (this.descriptor.equals(that.descriptor()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Starts at 1000003 and, for each field in equals order, XORs in its hash and then multiplies
    // by 1000003 before the next, with int overflow wrapping; there is no multiply after the last
    // field.
    int h = 1000003;
    h ^= channel.hashCode();
    h *= 1000003;
    h ^= eventType.hashCode();
    h *= 1000003;
    h ^= messageType.hashCode();
    h *= 1000003;
    h ^= descriptor.hashCode();
    return h;
  }

}
