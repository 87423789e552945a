/*
 * Builds the top-level internal settings list in code, with a single entry whose fragment class
 * name is instantiated by the hosting activity when the entry is tapped.
 */
package com.zalvidor.wave512.settings

import android.os.Bundle
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat

class InternalSettingsListFragment : PreferenceFragmentCompat() {

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        val context = preferenceManager.context
        val screen = preferenceManager.createPreferenceScreen(context)

        screen.addPreference(
            Preference(context).apply {
                title = "MDM Settings"
                fragment = "com.zalvidor.wave512.settings.InternalMDMSettingsFragment"
            }
        )

        preferenceScreen = screen
    }
}
