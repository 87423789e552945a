package com.zalvidor.wave512.thinclient.sdk.session

import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ProfileInfo

/**
 * Profile selector interface.
 * This enables an integrating application to select the appropriate profile from the given
 * list of profiles.
 */
interface ProfileSelector {
    /**
     * Selects a profile from the available profiles that the user can be signed in to.
     *
     * @param availableProfiles List of profiles that the user can
     * be signed in to.
     *
     * @return The selected profile or null
     */
    fun selectProfile(availableProfiles: List<ProfileInfo>): ProfileInfo?
}
