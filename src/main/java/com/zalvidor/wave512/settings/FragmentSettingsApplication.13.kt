package com.zalvidor.wave512.settings

import android.preference.CheckBoxPreference
import android.preference.Preference
import android.preference.PreferenceFragment
import com.zalvidor.wave512.R
import com.zalvidor.wave512.thinclient.bluetooth.interfaces.BluetoothStatusListener
import com.zalvidor.wave512.thinclient.channel.ChannelManager
import com.zalvidor.wave512.thinclient.data.WSDKPreferences
import com.zalvidor.wave512.thinclient.sdk.session.SessionManager
import com.zalvidor.wave512.thinclient.session.WtcWeakReferenceHandler
import javax.inject.Inject

// Wires the alert, gain and vibrate preferences to their stored values and to their
// change listeners.
// Members used here but declared elsewhere in the class:
//   fun getWavePlatformManager(): WavePlatformManager
//   fun getAnalyticsManager(): AnalyticsManager
//   private fun showPTTAlertPreferences()
//   private fun moveListViewToPosition(position: Int, reset: Boolean)
class FragmentSettingsApplication : PreferenceFragment(), BluetoothStatusListener,
    WtcWeakReferenceHandler.WeakReferenceHandlerTarget, ChannelManager.OnChannelActivationStateUpdatedListener,
    SessionManager.SessionManagerListener, SessionManager.SessionManagerProfileUpdatedListener {

    /**
     * Must be injected before initPttAlertGainPreference runs. Reading this lateinit property
     * earlier throws UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var preferences: WSDKPreferences

    // Preference elements
    private var pttAlertPrefs: Preference? = null
    private var alertPrefCategory: Preference? = null
    private var grantPrefCategory: Preference? = null
    private var incomingPrefCategory: Preference? = null
    private var privateCallPrefCategory: Preference? = null
    private var errorPrefCategory: Preference? = null
    private var grantGainPref: WaveSeekBarAlertGainPreference? = null
    private var incomingGainPref: WaveSeekBarAlertGainPreference? = null
    private var privateCallGainPref: WaveSeekBarAlertGainPreference? = null
    private var errorGainPref: WaveSeekBarAlertGainPreference? = null
    private var incomingVibrate: CheckBoxPreference? = null
    private var privateCallVibrate: CheckBoxPreference? = null
    private var errorVibrate: CheckBoxPreference? = null

    /**
     * Looks up each preference only while its cached field is still null, so repeat calls reuse
     * the same objects. Stored values and listeners are applied again on every call, so the screen
     * always reflects the current WSDKPreferences.
     */
    private fun initPttAlertGainPreference() {
        if (alertPrefCategory == null) {
            alertPrefCategory = findPreference(FragmentSettingsApplicationConstants.CATEGORY_ALERTS_KEY)
        }

        if (grantPrefCategory == null) {
            grantPrefCategory = findPreference(FragmentSettingsApplicationConstants.CATEGORY_GRANT_KEY)
        }

        if (incomingPrefCategory == null) {
            incomingPrefCategory = findPreference(FragmentSettingsApplicationConstants.CATEGORY_INCOMING_GROUP_CALL_KEY)
        }

        if (privateCallPrefCategory == null) {
            privateCallPrefCategory = findPreference(FragmentSettingsApplicationConstants.CATEGORY_PRIVATE_CALL_KEY)
        }

        if (errorPrefCategory == null) {
            errorPrefCategory = findPreference(FragmentSettingsApplicationConstants.CATEGORY_ERROR_KEY)
        }

        if (pttAlertPrefs == null) {
            pttAlertPrefs = findPreference(FragmentSettingsApplicationConstants.PREFERENCE_ALERTS_KEY)
        }

        // Returning true marks the click as handled. The alert preferences are shown, then the
        // list is moved to position 0.
        pttAlertPrefs?.onPreferenceClickListener =
                Preference.OnPreferenceClickListener {
                    showPTTAlertPreferences()
                    moveListViewToPosition(0, false)
                    true
                }

        if (grantGainPref == null) {
            // A non-null cast: if the key is missing from the hierarchy or maps to another type,
            // this throws instead of leaving the field null.
            grantGainPref =
                    findPreference(FragmentSettingsApplicationConstants.PREFERENCE_GRANT_GAIN_KEY) as WaveSeekBarAlertGainPreference
        }
        // The seek bar, unmute and mute ids give this preference its view ids. Each gain
        // preference gets its own set so the four sliders stay separate.
        grantGainPref?.setSeekBarId(R.id.grant_gain_preference_setting)
        grantGainPref?.setSeekBarUnMuteId(R.id.grant_gain_slider_speaker)
        grantGainPref?.setSeekBarMuteId(R.id.grant_gain_slider_mute)
        // Seeds the slider from the stored gain, so it opens at the saved level rather than a
        // default.
        grantGainPref?.value = preferences.grantSoundGain

        // newValue is cast to Int, and any other type throws ClassCastException. Returning true
        // lets the framework accept the change after the value is stored.
        grantGainPref?.onPreferenceChangeListener =
                Preference.OnPreferenceChangeListener { _, newValue ->
                    val grantValue = newValue as Int
                    grantGainPref?.value = grantValue
                    preferences.grantSoundGain = grantValue
                    // The preview gets the new gain directly, so the sample plays at the level
                    // just chosen, independent of the write above.
                    wavePlatformManager.previewPttGrant(grantValue)
                    true
                }

        if (incomingGainPref == null) {
            incomingGainPref =
                    findPreference(FragmentSettingsApplicationConstants.PREFERENCE_INCOMING_GAIN_KEY) as WaveSeekBarAlertGainPreference
        }
        incomingGainPref?.setSeekBarId(R.id.incoming_gain_preference_setting)
        incomingGainPref?.setSeekBarUnMuteId(R.id.incoming_gain_slider_speaker)
        incomingGainPref?.setSeekBarMuteId(R.id.incoming_gain_slider_mute)
        incomingGainPref?.value = preferences.getGroupCallIncomingGain()

        incomingGainPref?.onPreferenceChangeListener =
                Preference.OnPreferenceChangeListener { _, newValue ->
                    val incomingValue = newValue as Int
                    incomingGainPref?.value = incomingValue
                    preferences.setGroupCallIncomingGain(incomingValue)
                    // Plays the group call intro sound at the chosen incoming gain as an audible
                    // sample.
                    wavePlatformManager.previewSoundPlayGroupPttRxIntro(incomingValue)
                    true
                }

        if (privateCallGainPref == null) {
            privateCallGainPref =
                    findPreference(FragmentSettingsApplicationConstants.PREFERENCE_PRIVATE_CALL_GAIN_KEY) as WaveSeekBarAlertGainPreference
        }
        privateCallGainPref?.setSeekBarId(R.id.private_call_gain_preference_setting)
        privateCallGainPref?.setSeekBarUnMuteId(R.id.private_call_gain_slider_speaker)
        privateCallGainPref?.setSeekBarMuteId(R.id.private_call_gain_slider_mute)
        privateCallGainPref?.value = preferences.getPrivateCallRingGain()

        privateCallGainPref?.onPreferenceChangeListener =
                Preference.OnPreferenceChangeListener { _, newValue ->
                    val privateCallValue = newValue as Int
                    privateCallGainPref?.value = privateCallValue
                    preferences.setPrivateCallRingGain(privateCallValue)
                    // The private call preview also vibrates. It is driven by the slider even
                    // though vibrate has its own checkbox.
                    wavePlatformManager.previewSoundPlayPrivateCallConnectedAndVibrate(
                            privateCallValue
                    )
                    true
                }

        if (errorGainPref == null) {
            errorGainPref =
                    findPreference(FragmentSettingsApplicationConstants.PREFERENCE_ERROR_GAIN_KEY) as WaveSeekBarAlertGainPreference
        }
        errorGainPref?.setSeekBarId(R.id.error_gain_preference_setting)
        errorGainPref?.setSeekBarUnMuteId(R.id.error_gain_slider_speaker)
        errorGainPref?.setSeekBarMuteId(R.id.error_gain_slider_mute)
        errorGainPref?.value = preferences.errorSoundGain

        errorGainPref?.onPreferenceChangeListener =
                Preference.OnPreferenceChangeListener { _, newValue ->
                    val errorValue = newValue as Int
                    errorGainPref?.value = errorValue
                    preferences.errorSoundGain = errorValue
                    // The error preview also vibrates and uses the chosen error gain.
                    wavePlatformManager.previewSoundPlayPttErrorAndVibrate(errorValue)
                    true
                }

        if (incomingVibrate == null) {
            incomingVibrate =
                    findPreference(FragmentSettingsApplicationConstants.PREFERENCE_INCOMING_VIBRATE_KEY) as CheckBoxPreference
        }
        // The checkbox state comes from storage and is reapplied on every call.
        incomingVibrate?.isChecked = preferences.getGroupIncomingVibrateEnabled()

        incomingVibrate?.onPreferenceChangeListener =
                Preference.OnPreferenceChangeListener { _, newValue ->
                    val value = newValue as Boolean
                    incomingVibrate?.isChecked = value
                    preferences.setGroupIncomingVibrateEnabled(value)
                    // Analytics is sent only when vibrate is turned on; turning it off records
                    // nothing.
                    if (value) {
                        analyticsManager.sendEnableVibrateForGroupCall()
                    }
                    true
                }

        if (privateCallVibrate == null) {
            privateCallVibrate =
                    findPreference(FragmentSettingsApplicationConstants.PREFERENCE_PRIVATE_CALL_VIBRATE_KEY) as CheckBoxPreference
        }
        privateCallVibrate?.isChecked = preferences.getPrivateCallVibrateEnabled()

        privateCallVibrate?.onPreferenceChangeListener =
                Preference.OnPreferenceChangeListener { _, newValue ->
                    val value = newValue as Boolean
                    // Sets the checked state before storing it, so the checkbox and the stored
                    // flag match on return.
                    privateCallVibrate?.isChecked = value
                    preferences.setPrivateCallVibrateEnabled(value)
                    if (value) {
                        analyticsManager.sendEnableVibrateForPrivateCall()
                    }
                    true
                }

        if (errorVibrate == null) {
            errorVibrate =
                    findPreference(FragmentSettingsApplicationConstants.PREFERENCE_ERROR_VIBRATE_KEY) as CheckBoxPreference
        }
        errorVibrate?.isChecked = preferences.getErrorVibrateEnabled()

        errorVibrate?.onPreferenceChangeListener =
                Preference.OnPreferenceChangeListener { _, newValue ->
                    val value = newValue as Boolean
                    // Same pattern as the other vibrate toggles: set the checkbox, store the flag,
                    // report only when enabling.
                    errorVibrate?.isChecked = value
                    preferences.setErrorVibrateEnabled(value)
                    if (value) {
                        analyticsManager.sendEnableVibrateForErrors()
                    }
                    true
                }
    }

}
