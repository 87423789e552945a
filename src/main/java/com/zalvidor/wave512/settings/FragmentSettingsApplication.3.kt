package com.zalvidor.wave512.settings

import android.os.Handler
import android.preference.CheckBoxPreference
import android.preference.Preference
import android.preference.PreferenceFragment
import android.preference.PreferenceScreen
import com.zalvidor.wave512.R
import com.zalvidor.wave512.preferences.PreferenceProvider
import com.zalvidor.wave512.thinclient.bluetooth.interfaces.BluetoothStatusListener
import com.zalvidor.wave512.thinclient.channel.ChannelManager
import com.zalvidor.wave512.thinclient.data.WSDKPreferences
import com.zalvidor.wave512.thinclient.sdk.session.SessionManager
import com.zalvidor.wave512.thinclient.session.WSDKServerConfigurationInfoManager
import com.zalvidor.wave512.thinclient.session.WtcWeakReferenceHandler
import javax.inject.Inject

/**
 * Main settings list and each sub-screen share one PreferenceScreen. Screens are switched by
 * adding and removing the same Preference objects, and the mIsShowing flags record which
 * sub-screen is current.
 */
class FragmentSettingsApplication : PreferenceFragment(), BluetoothStatusListener,
    WtcWeakReferenceHandler.WeakReferenceHandlerTarget,
    ChannelManager.OnChannelActivationStateUpdatedListener,
    SessionManager.SessionManagerListener,
    SessionManager.SessionManagerProfileUpdatedListener {
    @Inject
    lateinit var channelManager: ChannelManager

    @Inject
    lateinit var preferenceProvider: PreferenceProvider

    @Inject
    lateinit var preferences: WSDKPreferences

    @Inject
    lateinit var serverConfigurationInfoManager: WSDKServerConfigurationInfoManager

    @Inject
    lateinit var sessionManager: SessionManager

    /**
     * Every add and remove goes through a safe call, so nothing is changed while this is null.
     */
    internal var mPreferencesScreen: PreferenceScreen? = null
    private var mLocationSharingSeekbarPref: SeekBarLocationPreference? = null
    private var mBluetoothPreference: Preference? = null
    private var mProfilePreference: Preference? = null
    private var mTalkGroupPreference: Preference? = null
    private var mTrafficOverlayPref: CheckBoxPreference? = null
    private var mMapTypePref: Preference? = null
    private var mMapTypePrefSelection: WaveRadioPreference? = null
    private var mProfileSelection: WaveRadioPreference? = null
    private var mShowEmergencySelect = false
    private var mCurrentTalkGroupPreferences: WAVECheckBoxPreferenceCollection? = null
    private var mAudioRoutingPref: Preference? = null
    private var mAudioRoutingOptions: WaveRadioPreference? = null
    private var mPrefAdditionalAudioGain: CheckBoxPreference? = null
    private var mPrefAdditionalAudioGainSlider: AdditionalAudioGainSeekBarPreference? = null

    private var mTalkGroupCategory: Preference? = null
    private var mAccessoriesPrefCategory: Preference? = null
    private var mLocationPrefCategory: Preference? = null
    private var mMapPrefCategory: Preference? = null
    private var mChannelSelectedCategory: Preference? = null

    // Accessories
    private var mEnableWiredHeadsetPTTPref: CheckBoxPreference? = null

    // Location Preferences
    private var mLocationSharingEnabledPref: CheckBoxPreference? = null

    private val isDeviceL11: Boolean = false

    /**
     * setShowingValues writes all ten flags at once. If more than one is set, loadPreferences
     * shows only the first in its own check order.
     */
    private var mIsShowingProfileSelection: Boolean = false
    private var mIsShowingTalkGroupSelection: Boolean = false
    private var mIsShowingPTTAlerts: Boolean = false
    private var mIsShowingMapTypes: Boolean = false
    private var mIsShowingEmergencyGroups: Boolean = false
    private var mIsShowingEmergencyAlerts: Boolean = false
    private var mIsShowingAudioRouting: Boolean = false
    private var mIsShowingMessageAlerts: Boolean = false
    private var mIsShowingServerConnectionAlerts: Boolean = false
    private var mIsShowingChannelSelectAlerts: Boolean = false
    /**
     * Scroll position of the main list, restored by processBackPressed when returning from a
     * sub-screen.
     */
    private var mFirstVisiblePosition: Int = 0

    /**
     * Sets show emergency groups.
     *
     * @param showEmergencyGroups True if emergency groups should be shown.  False otherwise.
     */
    fun setShowEmergencySelect(showEmergencyGroups: Boolean) {
        mShowEmergencySelect = showEmergencyGroups
    }

    /**
     * Handles back pressed events from the parent activity.
     */
    fun processBackPressed() {
        // Emergency group selection is opened from talk group selection, so back returns to the
        // talk group list rather than to the main list.
        if (mIsShowingEmergencyGroups) {
            hideAllPreferences()
            showTalkGroupSelectionPreferences()
        } else {
            // Flags are cleared before loadPreferences, so it always rebuilds the main list here.
            resetShowingValues()
            loadPreferences()
            moveListViewToPosition(mFirstVisiblePosition, true)
        }
    }

    private fun loadPreferences() {
        // With no flag set, the main list is shown. Otherwise the screen is cleared and rebuilt
        // for the first set flag in the order below.
        if (!areAnySubPreferencesShowing()) {
            showInitialPreferences()
        } else {
            hideAllPreferences()

            if (mIsShowingProfileSelection) {
                showProfileSelectionPreferences()
            } else if (mIsShowingTalkGroupSelection) {
                showTalkGroupSelectionPreferences()
            } else if (mIsShowingAudioRouting) {
                showAudioRoutingPreferences()
            } else if (mIsShowingMapTypes) {
                showMapTypePreferences()
            } else if (mIsShowingPTTAlerts) {
                showPTTAlertPreferences()
            } else if (mIsShowingMessageAlerts) {
                showMessagesAlertPreferences()
            } else if (mIsShowingEmergencyAlerts) {
                showEmergencyAlertPreferences()
            } else if (mIsShowingChannelSelectAlerts) {
                showChannelSelectedPreferences()
            } else if (mIsShowingEmergencyGroups) {
                showEmergencyGroupSelection()
            } else if (mIsShowingServerConnectionAlerts) {
                showServerConnectionPreferences()
            } else {
                // Not reached while any flag is set, but kept so the main list is never left
                // empty.
                showInitialPreferences()
            }
        }
    }

    fun areAnySubPreferencesShowing(): Boolean {
        return mIsShowingProfileSelection || mIsShowingPTTAlerts || mIsShowingMapTypes || mIsShowingEmergencyAlerts ||
                mIsShowingEmergencyGroups || mIsShowingAudioRouting || mIsShowingTalkGroupSelection ||
                mIsShowingChannelSelectAlerts || mIsShowingMessageAlerts || mIsShowingServerConnectionAlerts
    }

    private fun resetShowingValues() {
        setShowingValues(false, false, false, false, false,
                false, false, false, false, false)
    }

    /**
     * All parameters default to false, so naming one argument selects that screen and clears the
     * rest.
     */
    private fun setShowingValues(profileSelection: Boolean = false,
                                 talkGroupSelection: Boolean = false,
                                 audioRouting: Boolean = false,
                                 mapType: Boolean = false,
                                 pttAlerts: Boolean = false,
                                 emergencyAlerts: Boolean = false,
                                 emergencyGroupSelection: Boolean = false,
                                 channelSelectAlerts: Boolean = false,
                                 messageAlerts: Boolean = false,
                                 serverConnectionAlerts: Boolean = false) {
        mIsShowingProfileSelection = profileSelection
        mIsShowingTalkGroupSelection = talkGroupSelection
        mIsShowingAudioRouting = audioRouting
        mIsShowingMapTypes = mapType
        mIsShowingPTTAlerts = pttAlerts
        mIsShowingEmergencyAlerts = emergencyAlerts
        mIsShowingEmergencyGroups = emergencyGroupSelection
        mIsShowingChannelSelectAlerts = channelSelectAlerts
        mIsShowingMessageAlerts = messageAlerts
        mIsShowingServerConnectionAlerts = serverConnectionAlerts
    }

    private fun showInitialPreferences() {
        // Toolbar setup is posted to the current thread's looper, so it runs after this rebuild
        // has finished rather than during it.
        Handler().post {
            activitySettings.setupToolbar(R.string.settings_app_menu_title)
        }
        addGeneralPreferences()
        addAccessoryPreferences()
        addLocationPreferences()
        addMapPreferences()
        addInitialAlertPreferences()
        addServerConnectionPreferences()
        addNotificationPreferences()
        addMiscellaneousPreferences()
        // Clears the flags last, so the main list is marked current whichever path led here.
        resetShowingValues()
    }


    private fun addGeneralPreferences() {
        val profileList = sessionManager.profiles

        // A null or single-entry profile list hides the profile entry, since there is nothing to
        // choose between.
        if (profileList != null && profileList.size > 1) {
            mPreferencesScreen?.addPreference(mProfilePreference)
        } else {
            mPreferencesScreen?.removePreference(mProfilePreference)
        }

        // The removals of sub-screen items (profile choices, talk group checkboxes, emergency and
        // audio routing options) keep leftovers from a previous sub-screen off the main list.
        mPreferencesScreen?.removePreference(mProfileSelection)

        if (channelManager.areChannelsAvailable()) {
            mPreferencesScreen?.addPreference(mTalkGroupPreference)
        } else {
            mPreferencesScreen?.removePreference(mTalkGroupPreference)
        }

        mPreferencesScreen?.removePreference(mTalkGroupCategory)

        mCurrentTalkGroupPreferences?.getCheckBoxes()?.forEach {
            mPreferencesScreen?.removePreference(it)
        }

        removeEmergencyPreferences()

        if (shouldShowAudioRoutingPreference()) {
            mPreferencesScreen?.addPreference(mAudioRoutingPref)
        } else {
            mPreferencesScreen?.removePreference(mAudioRoutingPref)
        }

        mPreferencesScreen?.removePreference(mAudioRoutingOptions)

        // gain
        mPreferencesScreen?.addPreference(mPrefAdditionalAudioGain)
        if (preferences.getAdditionalAudioGainEnabled()) {
            mPreferencesScreen?.addPreference(mPrefAdditionalAudioGainSlider)
        } else {
            mPreferencesScreen?.removePreference(mPrefAdditionalAudioGainSlider)
        }
        verifyPreferenceCheckBox(mPrefAdditionalAudioGain?.key, mPrefAdditionalAudioGain)
    }

    private fun addAccessoryPreferences() {
        mPreferencesScreen?.addPreference(mAccessoriesPrefCategory)

        // The summary is set before the add or remove, so it is current whenever the entry is
        // shown.
        mBluetoothPreference?.summary = preferences.getBluetoothPttDevice()
        // The Bluetooth PTT entry is hidden while cellular off-hook is set.
        if (preferences.getCellularOffHook()) {
            mPreferencesScreen?.removePreference(mBluetoothPreference)
        } else {
            mPreferencesScreen?.addPreference(mBluetoothPreference)
        }

        mPreferencesScreen?.addPreference(mEnableWiredHeadsetPTTPref)
        verifyPreferenceCheckBox(mEnableWiredHeadsetPTTPref?.key, mEnableWiredHeadsetPTTPref)
    }

    private fun addLocationPreferences() {
        if (preferences.getServerConfigLocationSharingEnabled()) {
            mPreferencesScreen?.addPreference(mLocationPrefCategory)
            mPreferencesScreen?.addPreference(mLocationSharingEnabledPref)
            // The sharing interval seek bar is listed only while location sharing is enabled. Both
            // entries are dropped when the server config disables sharing.
            if (preferenceProvider.getLocationSharingEnabled().value as Boolean) {
                mPreferencesScreen?.addPreference(mLocationSharingSeekbarPref)
            } else {
                mPreferencesScreen?.removePreference(mLocationSharingSeekbarPref)
            }
            verifyPreferenceCheckBox(mLocationSharingEnabledPref?.key, mLocationSharingEnabledPref)
        } else {
            mPreferencesScreen?.removePreference(mLocationPrefCategory)
            mPreferencesScreen?.removePreference(mLocationSharingEnabledPref)
            mPreferencesScreen?.removePreference(mLocationSharingSeekbarPref)
        }
    }

    private fun addMapPreferences() {
        // Map options appear only when getMapType() returns 1. The selection list itself always
        // belongs to the map type sub-screen, never the main list.
        if (serverConfigurationInfoManager.getMapType() == 1) {
            mPreferencesScreen?.addPreference(mMapPrefCategory)
            mPreferencesScreen?.addPreference(mTrafficOverlayPref)
            mPreferencesScreen?.addPreference(mMapTypePref)
            mPreferencesScreen?.removePreference(mMapTypePrefSelection)
        } else {
            mPreferencesScreen?.removePreference(mMapPrefCategory)
            mPreferencesScreen?.removePreference(mTrafficOverlayPref)
            mPreferencesScreen?.removePreference(mMapTypePrefSelection)
            mPreferencesScreen?.removePreference(mMapTypePref)
        }
        // Runs in both branches, so the traffic overlay checkbox is verified even while it is
        // hidden.
        verifyPreferenceCheckBox(mTrafficOverlayPref?.key, mTrafficOverlayPref)
    }

    private fun updateChannelSelectPreferences() {
        if (isChannelSelectAvailable()) {
            mChannelSelectedCategory?.setTitle(
                    if (isDeviceL11) R.string.settings_sounds_channel_select_title_l11
                    else R.string.settings_sounds_channel_select_title)
            mPreferencesScreen?.addPreference(mChannelSelectedCategory)
        } else {
            removeChannelSelectPreferences()
        }
    }

}
