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

/**
 * Settings screen for application options, built on the framework PreferenceFragment and
 * registered as a listener for Bluetooth, session, profile and channel activation updates.
 */
class FragmentSettingsApplication : PreferenceFragment(), BluetoothStatusListener, WtcWeakReferenceHandler.WeakReferenceHandlerTarget, SessionManager.SessionManagerProfileUpdatedListener, SessionManager.SessionManagerListener, ChannelManager.OnChannelActivationStateUpdatedListener {
    @Inject lateinit var preferences: WSDKPreferences

    private var groupCallNotificationPref: CheckBoxPreference? = null

    private var privateCallNotificationPref: CheckBoxPreference? = null

    private var textMessageNotificationPref: CheckBoxPreference? = null

    private var messagesAlertCategory: Preference? = null

    private var groupMessagesCategory: Preference? = null
    private var groupMessagesSlider: WaveSeekBarAlertGainPreference? = null
    private var groupMessagesVibrate: CheckBoxPreference? = null

    private var privateMessagesCategory: Preference? = null
    private var privateMessagesSlider: WaveSeekBarAlertGainPreference? = null
    private var privateMessagesVibrate: CheckBoxPreference? = null

    /**
     * Determine if any of the local notifications are enabled
     */
    private fun areLocalNotificationsEnabled(): Boolean {
        // True when at least one of the group call, private call or text message notifications is
        // on.
        return (preferences.groupCallNotificationEnabled || preferences.privateCallNotificationEnabled || preferences.textMessageNotificationEnabled)
    }

    /**
     * Turn off all the local notification preferences
     */
    private fun turnAllNotificationsOff() {
        // The stored values change first; the checkbox updates use ?. because each checkbox may
        // not have been looked up yet.
        preferences.groupCallNotificationEnabled = false
        preferences.privateCallNotificationEnabled = false
        preferences.textMessageNotificationEnabled = false

        privateCallNotificationPref?.isChecked = false
        groupCallNotificationPref?.isChecked = false
        textMessageNotificationPref?.isChecked = false
    }

    private fun initMessagesAlertPreference() {
        // Each lookup runs only while its field is null, so calling this again reuses the
        // preferences already found, while the listeners are attached again every time.
        if (messagesAlertCategory == null) {
            messagesAlertCategory = findPreference(FragmentSettingsApplicationConstants.PREFERENCE_MESSAGES_ALERTS_KEY)
        }

        messagesAlertCategory?.onPreferenceClickListener = Preference.OnPreferenceClickListener {
            showMessagesAlertPreferences()

            // Scrolls the list back to the top once the message alert preferences are shown.
            moveListViewToPosition(0, false)

            // Returning true marks the click as handled.
            return@OnPreferenceClickListener true
        }

        if (groupMessagesCategory == null) {
            groupMessagesCategory = findPreference(FragmentSettingsApplicationConstants.CATEGORY_GROUP_MESSAGES_KEY)
        }
        if (groupMessagesSlider == null) {
            // The cast is to a non-null type, so a missing key or a preference of another type
            // throws here instead of leaving the field null.
            groupMessagesSlider = findPreference(FragmentSettingsApplicationConstants.PREFERENCE_GROUP_MESSAGES_KEY) as WaveSeekBarAlertGainPreference
        }
        if (groupMessagesVibrate == null) {
            groupMessagesVibrate = findPreference(FragmentSettingsApplicationConstants.PREFERENCE_GROUP_MESSAGES_VIBRATE_KEY) as CheckBoxPreference
        }

        // Both sliders get the same seek bar, speaker and mute view ids.
        groupMessagesSlider?.setSeekBarId(R.id.grant_gain_preference_setting)
        groupMessagesSlider?.setSeekBarUnMuteId(R.id.grant_gain_slider_speaker)
        groupMessagesSlider?.setSeekBarMuteId(R.id.grant_gain_slider_mute)
        groupMessagesSlider?.setValue(preferences.groupMessagesSoundGain)
        groupMessagesSlider?.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { _, newValue ->
            val soundGain: Int = newValue as Int
            // The slider is updated before the gain is stored, and the preview then plays at that
            // same new gain.
            groupMessagesSlider?.setValue(soundGain)

            preferences.groupMessagesSoundGain = soundGain
            wavePlatformManager.previewMessagesSound(soundGain)

            return@OnPreferenceChangeListener true
        }

        groupMessagesVibrate?.let {
            it.isChecked = preferences.groupMessagesVibrateEnabled
            it.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { _, newValue ->
                val vibrateEnabled = newValue as Boolean
                // The listener sets the checkbox and stores the value itself, and returning true
                // accepts the change.
                it.isChecked = vibrateEnabled

                preferences.groupMessagesVibrateEnabled = vibrateEnabled
                wavePlatformManager.vibrateGroupMessages()

                return@OnPreferenceChangeListener  true
            }
        }

        //--------------------------------------------------------------------------

        if (privateMessagesCategory == null) {
            // Same setup as the group messages block, using the private message keys and stored
            // values.
            privateMessagesCategory = findPreference(FragmentSettingsApplicationConstants.CATEGORY_PRIVATE_MESSAGES_KEY)
        }
        if (privateMessagesSlider == null) {
            privateMessagesSlider = findPreference(FragmentSettingsApplicationConstants.PREFERENCE_PRIVATE_MESSAGES_KEY) as WaveSeekBarAlertGainPreference
        }
        if (privateMessagesVibrate == null) {
            privateMessagesVibrate = findPreference(FragmentSettingsApplicationConstants.PREFERENCE_PRIVATE_MESSAGES_VIBRATE_KEY) as CheckBoxPreference
        }

        privateMessagesSlider?.setSeekBarId(R.id.grant_gain_preference_setting)
        privateMessagesSlider?.setSeekBarUnMuteId(R.id.grant_gain_slider_speaker)
        privateMessagesSlider?.setSeekBarMuteId(R.id.grant_gain_slider_mute)
        privateMessagesSlider?.setValue(preferences.privateMessagesSoundGain)
        privateMessagesSlider?.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { _, newValue ->
            val soundGain: Int = newValue as Int
            privateMessagesSlider?.setValue(soundGain)

            preferences.privateMessagesSoundGain = soundGain
            wavePlatformManager.previewMessagesSound(soundGain)

            return@OnPreferenceChangeListener true
        }

        privateMessagesVibrate?.let {
            it.isChecked = preferences.privateMessagesVibrateEnabled
            it.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { _, newValue ->
                val vibrateEnabled = newValue as Boolean
                it.isChecked = vibrateEnabled

                preferences.privateMessagesVibrateEnabled = vibrateEnabled
                wavePlatformManager.vibratePrivateMessages()

                return@OnPreferenceChangeListener  true
            }
        }
    }

}
