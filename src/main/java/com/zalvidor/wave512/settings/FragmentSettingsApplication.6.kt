package com.zalvidor.wave512.settings

import android.preference.CheckBoxPreference
import android.preference.Preference
import android.preference.PreferenceFragment
import android.preference.PreferenceScreen
import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.zalvidor.wave512.R
import com.zalvidor.wave512.thinclient.analytics.AnalyticsManager
import com.zalvidor.wave512.thinclient.bluetooth.interfaces.BluetoothStatusListener
import com.zalvidor.wave512.thinclient.channel.ChannelManager
import com.zalvidor.wave512.thinclient.sdk.session.SessionManager
import com.zalvidor.wave512.thinclient.session.WtcWeakReferenceHandler
import javax.inject.Inject

/**
 * Settings fragment that uses one flat PreferenceScreen. A sub-page is shown by removing every
 * preference and adding back only that page's preferences, so each preference must stay in a field
 * here to be added again.
 */
class FragmentSettingsApplication : PreferenceFragment(),
        BluetoothStatusListener,
        WtcWeakReferenceHandler.WeakReferenceHandlerTarget,
        ChannelManager.OnChannelActivationStateUpdatedListener,
        SessionManager.SessionManagerListener,
        SessionManager.SessionManagerProfileUpdatedListener {

    /**
     * Every show method calls setupToolbar on this, so it must be set before any page opens.
     */
    lateinit var activitySettings: ActivitySettings
    /**
     * While this is null, every add and remove below does nothing, so no page changes.
     */
    var preferencesScreen: PreferenceScreen? = null
    /**
     * Must be set before the server-connection or PTT page opens; reading firstVisiblePosition on
     * an unset lateinit throws.
     */
    private lateinit var listView: ListView
    /**
     * Scroll position of the list, saved just before a sub-page replaces it.
     */
    private var firstVisiblePosition: Int = 0

    // Settings top level preferences
    private var profilePreference: Preference? = null
    private var profileSelection : WaveRadioPreference? = null
    private var talkGroupCategory: Preference? = null
    private var talkGroupPreference: Preference? = null
    private var currentTalkGroupPreferences: WAVECheckBoxPreferenceCollection? = null
    private var audioRoutingPref: Preference? = null
    private var audioRoutingOptions: WaveRadioPreference? = null

    private var accessoriesPrefCategory: Preference? = null
    private var enableWiredHeadsetPTTPref: CheckBoxPreference? = null
    private var bluetoothPreference: Preference? = null

    private var locationPrefCategory: Preference? = null
    private var locationSharingEnabledPref: CheckBoxPreference? = null
    var locationSharingSeekbarPref: SeekBarLocationPreference? = null

    private var mapPrefCategory: Preference? = null
    private var mapTypePref: Preference? = null
    private var mapTypePrefSelection: WaveRadioPreference? = null
    private var trafficOverlayPref: CheckBoxPreference? = null

    private var messagesAlertCategory: Preference? = null
    private var groupMessagesCategory: Preference? = null
    private var groupMessagesSlider: WaveSeekBarAlertGainPreference? = null
    private var groupMessagesVibrate: CheckBoxPreference? = null
    private var privateMessagesCategory: Preference? = null
    private var privateMessagesSlider: WaveSeekBarAlertGainPreference? = null
    private var privateMessagesVibrate: CheckBoxPreference? = null

    private var serverConnectionPref: Preference? = null
    private var serverConnectedCategory: Preference? = null
    private var serverConnectedGainPref: WaveSeekBarAlertGainPreference? = null
    private var serverDisconnectedCategory: Preference? = null
    private var serverDisconnectedGainPref: WaveSeekBarAlertGainPreference? = null

    // Emergency Alert Preferences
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

    // Notifications preferences
    private var channelSelectedNotificationCategory: Preference? = null
    private var channelSelectedTTSCategory: Preference? = null
    private var channelSelectedSlider: WaveSeekBarAlertGainPreference? = null
    private var channelSelectedVibrate: CheckBoxPreference? = null
    private var channelSelectedTTSSlider: WaveSeekBarAlertGainPreference? = null

    // Sounds preferences
    private var prefAdditionalAudioGain: CheckBoxPreference? = null
    private var prefAdditionalAudioGainSlider: AdditionalAudioGainSeekBarPreference? = null
    private var grantPrefCategory: Preference? = null
    private var pttGrantGainPref: WaveSeekBarAlertGainPreference? = null
    private var incomingPrefCategory: Preference? = null
    private var incomingGroupCallGainPref: WaveSeekBarAlertGainPreference? = null
    private var incomingGroupVibrate: CheckBoxPreference? = null
    private var privateCallPrefCategory: Preference? = null
    private var privateCallGainPref: WaveSeekBarAlertGainPreference? = null
    private var privateCallVibrate: CheckBoxPreference? = null
    private var errorPrefCategory: Preference? = null
    private var errorSoundGainPref: WaveSeekBarAlertGainPreference? = null
    private var errorVibrate: CheckBoxPreference? = null

    private var emptyView: TextView? = null

    /**
     * Must be injected before the PTT page opens, because that page reports to it each time it is
     * shown.
     */
    @Inject
    lateinit var analyticsManager: AnalyticsManager

    /**
     * This page does not save firstVisiblePosition, unlike the server-connection and PTT pages.
     */
    private fun showChannelSelectedPreferences() {
        activitySettings.setupToolbar(R.string.settings_sounds_channel_select_title_l11)
        hideAllPreferences()
        preferencesScreen?.addPreference(channelSelectedNotificationCategory)
        preferencesScreen?.addPreference(channelSelectedSlider)
        preferencesScreen?.addPreference(channelSelectedVibrate)
        preferencesScreen?.addPreference(channelSelectedTTSCategory)
        preferencesScreen?.addPreference(channelSelectedTTSSlider)
        // Runs after the checkbox is back on the screen, each time the page opens.
        verifyPreferenceCheckBox(channelSelectedVibrate?.key, channelSelectedVibrate)
        setShowingValues(showingChannelSelectedPreferences = true)
        // A sub-page always opens at the top rather than at the saved position.
        moveListViewToPosition(0, false)
    }

    private fun showServerConnectionPreferences() {
        // Read before hideAllPreferences rebuilds the list, because the position is lost once the
        // rows change.
        firstVisiblePosition = listView.firstVisiblePosition
        activitySettings.setupToolbar(R.string.settings_sounds_server_connection_title)
        hideAllPreferences()
        preferencesScreen?.addPreference(serverConnectedCategory)
        preferencesScreen?.addPreference(serverConnectedGainPref)
        preferencesScreen?.addPreference(serverDisconnectedCategory)
        preferencesScreen?.addPreference(serverDisconnectedGainPref)
        setShowingValues(showingServerConnectedPreferences = true)
        moveListViewToPosition(0,false)
    }

    /**
     * Sends the analytics event every time the page opens, not just the first time.
     */
    private fun showPTTAlertPreferences() {
        analyticsManager.sendSoundOptionsSettingsOpened()
        firstVisiblePosition = listView.firstVisiblePosition
        activitySettings.setupToolbar(R.string.settings_notifications_and_sounds_ptt_calls)
        hideAllPreferences()

        // The add calls are grouped by kind. A preference that already carries an order keeps it
        // when added again, so the list follows those orders rather than this call order.
        preferencesScreen?.addPreference(grantPrefCategory)
        preferencesScreen?.addPreference(incomingPrefCategory)
        preferencesScreen?.addPreference(privateCallPrefCategory)
        preferencesScreen?.addPreference(errorPrefCategory)

        preferencesScreen?.addPreference(pttGrantGainPref)
        preferencesScreen?.addPreference(incomingGroupCallGainPref)
        preferencesScreen?.addPreference(privateCallGainPref)
        preferencesScreen?.addPreference(errorSoundGainPref)

        preferencesScreen?.addPreference(incomingGroupVibrate)
        preferencesScreen?.addPreference(privateCallVibrate)
        preferencesScreen?.addPreference(errorVibrate)
        // Each vibrate checkbox is checked only after all of them are back on the screen.
        verifyPreferenceCheckBox(incomingGroupVibrate?.key, incomingGroupVibrate)
        verifyPreferenceCheckBox(privateCallVibrate?.key, privateCallVibrate)
        verifyPreferenceCheckBox(errorVibrate?.key, errorVibrate)

        setShowingValues(showingPTTAlertsPreferences = true)
        moveListViewToPosition(0, false)
    }

    /**
     * Clears every group, whichever page was showing. Removing a preference that is not on the
     * screen does nothing, so calling this twice is harmless.
     */
    private fun hideAllPreferences() {
        removeGeneralPreferences()
        removeAccessoryPreferences()
        removeLocationPreferences()
        removeMapPreferences()
        removeAlertPreferences()
        removeServerConnectionPreferences()
        removeMessageAlertPreferences()
        removeEmergencyAlertPreferences()
        removeNotificationPreferences()
        removeMiscellaneousPreferences()
        removeEmergencyPreferences()
        removeChannelSelectPreferences()
    }
    /**
     * Every page change goes through here, so the empty-state text is hidden whenever a sub-page
     * is shown.
     */
    private fun removeGeneralPreferences() {
        emptyView?.visibility = View.GONE
        // The `?.` only guards the screen. Each preference is passed on as it is, so these fields
        // must be set before the screen is non-null.
        preferencesScreen?.removePreference(profilePreference)
        preferencesScreen?.removePreference(profileSelection)
        preferencesScreen?.removePreference(talkGroupPreference)
        preferencesScreen?.removePreference(talkGroupCategory)
        // The talk-group checkboxes are removed one at a time, since removePreference only takes
        // out direct children of the screen. If there is no collection, nothing is removed.
        currentTalkGroupPreferences?.checkBoxes?.forEach { preference ->
            preferencesScreen?.removePreference(preference)
        }
        preferencesScreen?.removePreference(audioRoutingPref)
        preferencesScreen?.removePreference(audioRoutingOptions)
        preferencesScreen?.removePreference(prefAdditionalAudioGain)
        preferencesScreen?.removePreference(prefAdditionalAudioGainSlider)
    }

    private fun removeAccessoryPreferences() {
        preferencesScreen?.removePreference(accessoriesPrefCategory)
        preferencesScreen?.removePreference(bluetoothPreference)
        preferencesScreen?.removePreference(enableWiredHeadsetPTTPref)
    }

    private fun removeLocationPreferences() {
        preferencesScreen?.removePreference(locationPrefCategory)
        preferencesScreen?.removePreference(locationSharingEnabledPref)
        preferencesScreen?.removePreference(locationSharingSeekbarPref)
    }

    private fun removeMapPreferences() {
        preferencesScreen?.removePreference(mapPrefCategory)
        preferencesScreen?.removePreference(mapTypePref)
        preferencesScreen?.removePreference(mapTypePrefSelection)
        preferencesScreen?.removePreference(trafficOverlayPref)
    }

    private fun removeMessageAlertPreferences() {
        preferencesScreen?.removePreference(messagesAlertCategory)
        preferencesScreen?.removePreference(groupMessagesCategory)
        preferencesScreen?.removePreference(groupMessagesSlider)
        preferencesScreen?.removePreference(groupMessagesVibrate)
        preferencesScreen?.removePreference(privateMessagesCategory)
        preferencesScreen?.removePreference(privateMessagesSlider)
        preferencesScreen?.removePreference(privateMessagesVibrate)
    }

    private fun removeEmergencyAlertPreferences() {
        preferencesScreen?.removePreference(emergencyAlertCategory)
        preferencesScreen?.removePreference(emergencyInitiatedCategory)
        preferencesScreen?.removePreference(emergencyInitiatedSlider)
        preferencesScreen?.removePreference(emergencyInitiatedVibrate)
        preferencesScreen?.removePreference(emergencyDurationCategory)
        preferencesScreen?.removePreference(emergencyDurationSlider)
        preferencesScreen?.removePreference(emergencyDurationVibrate)
        preferencesScreen?.removePreference(emergencyCallCategory)
        preferencesScreen?.removePreference(emergencyCallSlider)
        preferencesScreen?.removePreference(emergencyCallVibrate)
        preferencesScreen?.removePreference(emergencyClearedCategory)
        preferencesScreen?.removePreference(emergencyClearedSlider)
        preferencesScreen?.removePreference(emergencyClearedVibrate)
    }

    private fun removeServerConnectionPreferences() {
        preferencesScreen?.removePreference(serverConnectionPref)
        preferencesScreen?.removePreference(serverConnectedCategory)
        preferencesScreen?.removePreference(serverConnectedGainPref)
        preferencesScreen?.removePreference(serverDisconnectedCategory)
        preferencesScreen?.removePreference(serverDisconnectedGainPref)
    }
}
