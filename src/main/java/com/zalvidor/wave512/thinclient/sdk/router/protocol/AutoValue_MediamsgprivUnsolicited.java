/*
 * Holds one unsolicited media message as an immutable value. It carries conversation id and topic,
 * the sender's user and display names, a participant list, a server time, metadata, the sender's
 * endpoint properties, a MIME type and the raw payload. The private constructor is called only
 * from the nested Builder's build(). The Builder's setters reject null at once, and build()
 * rejects any property never set, so every reference field of a built object is non-null. equals,
 * hashCode and toString all read the ten properties in the same order.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointProperties;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.MediamsgMetadata;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.MimeType;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.Participant;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.RawData;

import java.util.List;

final class AutoValue_MediamsgprivUnsolicited extends MediamsgprivUnsolicited {
    private final String conversationId;
    private final String conversationTopic;
    private final String sourceUserName;
    private final String sourceDisplayName;
    /**
     * Stores the same list reference the builder was given. If the caller keeps and later changes
     * a mutable list, participantList(), equals and hashCode all see the change.
     */
    private final List<Participant> participantList;
    /**
     * Kept as a primitive here although the builder holds an Integer; the value is unboxed once,
     * when build() passes it in.
     */
    private final int serverTime;
    private final MediamsgMetadata metadata;
    private final EndpointProperties sourceEndpointProperties;
    private final MimeType mimeType;
    private final RawData data;

    /**
     * Does no null checks of its own. It relies on build() having already rejected every unset or
     * null property.
     */
    private AutoValue_MediamsgprivUnsolicited(
            String conversationId,
            String conversationTopic,
            String sourceUserName,
            String sourceDisplayName,
            List<Participant> participantList,
            int serverTime,
            MediamsgMetadata metadata,
            EndpointProperties sourceEndpointProperties,
            MimeType mimeType,
            RawData data) {
        this.conversationId = conversationId;
        this.conversationTopic = conversationTopic;
        this.sourceUserName = sourceUserName;
        this.sourceDisplayName = sourceDisplayName;
        this.participantList = participantList;
        this.serverTime = serverTime;
        this.metadata = metadata;
        this.sourceEndpointProperties = sourceEndpointProperties;
        this.mimeType = mimeType;
        this.data = data;
    }

    @Override
    public String conversationId() {
        return conversationId;
    }

    @Override
    public String conversationTopic() {
        return conversationTopic;
    }

    @Override
    public String sourceUserName() {
        return sourceUserName;
    }

    @Override
    public String sourceDisplayName() {
        return sourceDisplayName;
    }

    @Override
    public List<Participant> participantList() {
        return participantList;
    }

    @Override
    public int serverTime() {
        return serverTime;
    }

    @Override
    public MediamsgMetadata metadata() {
        return metadata;
    }

    @Override
    public EndpointProperties sourceEndpointProperties() {
        return sourceEndpointProperties;
    }

    @Override
    public MimeType mimeType() {
        return mimeType;
    }

    @Override
    public RawData data() {
        return data;
    }

    @Override
    public String toString() {
        return "MediamsgprivUnsolicited{"
                + "conversationId=" + conversationId + ", "
                + "conversationTopic=" + conversationTopic + ", "
                + "sourceUserName=" + sourceUserName + ", "
                + "sourceDisplayName=" + sourceDisplayName + ", "
                + "participantList=" + participantList + ", "
                + "serverTime=" + serverTime + ", "
                + "metadata=" + metadata + ", "
                + "sourceEndpointProperties=" + sourceEndpointProperties + ", "
                + "mimeType=" + mimeType + ", "
                + "data=" + data
                + "}";
    }

    /**
     * Two messages are equal when all ten properties are equal, compared with equals for objects
     * and == for serverTime.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Tests against the abstract type and reads the other side through its accessors. Any
        // MediamsgprivUnsolicited instance holding equal values counts as equal, not just this
        // class.
        if (o instanceof MediamsgprivUnsolicited) {
            MediamsgprivUnsolicited that = (MediamsgprivUnsolicited) o;
            // Calls equals on this object's fields without null guards, which works because
            // build() never stores a null here.
            return (this.conversationId.equals(that.conversationId()))
                    && (this.conversationTopic.equals(that.conversationTopic()))
                    && (this.sourceUserName.equals(that.sourceUserName()))
                    && (this.sourceDisplayName.equals(that.sourceDisplayName()))
                    && (this.participantList.equals(that.participantList()))
                    && (this.serverTime == that.serverTime())
                    && (this.metadata.equals(that.metadata()))
                    && (this.sourceEndpointProperties.equals(that.sourceEndpointProperties()))
                    && (this.mimeType.equals(that.mimeType()))
                    && (this.data.equals(that.data()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Folds each property in by multiplying the running value by 1000003 and then XOR-ing in
        // the property's hash. Overflow wraps silently under int arithmetic. Swapping two
        // properties changes the result, so the order here must stay in step with equals.
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= conversationId.hashCode();
        h$ *= 1000003;
        h$ ^= conversationTopic.hashCode();
        h$ *= 1000003;
        h$ ^= sourceUserName.hashCode();
        h$ *= 1000003;
        h$ ^= sourceDisplayName.hashCode();
        h$ *= 1000003;
        h$ ^= participantList.hashCode();
        h$ *= 1000003;
        // The int itself serves as its hash. For example, with serverTime 0 this step leaves h$
        // unchanged.
        h$ ^= serverTime;
        h$ *= 1000003;
        h$ ^= metadata.hashCode();
        h$ *= 1000003;
        h$ ^= sourceEndpointProperties.hashCode();
        h$ *= 1000003;
        h$ ^= mimeType.hashCode();
        h$ *= 1000003;
        h$ ^= data.hashCode();
        return h$;
    }

    /**
     * Collects properties one call at a time in any order. Calling a setter again replaces the
     * earlier value, and build() may be called more than once, each call making a new instance
     * from the current values.
     */
    static final class Builder extends MediamsgprivUnsolicited.Builder {
        private String conversationId;
        private String conversationTopic;
        private String sourceUserName;
        private String sourceDisplayName;
        private List<Participant> participantList;
        /**
         * Boxed so that null can mean "never set". A primitive would default to 0 and let a
         * forgotten serverTime call pass build() unnoticed.
         */
        private Integer serverTime;
        private MediamsgMetadata metadata;
        private EndpointProperties sourceEndpointProperties;
        private MimeType mimeType;
        private RawData data;
        Builder() {
        }
        @Override
        public MediamsgprivUnsolicited.Builder conversationId(String conversationId) {
            // Throws before assigning, so a rejected null leaves any earlier value in place. The
            // other reference setters below follow the same rule.
            if (conversationId == null) {
                throw new NullPointerException("Null conversationId");
            }
            this.conversationId = conversationId;
            return this;
        }
        @Override
        public MediamsgprivUnsolicited.Builder conversationTopic(String conversationTopic) {
            if (conversationTopic == null) {
                throw new NullPointerException("Null conversationTopic");
            }
            this.conversationTopic = conversationTopic;
            return this;
        }
        @Override
        public MediamsgprivUnsolicited.Builder sourceUserName(String sourceUserName) {
            if (sourceUserName == null) {
                throw new NullPointerException("Null sourceUserName");
            }
            this.sourceUserName = sourceUserName;
            return this;
        }
        @Override
        public MediamsgprivUnsolicited.Builder sourceDisplayName(String sourceDisplayName) {
            if (sourceDisplayName == null) {
                throw new NullPointerException("Null sourceDisplayName");
            }
            this.sourceDisplayName = sourceDisplayName;
            return this;
        }
        @Override
        public MediamsgprivUnsolicited.Builder participantList(List<Participant> participantList) {
            if (participantList == null) {
                throw new NullPointerException("Null participantList");
            }
            this.participantList = participantList;
            return this;
        }
        /**
         * Takes any int, including 0 and negative values. There is nothing to reject, since a
         * primitive cannot be null.
         */
        @Override
        public MediamsgprivUnsolicited.Builder serverTime(int serverTime) {
            this.serverTime = serverTime;
            return this;
        }
        @Override
        public MediamsgprivUnsolicited.Builder metadata(MediamsgMetadata metadata) {
            if (metadata == null) {
                throw new NullPointerException("Null metadata");
            }
            this.metadata = metadata;
            return this;
        }
        @Override
        public MediamsgprivUnsolicited.Builder sourceEndpointProperties(EndpointProperties sourceEndpointProperties) {
            if (sourceEndpointProperties == null) {
                throw new NullPointerException("Null sourceEndpointProperties");
            }
            this.sourceEndpointProperties = sourceEndpointProperties;
            return this;
        }
        @Override
        public MediamsgprivUnsolicited.Builder mimeType(MimeType mimeType) {
            if (mimeType == null) {
                throw new NullPointerException("Null mimeType");
            }
            this.mimeType = mimeType;
            return this;
        }
        @Override
        public MediamsgprivUnsolicited.Builder data(RawData data) {
            if (data == null) {
                throw new NullPointerException("Null data");
            }
            this.data = data;
            return this;
        }
        @Override
        public MediamsgprivUnsolicited build() {
            // Gathers the name of every unset property rather than stopping at the first. For
            // example, if only conversationTopic and data were never set, the message becomes
            // "Missing required properties: conversationTopic data". The leading space in each
            // appended name supplies the separator.
            String missing = "";
            if (this.conversationId == null) {
                missing += " conversationId";
            }
            if (this.conversationTopic == null) {
                missing += " conversationTopic";
            }
            if (this.sourceUserName == null) {
                missing += " sourceUserName";
            }
            if (this.sourceDisplayName == null) {
                missing += " sourceDisplayName";
            }
            if (this.participantList == null) {
                missing += " participantList";
            }
            if (this.serverTime == null) {
                missing += " serverTime";
            }
            if (this.metadata == null) {
                missing += " metadata";
            }
            if (this.sourceEndpointProperties == null) {
                missing += " sourceEndpointProperties";
            }
            if (this.mimeType == null) {
                missing += " mimeType";
            }
            if (this.data == null) {
                missing += " data";
            }
            // An empty string here means all ten properties were set.
            if (!missing.isEmpty()) {
                throw new IllegalStateException("Missing required properties:" + missing);
            }
            // Unboxing serverTime here cannot throw, because the null check above has already
            // passed.
            return new AutoValue_MediamsgprivUnsolicited(
                    this.conversationId,
                    this.conversationTopic,
                    this.sourceUserName,
                    this.sourceDisplayName,
                    this.participantList,
                    this.serverTime,
                    this.metadata,
                    this.sourceEndpointProperties,
                    this.mimeType,
                    this.data);
        }
    }

}
