/*
 * Immutable MEDIAMSGPRIV request holding six required values: conversation id and label,
 * participant list, metadata, MIME type and the data string. Instances are built only through the
 * nested Builder. Its setters refuse nulls as they are called, and build() refuses to proceed
 * while any value is still unset. Equality, hashing and toString walk all six fields in the same
 * fixed order.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.MediamsgMetadata;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.MimeType;

import java.util.List;

/**
 * MEDIAMSGPRIV request, built through Builder. Written by hand in the form AutoValue generates; no
 * annotation processor runs in this build.
 */
final class AutoValue_MediamsgprivRequest extends MediamsgprivRequest {

  /**
   * Every field is non-null once the object exists. The Builder's checks guarantee this, since the
   * constructor does no checks of its own.
   */
  private final String conversationId;
  private final String conversationLabel;
  private final List<String> participants;
  private final MediamsgMetadata metadata;
  private final MimeType mimeType;
  private final String data;

  /**
   * The constructor is private, so build() is the only way in, and it passes the six values
   * straight through.
   */
  private AutoValue_MediamsgprivRequest(
      String conversationId,
      String conversationLabel,
      List<String> participants,
      MediamsgMetadata metadata,
      MimeType mimeType,
      String data) {
    this.conversationId = conversationId;
    this.conversationLabel = conversationLabel;
    this.participants = participants;
    this.metadata = metadata;
    this.mimeType = mimeType;
    this.data = data;
  }

  @Override
  public String conversationId() {
    return conversationId;
  }

  @Override
  public String conversationLabel() {
    return conversationLabel;
  }

  /**
   * The participant list is returned as stored, which is the same list object handed to the
   * Builder.
   */
  @Override
  public List<String> participants() {
    return participants;
  }

  @Override
  public MediamsgMetadata metadata() {
    return metadata;
  }

  @Override
  public MimeType mimeType() {
    return mimeType;
  }

  @Override
  public String data() {
    return data;
  }

  @Override
  public String toString() {
    // All six fields go into this string, including data, so the output grows with the payload.
    return "MediamsgprivRequest{"
        + "conversationId=" + conversationId + ", "
        + "conversationLabel=" + conversationLabel + ", "
        + "participants=" + participants + ", "
        + "metadata=" + metadata + ", "
        + "mimeType=" + mimeType + ", "
        + "data=" + data
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof MediamsgprivRequest) {
      MediamsgprivRequest that = (MediamsgprivRequest) o;
      // Fields are compared in declaration order, and evaluation stops at the first mismatch.
      // Participants must match element by element and in order.
      return (this.conversationId.equals(that.conversationId()))
          && (this.conversationLabel.equals(that.conversationLabel()))
          && (this.participants.equals(that.participants()))
          && (this.metadata.equals(that.metadata()))
          && (this.mimeType.equals(that.mimeType()))
          && (this.data.equals(that.data()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Six rounds of multiply-by-1000003 and xor, one per field, so swapping two fields' values
    // generally changes the hash. Int overflow wraps silently.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= conversationId.hashCode();
    h$ *= 1000003;
    h$ ^= conversationLabel.hashCode();
    h$ *= 1000003;
    h$ ^= participants.hashCode();
    h$ *= 1000003;
    h$ ^= metadata.hashCode();
    h$ *= 1000003;
    h$ ^= mimeType.hashCode();
    h$ *= 1000003;
    h$ ^= data.hashCode();
    return h$;
  }

  /**
   * Mutable staging area for the six values. A field left null means its setter has not been
   * called, and build() relies on that.
   */
  static final class Builder extends MediamsgprivRequest.Builder {
    private String conversationId;
    private String conversationLabel;
    private List<String> participants;
    private MediamsgMetadata metadata;
    private MimeType mimeType;
    private String data;
    Builder() {
    }
    /**
     * Every setter follows the same pattern: throw on null at once, store the value, and return
     * this for chaining. A repeated call replaces the earlier value.
     */
    @Override
    public MediamsgprivRequest.Builder conversationId(String conversationId) {
      if (conversationId == null) {
        throw new NullPointerException("Null conversationId");
      }
      this.conversationId = conversationId;
      return this;
    }
    @Override
    public MediamsgprivRequest.Builder conversationLabel(String conversationLabel) {
      if (conversationLabel == null) {
        throw new NullPointerException("Null conversationLabel");
      }
      this.conversationLabel = conversationLabel;
      return this;
    }
    @Override
    public MediamsgprivRequest.Builder participants(List<String> participants) {
      if (participants == null) {
        throw new NullPointerException("Null participants");
      }
      this.participants = participants;
      return this;
    }
    @Override
    public MediamsgprivRequest.Builder metadata(MediamsgMetadata metadata) {
      if (metadata == null) {
        throw new NullPointerException("Null metadata");
      }
      this.metadata = metadata;
      return this;
    }
    @Override
    public MediamsgprivRequest.Builder mimeType(MimeType mimeType) {
      if (mimeType == null) {
        throw new NullPointerException("Null mimeType");
      }
      this.mimeType = mimeType;
      return this;
    }
    @Override
    public MediamsgprivRequest.Builder data(String data) {
      if (data == null) {
        throw new NullPointerException("Null data");
      }
      this.data = data;
      return this;
    }
    @Override
    public MediamsgprivRequest build() {
      // Missing names are appended with a leading space, so the message reads naturally. For
      // example, unset metadata and data give "Missing required properties: metadata data".
      String missing = "";
      if (this.conversationId == null) {
        missing += " conversationId";
      }
      if (this.conversationLabel == null) {
        missing += " conversationLabel";
      }
      if (this.participants == null) {
        missing += " participants";
      }
      if (this.metadata == null) {
        missing += " metadata";
      }
      if (this.mimeType == null) {
        missing += " mimeType";
      }
      if (this.data == null) {
        missing += " data";
      }
      // Only after all six checks does it throw, so the caller learns every gap in one pass.
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      // The values are passed to the constructor in the same order as its parameters; reordering
      // them would silently swap same-typed fields such as conversationId and conversationLabel.
      return new AutoValue_MediamsgprivRequest(
          this.conversationId,
          this.conversationLabel,
          this.participants,
          this.metadata,
          this.mimeType,
          this.data);
    }
  }

}
