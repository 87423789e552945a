/*
 * Immutable value for an unsolicited text message: the sender (endpoint, user name and endpoint
 * properties), the target (channel and endpoint id), the text and an int server time. Values are
 * assembled through the nested Builder, whose setters reject nulls. Its build method reports every
 * unset property at once before passing all seven values to the private constructor. equals and
 * hashCode then treat every field as non-null and compare against any TxtmsgUnsolicited.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointProperties;

final class AutoValue_TxtmsgUnsolicited extends TxtmsgUnsolicited {

  private final EndpointId sourceEndpoint;
  private final String sourceUserName;
  private final ChannelId destinationChannel;
  private final EndpointId destinationEndpointId;
  private final String message;
  private final int serverTime;
  private final EndpointProperties sourceEndpointProperties;

  /**
   * The constructor is private and does no checking; validity rests entirely on Builder.build
   * having verified each property.
   */
  private AutoValue_TxtmsgUnsolicited(
      EndpointId sourceEndpoint,
      String sourceUserName,
      ChannelId destinationChannel,
      EndpointId destinationEndpointId,
      String message,
      int serverTime,
      EndpointProperties sourceEndpointProperties) {
    this.sourceEndpoint = sourceEndpoint;
    this.sourceUserName = sourceUserName;
    this.destinationChannel = destinationChannel;
    this.destinationEndpointId = destinationEndpointId;
    this.message = message;
    this.serverTime = serverTime;
    this.sourceEndpointProperties = sourceEndpointProperties;
  }

  @Override
  public EndpointId sourceEndpoint() {
    return sourceEndpoint;
  }

  @Override
  public String sourceUserName() {
    return sourceUserName;
  }

  @Override
  public ChannelId destinationChannel() {
    return destinationChannel;
  }

  /**
   * Package-private, unlike the other accessors, so code outside this package cannot read the
   * destination endpoint id through it, though toString still prints it.
   */
  @Override
  EndpointId destinationEndpointId() {
    return destinationEndpointId;
  }

  @Override
  public String message() {
    return message;
  }

  @Override
  public int serverTime() {
    return serverTime;
  }

  @Override
  public EndpointProperties sourceEndpointProperties() {
    return sourceEndpointProperties;
  }

  @Override
  public String toString() {
    return "TxtmsgUnsolicited{"
         + "sourceEndpoint=" + sourceEndpoint + ", "
         + "sourceUserName=" + sourceUserName + ", "
         + "destinationChannel=" + destinationChannel + ", "
         + "destinationEndpointId=" + destinationEndpointId + ", "
         + "message=" + message + ", "
         + "serverTime=" + serverTime + ", "
         + "sourceEndpointProperties=" + sourceEndpointProperties
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof TxtmsgUnsolicited) {
      TxtmsgUnsolicited that = (TxtmsgUnsolicited) o;
      // Compares field by field in declaration order: the int serverTime uses ==, and the other
      // fields use their own equals. The match works against any TxtmsgUnsolicited subclass.
      return (this.sourceEndpoint.equals(that.sourceEndpoint()))
          && (this.sourceUserName.equals(that.sourceUserName()))
          && (this.destinationChannel.equals(that.destinationChannel()))
          && (this.destinationEndpointId.equals(that.destinationEndpointId()))
          && (this.message.equals(that.message()))
          && (this.serverTime == that.serverTime())
          && (this.sourceEndpointProperties.equals(that.sourceEndpointProperties()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= this.sourceEndpoint.hashCode();
    h$ *= 1000003;
    h$ ^= this.sourceUserName.hashCode();
    h$ *= 1000003;
    h$ ^= this.destinationChannel.hashCode();
    h$ *= 1000003;
    h$ ^= this.destinationEndpointId.hashCode();
    h$ *= 1000003;
    h$ ^= this.message.hashCode();
    h$ *= 1000003;
    // serverTime is XOR-ed in directly, so all 32 of its bits feed the hash; a serverTime of 0
    // leaves the running value unchanged at this step.
    h$ ^= this.serverTime;
    h$ *= 1000003;
    h$ ^= this.sourceEndpointProperties.hashCode();
    return h$;
  }

  /**
   * Mutable collector: each setter overwrites the previous value and returns this for chaining,
   * and no checks run until build.
   */
  static final class Builder extends TxtmsgUnsolicited.Builder {
    private EndpointId sourceEndpoint;
    private String sourceUserName;
    private ChannelId destinationChannel;
    private EndpointId destinationEndpointId;
    private String message;
    /**
     * Integer instead of int so that an unset server time stays null and is caught by build; a
     * primitive would silently default to 0.
     */
    private Integer serverTime;
    private EndpointProperties sourceEndpointProperties;
    @Override
    public TxtmsgUnsolicited.Builder sourceEndpoint(EndpointId sourceEndpoint) {
      if (sourceEndpoint == null) {
        throw new NullPointerException("Null sourceEndpoint");
      }
      this.sourceEndpoint = sourceEndpoint;
      return this;
    }
    @Override
    public TxtmsgUnsolicited.Builder sourceUserName(String sourceUserName) {
      if (sourceUserName == null) {
        throw new NullPointerException("Null sourceUserName");
      }
      this.sourceUserName = sourceUserName;
      return this;
    }
    @Override
    public TxtmsgUnsolicited.Builder destinationChannel(ChannelId destinationChannel) {
      if (destinationChannel == null) {
        throw new NullPointerException("Null destinationChannel");
      }
      this.destinationChannel = destinationChannel;
      return this;
    }
    @Override
    public TxtmsgUnsolicited.Builder destinationEndpointId(EndpointId destinationEndpointId) {
      if (destinationEndpointId == null) {
        throw new NullPointerException("Null destinationEndpointId");
      }
      this.destinationEndpointId = destinationEndpointId;
      return this;
    }
    @Override
    public TxtmsgUnsolicited.Builder message(String message) {
      if (message == null) {
        throw new NullPointerException("Null message");
      }
      this.message = message;
      return this;
    }
    @Override
    public TxtmsgUnsolicited.Builder serverTime(int serverTime) {
      // Autoboxes the value, so 0 or a negative time still counts as set.
      this.serverTime = serverTime;
      return this;
    }
    @Override
    public TxtmsgUnsolicited.Builder sourceEndpointProperties(EndpointProperties sourceEndpointProperties) {
      if (sourceEndpointProperties == null) {
        throw new NullPointerException("Null sourceEndpointProperties");
      }
      this.sourceEndpointProperties = sourceEndpointProperties;
      return this;
    }
    /**
     * Collects the names of all missing properties before failing, rather than stopping at the
     * first. A builder with only message set throws "Missing required properties: sourceEndpoint
     * sourceUserName destinationChannel destinationEndpointId serverTime
     * sourceEndpointProperties".
     */
    @Override
    public TxtmsgUnsolicited build() {
      String missing = "";
      if (this.sourceEndpoint == null) {
        missing += " sourceEndpoint";
      }
      if (this.sourceUserName == null) {
        missing += " sourceUserName";
      }
      if (this.destinationChannel == null) {
        missing += " destinationChannel";
      }
      if (this.destinationEndpointId == null) {
        missing += " destinationEndpointId";
      }
      if (this.message == null) {
        missing += " message";
      }
      if (this.serverTime == null) {
        missing += " serverTime";
      }
      if (this.sourceEndpointProperties == null) {
        missing += " sourceEndpointProperties";
      }
      // An empty string here means every property was set.
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      // serverTime is unboxed here; the null check above guarantees it holds a value.
      return new AutoValue_TxtmsgUnsolicited(
          this.sourceEndpoint,
          this.sourceUserName,
          this.destinationChannel,
          this.destinationEndpointId,
          this.message,
          this.serverTime,
          this.sourceEndpointProperties);
    }
  }

}
