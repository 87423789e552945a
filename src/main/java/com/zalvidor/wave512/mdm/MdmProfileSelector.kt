package com.zalvidor.wave512.mdm

import com.zalvidor.wave512.preferences.PreferenceProvider
import com.zalvidor.wave512.thinclient.sdk.logging.Log
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ProfileInfo
import com.zalvidor.wave512.thinclient.sdk.session.ProfileSelector

/**
 * A [ProfileSelector] implementation which wraps another one with MDM restriction capabilities. When
 * the MDM `selectedProfileName` restriction is set, retrieve the chosen profile from the list of
 * available ones. If the profile is chosen but is not available, fall back to [fallbackSelector] if
 * [PreferenceProvider.profileSelectable] - otherwise, fail.
 *
 * @see [AndroidRestrictionsManager]
 */
class MdmProfileSelector(private val fallbackSelector: ProfileSelector, private val preferenceProvider: PreferenceProvider) : ProfileSelector {
    override fun selectProfile(availableProfiles: List<ProfileInfo>): ProfileInfo? {
        val selectedProfileName = preferenceProvider.selectedProfileName.value as String
        // The fallback selector is always consulted, even when the MDM profile is found.
        val fallback = fallbackSelector.selectProfile(availableProfiles)
        // An empty name means no MDM profile restriction is in force.
        return if (selectedProfileName.isEmpty()) {
            Log.d("MDM profile name is not set, falling back to $fallback")
            fallback
        }
        else {
            // Names must match exactly; with duplicates the first listed profile wins.
            availableProfiles.firstOrNull { it.profileName() == selectedProfileName } ?:
            if (preferenceProvider.profileSelectable.value as Boolean) {
                Log.i("MDM profile name is set to \"$selectedProfileName\" but is not" +
                        " available. Falling back to \"${fallback?.profileName()}\". Available profiles: ${availableProfiles.joinToString()}")
                fallback
            }
            else {
                Log.w("MDM profile name is set to \"$selectedProfileName\" and the" +
                        " profile is not selectable. Available profiles: ${availableProfiles.joinToString()}")
                // Null means no profile is selected, because MDM forbids choosing another.
                null
            }
        }
    }
}
