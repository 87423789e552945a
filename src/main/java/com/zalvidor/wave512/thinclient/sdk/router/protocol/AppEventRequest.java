/*
 * Describes an application event request: the channel, event type, message type and a
 * string-to-string descriptor map. Instances are made through builder(), which returns an
 * AutoValue_AppEventRequest.Builder. Its setters are declared in the nested Builder, and its
 * build() returns the finished request.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EventType;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.MessageType;

import java.util.Map;

public abstract class AppEventRequest {

    public abstract ChannelId channelId();

    public abstract EventType eventType();

    public abstract MessageType messageType();

    public abstract Map<String, String> descriptor();

    public static Builder builder() {
        return new AutoValue_AppEventRequest.Builder();
    }

    public static abstract class Builder {

        public abstract Builder channelId(ChannelId channelId);

        public abstract Builder eventType(EventType eventType);

        public abstract Builder messageType(MessageType messageType);

        public abstract Builder descriptor(Map<String, String> descriptor);

        public abstract AppEventRequest build();
    }
}
