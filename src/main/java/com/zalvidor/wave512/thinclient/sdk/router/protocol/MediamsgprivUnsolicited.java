package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.google.auto.value.AutoValue;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointProperties;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.MediamsgMetadata;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.MimeType;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.Participant;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.RawData;

import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Message received from the remote conversation participant.
 */
@AutoValue
public abstract class MediamsgprivUnsolicited {

    /**
     * A string that uniquely identifies the conversation between the 2 or more endpoints.
     * @return Conversation ID
     */
    public abstract String conversationId();

    /**
     * Topic of the conversation
     * @return Conversation topic
     */
    public abstract String conversationTopic();

    /**
     * User name of the message originator
     * @return Source user name
     */
    public abstract String sourceUserName();

    /**
     * Display name of the message originator
     * @return Source display name
     */
    public abstract String sourceDisplayName();

    /**
     * Participants of the conversation
     * @return Participants
     */
    public abstract List<Participant> participantList();

    /**
     * The time of the message sent
     * @return Server time
     */
    public abstract int serverTime();

    /**
     * Additional information about the data received
     * @return Metadata
     */
    public abstract MediamsgMetadata metadata();

    /**
     * Source endpoint
     * @return Properties of the source endpoint
     */
    public abstract EndpointProperties sourceEndpointProperties();

    /**
     * MIME type of the data in the message
     * @return MIME type
     */
    public abstract MimeType mimeType();

    /**
     * Actual data.
     * @return Raw data
     */
    public abstract RawData data();

    /**
     * Decodes the raw bytes as UTF-8; invalid byte sequences become the U+FFFD replacement
     * character and do not throw.
     */
    public String dataAsString() {
        return new String(data().data(), StandardCharsets.UTF_8);
    }

    /**
     * build() fails unless all ten properties are set.
     */
    public static Builder builder() {
        return new AutoValue_MediamsgprivUnsolicited.Builder();
    }

    @AutoValue.Builder
    public static abstract class Builder {
        public abstract Builder conversationId(String conversationId);

        public abstract Builder conversationTopic(String conversationTopic);

        public abstract Builder sourceUserName(String sourceUserName);

        public abstract Builder sourceDisplayName(String sourceDisplayName);

        public abstract Builder participantList(List<Participant> participants);

        /**
         * Carried on the wire as a signed 32-bit value.
         */
        public abstract Builder serverTime(int serverTime);

        public abstract Builder metadata(MediamsgMetadata metadata);

        public abstract Builder sourceEndpointProperties(EndpointProperties sourceEndpointProperties);

        public abstract Builder mimeType(MimeType mimeType);

        /**
         * Use this overload for non-text payloads; the String overload always encodes as UTF-8.
         */
        public abstract Builder data(RawData data);

        /**
         * Stores the text as UTF-8 bytes, so dataAsString returns the same text; for example "hé"
         * becomes 3 bytes. A null argument throws NullPointerException.
         */
        public Builder data(String data) {
            return data(RawData.create(data.getBytes(StandardCharsets.UTF_8)));
        }

        public abstract MediamsgprivUnsolicited build();
    }
}
