/*
 * Immutable request carrying the list of ChannelId values to make active, built through create.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;

import java.util.List;

public abstract class SetActiveChannelsRequest {
    public abstract List<ChannelId> channels();

    public static SetActiveChannelsRequest create(List<ChannelId> toActivate) {
        return new AutoValue_SetActiveChannelsRequest(toActivate);
    }
}
