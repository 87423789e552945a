/*
 * Opens InternalSettingsActivity when the linked preference is clicked, returning true so the
 * click counts as handled.
 */
package com.zalvidor.wave512.settings

import android.content.Intent
import android.preference.Preference

class InternalSettingsClickListener(private val fragment: FragmentSettingsApplication) : Preference.OnPreferenceClickListener {
    override fun onPreferenceClick(preference: Preference?): Boolean {
        fragment.startActivity(Intent(fragment.context, InternalSettingsActivity::class.java))
        return true
    }
}
