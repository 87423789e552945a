/*
 * Immutable call-setup request made of a call type, a source and a destination, all required.
 * Callers fill a nested Builder, whose build reports any unset field before the private
 * constructor stores the values. equals, hashCode and toString use all three fields.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.CallType;

/**
 * CALL_MAKE request, built through Builder. Written by hand in the form AutoValue generates; no
 * annotation processor runs in this build.
 */
final class AutoValue_CallMakeRequest extends CallMakeRequest {

  private final CallType type;
  private final String source;
  private final String destination;

  /**
   * Stores the values without checks; build has already made sure none is null.
   */
  private AutoValue_CallMakeRequest(
      CallType type,
      String source,
      String destination) {
    this.type = type;
    this.source = source;
    this.destination = destination;
  }

  @Override
  public CallType type() {
    return type;
  }

  @Override
  public String source() {
    return source;
  }

  @Override
  public String destination() {
    return destination;
  }

  @Override
  public String toString() {
    return "CallMakeRequest{"
        + "type=" + type + ", "
        + "source=" + source + ", "
        + "destination=" + destination
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof CallMakeRequest) {
      CallMakeRequest that = (CallMakeRequest) o;
      // Uses equals on all three fields, so two requests with the same type, source and
      // destination behave as the same key in hash-based maps and sets.
      return (this.type.equals(that.type()))
          && (this.source.equals(that.source()))
          && (this.destination.equals(that.destination()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= type.hashCode();
    h$ *= 1000003;
    h$ ^= source.hashCode();
    h$ *= 1000003;
    h$ ^= destination.hashCode();
    return h$;
  }

  static final class Builder extends CallMakeRequest.Builder {
    /**
     * Every field starts null, which build reads as unset.
     */
    private CallType type;
    private String source;
    private String destination;
    Builder() {
    }
    @Override
    public CallMakeRequest.Builder type(CallType type) {
      // Each setter throws NullPointerException on null and otherwise overwrites the previous
      // value, returning the builder for chaining.
      if (type == null) {
        throw new NullPointerException("Null type");
      }
      this.type = type;
      return this;
    }
    @Override
    public CallMakeRequest.Builder source(String source) {
      if (source == null) {
        throw new NullPointerException("Null source");
      }
      this.source = source;
      return this;
    }
    @Override
    public CallMakeRequest.Builder destination(String destination) {
      if (destination == null) {
        throw new NullPointerException("Null destination");
      }
      this.destination = destination;
      return this;
    }
    @Override
    public CallMakeRequest build() {
      // Checks run in field order and collect all gaps; with only source set, the message is
      // "Missing required properties: type destination".
      String missing = "";
      if (this.type == null) {
        missing += " type";
      }
      if (this.source == null) {
        missing += " source";
      }
      if (this.destination == null) {
        missing += " destination";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      // Builder state is not cleared, so a second build call yields an equal but separate request.
      return new AutoValue_CallMakeRequest(
          this.type,
          this.source,
          this.destination);
    }
  }

}
