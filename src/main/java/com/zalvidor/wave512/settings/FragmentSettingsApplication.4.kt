package com.zalvidor.wave512.settings

import android.content.Context
import android.os.Build
import android.preference.CheckBoxPreference
import android.preference.ListPreference
import android.preference.Preference
import android.preference.PreferenceFragment
import android.preference.PreferenceScreen
import android.widget.ListView
import com.zalvidor.wave512.R
import com.zalvidor.wave512.biometrics.BiometricsManager
import com.zalvidor.wave512.thinclient.bluetooth.interfaces.BluetoothStatusListener
import com.zalvidor.wave512.thinclient.channel.ChannelManager
import com.zalvidor.wave512.thinclient.emergency.EmergencyManager
import com.zalvidor.wave512.thinclient.sdk.session.SessionManager
import com.zalvidor.wave512.thinclient.session.WtcWeakReferenceHandler
import com.zalvidor.wave512.thinclient.util.DeviceConstants
import com.zalvidor.wave512.util.isTablet
import javax.inject.Inject

/**
 * One preference screen that swaps groups of entries in and out to show its different views. It
 * also listens for Bluetooth status, channel activation and session or profile updates.
 */
class FragmentSettingsApplication : PreferenceFragment(),
    BluetoothStatusListener, WtcWeakReferenceHandler.WeakReferenceHandlerTarget,
    ChannelManager.OnChannelActivationStateUpdatedListener, SessionManager.SessionManagerListener,
    SessionManager.SessionManagerProfileUpdatedListener {

    private var profileSelection: WaveRadioPreference? = null
    var preferencesScreen: PreferenceScreen? = null
    private var currentTalkGroupPreferences: WAVECheckBoxPreferenceCollection? = null
    private var alertPrefCategory: Preference? = null
    private var pttAlertPrefs: Preference? = null
    private var messagesAlertCategory: Preference? = null
    private var emergencyAlertCategory: Preference? = null
    private var incomingPrefCategory: Preference? = null
    private var privateCallPrefCategory: Preference? = null
    private var notificationPrefCategory: Preference? = null
    private var miscellaneousPrefCategory: Preference? = null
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
    private var channelSelectedNotificationCategory: Preference? = null
    private var channelSelectedSlider: WaveSeekBarAlertGainPreference? = null
    private var channelSelectedVibrate: CheckBoxPreference? = null
    private var channelSelectedTTSCategory: Preference? = null
    private var channelSelectedTTSSlider: WaveSeekBarAlertGainPreference? = null
    private var pttGrantGainPref: WaveSeekBarAlertGainPreference? = null
    private var incomingGroupCallGainPref: WaveSeekBarAlertGainPreference? = null
    private var privateCallGainPref: WaveSeekBarAlertGainPreference? = null
    private var errorSoundGainPref: WaveSeekBarAlertGainPreference? = null
    private var incomingGroupVibrate: CheckBoxPreference? = null
    private var privateCallVibrate: CheckBoxPreference? = null
    private var errorVibrate: CheckBoxPreference? = null
    private var grantPrefCategory: Preference? = null
    private var errorPrefCategory: Preference? = null
    private var groupMessagesCategory: Preference? = null
    private var groupMessagesSlider: WaveSeekBarAlertGainPreference? = null
    private var groupMessagesVibrate: CheckBoxPreference? = null
    private var privateMessagesCategory: Preference? = null
    private var privateMessagesSlider: WaveSeekBarAlertGainPreference? = null
    private var privateMessagesVibrate: CheckBoxPreference? = null
    private var serverConnectionPref: Preference? = null
    private var groupCallNotificationPref: CheckBoxPreference? = null
    private var privateCallNotificationPref: CheckBoxPreference? = null
    private var textMessageNotificationPref: CheckBoxPreference? = null
    var allowBiometricPref: CheckBoxPreference? = null
    private var screenOrientationPref: ListPreference? = null
    private var selectKeyboardPref: Preference? = null
    /**
     * These flags decide which view updateAndShowTalkGroupPreferences redraws when channels
     * change.
     */
    private var isShowingTalkGroupSelection = false
    private var isShowingEmergencyGroups = false
    private var enableChannelSelect: CheckBoxPreference? = null

    /**
     * Must be set before showProfileSelectionPreferences runs. Reading it earlier throws
     * UninitializedPropertyAccessException, and appContext has the same rule for
     * addMiscellaneousPreferences.
     */
    private lateinit var listView: ListView
    private lateinit var appContext: Context
    /**
     * Holds the list's first visible row from before a sub-view opened, so the earlier scroll
     * position can be restored.
     */
    private var firstVisiblePosition : Int = 0

    lateinit var activitySettings: ActivitySettings

    /**
     * Must be injected before addInitialAlertPreferences or addMiscellaneousPreferences runs.
     */
    @Inject
    lateinit var emergencyManager: EmergencyManager
    private var internalSettings: Preference? = null
    @Inject
    lateinit var biometricsManager: BiometricsManager

    /**
     * The main screen shows only the top-level alert entries. Every detailed alert category,
     * slider and vibrate box is removed, so returning from a detail view leaves none behind. The
     * emergency entry appears only while emergency alarm sending is enabled.
     */
    private fun addInitialAlertPreferences() {
        preferencesScreen?.addPreference(alertPrefCategory)
        preferencesScreen?.addPreference(pttAlertPrefs)
        preferencesScreen?.addPreference(messagesAlertCategory)
        if (emergencyManager.isEmergencyAlarmSendEnabled()) {
            preferencesScreen?.addPreference(emergencyAlertCategory)
        }
        updateChannelSelectPreferences()
        // Removing an entry that is not on the screen has no effect, so this list can run whatever
        // the current view is.
        preferencesScreen?.removePreference(grantPrefCategory)
        preferencesScreen?.removePreference(incomingPrefCategory)
        preferencesScreen?.removePreference(privateCallPrefCategory)
        preferencesScreen?.removePreference(errorPrefCategory)
        preferencesScreen?.removePreference(pttGrantGainPref)
        preferencesScreen?.removePreference(incomingGroupCallGainPref)
        preferencesScreen?.removePreference(privateCallGainPref)
        preferencesScreen?.removePreference(errorSoundGainPref)
        preferencesScreen?.removePreference(incomingGroupVibrate)
        preferencesScreen?.removePreference(privateCallVibrate)
        preferencesScreen?.removePreference(errorVibrate)
        preferencesScreen?.removePreference(groupMessagesCategory)
        preferencesScreen?.removePreference(groupMessagesSlider)
        preferencesScreen?.removePreference(groupMessagesVibrate)
        preferencesScreen?.removePreference(privateMessagesCategory)
        preferencesScreen?.removePreference(privateMessagesSlider)
        preferencesScreen?.removePreference(privateMessagesVibrate)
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
        preferencesScreen?.removePreference(channelSelectedNotificationCategory)
        preferencesScreen?.removePreference(channelSelectedSlider)
        preferencesScreen?.removePreference(channelSelectedVibrate)
        preferencesScreen?.removePreference(channelSelectedTTSCategory)
        preferencesScreen?.removePreference(channelSelectedTTSSlider)
    }

    private fun addServerConnectionPreferences() {
        removeServerConnectionPreferences()
        preferencesScreen?.addPreference(serverConnectionPref)
    }

    private fun addNotificationPreferences() {
        preferencesScreen?.addPreference(notificationPrefCategory)
        preferencesScreen?.addPreference(groupCallNotificationPref)
        preferencesScreen?.addPreference(privateCallNotificationPref)
        preferencesScreen?.addPreference(textMessageNotificationPref)
        // Each notification checkbox is verified against its own key only after it has been added
        // to the screen.
        verifyPreferenceCheckBox(groupCallNotificationPref?.key, groupCallNotificationPref)
        verifyPreferenceCheckBox(privateCallNotificationPref?.key, privateCallNotificationPref)
        verifyPreferenceCheckBox(textMessageNotificationPref?.key, textMessageNotificationPref)
    }

    /**
     * Optional entries depend on the device: biometrics availability, tablet size, XP6 hardware
     * and channel select support. Orientation, keyboard and channel select are added or removed on
     * every call, so repeated calls follow the current state. The biometric entry is only ever
     * added here.
     */
    private fun addMiscellaneousPreferences() {
        preferencesScreen?.addPreference(miscellaneousPrefCategory)
        if (biometricsManager.areBiometricsAvailable()) {
            preferencesScreen?.addPreference(allowBiometricPref)
        }
        if (appContext.isTablet()) {
            preferencesScreen?.addPreference(screenOrientationPref)
        }
        else {
            preferencesScreen?.removePreference(screenOrientationPref)
        }
        val deviceManufacturer = Build.MANUFACTURER
        val deviceModel = Build.MODEL
        // The XP6 check looks at both manufacturer and model.
        if (DeviceConstants.isXP6(deviceManufacturer, deviceModel)){
            preferencesScreen?.addPreference(selectKeyboardPref)
        }
        else{
            preferencesScreen?.removePreference(selectKeyboardPref)
        }
        if (isChannelSelectAvailable()) {
            preferencesScreen?.addPreference(enableChannelSelect)
        }
        else {
            preferencesScreen?.removePreference(enableChannelSelect)
        }
        // Internal settings are always taken off this screen.
        preferencesScreen?.removePreference(internalSettings)
    }

    private fun showProfileSelectionPreferences() {
        // Capture the scroll offset before hideAllPreferences() empties the list, since the offset
        // read afterwards would no longer match the main screen. The list then jumps to the top
        // for the profile view.
        firstVisiblePosition = listView.firstVisiblePosition
        activitySettings.setupToolbar(R.string.settings_profile_selection)
        hideAllPreferences()
        preferencesScreen?.addPreference(profileSelection)
        setShowingValues(true)
        moveListViewToPosition(0, false)
    }

    /**
     * Old talk group checkboxes must leave the screen before the collection is replaced, or they
     * stay on screen with nothing holding them. Talk group selection wins over emergency groups if
     * both flags are set; with neither set, the main screen is rebuilt.
     */
    private fun updateAndShowTalkGroupPreferences() {
        // Both the collection and its checkBoxes list may be null, for example on the first call,
        // and then there is nothing to remove.
        if (null != currentTalkGroupPreferences && null != currentTalkGroupPreferences!!.checkBoxes) {
            for (talkGroupPreference in currentTalkGroupPreferences!!.checkBoxes!!) {
                preferencesScreen?.removePreference(talkGroupPreference)
            }
        }
        currentTalkGroupPreferences = WAVECheckBoxPreferenceCollection()
        createCheckboxPreferenceForAllAvailableChannels()

        if (isShowingTalkGroupSelection) {
            showTalkGroupSelectionPreferences()
        } else if (isShowingEmergencyGroups) {
            showEmergencyGroupSelection()
        } else {
            hideAllPreferences()
            showInitialPreferences()
        }
    }

}
