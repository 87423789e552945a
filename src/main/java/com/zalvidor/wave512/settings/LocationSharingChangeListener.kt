/*
 * Handles the location sharing switch only inside Utils.onGooglePlayServicesAvailable, whose
 * result decides whether the change is accepted. Enabling first checks device location services
 * and permission handling before the flag is stored. Turning sharing on shows the interval seekbar
 * and starts updates, and turning it off clears the own location and hides the seekbar.
 */
package com.zalvidor.wave512.settings

import android.app.Activity
import android.content.Intent
import android.preference.Preference
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import com.zalvidor.wave512.R
import com.zalvidor.wave512.util.Utils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class LocationSharingChangeListener(private val fragment: FragmentSettingsApplication) : Preference.OnPreferenceChangeListener {

    override fun onPreferenceChange(preference: Preference?, newValue: Any): Boolean {
        return Utils.onGooglePlayServicesAvailable(fragment.activitySettings as Activity) {
            val isEnabled = newValue as Boolean

            // Enabling while location services are off offers to open the system location
            // settings, reports an error and stops without storing the flag.
            if (isEnabled && !fragment.locationManager.areLocationServicesEnabled()) {
                AlertDialog.Builder(fragment.activity).apply {
                    setTitle(fragment.getString(R.string.settings_share_location))
                    setMessage(fragment.getText(R.string.settings_location_error_message))
                    setPositiveButton(R.string.yes) { _, _ ->
                        val myIntent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                        fragment.startActivity(myIntent)
                    }
                    setNegativeButton(R.string.no, null)
                    setIcon(android.R.drawable.ic_menu_mylocation)
                }.show()

                fragment.analyticsManager.sendLocationSharingError()

                return@onGooglePlayServicesAvailable
            }

            if (isEnabled) {
                // A true result from requestLocationPermission ends the block here, leaving the
                // stored flag and seekbar unchanged.
                if (fragment.requestLocationPermission()) {
                    return@onGooglePlayServicesAvailable
                }
            }

            GlobalScope.launch(Dispatchers.Main.immediate) {
                fragment.preferenceProvider.setLocationSharingEnabled(isEnabled)
            }

            if (isEnabled) {
                // The seekbar appears only while sharing is on and is set from the stored
                // interval, so it shows the saved value.
                fragment.preferencesScreen?.addPreference(fragment.locationSharingSeekbarPref)
                fragment.locationSharingSeekbarPref?.setMilliseconds(fragment.preferenceProvider.locationSharingIntervalMs.value)
                fragment.locationManager.startLocationUpdates()
                fragment.analyticsManager.sendLocationSharingEnabled()
                fragment.analyticsManager.resetLocationSharingDuration()
            } else {
                // Turning sharing off clears the own location, reports the sharing duration and
                // removes the seekbar.
                fragment.locationManager.removeOwnLocation()
                fragment.analyticsManager.sendLocationSharingDuration()
                fragment.preferencesScreen?.removePreference(fragment.locationSharingSeekbarPref)
            }
        }
    }
}
