/*
 * Immutable value for an unsolicited configuration-change message: a raw reconnect flag byte, the
 * change type, the channel, a profile name and a list of phone lines.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.google.auto.value.AutoValue;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ConfigChangeType;

import java.util.List;

@AutoValue
public abstract class ConfigChangeUnsolicited {

    public static ConfigChangeUnsolicited create(final byte reconnectNeeded,
                                                 final ConfigChangeType changeType,
                                                 final ChannelId channelId,
                                                 final String profileName,
                                                 final List<String> phoneLines) {
        return new AutoValue_ConfigChangeUnsolicited(reconnectNeeded, changeType, channelId, profileName, phoneLines);
    }

    /**
     * This accessor is package-private, so the adapter in this package can write the raw byte
     * while outside callers see only the boolean view.
     */
    abstract byte reconnectNeeded();

    public boolean isReconnectNeeded() {
        // Any nonzero byte counts as true, so 1 and -1 both mean a reconnect is needed and only 0
        // means it is not.
        return reconnectNeeded() != 0;
    }

    public abstract ConfigChangeType changeType();

    public abstract ChannelId channelId();

    public abstract String profileName();

    public abstract List<String> phoneLines();

}
