package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.google.auto.value.AutoValue;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.MediamsgMetadata;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.MimeType;

import java.util.List;

/**
 * A media message sent from the client app to the peer endpoint(s) of a conversation.
 */
@AutoValue
public abstract class MediamsgprivRequest {

    /**
     * A string that uniquely identifies the conversation between the 2 or more endpoints.
     * @return Conversation ID
     */
    public abstract String conversationId();

    /**
     * Label of the conversation
     * @return Conversation label
     */
    public abstract String conversationLabel();

    /**
     * Participants as plain strings, unlike the Participant objects in MediamsgprivUnsolicited.
     */
    public abstract List<String> participants();

    /**
     * Metadata of the message
     * @return Metadata
     */
    public abstract MediamsgMetadata metadata();

    /**
     * MIME type of the data.
     * @return the MIME type
     */
    public abstract MimeType mimeType();

    /**
     * Message content.
     * @return Message data
     */
    public abstract String data();

    /**
     * build() fails if any of the six properties was not set, and each setter rejects null, so
     * optional text must be given as an empty string.
     */
    public static Builder builder() {
        return new AutoValue_MediamsgprivRequest.Builder();
    }

    @AutoValue.Builder
    public static abstract class Builder {

        public abstract Builder conversationId(String conversationId);

        public abstract Builder conversationLabel(String conversationLabel);

        public abstract Builder participants(List<String> participants);

        public abstract Builder metadata(MediamsgMetadata metadata);

        public abstract Builder mimeType(MimeType mimeType);

        public abstract Builder data(String data);

        public abstract MediamsgprivRequest build();

    }
}
