/*
 * Builds a settings screen from the app's manifest restrictions so that each one can be overridden
 * locally, storing the values in the shared preferences file that
 * InternalMDMSettingsRestrictionsManager reads. For every restriction entry it adds an untitled
 * category holding two preferences: an input preference keyed by the restriction key, and a switch
 * keyed by that key plus PREFERENCE_ENABLED_SUFFIX. The input stays disabled until its switch is
 * on.
 */
package com.zalvidor.wave512.settings

import android.content.RestrictionEntry
import android.content.RestrictionsManager
import android.os.Bundle

import androidx.preference.CheckBoxPreference
import androidx.preference.EditTextPreference
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreferenceCompat

import com.zalvidor.wave512.ApplicationWave

class InternalMDMSettingsFragment : PreferenceFragmentCompat() {

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        val component = ApplicationWave.instance.component
        val manager =
            component.exposeInternalMDMSettingsRestrictionsManager()
        val context = preferenceManager.context
        // This must be set before any preference is attached, so that their values are read from
        // and written to the file the manager reads.
        preferenceManager.sharedPreferencesName = manager.sharedPreferencesName
        val root = preferenceManager.createPreferenceScreen(context)
        preferenceScreen = root
        val currentRestrictionsManager =
            context.getSystemService(RestrictionsManager::class.java)
        currentRestrictionsManager.getManifestRestrictions(context.packageName)
            .forEach {
                val category = PreferenceCategory(context)
                val property = when (it.type) {
                    RestrictionEntry.TYPE_BOOLEAN -> CheckBoxPreference(context)
                    // Integers are entered as text; the manager parses them when it builds its
                    // bundle.
                    RestrictionEntry.TYPE_INTEGER -> EditTextPreference(context)
                    RestrictionEntry.TYPE_STRING -> EditTextPreference(context)
                    else -> {
                        // Other restriction types get a plain Preference, which stores no value.
                        Preference(context)
                    }
                }
                property.title = it.title
                property.summary = it.description
                property.key = it.key
                val switch = SwitchPreferenceCompat(context)
                switch.key = it.key + InternalMDMSettingsRestrictionsManager.PREFERENCE_ENABLED_SUFFIX
                switch.title = "Use this property"
                root.addPreference(category)
                category.addPreference(property)
                category.addPreference(switch)
                // This is set after the switch has joined the hierarchy, so the dependency key can
                // be found.
                property.dependency = switch.key
            }
    }
}
