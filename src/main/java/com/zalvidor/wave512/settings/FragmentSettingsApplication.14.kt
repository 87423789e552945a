package com.zalvidor.wave512.settings

import android.Manifest.permission
import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.os.Build
import android.preference.CheckBoxPreference
import android.preference.Preference
import android.preference.PreferenceFragment
import androidx.appcompat.app.AlertDialog
import com.zalvidor.wave512.R
import com.zalvidor.wave512.thinclient.bluetooth.interfaces.BluetoothStatusListener
import com.zalvidor.wave512.thinclient.channel.ChannelManager
import com.zalvidor.wave512.thinclient.location.WSDKLocationManager
import com.zalvidor.wave512.thinclient.sdk.logging.Log
import com.zalvidor.wave512.thinclient.sdk.session.SessionManager
import com.zalvidor.wave512.thinclient.session.WtcWeakReferenceHandler
import com.zalvidor.wave512.util.PermissionHelper
import com.zalvidor.wave512.util.hasPermission
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class FragmentSettingsApplication : PreferenceFragment(), BluetoothStatusListener,
    ChannelManager.OnChannelActivationStateUpdatedListener, SessionManager.SessionManagerListener,
    SessionManager.SessionManagerProfileUpdatedListener, WtcWeakReferenceHandler.WeakReferenceHandlerTarget

{
    private lateinit var appContext: Context

    /* Location Sharing feature */
    @Inject lateinit var permissionHelper: PermissionHelper
    @Inject lateinit var locationManager: WSDKLocationManager
    private var locationPrefCategory: Preference? = null
    internal var locationSharingEnabledPref: CheckBoxPreference? = null
    internal var locationSharingSeekbarPref: SeekBarLocationPreference? = null

    private fun initLocationPreferences() {
        // Lookups happen only on the first call. Later calls reuse the cached preferences but
        // still refresh their values and listeners.
        if (locationPrefCategory == null) {
            locationPrefCategory = findPreference(CATEGORY_LOCATION_KEY)
        }

        if (locationSharingEnabledPref == null) {
            // The cast throws if the preference XML has no CheckBoxPreference under this key.
            locationSharingEnabledPref = findPreference(PREFERENCE_LOCATION_KEY) as CheckBoxPreference
        }

        if (locationSharingSeekbarPref == null) {
            locationSharingSeekbarPref = findPreference(PREFERENCE_LOCATION_SELECTION_KEY) as SeekBarLocationPreference
        }

        locationSharingSeekbarPref?.isEnabled = !preferences.getSettingsLocked()

        val intervalMs = preferenceProvider.getLocationSharingIntervalMs().value.toLong()
        locationSharingSeekbarPref?.setMilliseconds(intervalMs)
        locationSharingSeekbarPref?.onPreferenceChangeListener = LocationSharingChangeListener(this)
        locationSharingSeekbarPref?.isEnabled = preferenceProvider.getLocationSharingIntervalMsEditable().value

        locationSharingEnabledPref?.isChecked = preferenceProvider.getLocationSharingEnabled().value
        locationSharingEnabledPref?.isEnabled =
                preferenceProvider.getLocationSharingEnabledEditable().value
        locationSharingEnabledPref?.onPreferenceChangeListener = LocationEnabledChangeListener(this)
    }
    
    // True means a permission step is still outstanding: a system request, a snackbar, or the
    // background declaration.
    internal fun requestLocationPermission(): Boolean {
        if (!permissionHelper.isFineLocationPermissionGranted()) {
            // Could either have been denied or not granted yet
            if (!preferences.isAccessFineLocationPermissionDenied()) {
                // No permission has been requested yet
                requestPermissions(arrayOf(permission.ACCESS_FINE_LOCATION), 1)
            } else {
                // Permission has been requested but denied
                val snackbarTitle: String = getString(R.string.permission_access_fine_location_request)
                showSnackBar(snackbarTitle, true)

            }
            return true
        }

        // Fine location permission already granted
        return showBackgroundLocationPermissionDeclaration()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Request code 1 is the fine-location request sent by requestLocationPermission, and code
        // 2 is the background-location request sent by requestBackgroundLocationPermission. The
        // two numbers must stay in step with those calls.
        if (requestCode == 1) {
            // received fine location permission result
            if (grantResults.isEmpty() || grantResults[0] == PackageManager.PERMISSION_DENIED) {
                // - Permission denied
                preferences.setAccessFineLocationPermissionDenied()
            } else {
                // - Permission granted
                // -> the background location permission is requested when the user dismisses the dialog
                val showedDialog = showBackgroundLocationPermissionDeclaration()
                // False means no further background request is pending (below Q, or the background
                // permission is already held), so updates can start now. Otherwise they start when
                // the code 2 result arrives.
                if (!showedDialog) {
                    locationManager.startLocationUpdates()
                }
            }

        } else if (requestCode == 2) {
            // An empty grantResults, as delivered when the request is interrupted, is treated the
            // same as a denial.
            if (grantResults.isEmpty() || grantResults[0] == PackageManager.PERMISSION_DENIED) {
                // permission not granted, then we show a snackbar
                Log.i("ACCESS_BACKGROUND_LOCATION permission not granted")
                val snackbarTitle: String = getString(R.string.permission_access_background_location_request)
                showSnackBar(snackbarTitle, true)
            } else {
                Log.d("ACCESS_BACKGROUND_LOCATION permission granted:  $locationSharingEnabledPref")
                // The stored setting is written on a scope that is not tied to this fragment, so
                // the write still runs if the fragment goes away. Main.immediate runs it at once
                // when already on the main thread.
                GlobalScope.launch(Dispatchers.Main.immediate) {
                    preferenceProvider.setLocationSharingEnabled(true)
                }
                // permission granted -> mark location sharing as enabled
                locationSharingEnabledPref?.isChecked = true

                locationManager.startLocationUpdates()
            }
        }
    }

    private fun showBackgroundLocationPermissionDeclaration(): Boolean {
        // The declaration counts as shown for this session before the dialog appears.
        session.setShowLocationPermissionDeclarationDuringSession(false)

        // The flag is set to show the dialog again next time, and only the neutral button turns it
        // off.
        preferences.setShowLocationPermissionDeclaration(true)  // to show the dialog next time as well
        AlertDialog.Builder(activity)
                .setMessage(getText(R.string.location_permission_declaration_text))
                .setNeutralButton(
                        R.string.location_permission_declaration_disable_button,
                        DialogInterface.OnClickListener { dialog, _ ->
                            // Don't show dialog again
                            preferences.setShowLocationPermissionDeclaration(false)
                            requestBackgroundLocationPermission()
                            dialog.dismiss()
                        })
                .setPositiveButton(
                        R.string.OK,
                        DialogInterface.OnClickListener { dialog, _ ->
                            // Show dialog again
                            requestBackgroundLocationPermission()
                            dialog.dismiss()
                        })
                .setCancelable(false)
                .show()

        // Below Q, background location has no separate permission, so nothing more is awaited. On
        // Q and later, true means a background request will follow when a dialog button is
        // pressed. The dialog is shown in both cases.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            !hasPermission(appContext, permission.ACCESS_BACKGROUND_LOCATION)
        } else {
            false
        }
    }

    private fun requestBackgroundLocationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // The request is skipped when the permission is already held, so no code 2 result
            // arrives in that case.
            if (!hasPermission(appContext, permission.ACCESS_BACKGROUND_LOCATION)) {
                requestPermissions(
                        arrayOf(permission.ACCESS_BACKGROUND_LOCATION),
                        2
                )
            }
        }
    }

    private fun verifyPreferenceCheckBox(
            key: String,
            pref: CheckBoxPreference?
    ) {
        // Keys not listed here leave the box unchecked.
        val enabled = when (key) {
            PREFERENCE_ADDITIONAL_GAIN_KEY -> preferences.getAdditionalAudioGainEnabled()
            PREFERENCE_WIRED_HEADSET_KEY -> preferences.isWiredHeadsetEnabled()

            // Location Sharing Feature
            PREFERENCE_LOCATION_KEY -> preferenceProvider.getLocationSharingEnabled().value

            // User-Interface Preferences
            PREFERENCE_TRAFFIC_OVERLAY_KEY -> preferences.getTrafficOverlay()

            // Notification Preferences
            PREFERENCE_INCOMING_VIBRATE_KEY -> preferences.getGroupIncomingVibrateEnabled()
            PREFERENCE_PRIVATE_CALL_VIBRATE_KEY -> preferences.getPrivateCallVibrateEnabled()
            PREFERENCE_ERROR_VIBRATE_KEY -> preferences.getErrorVibrateEnabled()
            PREFERENCE_GROUP_CALL_NOTIFICATIONS_KEY -> preferences.getGroupCallNotificationEnabled()
            PREFERENCE_PRIVATE_CALL_NOTIFICATIONS_KEY -> preferences.getPrivateCallNotificationEnabled()
            PREFERENCE_TEXT_MESSAGE_NOTIFICATIONS_KEY -> preferences.getTextMessageNotificationEnabled()
            PREFERENCE_GROUP_MESSAGES_VIBRATE_KEY -> preferences.getGroupMessagesVibrateEnabled()
            PREFERENCE_PRIVATE_MESSAGES_VIBRATE_KEY -> preferences.getPrivateMessagesVibrateEnabled()
            PREFERENCE_EMERGENCY_INITIATED_VIBRATE_KEY -> preferences.getEmergencyInitiatedVibrateEnabled()
            PREFERENCE_EMERGENCY_DURATION_VIBRATE_KEY -> preferences.getEmergencyDurationVibrateEnabled()
            PREFERENCE_EMERGENCY_CALL_VIBRATE_KEY -> preferences.getEmergencyCallVibrateEnabled()
            PREFERENCE_EMERGENCY_CLEARED_VIBRATE_KEY -> preferences.getEmergencyClearedVibrateEnabled()
            PREFERENCE_CHANNEL_SELECTED_VIBRATE_KEY -> preferences.getChannelSelectedVibrateEnabled()

            else -> false
        }

        // A null preference is ignored.
        pref?.isChecked = enabled
    }
}
