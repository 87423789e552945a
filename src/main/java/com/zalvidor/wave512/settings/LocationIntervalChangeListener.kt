/*
 * Handles a change of the location sharing interval seekbar by reporting an interval to analytics,
 * storing the new duration and restarting location updates.
 */
package com.zalvidor.wave512.settings

import android.preference.Preference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class LocationIntervalChangeListener(private val fragment: FragmentSettingsApplication) : Preference.OnPreferenceChangeListener {
    override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean {
        // The stored interval is in milliseconds, Analytics gets it in seconds
        fragment.analyticsManager.sendLocationSharingIntervalDuration(fragment.preferenceProvider.locationSharingIntervalMs.value / 1000)

        // The new duration comes from the seekbar itself, not newValue, so the analytics call
        // above still reads the previously stored interval, e.g. 30000 ms sent as 30.
        val duration = (preference as SeekBarLocationPreference).milliseconds
        preference.setMilliseconds(duration)

        // Main.immediate runs the store at once when already on the main thread.
        GlobalScope.launch(Dispatchers.Main.immediate) {
            fragment.preferenceProvider.setLocationSharingIntervalMs(duration)
        }

        // Re-initialize location settings.
        fragment.locationManager.startLocationUpdates()

        return true
    }
}
