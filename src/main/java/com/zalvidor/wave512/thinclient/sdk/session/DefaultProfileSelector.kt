package com.zalvidor.wave512.thinclient.sdk.session

import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ProfileInfo

/**
 * Default [ProfileSelector] implementation that selects the first [ProfileInfo] in the list.
 */
object DefaultProfileSelector : ProfileSelector {
    /**
     * Returns null when the list is empty.
     */
    override fun selectProfile(availableProfiles: List<ProfileInfo>): ProfileInfo? = availableProfiles.firstOrNull()
}
