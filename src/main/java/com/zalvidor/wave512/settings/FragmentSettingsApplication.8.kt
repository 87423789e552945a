package com.zalvidor.wave512.settings

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.preference.CheckBoxPreference
import android.preference.Preference
import android.preference.Preference.OnPreferenceChangeListener
import android.preference.Preference.OnPreferenceClickListener
import android.preference.PreferenceFragment
import android.provider.Settings
import android.view.View
import android.view.View.OnClickListener
import android.widget.RadioButton
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.android.material.snackbar.Snackbar
import com.zalvidor.wave512.R
import com.zalvidor.wave512.biometrics.BiometricsManager
import com.zalvidor.wave512.biometrics.interfaces.AuthenticationCallback
import com.zalvidor.wave512.preferences.PreferenceProvider
import com.zalvidor.wave512.thinclient.bluetooth.interfaces.BluetoothStatusListener
import com.zalvidor.wave512.thinclient.bluetooth.managers.WAVEBluetoothManager
import com.zalvidor.wave512.thinclient.channel.ChannelManager
import com.zalvidor.wave512.thinclient.data.WSDKPreferences
import com.zalvidor.wave512.thinclient.emergency.EmergencyManager
import com.zalvidor.wave512.thinclient.protocol.types.WtcpList
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ProfileInfo
import com.zalvidor.wave512.thinclient.sdk.session.SessionManager
import com.zalvidor.wave512.thinclient.session.WaveBroadcastReceiverManager
import com.zalvidor.wave512.thinclient.session.WtcWeakReferenceHandler
import com.zalvidor.wave512.util.SnackbarHelper
import javax.inject.Inject

class FragmentSettingsApplication : PreferenceFragment(), BluetoothStatusListener,
    WtcWeakReferenceHandler.WeakReferenceHandlerTarget,
    ChannelManager.OnChannelActivationStateUpdatedListener, SessionManager.SessionManagerListener,
    SessionManager.SessionManagerProfileUpdatedListener {

    /**
     * This holds the fragment strongly for as long as the biometric prompt keeps the callback.
     */
    private class ShowBiometricPromptCallback(private val settingsFragment: FragmentSettingsApplication) :
        AuthenticationCallback {

        override fun onAuthenticationError(errorCode: Int, errorMessage: String) {
            // errorCode 5 is treated as a user cancel and shows nothing, neither a snackbar nor a
            // dialog.
            val isCanceledByUser = errorCode == 5

            if (errorCode != 0 && !isCanceledByUser) {
                // Only errorCode 2 gets the specific "canceled" text; every other nonzero code
                // except 5 gets the generic error.
                val message = if (errorCode == 2) settingsFragment.getString(R.string.biometric_authentication_canceled)
                else settingsFragment.getString(R.string.biometric_authentication_error_generic)
                settingsFragment.showSnackBar(message, false)
            } else if (!isCanceledByUser) {
                val dialog = Dialogs.getPromptDialog(
                    settingsFragment.activitySettings,
                    settingsFragment.getString(R.string.biometric_success_message),
                    true
                )
                dialog.show()
            }
        }

        override fun onAuthenticationFailed() {
            settingsFragment.showSnackBar(settingsFragment.getString(R.string.biometric_authentication_failed), false)
        }

        override fun onAuthenticationSucceeded() {
            // Only a successful authentication moves on to requestPreferenceScreen.
            settingsFragment.requestPreferenceScreen()
        }
    }

    internal lateinit var activitySettings: ActivitySettings
    private lateinit var appContext: Context
    /**
     * This is notified after each audio routing change, once the new value is saved and applied.
     */
    private var audioRoutingChangedListener: AudioRoutingChangedListener? = null
    private var audioRoutingOptions: WaveRadioPreference? = null
    private var audioRoutingPref: Preference? = null
    @Inject
    lateinit var biometricsManager: BiometricsManager
    @Inject
    lateinit var bluetoothManager: WAVEBluetoothManager
    @Inject
    lateinit var emergencyManager: EmergencyManager
    private var emergencyPrefCategory: Preference? = null
    private var emergencyPrefDescription: Preference? = null
    private var emergencyPrefGroupList: WaveRadioPreference? = null
    private var emergencyPrefGroupSelect: Preference? = null
    private var enableWiredHeadsetPTTPref: CheckBoxPreference? = null
    @Inject
    lateinit var preferenceProvider: PreferenceProvider
    @Inject
    lateinit var preferences: WSDKPreferences
    private var profilePreference: Preference? = null
    private var profileSelection: WaveRadioPreference? = null
    @Inject
    lateinit var sessionManager: SessionManager
    @Inject
    lateinit var waveBroadcastReceiverManager: WaveBroadcastReceiverManager

    private val isDeviceL11: Boolean

    interface AudioRoutingChangedListener {

        /**
         * Called when the audio routing option has changed.
         */
        fun onAudioRoutingChanged()
    }

    private fun showBiometricPrompt() {
        // When biometrics are unavailable, the prompt is skipped and the generic error snackbar is
        // shown instead.
        if (biometricsManager.areBiometricsAvailable()) {
            biometricsManager.showPrompt(
                activitySettings,
                BiometricsManager.PromptType.REGISTER,
                ShowBiometricPromptCallback(this)
            )
        } else {
            val errorMessage = getString(R.string.biometric_authentication_error_generic)
            showSnackBar(errorMessage, false)
        }
    }

    internal fun showSnackBar(message: String, hasSettingsAction: Boolean) {
        val snackbar = Snackbar.make(
            activitySettings.findViewById<View>(R.id.activityhome_splashLayout),
            message,
            Snackbar.LENGTH_LONG
        )
        // Only this variant adds an action that opens this app's system details page.
        if (hasSettingsAction) {
            val snackbarTextView = snackbar.view.findViewById<TextView>(R.id.snackbar_text)
            snackbarTextView.setTextColor(ContextCompat.getColor(appContext, R.color.white))
            snackbar.setAction(R.string.permission_request_settings, object : OnClickListener {
                override fun onClick(v: View) {
                    val intent = Intent()
                    intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                    // ACTION_APPLICATION_DETAILS_SETTINGS expects a "package:" URI naming the app.
                    val uri = Uri.fromParts("package", activity.packageName, null)
                    intent.data = uri
                    startActivity(intent)
                }
            })
        }
        SnackbarHelper.configureForMaterial(snackbar).show()
    }

    private fun initProfilePreference() {
        if (profilePreference == null) {
            profilePreference =
                findPreference(FragmentSettingsApplicationConstants.PREFERENCE_PROFILE_KEY)
        }

        if (profileSelection == null) {
            // The cast throws if the key is absent, so the preference must exist in the loaded
            // screen.
            profileSelection =
                findPreference(FragmentSettingsApplicationConstants.PREFERENCE_PROFILE_SELECTION_KEY) as WaveRadioPreference
        }

        profileSelection?.let { profileSelection ->
            val currentProfileId = preferences.selectedProfileId
            val profiles = sessionManager.profiles

            // With null, zero or one profile, the options and change listener are never set,
            // though the click listener below is still attached.
            if (profiles != null && profiles.size > 1) {
                val profileNames = profiles.map(ProfileInfo::profileName)
                // If the stored id matches no profile, the selection and summary keep whatever
                // they had before.
                val currentProfile = profiles.firstOrNull { it.profileId() == currentProfileId }

                // find the initially selected profile name
                if (currentProfile != null) {
                    profileSelection.setSelectedOption(currentProfile.profileName())
                    profilePreference?.setSummary(currentProfile.profileName())
                }

                // define a list of all available profile names
                profileSelection.setValues(WtcpList(String::class.java, profileNames.toTypedArray()))
                // The listener receives the profile id as read at this call, not a live value.
                profileSelection.setOnPreferenceChangeListener(
                    ProfileSelectionChangeListener(currentProfileId, profileSelection, this)
                )
            }

            // This is enabled only when settings are unlocked and the provider reports profiles as
            // selectable.
            profilePreference?.isEnabled =
                !preferences.settingsLocked && preferenceProvider.profileSelectable.value

            profilePreference?.onPreferenceClickListener = object : OnPreferenceClickListener {
                override fun onPreferenceClick(preference: Preference): Boolean {
                    showProfileSelectionPreferences()
                    return true
                }
            }
        }
    }

    private fun initEnableWiredHeadsetPTT() {
        // Both listeners are attached only on this first lookup. Later calls just re-sync the
        // checked state.
        if (enableWiredHeadsetPTTPref == null) {
            enableWiredHeadsetPTTPref =
                findPreference(FragmentSettingsApplicationConstants.PREFERENCE_WIRED_HEADSET_KEY) as CheckBoxPreference
            enableWiredHeadsetPTTPref?.onPreferenceClickListener = object : OnPreferenceClickListener {
                override fun onPreferenceClick(preference: Preference): Boolean {
                    if (!preferences.isWiredHeadsetEnabled) {
                        // Wired headset PTT is off, open the wired headset setup screen
                        analyticsManager.sendEnableHeadsetForPTT()

                        val intent = Intent(activity, ActivityWiredHeadset::class.java)
                        // Request code 2 identifies the result returned from the wired headset
                        // screen.
                        startActivityForResult(intent, 2)
                    } else {
                        // Disable the wired headset PTT
                        analyticsManager.sendDisableHeadsetForPTT()
                        preferences.isWiredHeadsetEnabled = false
                        wiredHeadsetPTTListener.disable()
                        // This re-entry skips listener setup because the preference is already
                        // cached, so it only unchecks the box.
                        initEnableWiredHeadsetPTT()
                    }

                    return true
                }
            }

            enableWiredHeadsetPTTPref?.onPreferenceChangeListener = WiredHeadsetPreferenceChangeListener
        }

        enableWiredHeadsetPTTPref?.isChecked = preferences.isWiredHeadsetEnabled
    }

    private fun initAudioRouting() {
        if (audioRoutingPref == null) {
            audioRoutingPref =
                findPreference(FragmentSettingsApplicationConstants.PREFERENCE_AUDIO_ROUTING_KEY)
        }

        // Unlike the wired headset preference, this click listener is replaced on every call.
        audioRoutingPref?.onPreferenceClickListener = object : OnPreferenceClickListener {
            override fun onPreferenceClick(preference: Preference): Boolean {
                showAudioRoutingPreferences()
                return true
            }
        }

        if (audioRoutingOptions == null) {
            audioRoutingOptions =
                findPreference(FragmentSettingsApplicationConstants.PREFERENCE_AUDIO_ROUTING_SELECTION_KEY) as WaveRadioPreference
        }

        configureAudioRoutingPreference()

        val audioRoutingOptionValues =
            resources.getStringArray(R.array.audio_routing_values)
        val audioRoutingPref = preferences.audioRouting

        // Set the summary to the currently selected value
        if (audioRoutingPref < audioRoutingOptionValues.size) {
            val audioRoutingSummary = audioRoutingOptionValues[audioRoutingPref]
            audioRoutingOptions?.setSummary(audioRoutingSummary)
            audioRoutingOptions?.setSelectedOption(audioRoutingSummary)
        }

        val audioRoutingValues = WtcpList(String::class.java, audioRoutingOptionValues)
        audioRoutingOptions?.setValues(audioRoutingValues)

        audioRoutingOptions?.onPreferenceChangeListener = object : OnPreferenceChangeListener {
            override fun onPreferenceChange(preference: Preference, o: Any): Boolean {
                // The o argument is ignored. The saved index is the checked button's position in
                // the radio group, so button order must match R.array.audio_routing_values. For
                // example, the third button stores 2, and the next initAudioRouting shows
                // audio_routing_values[2] as the summary.
                val radioGroup = audioRoutingOptions?.radioGroup
                val selectedId = radioGroup?.checkedRadioButtonId ?: 0
                val selectedRadioButton = audioRoutingOptions?.
                    radioGroup?.
                    findViewById<RadioButton>(selectedId)

                val selectedIndex = audioRoutingOptions?.radioGroup?.indexOfChild(selectedRadioButton) ?: 0
                preferences.audioRouting = selectedIndex
                audioRoutingOptions?.summary = selectedRadioButton?.text?.toString()

                // This runs only after the new index has been written to preferences.audioRouting,
                // and the listener is notified last.
                wavePlatformManager.setAudioRoutingConfig()
                analyticsManager.onAudioRoutingChanged()

                audioRoutingChangedListener?.onAudioRoutingChanged()

                return true
            }
        }
    }

    private fun initEmergencyPreferences() {
        if (emergencyPrefCategory == null) {
            emergencyPrefCategory =
                findPreference(FragmentSettingsApplicationConstants.CATEGORY_EMERGENCY_KEY)
        }

        if (emergencyPrefDescription == null) {
            emergencyPrefDescription =
                findPreference(FragmentSettingsApplicationConstants.PREFERENCE_EMERGENCY_DESCRIPTION_KEY)
        }


        if (emergencyPrefGroupSelect == null) {
            emergencyPrefGroupSelect =
                findPreference(FragmentSettingsApplicationConstants.PREFERENCE_EMERGENCY_GROUP_SELECT_KEY)
        }

        if (emergencyPrefGroupList == null) {
            emergencyPrefGroupList =
                findPreference(FragmentSettingsApplicationConstants.PREFERENCE_EMERGENCY_GROUP_LIST_KEY) as WaveRadioPreference
        }

        // Clicking the group selector opens the list, and choosing from the list sets the default
        // emergency channel.
        emergencyPrefGroupSelect?.setOnPreferenceClickListener(object : OnPreferenceClickListener {
            override fun onPreferenceClick(preference: Preference): Boolean {
                showEmergencyGroupSelection()
                return true
            }
        })

        emergencyPrefGroupList?.setOnPreferenceChangeListener(object : OnPreferenceChangeListener {
            override fun onPreferenceChange(preference: Preference, newValue: Any): Boolean {
                // newValue must be a decimal string, since toInt() throws NumberFormatException
                // otherwise. For example, "42" becomes ChannelId.create(42).
                val newGroup = newValue.toString().toInt()
                // The first argument is always null here.
                emergencyManager.setDefaultEmergencyChannel(null, ChannelId.create(newGroup))
                return true
            }
        })
    }

    /**
     * @return true if the audio routing preference should be displayed, false otherwise
     */
    private fun shouldShowAudioRoutingPreference(): Boolean {
        val isAudioRouteConnected = bluetoothManager.isAudioDeviceConnected()
        val isHeadsetInserted = waveBroadcastReceiverManager.isHeadsetInserted()
        val cellularActive = preferences.cellularOffHook
        // Manufacturer checks are exact, case-sensitive string matches.
        val isSonimDevice = android.os.Build.MANUFACTURER == "Sonimtech"
        //Hide this on Motorola Solutions devices other than the L11
        val isLuna = android.os.Build.MANUFACTURER == "Motorola Solutions"
                && !isDeviceL11

        // The preference is shown only when no cellular call is off-hook, no Bluetooth audio
        // device is connected, no headset is plugged in, the device is neither Sonim nor isLuna,
        // and no sub-preference screen is open.
        return (!cellularActive &&
                !isAudioRouteConnected &&
                !isHeadsetInserted &&
                !isSonimDevice &&
                !isLuna &&
                !areAnySubPreferencesShowing())
    }
}
