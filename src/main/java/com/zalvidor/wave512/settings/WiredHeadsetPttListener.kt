package com.zalvidor.wave512.settings

import android.preference.Preference

/**
 * Rejects every change to the wired headset PTT preference.
 */
object WiredHeadsetPttListener : Preference.OnPreferenceChangeListener {
    /**
     * Returning false discards the new value, so toggling this preference never changes the stored
     * setting.
     */
    override fun onPreferenceChange(preference: Preference?, newValue: Any?): Boolean {
        return false
    }
}
