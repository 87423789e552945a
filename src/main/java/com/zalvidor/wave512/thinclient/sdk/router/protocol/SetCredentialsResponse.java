/*
 * Holds the successful set-credentials reply: the profile list with the index of the selected one,
 * plus channels, phone lines, capabilities and string configuration pairs.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelInfo;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ProfileInfo;

import java.util.List;
import java.util.Map;

public abstract class SetCredentialsResponse {
    /**
     * Sentinel value of selectedProfile meaning no profile is chosen.
     */
    private static final int SELECTED_PROFILE_NONE = -1;

    public abstract List<String> capabilities();

    public abstract List<ChannelInfo> channels();

    public abstract Map<String, String> configurationInfo();

    public abstract List<String> phoneLines();

    public abstract List<ProfileInfo> profiles();

    public abstract byte selectedProfile();

    public boolean isProfileSelected() {
        return selectedProfile() != SELECTED_PROFILE_NONE;
    }

    public ProfileInfo getSelectedProfile() {
        if (!isProfileSelected()) {
            throw new IllegalStateException("getSelectedProfile() called when none selected");
        }
        // The byte is used as an index, so 2 returns the third ProfileInfo; an index outside the
        // list makes get throw.
        return profiles().get(selectedProfile());
    }

    public static SetCredentialsResponse create(byte selectedProfile, List<ProfileInfo> profiles, List<ChannelInfo> channels, List<String> phoneLines, List<String> capabilities, Map<String, String> configurationInfo) {
        return new AutoValue_SetCredentialsResponse(selectedProfile, profiles, channels, phoneLines, capabilities, configurationInfo);
    }

    /**
     * Returns a new value with the profile list replaced and the same selected index, so the index
     * now points into the new list.
     */
    public SetCredentialsResponse withProfiles(List<ProfileInfo> profiles) {
        return new AutoValue_SetCredentialsResponse(selectedProfile(), profiles, channels(), phoneLines(), capabilities(), configurationInfo());
    }
}
