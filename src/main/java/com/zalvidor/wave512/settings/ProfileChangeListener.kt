/*
 * Selects a session profile when the profile preference changes, matching the new value to a
 * profile name.
 */
package com.zalvidor.wave512.settings

import android.preference.Preference
import com.zalvidor.wave512.thinclient.sdk.logging.Log

class ProfileChangeListener(private val selectedProfileId: String, private val profileSelection: WaveRadioPreference, private val fragment: FragmentSettingsApplication) : Preference.OnPreferenceChangeListener {
    override fun onPreferenceChange(preference: Preference?, newValue: Any): Boolean {
        val profiles = fragment.sessionManager.getProfiles()
        // A null profile list or no matching name skips the callback, but true is still returned,
        // so the value is kept.
        profiles?.firstOrNull { it.profileName() == newValue }?.also {
            Log.i("Profile selected: ${it.profileName()}")
            fragment.profileListener?.onProfileSelected(it)
        }
        return true
    }
}
