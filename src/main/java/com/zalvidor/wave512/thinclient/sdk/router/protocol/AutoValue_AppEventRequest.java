/*
 * Immutable APPEVENT request value together with its Builder. Each builder setter throws at once
 * on a null argument, and build gathers every property still unset into a single
 * IllegalStateException before it calls the private constructor. Because of that order, the
 * constructor does no checks of its own, and the accessors, equals and hashCode treat all four
 * fields as non-null.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EventType;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.MessageType;

import java.util.Map;

/**
 * APPEVENT request. Instances come only from Builder.build, which rejects nulls and unset
 * properties. Written by hand in the form AutoValue generates; no annotation processor runs in
 * this build.
 */
final class AutoValue_AppEventRequest extends AppEventRequest {

  private final ChannelId channelId;
  private final EventType eventType;
  private final MessageType messageType;
  /**
   * Stored as the builder held it, without a copy, so the map is shared with whoever passed it to
   * the builder.
   */
  private final Map<String, String> descriptor;

  /**
   * Private and unchecked; build is the only caller, and it has already ensured that no argument
   * is null.
   */
  private AutoValue_AppEventRequest(
      ChannelId channelId,
      EventType eventType,
      MessageType messageType,
      Map<String, String> descriptor) {
    this.channelId = channelId;
    this.eventType = eventType;
    this.messageType = messageType;
    this.descriptor = descriptor;
  }

  @Override
  public ChannelId channelId() {
    return channelId;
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
    return "AppEventRequest{"
        + "channelId=" + channelId + ", "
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
    if (o instanceof AppEventRequest) {
      AppEventRequest that = (AppEventRequest) o;
      // Equality needs all four fields to match, and the descriptor maps compare by their entries.
      return (this.channelId.equals(that.channelId()))
          && (this.eventType.equals(that.eventType()))
          && (this.messageType.equals(that.messageType()))
          && (this.descriptor.equals(that.descriptor()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Starts at 1 and for each field multiplies by 1000003 and then xors the field's hash, in
    // declaration order, so swapping two field values normally changes the result.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= channelId.hashCode();
    h$ *= 1000003;
    h$ ^= eventType.hashCode();
    h$ *= 1000003;
    h$ ^= messageType.hashCode();
    h$ *= 1000003;
    h$ ^= descriptor.hashCode();
    return h$;
  }

  static final class Builder extends AppEventRequest.Builder {
    /**
     * A null field here means the property has not been set yet, because the setters never store
     * null.
     */
    private ChannelId channelId;
    private EventType eventType;
    private MessageType messageType;
    private Map<String, String> descriptor;
    Builder() {
    }
    @Override
    public AppEventRequest.Builder channelId(ChannelId channelId) {
      if (channelId == null) {
        throw new NullPointerException("Null channelId");
      }
      this.channelId = channelId;
      return this;
    }
    @Override
    public AppEventRequest.Builder eventType(EventType eventType) {
      if (eventType == null) {
        throw new NullPointerException("Null eventType");
      }
      this.eventType = eventType;
      return this;
    }
    @Override
    public AppEventRequest.Builder messageType(MessageType messageType) {
      if (messageType == null) {
        throw new NullPointerException("Null messageType");
      }
      this.messageType = messageType;
      return this;
    }
    @Override
    public AppEventRequest.Builder descriptor(Map<String, String> descriptor) {
      if (descriptor == null) {
        throw new NullPointerException("Null descriptor");
      }
      this.descriptor = descriptor;
      return this;
    }
    @Override
    public AppEventRequest build() {
      // Each missing name is added with a leading space: with channelId and descriptor unset the
      // message reads "Missing required properties: channelId descriptor".
      String missing = "";
      if (this.channelId == null) {
        missing += " channelId";
      }
      if (this.eventType == null) {
        missing += " eventType";
      }
      if (this.messageType == null) {
        missing += " messageType";
      }
      if (this.descriptor == null) {
        missing += " descriptor";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      // The current field values are passed in, so setting a property on this builder afterwards
      // does not alter a value already built, although the descriptor map object itself is shared.
      return new AutoValue_AppEventRequest(
          this.channelId,
          this.eventType,
          this.messageType,
          this.descriptor);
    }
  }

}
