/*
 * Immutable request that carries a list of channel ids to mute. The constructor rejects a null
 * list, and equals and hashCode depend only on that list.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;

import java.util.List;

final class AutoValue_MuteChannelRequest extends MuteChannelRequest {
    private final List<ChannelId> channels;

    /**
     * Checks for null itself because this class has no builder to do so. The list reference is
     * stored as given, so later changes to a mutable list show through.
     */
    AutoValue_MuteChannelRequest(List<ChannelId> channels) {
        if (channels == null) {
            throw new NullPointerException("Null channels");
        }
        this.channels = channels;
    }

    @Override
    public List<ChannelId> channels() {
        return channels;
    }

    @Override
    public String toString() {
        return "MuteChannelRequest{"
                + "channels=" + channels
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof MuteChannelRequest) {
            MuteChannelRequest that = (MuteChannelRequest) o;
            // Relies on List.equals, which needs the same elements in the same order.
            return (this.channels.equals(that.channels()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // With one property this gives 1000003 XOR the list's hash.
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= channels.hashCode();
        return h$;
    }

}
