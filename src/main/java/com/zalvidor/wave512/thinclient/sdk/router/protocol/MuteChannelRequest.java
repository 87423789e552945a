package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.google.auto.value.AutoValue;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;

import java.util.ArrayList;
import java.util.List;

@AutoValue
public abstract class MuteChannelRequest {

    /**
     * Lazily created shared instances, returned by muteAll and unmuteAll.
     */
    private static MuteChannelRequest muteAll = null;
    private static MuteChannelRequest unmuteAll = null;

    public abstract List<ChannelId> channels();

    /**
     * Generate an instance that represents unmuting all channels.
     * This will always return the same instance.
     * @return Instance that unmutes all channels
     */
    public static synchronized MuteChannelRequest unmuteAll() {
        // The class lock makes concurrent first calls still create only one instance.
        if (unmuteAll == null) {
            // An empty channel list is what signals unmute all.
            unmuteAll = new AutoValue_MuteChannelRequest(
                    new ArrayList<ChannelId>()
            );
        }
        return unmuteAll;
    }

    /**
     * Generate an instance that represents muting all channels.
     * This will always return the same instance.
     * @return Instance that mutes all channels
     */
    public static synchronized MuteChannelRequest muteAll() {
        if (muteAll == null) {
            // Double-brace initialisation creates an anonymous ArrayList subclass holding one
            // channel.
            muteAll = new AutoValue_MuteChannelRequest(
                    new ArrayList<ChannelId>() {{
                        add(ChannelId.create(-1)); // -1 stands for all channels
                    }}
            );
        }
        return muteAll;
    }

    /**
     * Create instance from list of channels to mute
     * @param channels List of channels to mute
     * @return Instance
     */
    public static MuteChannelRequest create(List<ChannelId> channels) {
        // Each call returns a new object, unlike the two shared instances; a null list throws
        // NullPointerException.
        return new AutoValue_MuteChannelRequest(channels);
    }
}
