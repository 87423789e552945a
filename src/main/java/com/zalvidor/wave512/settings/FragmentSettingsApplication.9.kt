package com.zalvidor.wave512.settings

import android.content.Context
import android.content.Intent
import android.preference.CheckBoxPreference
import android.preference.ListPreference
import android.preference.Preference
import android.preference.PreferenceFragment
import android.preference.PreferenceScreen
import android.view.ContextThemeWrapper
import android.widget.RadioButton
import androidx.appcompat.app.AlertDialog
import com.zalvidor.wave512.R
import com.zalvidor.wave512.thinclient.analytics.AnalyticsManager
import com.zalvidor.wave512.thinclient.bluetooth.interfaces.BluetoothStatusListener
import com.zalvidor.wave512.thinclient.channel.Channel
import com.zalvidor.wave512.thinclient.channel.ChannelManager
import com.zalvidor.wave512.thinclient.data.WSDKPreferences
import com.zalvidor.wave512.thinclient.protocol.types.WtcpList
import com.zalvidor.wave512.thinclient.sdk.logging.Log
import com.zalvidor.wave512.thinclient.sdk.session.SessionManager
import com.zalvidor.wave512.thinclient.session.WtcWeakReferenceHandler
import com.zalvidor.wave512.util.isTablet
import javax.inject.Inject

class FragmentSettingsApplication :
    PreferenceFragment(),
    BluetoothStatusListener,
    WtcWeakReferenceHandler.WeakReferenceHandlerTarget,
    ChannelManager.OnChannelActivationStateUpdatedListener,
    SessionManager.SessionManagerListener,
    SessionManager.SessionManagerProfileUpdatedListener {
    private lateinit var activitySettings: ActivitySettings
    private var preferencesScreen: PreferenceScreen? = null
    private var mapPrefCategory: Preference? = null
    private var mapTypePref: Preference? = null
    private var mapTypePrefSelection: WaveRadioPreference? = null
    private var trafficOverlayPref: CheckBoxPreference? = null
    private var screenOrientationPref: ListPreference? = null
    private var talkGroupCategory: Preference? = null
    private var talkGroupPreference: Preference? = null

    @Inject
    lateinit var channelManager: ChannelManager
    private var audioRoutingPref: Preference? = null

    private lateinit var appContext: Context
    private var isShowingEmergencyGroups = false

    @Inject
    lateinit var preferences: WSDKPreferences

    private val allAvailableChannels = ArrayList<Channel>()

    private var currentTalkGroupPreferences: WAVECheckBoxPreferenceCollection? = null

    @Inject
    lateinit var analyticsManager: AnalyticsManager
    private fun configureAudioRoutingPreference() {
        if (shouldShowAudioRoutingPreference()) {
            preferencesScreen?.addPreference(audioRoutingPref)
        } else {
            preferencesScreen?.removePreference(audioRoutingPref)
        }
    }

    private fun initMapPreferences() {
        // Lookups run only while the field is null, so repeated init calls reuse the same
        // preference instances.
        if (mapPrefCategory == null) {
            mapPrefCategory =
                findPreference(FragmentSettingsApplicationConstants.CATEGORY_MAP_KEY)
        }

        if (mapTypePref == null) {
            mapTypePref =
                findPreference(FragmentSettingsApplicationConstants.PREFERENCE_MAP_TYPE_KEY)
        }

        if (mapTypePrefSelection == null) {
            mapTypePrefSelection =
                findPreference(FragmentSettingsApplicationConstants.PREFERENCE_MAP_TYPE_SELECTION_KEY) as WaveRadioPreference
        }

        if (trafficOverlayPref == null) {
            trafficOverlayPref =
                findPreference(FragmentSettingsApplicationConstants.PREFERENCE_TRAFFIC_OVERLAY_KEY) as CheckBoxPreference
        }

        val mapType: Int = convertGoogleMapTypeToIndex(preferences.mapType)
        val mapTypeArray: Array<String> = resources.getStringArray(R.array.mapTypes)

        mapTypePrefSelection?.values = WtcpList(String::class.java, mapTypeArray)

        // mapType indexes mapTypes directly, so the array must hold an entry for every index the
        // conversion can return.
        mapTypePrefSelection?.selectedOption = mapTypeArray[mapType]
        mapTypePref?.summary = mapTypeArray[mapType]

        mapTypePrefSelection?.onPreferenceChangeListener =
            object : Preference.OnPreferenceChangeListener {
                override fun onPreferenceChange(preference: Preference?, newValue: Any?): Boolean {
                    // The position of the checked button among the radio group's children is taken
                    // as the index into the mapTypes array order, which is the same order used to
                    // show the stored type.
                    val selectedId =
                        mapTypePrefSelection?.radioGroup?.run { checkedRadioButtonId } ?: 0
                    val radioButton = mapTypePrefSelection?.radioGroup?.findViewById<RadioButton>(selectedId)
                    val radioId = mapTypePrefSelection?.radioGroup?.indexOfChild(radioButton) ?: 0
                    preferences.mapType = convertIndexToGoogleMapType(radioId)
                    // notify the session that the map type changed
                    session.sendMessage(605, 0, 0, null)
                    mapTypePref?.summary = radioButton?.text?.toString()
                    return true
                }
            }

        mapTypePref?.onPreferenceClickListener =
            object : Preference.OnPreferenceClickListener {
                override fun onPreferenceClick(preference: Preference?): Boolean {
                    showMapTypePreferences()
                    return true
                }
            }

        trafficOverlayPref?.isChecked = preferences.trafficOverlay
        trafficOverlayPref?.onPreferenceChangeListener =
            object : Preference.OnPreferenceChangeListener {
                override fun onPreferenceChange(preference: Preference?, newValue: Any): Boolean {
                    // A CheckBoxPreference reports its new value as a Boolean.
                    val enabled = newValue as Boolean
                    preferences.trafficOverlay = enabled
                    // notify the session that the traffic overlay setting changed
                    session.sendMessage(604, 0, 0, null)
                    return true
                }
            }
    }

    private fun updateAvailableChannelsList() {
        val channels = channelManager.availableChannels
        // The comparison must run before allAvailableChannels is replaced, because it reads the
        // previous list as the old state.
        channels.sort()
        val hasNewTalkgroup = updateTalkGroupSelection(channels)
        allAvailableChannels.clear()
        allAvailableChannels.addAll(channels)

        if (hasNewTalkgroup) {
            updateAndShowTalkGroupPreferences()
        }
    }

    private fun updateTalkGroupSelection(channels: List<Channel>): Boolean {
        // A different count is treated as new talk groups straight away. In that case the checkbox
        // sync and the emergency list refresh below are skipped, because the caller rebuilds the
        // talk group preferences.
        if (allAvailableChannels.size != channels.size) {
            return true
        }

        var hasNewActivation = false
        var hasNewTalkgroup = false

        for (ch in channels) {
            var matchFound = false
            for (oldCh in allAvailableChannels) {
                // Channels are matched by channel id, not by position, so sorting or reordering
                // alone is not reported as a change.
                if (ch.channelId() == oldCh.channelId()) {
                    matchFound = true
                    if (!oldCh.isActivated && ch.isActivated) {
                        hasNewActivation = true
                    }

                    // check if userSelection should be updated
                    if (ch.isActivated != oldCh.isActivated) {
                        val prefs = currentTalkGroupPreferences?.checkBoxes

                        // Only boxes whose state differs are touched, so checkboxes follow
                        // activation changes made outside this screen.
                        prefs?.forEach {
                            if (it.key == ch.identifierString() && it.isChecked != ch.isActivated) {
                                it.isChecked = ch.isActivated
                            }
                        }
                    }
                }
            }

            if (!matchFound) {
                hasNewTalkgroup = true
            }
        }

        // update emergency group list if we got new activation
        if (hasNewActivation && isShowingEmergencyGroups) {
            showEmergencyGroupSelection()
        }

        return hasNewTalkgroup
    }

    private fun initSelectTalkGroupsPreference() {
        if (talkGroupPreference == null) {
            talkGroupPreference =
                findPreference(FragmentSettingsApplicationConstants.PREFERENCE_TALKGROUP_KEY)
        }

        if (talkGroupCategory == null) {
            talkGroupCategory = findPreference(FragmentSettingsApplicationConstants.CATEGORY_TALKGROUP_KEY)
        }

        // A fresh collection discards earlier checkboxes and channel ids, so the parallel lists
        // start empty for each build.
        currentTalkGroupPreferences = WAVECheckBoxPreferenceCollection()

        talkGroupPreference?.onPreferenceClickListener = object : Preference.OnPreferenceClickListener {
            override fun onPreferenceClick(preference: Preference?): Boolean {
                showTalkGroupSelectionPreferences()
                return true
            }
        }
    }

    private fun createCheckboxPreferenceForAllAvailableChannels() {
        val channels = channelManager.availableChannels
        channels.sort()

        channels.forEach { channel ->
            val mContextThemeWrapper: Context = ContextThemeWrapper(
                appContext,
                R.style.ParentActivityTheme_Settings,
            )

            val checkbox = CheckBoxPreference(mContextThemeWrapper).apply {
                key = channel.identifierString()
                // Not persisted: the checked state comes from the channel's activation, not from
                // stored preferences.
                isPersistent = false
                title = channel.name()
                layoutResource = R.layout.preference_default_layout

                if (channel.isActivated) {
                    isChecked = true
                }

                onPreferenceClickListener = object : Preference.OnPreferenceClickListener {
                    // By the time this runs the checkbox has already toggled, so checkedPrefs
                    // includes the box just clicked and reflects the new selection.
                    override fun onPreferenceClick(preference: Preference): Boolean {
                        val checkedPrefs = currentTalkGroupPreferences?.getSelectedPreferences()
                        val checkboxes = currentTalkGroupPreferences?.checkBoxes
                        val channelIds = currentTalkGroupPreferences?.supplementalData
                        val checkBox = preference as CheckBoxPreference

                        // checkBoxes and supplementalData are parallel lists filled in pairs
                        // below, so a checkbox's index is also its channel id's index. If the box
                        // is not found, the index is -1, getOrNull returns null and nothing is
                        // activated.
                        val index = checkboxes?.indexOf(checkBox) ?: 0
                        val channelId = currentTalkGroupPreferences?.supplementalData?.getOrNull(index)
                        var channel: Channel? = null

                        if (channelId != null) {
                            channel = channelManager.getChannel(channelId)
                        }

                        channel?.let {
                            // The limit is 16 talk groups. Selecting a 17th shows the warning and
                            // unchecks that box, so the channel manager is never told about it.
                            if (checkedPrefs != null && checkedPrefs.size > 16) {
                                showTooManyTalkGroupsSelectedWarning(checkedPrefs.size)
                                checkBox.isChecked = false
                                return true
                            }

                            if (channelManager.isChannelActivationInProgress) {
                                Log.d("Channel activation in progress")
                                // reset the toggle button to previous state
                                checkBox.isChecked = !checkBox.isChecked
                                return true
                            }

                            /*
                                - save list of all toggled on preferences
                                - find related channel id via currentTalkGroupPreferences.supplementalData,
                                which correspond one pref to one channel id respectively
                             */

                            val channelsToActivate = mutableListOf<Channel>().apply {
                                if (checkboxes != null) {
                                    checkedPrefs?.forEach { checkedPref ->
                                        val prefIndex = checkboxes.indexOf(checkedPref)
                                        val channelId = channelIds?.getOrNull(prefIndex)

                                        channelId?.let {
                                            channelManager.getChannel(it)?.apply { add(this) }
                                        }
                                    }
                                }
                            }

                            Log.d("channelsToActivate: $channelsToActivate")

                            channelManager.activateChannels(channelsToActivate)
                            analyticsManager.onTalkGroupActivationModified()
                        }

                        // This runs even when no channel matched, so the toolbar count always
                        // follows the checkbox state.
                        activitySettings.setupToolbar(R.string.settings_talkgroup_activation, currentTalkGroupPreferences?.getSelectedPreferences()?.size ?: 0)
                        return true
                    }
                }

                // These two calls must stay together and in this order to keep checkbox and
                // channel id indexes aligned.
                currentTalkGroupPreferences?.addCheckBoxPreference(this)
                currentTalkGroupPreferences?.addSupplementalData(channel.channelId())
            }
        }
    }

    private fun showTooManyTalkGroupsSelectedWarning(selectedGroupsCount: Int) {
        val tooManyGroupsSelectedDialog =
            AlertDialog.Builder(activitySettings)
                .setTitle(resources.getString(R.string.settings_talkgroup_select_count, selectedGroupsCount))
                .setMessage(resources.getString(R.string.settings_talkgroup_select_maximum, 16))
                .setPositiveButton(R.string.settings_talkgroup_select_button) { dialog, _ -> dialog.dismiss() }

        analyticsManager.sendTooManyGroupsSelected()
        tooManyGroupsSelectedDialog.create().show()
    }

    private fun initScreenOrientation() {
        if (screenOrientationPref == null) {
            screenOrientationPref =
                findPreference(FragmentSettingsApplicationConstants.PREFERENCE_ORIENTATION_KEY) as ListPreference
        }

        if (appContext.isTablet) {
            Log.d("Show screen orientation for tablets")
            screenOrientationPref?.onPreferenceChangeListener =
                object : Preference.OnPreferenceChangeListener {
                    override fun onPreferenceChange(preference: Preference?, newValue: Any): Boolean {
                        // ListPreference delivers its entry value as a String. A value that is not
                        // numeric makes toInt throw.
                        val savedOrientation = newValue.toString().toInt()
                        preferences.screenOrientation = savedOrientation
                        val resultIntent =
                            Intent().apply {
                                putExtra("orientation_value", savedOrientation)
                            }
                        // The chosen orientation goes back to the caller with result code 401
                        // under "orientation_value", and the settings screen closes so the caller
                        // can apply it.
                        activitySettings.setResult(401, resultIntent)
                        activitySettings.finish()
                        return true
                    }
                }
        } else {
            Log.d("Not a tablet, do not show screen orientation pref for phones")
            // On phones the orientation preference is removed from the screen, so no change
            // listener is needed.
            preferencesScreen?.removePreference(screenOrientationPref)
        }
    }
}
