package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EventType;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.MessageType;

import java.util.Map;

/**
 * Unsolicited alarm message for channel event.
 */
public abstract class AlarmUnsolicited {

    /** Channel ID for which the event alarm is generated. */
    public abstract ChannelId channel();

    /** Event type for which the alarm is generated. */
    public abstract EventType eventType();

    /** Message type for which the alarm is generated. */
    public abstract MessageType messageType();

    /** Reference id which was specified for an alarm request. */
    public abstract String refId();

    /** Endpoint ID for which the alarm is generated. */
    public abstract EndpointId endpoint();

    /** Name of the event alarm present in the message */
    public abstract String name();

    /** Key-value properties of the event source. */
    public abstract Map<String, String> sourceProperties();

    /** Data which describes the event. */
    public abstract Map<String, String> descriptor();

    /** Creates an unsolicited alarm message. */
    public static AlarmUnsolicited create(
            ChannelId channel,
            EventType eventType,
            MessageType messageType,
            String refId,
            EndpointId endpoint,
            String name,
            Map<String, String> sourceProperties,
            Map<String, String> descriptor) {
        // Arguments are passed in the order the accessors are declared. AlarmUnsolicitedAdapter
        // reads them from the wire in that same order.
        return new AutoValue_AlarmUnsolicited(channel, eventType, messageType,
                refId, endpoint, name, sourceProperties, descriptor);
    }
}
