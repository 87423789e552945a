package com.zalvidor.wave512.settings

import android.preference.CheckBoxPreference
import android.preference.Preference
import android.preference.PreferenceFragment
import com.zalvidor.wave512.R
import com.zalvidor.wave512.thinclient.analytics.AnalyticsManager
import com.zalvidor.wave512.thinclient.bluetooth.interfaces.BluetoothStatusListener
import com.zalvidor.wave512.thinclient.channel.ChannelManager
import com.zalvidor.wave512.thinclient.data.WSDKPreferences
import com.zalvidor.wave512.thinclient.sdk.session.SessionManager
import com.zalvidor.wave512.thinclient.session.WtcWeakReferenceHandler
import javax.inject.Inject

class FragmentSettingsApplication : PreferenceFragment(), BluetoothStatusListener,
        WtcWeakReferenceHandler.WeakReferenceHandlerTarget, ChannelManager.OnChannelActivationStateUpdatedListener,
        SessionManager.SessionManagerListener, SessionManager.SessionManagerProfileUpdatedListener {

    @Inject
    lateinit var preferences: WSDKPreferences
    private var emergencyAlertCategory: Preference? = null
    private var emergencyInitiatedCategory: Preference? = null
    private var emergencyInitiatedSlider: WaveSeekBarAlertGainPreference? = null
    private var emergencyInitiatedVibrate: CheckBoxPreference? = null
    private var emergencyDurationCategory: Preference? = null
    private var emergencyDurationSlider: WaveSeekBarAlertGainPreference? = null
    private var emergencyDurationVibrate: CheckBoxPreference? = null
    private var emergencyCallCategory: Preference? = null
    private var emergencyCallSlider: WaveSeekBarAlertGainPreference? = null
    private var emergencyCallVibrate: CheckBoxPreference? = null
    private var emergencyClearedCategory: Preference? = null
    private var emergencyClearedSlider: WaveSeekBarAlertGainPreference? = null
    private var emergencyClearedVibrate: CheckBoxPreference? = null

    /**
     * Looks up the emergency alert preferences and binds each gain slider and vibrate toggle
     * to the stored settings, previewing the sound or vibration when the user changes it.
     */
    private fun initEmergencyAlertPreference() {
        // Each lookup runs only while the field is null, so calling this again reuses the
        // preferences already found instead of searching the hierarchy again.
        if (emergencyAlertCategory == null) {
            emergencyAlertCategory = findPreference(FragmentSettingsApplicationConstants.PREFERENCE_EMERGENCY_ALERTS_KEY)
        }
        // A local copy, because a mutable property cannot be smart-cast after its null check.
        val emergencyAlertCategory = this.emergencyAlertCategory
        // Clicking the top-level entry shows the emergency alert preferences and scrolls the list
        // to the first row. Returning true marks the click as handled.
        emergencyAlertCategory?.onPreferenceClickListener = object : Preference.OnPreferenceClickListener {
            override fun onPreferenceClick(preference: Preference?): Boolean {
                showEmergencyAlertPreferences()
                moveListViewToPosition(0, false)
                return true
            }
        }
        if (emergencyInitiatedCategory == null) {
            emergencyInitiatedCategory = findPreference(FragmentSettingsApplicationConstants.CATEGORY_EMERGENCY_INITIATED_KEY)
        }
        if (emergencyInitiatedSlider == null) {
            // The key must exist in the current hierarchy: a null result fails this non-null cast
            // and throws instead of leaving the field null.
            emergencyInitiatedSlider = findPreference(FragmentSettingsApplicationConstants.PREFERENCE_EMERGENCY_INITIATED_GAIN_KEY) as WaveSeekBarAlertGainPreference
        }
        if (emergencyInitiatedVibrate == null) {
            emergencyInitiatedVibrate = findPreference(FragmentSettingsApplicationConstants.PREFERENCE_EMERGENCY_INITIATED_VIBRATE_KEY) as CheckBoxPreference
        }
        // All four sliders use these same three view ids.
        emergencyInitiatedSlider?.setSeekBarId(R.id.grant_gain_preference_setting)
        emergencyInitiatedSlider?.setSeekBarUnMuteId(R.id.grant_gain_slider_speaker)
        emergencyInitiatedSlider?.setSeekBarMuteId(R.id.grant_gain_slider_mute)
        // The slider is seeded from the stored gain before its change listener is attached.
        emergencyInitiatedSlider?.setValue(preferences.emergencyInitiatedSoundGain)
        emergencyInitiatedSlider?.onPreferenceChangeListener = object : Preference.OnPreferenceChangeListener {
            // Both the slider and the stored setting are updated here, and the new level is
            // previewed at once. Returning true accepts the change.
            override fun onPreferenceChange(preference: Preference?, newValue: Any): Boolean {
                // Throws ClassCastException if the slider reports anything other than an Int.
                val gainLevel = newValue as Int
                emergencyInitiatedSlider?.setValue(gainLevel)
                preferences.setEmergencyInitiatedSoundGain(gainLevel)
                getWavePlatformManager().previewEmergencyInitiatedSound(gainLevel)
                getAnalyticsManager().sendEmergencyAudioInitiatedOrReceived()
                return true
            }
        }
        // setChecked does not go through the change listener, so seeding the stored state here
        // neither vibrates nor sends analytics.
        emergencyInitiatedVibrate?.isChecked = preferences.emergencyInitiatedVibrateEnabled
        emergencyInitiatedVibrate?.onPreferenceChangeListener = object : Preference.OnPreferenceChangeListener {
            override fun onPreferenceChange(preference: Preference?, newValue: Any): Boolean {
                val enableVibrate = newValue as Boolean
                emergencyInitiatedVibrate?.isChecked = enableVibrate
                preferences.setEmergencyInitiatedVibrateEnabled(enableVibrate)
                // The vibration preview runs on every toggle, whether vibration is being switched
                // on or off.
                getWavePlatformManager().vibrateEmergencyInitiated()
                // Analytics records the direction of the change, tagged INITIATED_OR_RECEIVED to
                // match this setting.
                if (enableVibrate) {
                    getAnalyticsManager().sendEmergencyVibrationEnabled(AnalyticsManager.EmergencyVibration.INITIATED_OR_RECEIVED)
                } else {
                    getAnalyticsManager().sendEmergencyVibrationDisabled(AnalyticsManager.EmergencyVibration.INITIATED_OR_RECEIVED)
                }
                return true
            }
        }
        // The duration, call and cleared blocks below follow the same pattern. Each one uses its
        // own gain and vibrate keys, stored fields, preview call and analytics tag.
        if (emergencyDurationCategory == null) {
            emergencyDurationCategory = findPreference(FragmentSettingsApplicationConstants.CATEGORY_EMERGENCY_DURATION_KEY)
        }
        if (emergencyDurationSlider == null) {
            emergencyDurationSlider = findPreference(FragmentSettingsApplicationConstants.PREFERENCE_EMERGENCY_DURATION_GAIN_KEY) as WaveSeekBarAlertGainPreference
        }
        if (emergencyDurationVibrate == null) {
            emergencyDurationVibrate = findPreference(FragmentSettingsApplicationConstants.PREFERENCE_EMERGENCY_DURATION_VIBRATE_KEY) as CheckBoxPreference
        }
        emergencyDurationSlider?.setSeekBarId(R.id.grant_gain_preference_setting)
        emergencyDurationSlider?.setSeekBarUnMuteId(R.id.grant_gain_slider_speaker)
        emergencyDurationSlider?.setSeekBarMuteId(R.id.grant_gain_slider_mute)
        emergencyDurationSlider?.setValue(preferences.emergencyDurationSoundGain)
        emergencyDurationSlider?.onPreferenceChangeListener = object : Preference.OnPreferenceChangeListener {
            override fun onPreferenceChange(preference: Preference?, newValue: Any): Boolean {
                // A non-Int value throws here, as in the other sliders.
                val gainLevel = newValue as Int
                emergencyDurationSlider?.setValue(gainLevel)
                preferences.setEmergencyDurationSoundGain(gainLevel)
                getWavePlatformManager().previewEmergencyDurationSound(gainLevel)
                getAnalyticsManager().sendEmergencyAudioDuration()
                return true
            }
        }
        emergencyDurationVibrate?.isChecked = preferences.emergencyDurationVibrateEnabled
        emergencyDurationVibrate?.onPreferenceChangeListener = object : Preference.OnPreferenceChangeListener {
            override fun onPreferenceChange(preference: Preference?, newValue: Any): Boolean {
                val enableVibrate = newValue as Boolean
                emergencyDurationVibrate?.isChecked = enableVibrate
                preferences.setEmergencyDurationVibrateEnabled(enableVibrate)
                // Previews on both enable and disable, like the other vibrate toggles.
                getWavePlatformManager().vibrateEmergencyDuration()
                // Tagged DURATION so this toggle's change is recorded apart from the other three.
                if (enableVibrate) {
                    getAnalyticsManager().sendEmergencyVibrationEnabled(AnalyticsManager.EmergencyVibration.DURATION)
                } else {
                    getAnalyticsManager().sendEmergencyVibrationDisabled(AnalyticsManager.EmergencyVibration.DURATION)
                }
                return true
            }
        }
        if (emergencyCallCategory == null) {
            emergencyCallCategory = findPreference(FragmentSettingsApplicationConstants.CATEGORY_EMERGENCY_CALL_KEY)
        }
        if (emergencyCallSlider == null) {
            emergencyCallSlider = findPreference(FragmentSettingsApplicationConstants.PREFERENCE_EMERGENCY_CALL_GAIN_KEY) as WaveSeekBarAlertGainPreference
        }
        if (emergencyCallVibrate == null) {
            emergencyCallVibrate = findPreference(FragmentSettingsApplicationConstants.PREFERENCE_EMERGENCY_CALL_VIBRATE_KEY) as CheckBoxPreference
        }
        emergencyCallSlider?.setSeekBarId(R.id.grant_gain_preference_setting)
        emergencyCallSlider?.setSeekBarUnMuteId(R.id.grant_gain_slider_speaker)
        emergencyCallSlider?.setSeekBarMuteId(R.id.grant_gain_slider_mute)
        emergencyCallSlider?.setValue(preferences.emergencyCallSoundGain)
        emergencyCallSlider?.onPreferenceChangeListener = object : Preference.OnPreferenceChangeListener {
            override fun onPreferenceChange(preference: Preference?, newValue: Any): Boolean {
                // A non-Int value throws here, as in the other sliders.
                val gainLevel = newValue as Int
                emergencyCallSlider?.setValue(gainLevel)
                preferences.setEmergencyCallSoundGain(gainLevel)
                getWavePlatformManager().previewEmergencyCallSound(gainLevel)
                // This slider reports through sendEmergencyAudioIncomingCall, which pairs with the
                // INCOMING_CALL tag used by its vibrate toggle below.
                getAnalyticsManager().sendEmergencyAudioIncomingCall()
                return true
            }
        }
        emergencyCallVibrate?.isChecked = preferences.emergencyCallVibrateEnabled
        emergencyCallVibrate?.onPreferenceChangeListener = object : Preference.OnPreferenceChangeListener {
            override fun onPreferenceChange(preference: Preference?, newValue: Any): Boolean {
                val enableVibrate = newValue as Boolean
                emergencyCallVibrate?.isChecked = enableVibrate
                preferences.setEmergencyCallVibrateEnabled(enableVibrate)
                // Previews on both enable and disable, like the other vibrate toggles.
                getWavePlatformManager().vibrateEmergencyCall()
                if (enableVibrate) {
                    getAnalyticsManager().sendEmergencyVibrationEnabled(AnalyticsManager.EmergencyVibration.INCOMING_CALL)
                } else {
                    getAnalyticsManager().sendEmergencyVibrationDisabled(AnalyticsManager.EmergencyVibration.INCOMING_CALL)
                }
                return true
            }
        }
        if (emergencyClearedCategory == null) {
            emergencyClearedCategory = findPreference(FragmentSettingsApplicationConstants.CATEGORY_EMERGENCY_CLEARED_KEY)
        }
        if (emergencyClearedSlider == null) {
            emergencyClearedSlider = findPreference(FragmentSettingsApplicationConstants.PREFERENCE_EMERGENCY_CLEARED_GAIN_KEY) as WaveSeekBarAlertGainPreference
        }
        if (emergencyClearedVibrate == null) {
            emergencyClearedVibrate = findPreference(FragmentSettingsApplicationConstants.PREFERENCE_EMERGENCY_CLEARED_VIBRATE_KEY) as CheckBoxPreference
        }
        emergencyClearedSlider?.setSeekBarId(R.id.grant_gain_preference_setting)
        emergencyClearedSlider?.setSeekBarUnMuteId(R.id.grant_gain_slider_speaker)
        emergencyClearedSlider?.setSeekBarMuteId(R.id.grant_gain_slider_mute)
        emergencyClearedSlider?.setValue(preferences.emergencyClearedSoundGain)
        emergencyClearedSlider?.onPreferenceChangeListener = object : Preference.OnPreferenceChangeListener {
            override fun onPreferenceChange(preference: Preference?, newValue: Any): Boolean {
                // A non-Int value throws here, as in the other sliders.
                val gainLevel = newValue as Int
                emergencyClearedSlider?.setValue(gainLevel)
                preferences.setEmergencyClearedSoundGain(gainLevel)
                getWavePlatformManager().previewEmergencyClearedSound(gainLevel)
                getAnalyticsManager().sendEmergencyAudioCleared()
                return true
            }
        }
        emergencyClearedVibrate?.isChecked = preferences.emergencyClearedVibrateEnabled
        emergencyClearedVibrate?.onPreferenceChangeListener = object : Preference.OnPreferenceChangeListener {
            override fun onPreferenceChange(preference: Preference?, newValue: Any): Boolean {
                val enableVibrate = newValue as Boolean
                emergencyClearedVibrate?.isChecked = enableVibrate
                preferences.setEmergencyClearedVibrateEnabled(enableVibrate)
                // Previews on both enable and disable, like the other vibrate toggles.
                getWavePlatformManager().vibrateEmergencyCleared()
                // Tagged CLEARED to match this setting.
                if (enableVibrate) {
                    getAnalyticsManager().sendEmergencyVibrationEnabled(AnalyticsManager.EmergencyVibration.CLEARED)
                } else {
                    getAnalyticsManager().sendEmergencyVibrationDisabled(AnalyticsManager.EmergencyVibration.CLEARED)
                }
                return true
            }
        }
    }
}
