/*
 * Immutable response that maps each channel id to the error code reported for it. The constructor
 * rejects a null map, and equality and hashing depend only on that map.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

import java.util.Map;

final class AutoValue_MuteChannelResponse extends MuteChannelResponse {
    private final Map<ChannelId, ErrorCode> channelsAndAssociatedCodes;

    /**
     * Null is rejected here since nothing else checks it. The map reference is kept as passed in,
     * so the caller's later edits to a mutable map would show through.
     */
    AutoValue_MuteChannelResponse(Map<ChannelId, ErrorCode> channelsAndAssociatedCodes) {
        if (channelsAndAssociatedCodes == null) {
            throw new NullPointerException("Null channelsAndAssociatedCodes");
        }
        this.channelsAndAssociatedCodes = channelsAndAssociatedCodes;
    }

    @Override
    public Map<ChannelId, ErrorCode> channelsAndAssociatedCodes() {
        return channelsAndAssociatedCodes;
    }

    @Override
    public String toString() {
        return "MuteChannelResponse{"
                + "channelsAndAssociatedCodes=" + channelsAndAssociatedCodes
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof MuteChannelResponse) {
            MuteChannelResponse that = (MuteChannelResponse) o;
            // Uses Map.equals, so two responses match when they hold the same key-to-code pairs,
            // whatever the map implementation or iteration order.
            return (this.channelsAndAssociatedCodes.equals(that.channelsAndAssociatedCodes()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // The result is 1000003 XOR the map's hash. Since Map.hashCode sums the entry hashes, it
        // agrees with the equality above.
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= channelsAndAssociatedCodes.hashCode();
        return h$;
    }

}
