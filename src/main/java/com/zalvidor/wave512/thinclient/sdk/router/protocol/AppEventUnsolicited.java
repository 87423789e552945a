/*
 * Describes an unsolicited application event: channel, event type, message type, reference id,
 * endpoint, name, and two string maps for source properties and descriptor. Instances come from
 * builder(), and frequencyId() offers a shortcut into the descriptor map.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EventType;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.MessageType;

import java.util.Map;

import javax.annotation.Nullable;

public abstract class AppEventUnsolicited {

    /**
     * Descriptor key looked up by frequencyId().
     */
    private static final String DESCRIPTOR_FREQUENCY = "FRQ";

    public abstract ChannelId channelId();

    public abstract EventType eventType();

    public abstract MessageType messageType();

    public abstract String refId();

    public abstract EndpointId endpointId();

    public abstract String name();

    public abstract Map<String, String> sourceProperties();

    public abstract Map<String, String> descriptor();

    /**
     * Returns the descriptor value stored under the key FRQ, or null when the descriptor has no
     * such entry, as Map.get does for missing keys.
     */
    @Nullable
    public String frequencyId() {
        return descriptor().get(DESCRIPTOR_FREQUENCY);
    }

    /**
     * Returns a fresh AutoValue_AppEventUnsolicited.Builder; properties are set on it before
     * build() produces the event.
     */
    public static Builder builder() {
        return new AutoValue_AppEventUnsolicited.Builder();
    }

    public static abstract class Builder {

        public abstract Builder channelId(ChannelId channelId);

        public abstract Builder eventType(EventType eventType);

        public abstract Builder messageType(MessageType messageType);

        public abstract Builder refId(String refId);

        public abstract Builder endpointId(EndpointId endpointId);

        public abstract Builder name(String name);

        public abstract Builder sourceProperties(Map<String, String> sourceProperties);

        public abstract Builder descriptor(Map<String, String> descriptor);

        public abstract AppEventUnsolicited build();
    }
}
