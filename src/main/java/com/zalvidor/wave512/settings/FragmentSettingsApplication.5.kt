package com.zalvidor.wave512.settings

import android.preference.CheckBoxPreference
import android.preference.Preference
import android.preference.PreferenceFragment
import android.preference.PreferenceScreen
import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.zalvidor.wave512.R
import com.zalvidor.wave512.thinclient.bluetooth.interfaces.BluetoothStatusListener
import com.zalvidor.wave512.thinclient.channel.Channel
import com.zalvidor.wave512.thinclient.channel.ChannelManager
import com.zalvidor.wave512.thinclient.emergency.EmergencyManager
import com.zalvidor.wave512.thinclient.protocol.types.WtcpList
import com.zalvidor.wave512.thinclient.sdk.session.SessionManager
import com.zalvidor.wave512.thinclient.session.WtcWeakReferenceHandler
import com.zalvidor.wave512.util.Utils
import javax.inject.Inject

/**
 * Settings screen that shows one sub-page at a time. Each show method clears the screen, adds only
 * that page's preferences, records which page is showing, and scrolls to the top.
 */
public class FragmentSettingsApplication : PreferenceFragment(), BluetoothStatusListener, WtcWeakReferenceHandler.WeakReferenceHandlerTarget, ChannelManager.OnChannelActivationStateUpdatedListener, SessionManager.SessionManagerListener, SessionManager.SessionManagerProfileUpdatedListener {

    private lateinit var listView: ListView

    internal lateinit var activitySettings: ActivitySettings

    @Inject lateinit var channelManager: ChannelManager

    @Inject lateinit var emergencyManager: EmergencyManager

    private var audioRoutingOptions: WaveRadioPreference? = null

    private var currentTalkGroupPreferences: WAVECheckBoxPreferenceCollection? = null

    internal var preferencesScreen: PreferenceScreen? = null

    private var firstVisiblePosition: Int = 0

    private var emptyView: TextView? = null

    private var emergencyCallCategory: Preference? = null

    private var emergencyClearedCategory: Preference? = null

    private var emergencyInitiatedCategory: Preference? = null

    private var emergencyPrefCategory: Preference? = null

    private var emergencyPrefDescription: Preference? = null

    private var emergencyPrefGroupList: WaveRadioPreference? = null

    private var emergencyPrefGroupSelect: Preference? = null

    private var emergencyCallSlider: WaveSeekBarAlertGainPreference? = null

    private var emergencyCallVibrate: CheckBoxPreference? = null

    private var emergencyClearedSlider: WaveSeekBarAlertGainPreference? = null

    private var emergencyClearedVibrate: CheckBoxPreference? = null

    private var emergencyDurationCategory: Preference? = null

    private var emergencyDurationSlider: WaveSeekBarAlertGainPreference? = null

    private var emergencyDurationVibrate: CheckBoxPreference? = null

    private var emergencyInitiatedSlider: WaveSeekBarAlertGainPreference? = null

    private var emergencyInitiatedVibrate: CheckBoxPreference? = null

    private var groupMessagesCategory: Preference? = null

    private var privateMessagesCategory: Preference? = null

    private var groupMessagesSlider: WaveSeekBarAlertGainPreference? = null

    private var groupMessagesVibrate: CheckBoxPreference? = null

    private var privateMessagesSlider: WaveSeekBarAlertGainPreference? = null

    private var privateMessagesVibrate: CheckBoxPreference? = null

    private var mapTypePrefSelection: WaveRadioPreference? = null

    private var talkGroupCategory: Preference? = null

    private fun showTalkGroupSelectionPreferences() {
        // The scroll position is read before the list is rebuilt below. Reading it afterwards
        // would give the sub-page's position, not the one being left.
        firstVisiblePosition = listView.firstVisiblePosition
        // The toolbar count is the number of selected talk groups, or 0 when no collection exists
        // yet.
        activitySettings.setupToolbar(R.string.settings_talkgroup_activation, currentTalkGroupPreferences?.getSelectedPreferences()?.size
                ?: 0)
        hideAllPreferences()
        val preferences = currentTalkGroupPreferences
        // A missing or empty collection shows the empty view and adds no preferences, not even the
        // category header.
        if (preferences == null || preferences.size() <= 0) {
            emptyView?.let { emptyView -> emptyView.visibility = View.VISIBLE }
        } else {
            // The default emergency channel entry is offered only while sending emergency alarms
            // is enabled.
            if (emergencyManager.isEmergencyAlarmSendEnabled()) {
                preferencesScreen?.addPreference(emergencyPrefCategory)
                preferencesScreen?.addPreference(emergencyPrefGroupSelect)
            }
            preferencesScreen?.addPreference(talkGroupCategory)
            for (checkBox in preferences.getCheckBoxes()) {
                preferencesScreen?.addPreference(checkBox)
            }
            // Runs after the entry is added, so its summary names the current default channel.
            setDefaultEmergencyChannel()
        }
        setShowingValues(talkGroupActivation = true)
        moveListViewToPosition(0, false)
    }

    fun showEmergencyGroupSelection() {
        if (emergencyManager.isEmergencyAlarmSendEnabled()) {
            firstVisiblePosition = listView.firstVisiblePosition
            activitySettings.setupToolbar(R.string.settings_emergency_default_channel_selection)
            hideAllPreferences()
            preferencesScreen?.addPreference(emergencyPrefDescription)

            // Only activated channels that can transmit are listed. setDefaultEmergencyChannel
            // uses the same filter, so the summary and this list agree.
            val channels: Array<Channel> = channelManager.getActivatedChannelsSorted()
                    .filter({ it.properties.canTransmit() })
                    .toTypedArray()

            // With no eligible channel, the empty view is shown instead of an empty radio list.
            if (channels.size > 0) {
                preferenceScreen?.addPreference(emergencyPrefGroupList)
                val talkgroups = WtcpList(Channel::class.java, *channels)
                emergencyPrefGroupList?.setValues(talkgroups)
                // The option is matched by the string form of the default channel id's value.
                emergencyPrefGroupList?.setSelectedOption(emergencyManager.getDefaultEmergencyChannel().value().toString())
            } else {
                emptyView?.let { emptyView -> emptyView.visibility = View.VISIBLE }
            }
            setShowingValues(emergencyGroupSelection = true)
            moveListViewToPosition(0, false)
        }
    }

    fun setDefaultEmergencyChannel() {
        // When emergency alarms are disabled, the summary is left as it was.
        if (emergencyManager.isEmergencyAlarmSendEnabled()) {
            val channelId = emergencyManager.getDefaultEmergencyChannel()
            val channels: Array<Channel> = channelManager.getActivatedChannelsSorted()
                    .filter({ it.properties.canTransmit() })
                    .toTypedArray()

            // If the default channel is not among the eligible channels, groupName is null and the
            // summary is cleared.
            val groupName = channels.firstOrNull({ it.channelId() == channelId })?.name()

            emergencyPrefGroupSelect?.summary = groupName
        }
    }

    private fun showAudioRoutingPreferences() {
        firstVisiblePosition = listView.firstVisiblePosition
        activitySettings.setupToolbar(R.string.settings_audio_route_selection)
        hideAllPreferences()
        preferencesScreen?.addPreference(audioRoutingOptions)
        setShowingValues(audioRouting = true)
        moveListViewToPosition(0, false)
    }

    private fun showMapTypePreferences() {
        // The whole switch runs inside this callback, so the page changes only if the callback is
        // invoked for available Google Play services.
        Utils.onGooglePlayServicesAvailable(activitySettings) {
            firstVisiblePosition = listView.firstVisiblePosition
            activitySettings.setupToolbar(R.string.settings_map_type_section_name)
            hideAllPreferences()
            preferencesScreen?.addPreference(mapTypePrefSelection)
            setShowingValues(mapTypeSelection = true)
            moveListViewToPosition(0, false)
        }
    }

    private fun showMessagesAlertPreferences() {
        firstVisiblePosition = listView.firstVisiblePosition
        activitySettings.setupToolbar(R.string.settings_notifications_and_sounds_messages)
        hideAllPreferences()

        preferencesScreen?.addPreference(groupMessagesCategory)
        preferencesScreen?.addPreference(groupMessagesSlider)
        preferencesScreen?.addPreference(groupMessagesVibrate)

        preferencesScreen?.addPreference(privateMessagesCategory)
        preferencesScreen?.addPreference(privateMessagesSlider)
        preferencesScreen?.addPreference(privateMessagesVibrate)

        // Checked after the checkboxes are added, so each one is compared with the value stored
        // under its own key.
        verifyPreferenceCheckBox(groupMessagesVibrate?.key, groupMessagesVibrate)
        verifyPreferenceCheckBox(privateMessagesVibrate?.key, privateMessagesVibrate)

        // Both flags are set because this page holds the message sliders as well as their vibrate
        // checkboxes.
        setShowingValues(messageAlerts = true, messageAlertsVibration = true)
        moveListViewToPosition(0, false)
    }

    private fun showEmergencyAlertPreferences() {
        // Nothing changes, not even the saved scroll position, while emergency alarms are
        // disabled.
        if (emergencyManager.isEmergencyAlarmSendEnabled()) {
            firstVisiblePosition = listView.firstVisiblePosition
            activitySettings.setupToolbar(R.string.settings_sounds_emergency_title)

            hideAllPreferences()

            preferencesScreen?.addPreference(emergencyInitiatedCategory)
            preferencesScreen?.addPreference(emergencyInitiatedSlider)
            preferencesScreen?.addPreference(emergencyInitiatedVibrate)

            preferencesScreen?.addPreference(emergencyDurationCategory)
            preferencesScreen?.addPreference(emergencyDurationSlider)
            preferencesScreen?.addPreference(emergencyDurationVibrate)

            preferencesScreen?.addPreference(emergencyCallCategory)
            preferencesScreen?.addPreference(emergencyCallSlider)
            preferencesScreen?.addPreference(emergencyCallVibrate)

            preferencesScreen?.addPreference(emergencyClearedCategory)
            preferencesScreen?.addPreference(emergencyClearedSlider)
            preferencesScreen?.addPreference(emergencyClearedVibrate)

            verifyPreferenceCheckBox(emergencyInitiatedVibrate?.key, emergencyInitiatedVibrate)
            verifyPreferenceCheckBox(emergencyDurationVibrate?.key, emergencyDurationVibrate)
            verifyPreferenceCheckBox(emergencyCallVibrate?.key, emergencyCallVibrate)
            verifyPreferenceCheckBox(emergencyClearedVibrate?.key, emergencyClearedVibrate)

            // Only the vibration flag is set here, unlike the messages page, which also sets
            // messageAlerts.
            setShowingValues(messageAlertsVibration = true)
            moveListViewToPosition(0, false)
        }
    }

}
