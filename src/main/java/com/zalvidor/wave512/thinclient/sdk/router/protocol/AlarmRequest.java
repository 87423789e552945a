package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EventType;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.MessageType;

import java.util.Map;

/**
 * Message to get an alarm upon an event occurrence.
 */
public abstract class AlarmRequest {

    /** Channel Id to register for alarm. */
    public abstract ChannelId channel();

    /** Event type to register for alarm. */
    public abstract EventType eventType();

    /** Message type to register for alarm. */
    public abstract MessageType messageType();

    /** Event descriptors to register for alarm. */
    public abstract Map<String, String> descriptor();
}
