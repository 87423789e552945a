package com.zalvidor.wave512.settings

import android.preference.CheckBoxPreference
import android.preference.Preference
import android.preference.PreferenceFragment
import com.zalvidor.wave512.R
import com.zalvidor.wave512.thinclient.bluetooth.interfaces.BluetoothStatusListener
import com.zalvidor.wave512.thinclient.channel.ChannelManager
import com.zalvidor.wave512.thinclient.data.WSDKPreferences
import com.zalvidor.wave512.thinclient.media.TTS
import com.zalvidor.wave512.thinclient.sdk.session.SessionManager
import com.zalvidor.wave512.thinclient.session.WtcWeakReferenceHandler
import javax.inject.Inject

class FragmentSettingsApplication : PreferenceFragment(), BluetoothStatusListener, WtcWeakReferenceHandler.WeakReferenceHandlerTarget, ChannelManager.OnChannelActivationStateUpdatedListener, SessionManager.SessionManagerListener, SessionManager.SessionManagerProfileUpdatedListener {

    @Inject
    lateinit var preferences: WSDKPreferences
    @Inject
    lateinit var tts: TTS
    private var channelSelectedCategory: Preference? = null
    private var channelSelectedNotificationCategory: Preference? = null
    private var channelSelectedSlider: WaveSeekBarAlertGainPreference? = null
    private var channelSelectedVibrate: CheckBoxPreference? = null
    private var channelSelectedTTSCategory: Preference? = null
    private var channelSelectedTTSSlider: WaveSeekBarAlertGainPreference? = null
    private var serverConnectionPref: Preference? = null
    private var serverConnectedCategory: Preference? = null
    private var serverDisconnectedCategory: Preference? = null
    private var serverConnectedGainPref: WaveSeekBarAlertGainPreference? = null
    private var serverDisconnectedGainPref: WaveSeekBarAlertGainPreference? = null

    /**
     * Wires the sound gain, vibrate and TTS gain controls for channel selection. Each control
     * reads its starting value from WSDKPreferences, and on change it writes the new value back
     * and gives an immediate sample.
     */
    private fun initChannelSelectedPreference() {
        // Each lookup runs only while its field is still null, so calling this method again reuses
        // the cached preferences. The listeners and displayed values below are still reassigned on
        // every call.
        if (channelSelectedCategory == null) {
            channelSelectedCategory = findPreference(FragmentSettingsApplicationConstants.PREFERENCE_CHANNEL_SELECTED_KEY)
        }
        // Opening this entry swaps in the channel-selected sub-preferences, then scrolls the list
        // back to the first row so the new entries start at the top.
        channelSelectedCategory?.onPreferenceClickListener = object : Preference.OnPreferenceClickListener {
            override fun onPreferenceClick(preference: Preference?): Boolean {
                showChannelSelectedPreferences()
                moveListViewToPosition(0, false)
                return true
            }

        }

        if (channelSelectedNotificationCategory == null) {
            channelSelectedNotificationCategory = findPreference(FragmentSettingsApplicationConstants.PREFERENCE_CHANNEL_SELECTED_NOTIFICATION_KEY)
        }
        if (channelSelectedSlider == null) {
            // The cast is non-null, so this key must resolve to a WaveSeekBarAlertGainPreference
            // in the loaded hierarchy. A missing key or another preference type throws here rather
            // than leaving the field null. The other slider and checkbox casts below follow the
            // same rule.
            channelSelectedSlider = findPreference(FragmentSettingsApplicationConstants.PREFERENCE_CHANNEL_SELECTED_GAIN_KEY) as WaveSeekBarAlertGainPreference
        }
        if (channelSelectedVibrate == null) {
            channelSelectedVibrate = findPreference(FragmentSettingsApplicationConstants.PREFERENCE_CHANNEL_SELECTED_VIBRATE_KEY) as CheckBoxPreference
        }
        if (channelSelectedTTSCategory == null) {
            channelSelectedTTSCategory = findPreference(FragmentSettingsApplicationConstants.PREFERENCE_CHANNEL_SELECTED_TTS_KEY)
        }
        if (channelSelectedTTSSlider == null) {
            channelSelectedTTSSlider = findPreference(FragmentSettingsApplicationConstants.PREFERENCE_CHANNEL_SELECTED_TTS_GAIN_KEY) as WaveSeekBarAlertGainPreference
        }
        // Channel Selected Sound Gain
        channelSelectedSlider?.setSeekBarId(R.id.grant_gain_preference_setting)
        channelSelectedSlider?.setSeekBarUnMuteId(R.id.grant_gain_slider_speaker)
        channelSelectedSlider?.setSeekBarMuteId(R.id.grant_gain_slider_mute)
        // The slider is seeded from the stored gain on each init, so it reflects the saved setting
        // rather than a value left over from an earlier use.
        channelSelectedSlider?.value = preferences.channelSelectedSoundGain
        channelSelectedSlider?.onPreferenceChangeListener = object : Preference.OnPreferenceChangeListener {
            override fun onPreferenceChange(preference: Preference?, newValue: Any): Boolean {
                // The slider is expected to report an Int; any other value type throws here before
                // anything is stored or played.
                val gain = newValue as Int
                channelSelectedSlider?.value = gain
                // The gain is stored before the preview plays, so the stored setting and the
                // audible sample always use the same gain.
                preferences.setChannelSelectedSoundGain(gain)
                wavePlatformManager.previewChannelSelectedSoungGain(gain)
                // Returning true accepts the change. The slider value is also set explicitly
                // above, so the control, the stored gain and the preview all use the same number.
                return true
            }

        }
        // Channel Selected Vibrate
        channelSelectedVibrate?.isChecked = preferences.channelSelectedVibrateEnabled
        channelSelectedVibrate?.onPreferenceChangeListener = object : Preference.OnPreferenceChangeListener {
            override fun onPreferenceChange(preference: Preference?, newValue: Any): Boolean {
                val enabled = newValue as Boolean
                channelSelectedVibrate?.isChecked = enabled
                preferences.setChannelSelectedVibrateEnabled(enabled)
                // This runs on every toggle, whether the box was just checked or unchecked, after
                // the new state is stored.
                wavePlatformManager.vibrateChannelSelected()
                return true
            }

        }
        // Channel Selected TTS Sound Gain
        channelSelectedTTSSlider?.setSeekBarId(R.id.grant_gain_preference_setting)
        channelSelectedTTSSlider?.setSeekBarUnMuteId(R.id.grant_gain_slider_speaker)
        channelSelectedTTSSlider?.setSeekBarMuteId(R.id.grant_gain_slider_mute)
        channelSelectedTTSSlider?.value = preferences.channelSelectedTTSGain
        channelSelectedTTSSlider?.onPreferenceChangeListener = object : Preference.OnPreferenceChangeListener {
            override fun onPreferenceChange(preference: Preference?, newValue: Any): Boolean {
                val gain = newValue as Int
                channelSelectedTTSSlider?.value = gain
                preferences.setChannelSelectedTTSGain(gain)
                // Stop speaking and immediately speak a sample at the new TTS Sound Gain
                tts.stopSpeaking()
                tts.speak(getString(R.string.settings_sounds_channel_selection_tts_sample_text), gain, null)
                return true
            }

        }
    }

    /**
     * Each preference is found once and cached, then its seek bar is wired and seeded from the
     * stored gain. Each change is stored and previewed through the matching server connected or
     * disconnected sound.
     */
    private fun initServerConnectionGainPreference() {
        if (serverConnectionPref == null) {
            serverConnectionPref = findPreference(FragmentSettingsApplicationConstants.PREFERENCE_SERVER_CONNECTION_KEY)
        }
        if (serverConnectedCategory == null) {
            serverConnectedCategory = findPreference(FragmentSettingsApplicationConstants.CATEGORY_SERVER_CONNECTED_KEY)
        }
        if (serverDisconnectedCategory == null) {
            serverDisconnectedCategory = findPreference(FragmentSettingsApplicationConstants.CATEGORY_SERVER_DISCONNECTED_KEY)
        }

        // As with the channel-selected entry, opening this item shows its sub-preferences and
        // scrolls to the first row.
        serverConnectionPref?.onPreferenceClickListener = object : Preference.OnPreferenceClickListener {
            override fun onPreferenceClick(preference: Preference?): Boolean {
                showServerConnectionPreferences()
                moveListViewToPosition(0, false)
                return true
            }

        }

        if (serverConnectedGainPref == null) {
            serverConnectedGainPref = findPreference(FragmentSettingsApplicationConstants.PREFERENCE_SERVER_CONNECTED_GAIN_KEY) as WaveSeekBarAlertGainPreference
        }

        // Server Connection Gain
        // Server Connected Gain
        serverConnectedGainPref?.setSeekBarId(R.id.grant_gain_preference_setting)
        serverConnectedGainPref?.setSeekBarUnMuteId(R.id.grant_gain_slider_speaker)
        serverConnectedGainPref?.setSeekBarMuteId(R.id.grant_gain_slider_mute)
        serverConnectedGainPref?.value = preferences.serverConnectedSoundGain
        serverConnectedGainPref?.onPreferenceChangeListener = object : Preference.OnPreferenceChangeListener {
            override fun onPreferenceChange(preference: Preference?, newValue: Any): Boolean {
                val gain = newValue as Int
                serverConnectedGainPref?.value = gain
                preferences.setServerConnectedSoundGain(gain)
                wavePlatformManager.previewPlayServerConnected(gain)
                return true
            }

        }

        if (serverDisconnectedGainPref == null) {
            serverDisconnectedGainPref = findPreference(FragmentSettingsApplicationConstants.PREFERENCE_SERVER_DISCONNECTED_GAIN_KEY) as WaveSeekBarAlertGainPreference
        }

        // Server Disconnected Gain
        serverDisconnectedGainPref?.setSeekBarId(R.id.grant_gain_preference_setting)
        serverDisconnectedGainPref?.setSeekBarUnMuteId(R.id.grant_gain_slider_speaker)
        serverDisconnectedGainPref?.setSeekBarMuteId(R.id.grant_gain_slider_mute)
        serverDisconnectedGainPref?.value = preferences.serverDisconnectedSoundGain
        serverDisconnectedGainPref?.onPreferenceChangeListener = object : Preference.OnPreferenceChangeListener {
            override fun onPreferenceChange(preference: Preference?, newValue: Any): Boolean {
                val gain = newValue as Int
                serverDisconnectedGainPref?.value = gain
                preferences.setServerDisconnectedSoundGain(gain)
                wavePlatformManager.previewPlayServerDisconnected(gain)
                return true
            }

        }
    }
}
