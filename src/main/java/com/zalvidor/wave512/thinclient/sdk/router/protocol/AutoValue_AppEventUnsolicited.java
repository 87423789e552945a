/*
 * Immutable value for an APPEVENT sent by the server: channel, event and message types, reference
 * id, endpoint, name and two string maps. Its Builder is the way in: each setter throws
 * NullPointerException on null at once, and build reports every property still unset in one
 * IllegalStateException before it calls the private constructor. Since the constructor is only
 * reached with all eight fields filled, it skips checks, and the accessors, equals and hashCode
 * treat every field as non-null. equals accepts any AppEventUnsolicited and reads the other side
 * through its accessors.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EventType;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.MessageType;

import java.util.Map;

/**
 * APPEVENT pushed by the server. Instances come only from Builder.build, which rejects nulls and
 * unset properties. Written by hand in the form AutoValue generates; no annotation processor runs
 * in this build.
 */
final class AutoValue_AppEventUnsolicited extends AppEventUnsolicited {

  private final ChannelId channelId;
  private final EventType eventType;
  private final MessageType messageType;
  private final String refId;
  private final EndpointId endpointId;
  private final String name;
  private final Map<String, String> sourceProperties;
  /**
   * Both maps are held as passed in, without copies, so later changes made through another
   * reference show up in this value and in its hash code.
   */
  private final Map<String, String> descriptor;

  /**
   * Private and unchecked; only build calls it, after confirming that every field is set.
   */
  private AutoValue_AppEventUnsolicited(
      ChannelId channelId,
      EventType eventType,
      MessageType messageType,
      String refId,
      EndpointId endpointId,
      String name,
      Map<String, String> sourceProperties,
      Map<String, String> descriptor) {
    this.channelId = channelId;
    this.eventType = eventType;
    this.messageType = messageType;
    this.refId = refId;
    this.endpointId = endpointId;
    this.name = name;
    this.sourceProperties = sourceProperties;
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
  public String refId() {
    return refId;
  }

  @Override
  public EndpointId endpointId() {
    return endpointId;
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
    // Debug text only; the map fields print their entries through the maps' own toString.
    return "AppEventUnsolicited{"
        + "channelId=" + channelId + ", "
        + "eventType=" + eventType + ", "
        + "messageType=" + messageType + ", "
        + "refId=" + refId + ", "
        + "endpointId=" + endpointId + ", "
        + "name=" + name + ", "
        + "sourceProperties=" + sourceProperties + ", "
        + "descriptor=" + descriptor
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof AppEventUnsolicited) {
      AppEventUnsolicited that = (AppEventUnsolicited) o;
      // All eight fields must match, and the two maps compare by their entries rather than by
      // identity.
      return (this.channelId.equals(that.channelId()))
          && (this.eventType.equals(that.eventType()))
          && (this.messageType.equals(that.messageType()))
          && (this.refId.equals(that.refId()))
          && (this.endpointId.equals(that.endpointId()))
          && (this.name.equals(that.name()))
          && (this.sourceProperties.equals(that.sourceProperties()))
          && (this.descriptor.equals(that.descriptor()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Starts at 1 and for each field in declaration order multiplies by 1000003 and then xors that
    // field's hash; two values that are equal under equals give the same result.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= channelId.hashCode();
    h$ *= 1000003;
    h$ ^= eventType.hashCode();
    h$ *= 1000003;
    h$ ^= messageType.hashCode();
    h$ *= 1000003;
    h$ ^= refId.hashCode();
    h$ *= 1000003;
    h$ ^= endpointId.hashCode();
    h$ *= 1000003;
    h$ ^= name.hashCode();
    h$ *= 1000003;
    h$ ^= sourceProperties.hashCode();
    h$ *= 1000003;
    h$ ^= descriptor.hashCode();
    return h$;
  }

  static final class Builder extends AppEventUnsolicited.Builder {
    /**
     * These fields stay null until their setter is called, so null here always means unset and
     * never a value that was supplied.
     */
    private ChannelId channelId;
    private EventType eventType;
    private MessageType messageType;
    private String refId;
    private EndpointId endpointId;
    private String name;
    private Map<String, String> sourceProperties;
    private Map<String, String> descriptor;
    Builder() {
    }
    @Override
    public AppEventUnsolicited.Builder channelId(ChannelId channelId) {
      if (channelId == null) {
        throw new NullPointerException("Null channelId");
      }
      this.channelId = channelId;
      // Returning the builder lets calls chain; setting a property again replaces the earlier
      // value.
      return this;
    }
    @Override
    public AppEventUnsolicited.Builder eventType(EventType eventType) {
      if (eventType == null) {
        throw new NullPointerException("Null eventType");
      }
      this.eventType = eventType;
      return this;
    }
    @Override
    public AppEventUnsolicited.Builder messageType(MessageType messageType) {
      if (messageType == null) {
        throw new NullPointerException("Null messageType");
      }
      this.messageType = messageType;
      return this;
    }
    @Override
    public AppEventUnsolicited.Builder refId(String refId) {
      // Unlike the constructor, the setter does check for null, since it is the entry point
      // callers actually use.
      if (refId == null) {
        throw new NullPointerException("Null refId");
      }
      this.refId = refId;
      return this;
    }
    @Override
    public AppEventUnsolicited.Builder endpointId(EndpointId endpointId) {
      if (endpointId == null) {
        throw new NullPointerException("Null endpointId");
      }
      this.endpointId = endpointId;
      return this;
    }
    @Override
    public AppEventUnsolicited.Builder name(String name) {
      if (name == null) {
        throw new NullPointerException("Null name");
      }
      this.name = name;
      return this;
    }
    @Override
    public AppEventUnsolicited.Builder sourceProperties(Map<String, String> sourceProperties) {
      if (sourceProperties == null) {
        throw new NullPointerException("Null sourceProperties");
      }
      this.sourceProperties = sourceProperties;
      return this;
    }
    @Override
    public AppEventUnsolicited.Builder descriptor(Map<String, String> descriptor) {
      if (descriptor == null) {
        throw new NullPointerException("Null descriptor");
      }
      this.descriptor = descriptor;
      return this;
    }
    @Override
    public AppEventUnsolicited build() {
      // Each missing name is appended with a leading space: with only refId and name unset the
      // message reads "Missing required properties: refId name".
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
      if (this.refId == null) {
        missing += " refId";
      }
      if (this.endpointId == null) {
        missing += " endpointId";
      }
      if (this.name == null) {
        missing += " name";
      }
      if (this.sourceProperties == null) {
        missing += " sourceProperties";
      }
      if (this.descriptor == null) {
        missing += " descriptor";
      }
      // Every missing property is listed in one exception rather than only the first, so a caller
      // sees all the gaps at once.
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      // The current field values are passed in, so later setter calls on this builder do not
      // change a value already built, although the map objects are shared with it.
      return new AutoValue_AppEventUnsolicited(
          this.channelId,
          this.eventType,
          this.messageType,
          this.refId,
          this.endpointId,
          this.name,
          this.sourceProperties,
          this.descriptor);
    }
  }

}
