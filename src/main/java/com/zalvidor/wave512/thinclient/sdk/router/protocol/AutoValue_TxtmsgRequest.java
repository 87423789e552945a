/*
 * Immutable request value for TxtmsgRequest holding a destination channel, a destination string, a
 * one-byte destination type, the message text and a list of property strings. Instances come from
 * the nested Builder: its setters store values after null checks, and autoBuild checks that every
 * property was set before calling the private constructor. Because of that, equals and hashCode
 * call methods on each reference field without null guards.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;

import java.util.List;

final class AutoValue_TxtmsgRequest extends TxtmsgRequest {

  private final ChannelId destinationChannel;
  private final String destination;
  private final byte destinationType;
  private final String message;
  private final List<String> propertyNamesAndValues;

  /**
   * The constructor is private, so the Builder's autoBuild is the only path here and its checks
   * are the only validation; the constructor assigns the values without checking them.
   */
  private AutoValue_TxtmsgRequest(
      ChannelId destinationChannel,
      String destination,
      byte destinationType,
      String message,
      List<String> propertyNamesAndValues) {
    this.destinationChannel = destinationChannel;
    this.destination = destination;
    this.destinationType = destinationType;
    this.message = message;
    this.propertyNamesAndValues = propertyNamesAndValues;
  }

  @Override
  public ChannelId destinationChannel() {
    return destinationChannel;
  }

  @Override
  public String destination() {
    return destination;
  }

  @Override
  public byte destinationType() {
    return destinationType;
  }

  @Override
  public String message() {
    return message;
  }

  @Override
  public List<String> propertyNamesAndValues() {
    return propertyNamesAndValues;
  }

  @Override
  public String toString() {
    return "TxtmsgRequest{"
         + "destinationChannel=" + destinationChannel + ", "
         + "destination=" + destination + ", "
         + "destinationType=" + destinationType + ", "
         + "message=" + message + ", "
         + "propertyNamesAndValues=" + propertyNamesAndValues
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof TxtmsgRequest) {
      TxtmsgRequest that = (TxtmsgRequest) o;
      // Matches any TxtmsgRequest field by field, so equal values compare equal across subclasses;
      // the property list compares by List equality, meaning the same strings in the same order.
      return (this.destinationChannel.equals(that.destinationChannel()))
          && (this.destination.equals(that.destination()))
          && (this.destinationType == that.destinationType())
          && (this.message.equals(that.message()))
          && (this.propertyNamesAndValues.equals(that.propertyNamesAndValues()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= this.destinationChannel.hashCode();
    h$ *= 1000003;
    h$ ^= this.destination.hashCode();
    h$ *= 1000003;
    // The byte is sign-extended to int before the XOR, so a destination type of -1 flips every bit
    // of the running hash.
    h$ ^= this.destinationType;
    h$ *= 1000003;
    h$ ^= this.message.hashCode();
    h$ *= 1000003;
    h$ ^= this.propertyNamesAndValues.hashCode();
    return h$;
  }

  static final class Builder extends TxtmsgRequest.Builder {
    private ChannelId destinationChannel;
    private String destination;
    /**
     * Boxed Byte rather than byte so that null can mean not yet set; a primitive would default to
     * 0 and hide a missing type.
     */
    private Byte destinationType;
    private String message;
    private List<String> propertyNamesAndValues;
    @Override
    public TxtmsgRequest.Builder destinationChannel(ChannelId destinationChannel) {
      if (destinationChannel == null) {
        throw new NullPointerException("Null destinationChannel");
      }
      this.destinationChannel = destinationChannel;
      return this;
    }
    @Override
    TxtmsgRequest.Builder destination(String destination) {
      if (destination == null) {
        throw new NullPointerException("Null destination");
      }
      this.destination = destination;
      return this;
    }
    @Override
    TxtmsgRequest.Builder destinationType(byte destinationType) {
      // The byte is autoboxed, so any value, including 0, counts as set.
      this.destinationType = destinationType;
      return this;
    }
    @Override
    public TxtmsgRequest.Builder message(String message) {
      if (message == null) {
        throw new NullPointerException("Null message");
      }
      this.message = message;
      return this;
    }
    @Override
    TxtmsgRequest.Builder propertyNamesAndValues(List<String> propertyNamesAndValues) {
      if (propertyNamesAndValues == null) {
        throw new NullPointerException("Null propertyNamesAndValues");
      }
      this.propertyNamesAndValues = propertyNamesAndValues;
      return this;
    }
    @Override
    TxtmsgRequest autoBuild() {
      // Names of unset properties are appended one at a time. With only message and
      // destinationType set, the failure reads "Missing required properties: destinationChannel
      // destination propertyNamesAndValues".
      String missing = "";
      if (this.destinationChannel == null) {
        missing += " destinationChannel";
      }
      if (this.destination == null) {
        missing += " destination";
      }
      if (this.destinationType == null) {
        missing += " destinationType";
      }
      if (this.message == null) {
        missing += " message";
      }
      if (this.propertyNamesAndValues == null) {
        missing += " propertyNamesAndValues";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      // destinationType is unboxed here; the check above has already thrown if it was null, so the
      // unboxing cannot raise a NullPointerException.
      return new AutoValue_TxtmsgRequest(
          this.destinationChannel,
          this.destination,
          this.destinationType,
          this.message,
          this.propertyNamesAndValues);
    }
  }

}
