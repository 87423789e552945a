/*
 * Builds one PreferenceFragment screen that imitates nested sub-screens by adding and removing
 * preferences on a single PreferenceScreen, and binds each entry to values in WSDKPreferences and
 * PreferenceProvider. onCreate injects dependencies, inflates the XML and runs the init methods.
 * Those look up each preference once and attach listeners that store the new value, play a preview
 * and report analytics. Ten isShowing flags, written together by setShowingValues, record the
 * visible sub-screen; loadPreferences rebuilds from them on resume and processBackPressed returns
 * to the main list. Channel, Bluetooth, session, handler and permission callbacks refresh their
 * parts of the list while the fragment lives.
 */
package com.zalvidor.wave512.settings

import android.content.Context
import android.os.Build
import android.preference.CheckBoxPreference
import android.preference.ListPreference
import android.preference.Preference
import android.preference.PreferenceFragment
import android.preference.PreferenceScreen
import android.widget.ListView
import android.widget.TextView
import com.zalvidor.wave512.biometrics.BiometricsManager
import com.zalvidor.wave512.preferences.PreferenceProvider
import com.zalvidor.wave512.ptt.WiredHeadsetPTTListener
import com.zalvidor.wave512.thinclient.analytics.AnalyticsManager
import com.zalvidor.wave512.thinclient.bluetooth.interfaces.BluetoothStatusListener
import com.zalvidor.wave512.thinclient.bluetooth.managers.WAVEBluetoothManager
import com.zalvidor.wave512.thinclient.channel.Channel
import com.zalvidor.wave512.thinclient.channel.ChannelManager
import com.zalvidor.wave512.thinclient.data.WSDKPreferences
import com.zalvidor.wave512.thinclient.emergency.EmergencyManager
import com.zalvidor.wave512.thinclient.location.WSDKLocationManager
import com.zalvidor.wave512.thinclient.media.TTS
import com.zalvidor.wave512.thinclient.media.WAVEAudioManager
import com.zalvidor.wave512.thinclient.media.WavePlatformManager
import com.zalvidor.wave512.thinclient.sdk.router.MessageRouter
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ProfileInfo
import com.zalvidor.wave512.thinclient.sdk.session.SessionManager
import com.zalvidor.wave512.thinclient.session.WSDKServerConfigurationInfoManager
import com.zalvidor.wave512.thinclient.session.WaveBroadcastReceiverManager
import com.zalvidor.wave512.thinclient.session.WaveSessionController
import com.zalvidor.wave512.thinclient.session.WtcWeakReferenceHandler
import com.zalvidor.wave512.util.PermissionHelper
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.app.NotificationManagerCompat
import com.zalvidor.wave512.ApplicationWave
import com.zalvidor.wave512.R
import com.zalvidor.wave512.thinclient.sdk.router.protocol.SetCredentialsResponse
import android.os.Handler
import com.zalvidor.wave512.thinclient.util.DeviceConstants
import com.zalvidor.wave512.util.isTablet
import com.zalvidor.wave512.thinclient.protocol.types.WtcpList
import com.zalvidor.wave512.util.Utils
import android.preference.Preference.OnPreferenceChangeListener
import android.preference.Preference.OnPreferenceClickListener
import android.view.inputmethod.InputMethodManager
import com.zalvidor.wave512.bluetooth.ActivityBluetooth
import android.net.Uri
import android.provider.Settings
import android.view.View.OnClickListener
import android.widget.RadioButton
import androidx.core.content.ContextCompat
import com.google.android.material.snackbar.Snackbar
import com.zalvidor.wave512.biometrics.interfaces.AuthenticationCallback
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId
import com.zalvidor.wave512.util.SnackbarHelper
import android.view.ContextThemeWrapper
import androidx.appcompat.app.AlertDialog
import com.zalvidor.wave512.thinclient.sdk.logging.Log
import android.Manifest.permission
import android.content.DialogInterface
import android.content.pm.PackageManager
import com.zalvidor.wave512.util.hasPermission
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import android.bluetooth.BluetoothDevice
import android.widget.ImageView
import android.widget.Toast
import com.google.android.gms.maps.GoogleMap
import com.zalvidor.wave512.thinclient.bluetooth.constants.BluetoothStatus
import com.zalvidor.wave512.thinclient.notification.WSDKNotificationBroadcaster
import com.zalvidor.wave512.thinclient.sdk.session.RestoringSession
import com.zalvidor.wave512.thinclient.sdk.session.SessionState
import com.zalvidor.wave512.thinclient.sdk.session.SignOutReason
import com.zalvidor.wave512.thinclient.sdk.session.SignedIn
import com.zalvidor.wave512.util.setFocusForAccessibility
import com.zalvidor.wave512.settings.FragmentSettingsApplicationConstants.Companion.CATEGORY_LOCATION_KEY
import com.zalvidor.wave512.settings.FragmentSettingsApplicationConstants.Companion.PREFERENCE_LOCATION_KEY
import com.zalvidor.wave512.settings.FragmentSettingsApplicationConstants.Companion.PREFERENCE_LOCATION_SELECTION_KEY
import com.zalvidor.wave512.settings.FragmentSettingsApplicationConstants.Companion.PREFERENCE_ADDITIONAL_GAIN_KEY
import com.zalvidor.wave512.settings.FragmentSettingsApplicationConstants.Companion.PREFERENCE_CHANNEL_SELECTED_VIBRATE_KEY
import com.zalvidor.wave512.settings.FragmentSettingsApplicationConstants.Companion.PREFERENCE_EMERGENCY_CALL_VIBRATE_KEY
import com.zalvidor.wave512.settings.FragmentSettingsApplicationConstants.Companion.PREFERENCE_EMERGENCY_CLEARED_VIBRATE_KEY
import com.zalvidor.wave512.settings.FragmentSettingsApplicationConstants.Companion.PREFERENCE_EMERGENCY_DURATION_VIBRATE_KEY
import com.zalvidor.wave512.settings.FragmentSettingsApplicationConstants.Companion.PREFERENCE_EMERGENCY_INITIATED_VIBRATE_KEY
import com.zalvidor.wave512.settings.FragmentSettingsApplicationConstants.Companion.PREFERENCE_ENABLE_CHANNEL_SELECT
import com.zalvidor.wave512.settings.FragmentSettingsApplicationConstants.Companion.PREFERENCE_ERROR_VIBRATE_KEY
import com.zalvidor.wave512.settings.FragmentSettingsApplicationConstants.Companion.PREFERENCE_GROUP_CALL_NOTIFICATIONS_KEY
import com.zalvidor.wave512.settings.FragmentSettingsApplicationConstants.Companion.PREFERENCE_GROUP_MESSAGES_VIBRATE_KEY
import com.zalvidor.wave512.settings.FragmentSettingsApplicationConstants.Companion.PREFERENCE_INCOMING_VIBRATE_KEY
import com.zalvidor.wave512.settings.FragmentSettingsApplicationConstants.Companion.PREFERENCE_PRIVATE_CALL_NOTIFICATIONS_KEY
import com.zalvidor.wave512.settings.FragmentSettingsApplicationConstants.Companion.PREFERENCE_PRIVATE_CALL_VIBRATE_KEY
import com.zalvidor.wave512.settings.FragmentSettingsApplicationConstants.Companion.PREFERENCE_PRIVATE_MESSAGES_VIBRATE_KEY
import com.zalvidor.wave512.settings.FragmentSettingsApplicationConstants.Companion.PREFERENCE_TEXT_MESSAGE_NOTIFICATIONS_KEY
import com.zalvidor.wave512.settings.FragmentSettingsApplicationConstants.Companion.PREFERENCE_TRAFFIC_OVERLAY_KEY
import com.zalvidor.wave512.settings.FragmentSettingsApplicationConstants.Companion.PREFERENCE_WIRED_HEADSET_KEY

/**
 * Same value as the literal request code 2 that the wired headset click listener passes to
 * startActivityForResult and that onActivityResult handles; activity results and permission
 * results arrive through separate callbacks, so sharing 2 with the background location request
 * does not collide.
 */
private const val REQUEST_CODE_ENABLE_WIRELESS_HEADSET_PTT: Int = 2

/**
 * Same value as the millisecond delay literal used by moveListViewToPosition when it posts the
 * scroll runnable.
 */
private const val LIST_VIEW_SET_SELECTION_DELAY: Int = 10
/**
 * Same value as the request code requestLocationPermission passes to requestPermissions and the
 * first branch of onRequestPermissionsResult checks.
 */
private const val PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION: Int = 1
/**
 * Same value as the request code requestBackgroundLocationPermission uses and the second branch of
 * onRequestPermissionsResult checks.
 */
private const val PERMISSIONS_REQUEST_ACCESS_BACKGROUND_LOCATION: Int = 2

/**
 * Registers itself as a Bluetooth listener between onResume and onPause, as a session state
 * listener over the same span, and as a profile-updated and channel-activation listener between
 * onCreate and onDestroy. The weak-reference handler delivers messages to handleMessage only while
 * session.attach is in force, from onViewCreated to onDestroyView.
 */
class FragmentSettingsApplication : PreferenceFragment(), BluetoothStatusListener, WtcWeakReferenceHandler.WeakReferenceHandlerTarget, ChannelManager.OnChannelActivationStateUpdatedListener, SessionManager.SessionManagerListener, SessionManager.SessionManagerProfileUpdatedListener {

    /**
     * Set in onCreate by casting the host activity; internal so other classes in the module, such
     * as the listener helpers built with this fragment, can reach it.
     */
    internal lateinit var activitySettings: ActivitySettings
    /**
     * Application context taken from the host application, used for system services, permission
     * checks and themed checkbox creation so none of them holds the activity.
     */
    private lateinit var appContext: Context

    @Inject
    lateinit var permissionHelper: PermissionHelper

    @Inject
    lateinit var wavePlatformManager: WavePlatformManager

    @Inject
    lateinit var channelManager: ChannelManager

    @Inject
    lateinit var router: MessageRouter

    @Inject
    lateinit var tts: TTS

    /**
     * Last sorted snapshot of available channels; updateTalkGroupSelection compares a fresh list
     * against it to decide whether the talk group checkboxes must be rebuilt, so it must be
     * replaced only after that comparison.
     */
    private val allAvailableChannels: MutableList<Channel> = ArrayList()

    @Inject
    lateinit var waveBroadcastReceiverManager: WaveBroadcastReceiverManager

    @Inject
    lateinit var sessionManager: SessionManager

    @Inject
    lateinit var emergencyManager: EmergencyManager

    @Inject
    lateinit var locationManager: WSDKLocationManager

    @Inject
    lateinit var session: WaveSessionController

    @Inject
    lateinit var analyticsManager: AnalyticsManager

    @Inject
    lateinit var biometricsManager: BiometricsManager

    @Inject
    lateinit var serverConfigurationInfoManager: WSDKServerConfigurationInfoManager

    @Inject
    lateinit var wiredHeadsetPTTListener: WiredHeadsetPTTListener

    @Inject
    lateinit var bluetoothManager: WAVEBluetoothManager

    @Inject
    lateinit var audioManager: WAVEAudioManager

    /**
     * Looked up by initInternalPreferences and removed from the screen in every path that touches
     * it, so it never appears to the user here.
     */
    private var internalSettings: Preference? = null

    @Inject
    lateinit var preferenceProvider: PreferenceProvider

    @Inject
    lateinit var preferences: WSDKPreferences

    @Inject
    lateinit var constants: FragmentSettingsApplicationConstants

    /**
     * Built with this fragment as its target, which is why the class implements
     * WeakReferenceHandlerTarget; moveListViewToPosition also posts its delayed scroll runnables
     * on it.
     */
    private val handler =
            WtcWeakReferenceHandler(this, FragmentSettingsApplication::class.java.simpleName)
    /**
     * Cleared in onDestroyView; CompositeDisposable.clear disposes what it holds while keeping the
     * container usable if the view is created again.
     */
    private val routerDisposables = CompositeDisposable()

    /**
     * Assigned in onCreateView from android.R.id.list; any call that reads firstVisiblePosition or
     * posts a scroll before the view exists would hit an uninitialized lateinit.
     */
    private lateinit var listView: ListView
    /**
     * Found in the activity layout in onViewCreated; removeGeneralPreferences hides it and the
     * talk group and emergency group screens show it when they have nothing to list.
     */
    private var emptyView: TextView? = null

    /**
     * Scroll position of the main list, saved when a sub-screen opens and restored by
     * processBackPressed so the user returns to where they were.
     */
    private var firstVisiblePosition: Int = 0
    // <editor-fold desc="Alerts">
    private var isShowingMessageAlerts: Boolean = false
    private var isShowingEmergencyAlerts: Boolean = false
    private var isShowingMapTypes: Boolean = false
    private var isShowingAudioRouting: Boolean = false
    private var isShowingChannelSelectAlerts: Boolean = false
    private var isShowingPTTAlerts: Boolean = false
    private var isShowingServerConnectionAlerts: Boolean = false
    private var isShowingTalkGroupSelection: Boolean = false
    private var isShowingProfileSelection: Boolean = false
    private var isShowingEmergencyGroups: Boolean = false
    /**
     * Computed once when the fragment is built by checking whether Build.MODEL starts with a fixed
     * model prefix; it makes channel select available regardless of Bluetooth support and picks
     * the alternate channel select titles.
     */
    private val isDeviceL11: Boolean = Build.MODEL.startsWith("LEX L11")
    // </editor-fold>
    // <editor-fold desc="Alerts ">

    // <editor-fold Alerts category>
    private var notificationPrefCategory: Preference? = null

    /**
     * Each Preference field from here on starts null and is filled by its init method with
     * findPreference from preferences_app; the init methods only look a field up while it is still
     * null, so repeated init calls keep the same objects.
     */
    private var incomingPrefCategory: Preference? = null
    private var emergencyPrefCategory: Preference? = null
    private var errorPrefCategory: Preference? = null
    private var grantPrefCategory: Preference? = null

    private var serverConnectedCategory: Preference? = null
    private var serverDisconnectedCategory: Preference? = null
    // </editor-fold>

    // <editor-fold desc="Messaging">
    private var messagesAlertCategory: Preference? = null
    private var textMessageNotificationPref: CheckBoxPreference? = null
    private var groupMessagesCategory: Preference? = null
    private var groupMessagesSlider: WaveSeekBarAlertGainPreference? = null
    private var groupMessagesVibrate: CheckBoxPreference? = null

    private var privateMessagesCategory: Preference? = null
    private var privateMessagesSlider: WaveSeekBarAlertGainPreference? = null
    private var privateMessagesVibrate: CheckBoxPreference? = null
    // </editor-fold>

    // <editor-fold desc="Private Call">
    private var privateCallPrefCategory: Preference? = null
    private var incomingGroupVibrate: CheckBoxPreference? = null

    private var privateCallNotificationPref: CheckBoxPreference? = null
    private var incomingGroupCallGainPref: WaveSeekBarAlertGainPreference? = null
    private var privateCallGainPref: WaveSeekBarAlertGainPreference? = null
    private var privateCallVibrate: CheckBoxPreference? = null
    /**
     * One-shot request set through setShowEmergencySelect; onResume consumes it, clearing it
     * before opening the emergency group screen so later resumes do not reopen it.
     */
    private var showEmergencySelect: Boolean = false

    private var prefAdditionalAudioGain: CheckBoxPreference? = null
    private var prefAdditionalAudioGainSlider: AdditionalAudioGainSeekBarPreference? = null
    private var groupCallNotificationPref: CheckBoxPreference? = null

    // </editor-fold>
    private var pttAlertPrefs: Preference? = null
    private var pttGrantGainPref: WaveSeekBarAlertGainPreference? = null

    // <editor-fold desc="Emergency">
    private var emergencyAlertCategory: Preference? = null
    private var emergencyCallVibrate: CheckBoxPreference? = null
    private var emergencyCallCategory: Preference? = null
    private var emergencyCallSlider: WaveSeekBarAlertGainPreference? = null

    private var emergencyInitiatedCategory: Preference? = null
    private var emergencyInitiatedSlider: WaveSeekBarAlertGainPreference? = null
    private var emergencyInitiatedVibrate: CheckBoxPreference? = null

    private var emergencyClearedCategory: Preference? = null
    private var emergencyClearedSlider: WaveSeekBarAlertGainPreference? = null
    private var emergencyClearedVibrate: CheckBoxPreference? = null

    private var emergencyDurationCategory: Preference? = null
    private var emergencyDurationSlider: WaveSeekBarAlertGainPreference? = null
    private var emergencyDurationVibrate: CheckBoxPreference? = null
    // </editor-fold>

    // <editor-fold desc="Channel Selection">
    private var channelSelectedCategory: Preference? = null
    private var channelSelectedSlider: WaveSeekBarAlertGainPreference? = null
    private var channelSelectedVibrate: CheckBoxPreference? = null

    private var channelSelectedTTSSlider: WaveSeekBarAlertGainPreference? = null
    private var channelSelectedTTSCategory: Preference? = null

    private var channelSelectedNotificationCategory: Preference? = null
    /**
     * Copy of the framework preferenceScreen taken in onCreate before any init method runs; every
     * add and remove in this class goes through it with ?. so a null screen makes them no-ops.
     */
    internal var preferencesScreen: PreferenceScreen? = null
    // </editor-fold>

    // <editor-fold Errors & Timeouts>
    private var errorSoundGainPref: WaveSeekBarAlertGainPreference? = null
    private var errorVibrate: CheckBoxPreference? = null
    // </editor-fold>

    // <editor-fold Server Connection>
    private var serverDisconnectedGainPref: WaveSeekBarAlertGainPreference? = null
    private var serverConnectedGainPref: WaveSeekBarAlertGainPreference? = null
    // </editor-fold>
    // </editor-fold>

    // <editor-fold General Preferences>
    internal var allowBiometricPref: CheckBoxPreference? = null
    /**
     * ListPreference for orientation, shown only on tablets; its change listener finishes the
     * activity with a result.
     */
    private var screenOrientationPref: ListPreference? = null
    // </editor-fold>

    // <editor-fold Profile Selection Preferences>
    private var profilePreference: Preference? = null
    private var profileSelection: WaveRadioPreference? = null
    private var talkGroupCategory: Preference? = null
    private var enableChannelSelect: CheckBoxPreference? = null
    private var miscellaneousPrefCategory: Preference? = null
    private var trafficOverlayPref: CheckBoxPreference? = null
    private var mapPrefCategory: Preference? = null
    private var mapTypePref: Preference? = null
    private var mapTypePrefSelection: WaveRadioPreference? = null
    private var selectKeyboardPref: Preference? = null
    // </editor-fold>

    // <editor-fold Location Preferences>
    private var locationPrefCategory: Preference? = null
    private var locationSharingEnabledPref: CheckBoxPreference? = null
    /**
     * Internal so code elsewhere in the module can show, hide or update the interval slider; it is
     * only on screen while location sharing is enabled or just granted.
     */
    internal var locationSharingSeekbarPref: SeekBarLocationPreference? = null
    // </editor-fold>

    // <editor-fold connect Preferences>
    private var serverConnectionPref: Preference? = null
// </editor-fold>

    // <editor-fold Emergency Group Preferences>
    private var emergencyPrefDescription: Preference? = null
    private var emergencyPrefGroupSelect: Preference? = null
    private var emergencyPrefGroupList: WaveRadioPreference? = null
    /**
     * Holds the per-channel checkboxes and, in the same order, the channel ids they stand for; it
     * is replaced wholesale by updateAndShowTalkGroupPreferences, after the old checkboxes are
     * taken off the screen.
     */
    private var currentTalkGroupPreferences: WAVECheckBoxPreferenceCollection? = null
    private var talkGroupPreference: Preference? = null
    private var audioRoutingPref: Preference? = null
    private var audioRoutingOptions: WaveRadioPreference? = null

    private var enableWiredHeadsetPTTPref: CheckBoxPreference? = null
    private var bluetoothPreference: Preference? = null
    private var accessoriesPrefCategory: Preference? = null
    private var alertPrefCategory: Preference? = null
    /**
     * The host activity, cast in onCreate and cleared in onDestroy; notified after the user picks
     * a new audio route.
     */
    private var audioRoutingChangedListener: AudioRoutingChangedListener? = null
    /**
     * Implemented by the host activity, which onCreate requires by casting to it.
     */
    interface AudioRoutingChangedListener
    {
        fun onAudioRoutingChanged()
    }
    // </editor-fold>

    internal var profileListener: ProfileSelectedListener? = null

    /**
     * Implemented by the host activity, which onCreate requires by casting to it; stored in
     * profileListener for the profile change handling.
     */
    interface ProfileSelectedListener {
        fun onProfileSelected(selectedProfile: ProfileInfo)
    }

    /**
     * Receives messages through the weak-reference handler while it is attached to the session;
     * codes not listed are ignored.
     */
    override fun handleMessage(msg: Message) {
        // The codes are compared as plain integers; only 400, 449, 450 and 106 cause any work.
        when (msg.what) {
            400 -> {
                configureAudioRoutingPreference()
            }
            // Both codes refresh the audio routing and Bluetooth entries from current state, then
            // re-add the accessory block only on the main list so a visible sub-screen is not
            // mixed with main entries.
            449,
            450,
            -> {
                initAudioRouting()
                initBluetoothPreference()

                if (!areAnySubPreferencesShowing()) {
                    addAccessoryPreferences()
                }
            }
            // Re-reads the channel list, which may rebuild the talk group checkboxes, then rebinds
            // the talk group entry unless the user is on a screen that shows those checkboxes.
            106 -> {
                updateAvailableChannelsList()
                if (!isShowingTalkGroupSelection && !isShowingEmergencyGroups) {
                    initSelectTalkGroupsPreference()
                }
            }
            else -> Unit
        }
    }

    /**
     * The steps run in a fixed order: theme, injection, XML inflation, defaults, lookups and
     * listeners, then an initial channel refresh and listener registration; every init method
     * relies on the injected fields and the inflated preferences being in place.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so the settings theme applies to everything inflated
        // afterwards.
        activity.setTheme(
            R.style
                .ParentActivityTheme_Settings
        )
        super.onCreate(savedInstanceState)

        // Throws ClassCastException if the fragment is hosted by any activity other than
        // ActivitySettings.
        activitySettings = activity as ActivitySettings
        appContext = (activitySettings.application as ApplicationWave).applicationContext

        (activitySettings.application as ApplicationWave).component.inject(this)

        // Must come before any findPreference call in the init methods, which would otherwise
        // return null and fail on their non-null casts.
        addPreferencesFromResource(R.xml.preferences_app)
        analyticsManager.sendApplicationSettingsVisible()

        // With readAgain false, defaults from the XML are written only for keys not yet set, so
        // existing user choices are kept.
        PreferenceManager.setDefaultValues(activitySettings.application, R.xml.preferences_app, false)
        // Captured before the init methods, several of which already remove preferences from the
        // screen.
        preferencesScreen = preferenceScreen
        // Both casts throw if the activity does not implement the interface; they are released
        // again in onDestroy.
        profileListener = activitySettings as ProfileSelectedListener
        audioRoutingChangedListener = activitySettings as AudioRoutingChangedListener

        // Lookups happen here once; visibility is decided later by loadPreferences in onResume, so
        // these calls mostly bind values and listeners rather than choose what shows.
        initGeneralSettingsPreferences()
        initAccessoriesSettingPreferences()
        initLocationPreferences()
        initMapPreferences()

        initAlertSettingPreferences()
        initMiscellaneousSettingPreferences()

        initEmergencyPreferences()

        // Refresh the available channels list.
        onChannelActivationStateUpdate(ArrayList(), ArrayList())

        // Paired with the removals in onDestroy, so these two callbacks keep arriving while the
        // fragment sits in the back stack with no view; their handlers touch listView only when a
        // rebuild is needed.
        sessionManager.addProfileUpdatedListener(this)
        channelManager.addChannelsActivatedListener(this)
    }

    /**
     * Runs after onCreateView, so listView is set when emptyView is attached to it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        emptyView = activitySettings.findViewById(R.id.activitysettings_empty_state)
        // The list view shows emptyView on its own whenever its adapter is empty; the show methods
        // also set its visibility directly.
        listView.emptyView = emptyView
        activitySettings.setupToolbar(R.string.settings_app_menu_title)
        // From here until onDestroyView the handler receives session messages and handleMessage
        // may rebuild parts of the list.
        session.attach(handler)
    }

    /**
     * Delegates inflation to PreferenceFragment and only keeps a reference to its built-in list.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // The !! throws NullPointerException if the superclass returns no view.
        val view = super.onCreateView(inflater, container, savedInstanceState)!!
        listView = view.findViewById(android.R.id.list)
        return view
    }

    /**
     * Rebuilds the visible list from the isShowing flags, so returning from another activity lands
     * on the same sub-screen, with checkboxes re-read from storage.
     */
    override fun onResume() {
        super.onResume()
        // Runs before the notification check so the checkbox states it reconciles are already on
        // screen.
        loadPreferences()
        preferences.setAppIsBackgrounded(false)
        bluetoothManager.addStatusListener(this)
        sessionManager.addListener(this)

        if (!NotificationManagerCompat.from(appContext).areNotificationsEnabled() &&
            areLocalNotificationsEnabled()
        ) {
            // System notifications are blocked while the app's own setting wants them.
            showNotificationEnableDialog()
        }

        // The flag is cleared before the call so the request is handled once.
        if (showEmergencySelect) {
            showEmergencySelect = false
            showEmergencyGroupSelection()
        }
    }

    /**
     * Undoes the Bluetooth and session listener registration made in onResume, so status changes
     * are not handled while paused.
     */
    override fun onPause() {
        super.onPause()
        preferences.setAppIsBackgrounded(true)
        bluetoothManager.removeStatusListener(this)
        sessionManager.removeListener(this)
    }

    /**
     * Detaches the handler so session messages stop calling handleMessage once the list view is
     * gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        session.detach(handler)

        routerDisposables.clear()
    }

    /**
     * Drops the activity references and undoes the registrations made in onCreate.
     */
    override fun onDestroy() {
        super.onDestroy()
        audioRoutingChangedListener = null
        profileListener = null
        sessionManager.removeProfileUpdatedListener(this)
        channelManager.removeChannelsActivatedListener(this)
    }

    /**
     * Request codes other than 1 and 2 are ignored.
     */
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
    ) {
        when (requestCode) {
            // A declined or cancelled result clears the Bluetooth summary and re-evaluates the
            // audio routing entry.
            1 -> {
                if (resultCode != Activity.RESULT_OK) {
                    // Request was declined or cancelled
                    removeBluetoothSummary()
                }
            }
            // Only an OK result from the wired headset screen refreshes the checkbox from the
            // stored enabled flag; a cancel leaves it as it was.
            2 -> {
                if (resultCode == Activity.RESULT_OK) {
                    initEnableWiredHeadsetPTT()
                }
            }
        }
    }

    /**
     * After sign-in the channel list and profile list may both have changed, so both are
     * refreshed.
     */
    override fun onSignedIn(setCredentialsResponse: SetCredentialsResponse) {
        updateAvailableChannelsList()
        initProfilePreference()
    }

    /**
     * The activated and deactivated lists are not read; the whole available list is re-fetched and
     * diffed, which is why onCreate can call this with two empty lists.
     */
    override fun onChannelActivationStateUpdate(
        activatedChannels: List<Channel>,
        deactivatedChannels: List<Channel>,
    ) {
        updateAvailableChannelsList()
    }

    /**
     * Returns true on the device model matched by isDeviceL11 regardless of Bluetooth; on any
     * other model it returns whatever bluetoothManager reports for channel select support.
     */
    private fun isChannelSelectAvailable(): Boolean {
        if (!isDeviceL11)
            if (!bluetoothManager.isChannelSelectSupported)
                return false

        return true
    }

    /**
     * Sets show emergency groups.
     *
     * @param showEmergencyGroups True if emergency groups should be shown.  False otherwise.
     */
    fun setShowEmergencySelect(showEmergencyGroups: Boolean) {
        showEmergencySelect = showEmergencyGroups
    }

    /**
     * Handles back pressed events from the parent activity.
     */
    fun processBackPressed() {
        // The emergency group screen is entered from the talk group screen, so back goes one level
        // up to the talk group list instead of to the main list.
        if (isShowingEmergencyGroups) {
            hideAllPreferences()
            showTalkGroupSelectionPreferences()
        } else {
            // Any other case clears all flags, rebuilds the main list and scrolls to the position
            // saved when the sub-screen opened; reset true then zeroes the saved position.
            resetShowingValues()
            loadPreferences()
            moveListViewToPosition(firstVisiblePosition, true)
        }
    }

    /**
     * With no flag set it shows the main list; otherwise it clears the screen and reopens the one
     * sub-screen the flags name.
     */
    private fun loadPreferences() {
        if (!areAnySubPreferencesShowing()) {
            showInitialPreferences()
        } else {
            hideAllPreferences()

            // The chain checks flags in a fixed order, which only matters if more than one were
            // set; setShowingValues writes all ten at once, so normally at most one branch can
            // match.
            if (isShowingProfileSelection) {
                showProfileSelectionPreferences()
            } else if (isShowingTalkGroupSelection) {
                showTalkGroupSelectionPreferences()
            } else if (isShowingAudioRouting) {
                showAudioRoutingPreferences()
            } else if (isShowingMapTypes) {
                showMapTypePreferences()
            } else if (isShowingPTTAlerts) {
                showPTTAlertPreferences()
            } else if (isShowingMessageAlerts) {
                showMessagesAlertPreferences()
            } else if (isShowingEmergencyAlerts) {
                showEmergencyAlertPreferences()
            } else if (isShowingChannelSelectAlerts) {
                showChannelSelectedPreferences()
            } else if (isShowingEmergencyGroups) {
                showEmergencyGroupSelection()
            } else if (isShowingServerConnectionAlerts) {
                showServerConnectionPreferences()
            } else {
                showInitialPreferences()
            }
        }
    }

    /**
     * Used as a guard by handleMessage, shouldShowAudioRoutingPreference and loadPreferences to
     * keep main-list entries off a sub-screen.
     */
    fun areAnySubPreferencesShowing(): Boolean {
        return isShowingProfileSelection || isShowingPTTAlerts || isShowingMapTypes || isShowingEmergencyAlerts ||
                isShowingEmergencyGroups || isShowingAudioRouting || isShowingTalkGroupSelection ||
                isShowingChannelSelectAlerts || isShowingMessageAlerts || isShowingServerConnectionAlerts
    }

    /**
     * Same as calling setShowingValues with no arguments, since every parameter defaults to false.
     */
    private fun resetShowingValues() {
        setShowingValues(false, false, false, false, false,
                false, false, false, false, false)
    }

    /**
     * Named arguments pick the one flag to raise; the rest default to false, so for example
     * setShowingValues(mapType = true) also clears all others. The positional call
     * setShowingValues(true) raises only profileSelection.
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
        isShowingProfileSelection = profileSelection
        isShowingTalkGroupSelection = talkGroupSelection
        isShowingAudioRouting = audioRouting
        isShowingMapTypes = mapType
        isShowingPTTAlerts = pttAlerts
        isShowingEmergencyAlerts = emergencyAlerts
        isShowingEmergencyGroups = emergencyGroupSelection
        isShowingChannelSelectAlerts = channelSelectAlerts
        isShowingMessageAlerts = messageAlerts
        isShowingServerConnectionAlerts = serverConnectionAlerts
    }

    /**
     * Adds every main-list block in display order and ends by clearing the flags; each add method
     * also removes the detail items of its block so none are left over from a sub-screen.
     */
    private fun showInitialPreferences() {
        // The no-argument Handler uses the calling thread's looper, so the toolbar title is set
        // after the current message finishes rather than during it.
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
        resetShowingValues()
    }

    /**
     * Profile, talk group, audio routing and extra gain entries are decided from live state each
     * time; the selection lists and emergency items behind them are removed so only the entry rows
     * remain.
     */
    private fun addGeneralPreferences() {
        val profileList = sessionManager.getProfiles()

        // The profile entry needs more than one profile; a null list or a single profile removes
        // it, since there is nothing to choose.
        if (profileList != null && profileList.size > 1) {
            preferencesScreen?.addPreference(profilePreference)
        } else {
            preferencesScreen?.removePreference(profilePreference)
        }

        preferencesScreen?.removePreference(profileSelection)

        // The talk group entry appears only while the channel manager reports channels available.
        if (channelManager.areChannelsAvailable()) {
            preferencesScreen?.addPreference(talkGroupPreference)
        } else {
            preferencesScreen?.removePreference(talkGroupPreference)
        }

        // The category header and each channel checkbox belong to the talk group sub-screen, so
        // they are taken off the main list.
        preferencesScreen?.removePreference(talkGroupCategory)

        currentTalkGroupPreferences?.checkBoxes?.forEach {
            preferencesScreen?.removePreference(it)
        }

        // Emergency default group items live on the talk group sub-screen and are removed here.
        removeEmergencyPreferences()

        // The audio routing entry follows shouldShowAudioRoutingPreference, which is false while
        // any headset or Bluetooth audio is present.
        if (shouldShowAudioRoutingPreference()) {
            preferencesScreen?.addPreference(audioRoutingPref)
        } else {
            preferencesScreen?.removePreference(audioRoutingPref)
        }

        preferencesScreen?.removePreference(audioRoutingOptions)

        // gain
        preferencesScreen?.addPreference(prefAdditionalAudioGain)
        // The gain slider is shown only while additional gain is enabled; its checkbox is always
        // shown.
        if (preferences.getAdditionalAudioGainEnabled()) {
            preferencesScreen?.addPreference(prefAdditionalAudioGainSlider)
        } else {
            preferencesScreen?.removePreference(prefAdditionalAudioGainSlider)
        }
        // Resets the checkbox from the stored flag in case it drifted from what was saved.
        verifyPreferenceCheckBox(prefAdditionalAudioGain?.key, prefAdditionalAudioGain)
    }

    /**
     * Called from showInitialPreferences and, on the main list, from handleMessage codes 449 and
     * 450.
     */
    private fun addAccessoryPreferences() {
        preferencesScreen?.addPreference(accessoriesPrefCategory)

        // The summary is set to the stored device before visibility is decided, so it is current
        // whenever the entry is shown.
        bluetoothPreference?.summary = preferences.getBluetoothPttDevice()
        // The Bluetooth entry is hidden while the stored cellular off-hook flag is set.
        if (preferences.getCellularOffHook()) {
            preferencesScreen?.removePreference(bluetoothPreference)
        } else {
            preferencesScreen?.addPreference(bluetoothPreference)
        }

        // The wired headset checkbox is always part of this block and is synced to the stored
        // flag.
        preferencesScreen?.addPreference(enableWiredHeadsetPTTPref)
        verifyPreferenceCheckBox(enableWiredHeadsetPTTPref?.key, enableWiredHeadsetPTTPref)
    }

    /**
     * The whole location block depends on the server configuration flag; without it the category,
     * toggle and slider are all removed.
     */
    private fun addLocationPreferences() {
        if (preferences.getServerConfigLocationSharingEnabled()) {
            preferencesScreen?.addPreference(locationPrefCategory)
            preferencesScreen?.addPreference(locationSharingEnabledPref)
            // The interval slider is shown only while sharing is on; the cast throws if the
            // provider value is not a Boolean.
            if (preferenceProvider.locationSharingEnabled.value as Boolean) {
                preferencesScreen?.addPreference(locationSharingSeekbarPref)
            } else {
                preferencesScreen?.removePreference(locationSharingSeekbarPref)
            }
            verifyPreferenceCheckBox(locationSharingEnabledPref?.key, locationSharingEnabledPref)
        } else {
            preferencesScreen?.removePreference(locationPrefCategory)
            preferencesScreen?.removePreference(locationSharingEnabledPref)
            preferencesScreen?.removePreference(locationSharingSeekbarPref)
        }
    }

    /**
     * The map block appears only when serverConfigurationInfoManager.getMapType() returns 1; any
     * other value removes the category, traffic overlay, map type entry and its radio list.
     */
    private fun addMapPreferences() {
        if (serverConfigurationInfoManager.getMapType() == 1) {
            preferencesScreen?.addPreference(mapPrefCategory)
            preferencesScreen?.addPreference(trafficOverlayPref)
            preferencesScreen?.addPreference(mapTypePref)
            preferencesScreen?.removePreference(mapTypePrefSelection)
        } else {
            preferencesScreen?.removePreference(mapPrefCategory)
            preferencesScreen?.removePreference(trafficOverlayPref)
            preferencesScreen?.removePreference(mapTypePrefSelection)
            preferencesScreen?.removePreference(mapTypePref)
        }
        // Runs in both branches, so the traffic checkbox is resynced even while hidden.
        verifyPreferenceCheckBox(trafficOverlayPref?.key, trafficOverlayPref)
    }

    /**
     * Also called on every Bluetooth status change, so the entry follows channel select support as
     * devices come and go.
     */
    private fun updateChannelSelectPreferences() {
        if (isChannelSelectAvailable()) {
            // The title is chosen per device model before the entry is added.
            channelSelectedCategory?.setTitle(
                    if (isDeviceL11) R.string.settings_sounds_channel_select_title_l11
                    else R.string.settings_sounds_channel_select_title)
            preferencesScreen?.addPreference(channelSelectedCategory)
        } else {
            removeChannelSelectPreferences()
        }
    }

    /**
     * Adds only the entry rows of the alerts block; the long list of removals clears every detail
     * category, slider and vibrate checkbox that the alert sub-screens add.
     */
    private fun addInitialAlertPreferences() {
        preferencesScreen?.addPreference(alertPrefCategory)
        preferencesScreen?.addPreference(pttAlertPrefs)
        preferencesScreen?.addPreference(messagesAlertCategory)
        // The emergency alerts entry is added only while sending emergency alarms is enabled;
        // there is no removal branch here.
        if (emergencyManager.isEmergencyAlarmSendEnabled) {
            preferencesScreen?.addPreference(emergencyAlertCategory)
        }
        updateChannelSelectPreferences()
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

    /**
     * Removes the connection sub-screen items first so only the entry row is left after the add.
     */
    private fun addServerConnectionPreferences() {
        removeServerConnectionPreferences()
        preferencesScreen?.addPreference(serverConnectionPref)
    }

    /**
     * The three notification checkboxes are added and then re-read from storage, which also undoes
     * a checked state that was shown without being stored.
     */
    private fun addNotificationPreferences() {
        preferencesScreen?.addPreference(notificationPrefCategory)
        preferencesScreen?.addPreference(groupCallNotificationPref)
        preferencesScreen?.addPreference(privateCallNotificationPref)
        preferencesScreen?.addPreference(textMessageNotificationPref)
        verifyPreferenceCheckBox(groupCallNotificationPref?.key, groupCallNotificationPref)
        verifyPreferenceCheckBox(privateCallNotificationPref?.key, privateCallNotificationPref)
        verifyPreferenceCheckBox(textMessageNotificationPref?.key, textMessageNotificationPref)
    }

    /**
     * Biometric, orientation, keyboard and channel select rows each depend on device state; the
     * internal settings row is removed at the end.
     */
    private fun addMiscellaneousPreferences() {
        preferencesScreen?.addPreference(miscellaneousPrefCategory)
        // The biometric row is added only when biometrics are available.
        if (biometricsManager.areBiometricsAvailable()) {
            preferencesScreen?.addPreference(allowBiometricPref)
        }
        // The orientation row is shown on tablets only.
        if (appContext.isTablet()) {
            preferencesScreen?.addPreference(screenOrientationPref)
        }
        else {
            preferencesScreen?.removePreference(screenOrientationPref)
        }
        val deviceManufacturer = Build.MANUFACTURER
        val deviceModel = Build.MODEL
        // The keyboard row follows DeviceConstants.isXP6 on this path, while
        // initKeyboardPreference uses DeviceConstants.isXP5orXP6.
        if (DeviceConstants.isXP6(deviceManufacturer, deviceModel)){
            preferencesScreen?.addPreference(selectKeyboardPref)
        }
        else{
            preferencesScreen?.removePreference(selectKeyboardPref)
        }
        // The channel select checkbox shows only when isChannelSelectAvailable is true and is
        // resynced to the stored flag.
        if (isChannelSelectAvailable()) {
            preferencesScreen?.addPreference(enableChannelSelect)
            verifyPreferenceCheckBox(enableChannelSelect?.key, enableChannelSelect)
        }
        else {
            preferencesScreen?.removePreference(enableChannelSelect)
        }
        preferencesScreen?.removePreference(internalSettings)
    }

    /**
     * Saves the scroll position first, then replaces the whole list with the profile radio list
     * and scrolls to the top.
     */
    private fun showProfileSelectionPreferences() {
        firstVisiblePosition = listView.firstVisiblePosition
        activitySettings.setupToolbar(R.string.settings_profile_selection)
        hideAllPreferences()
        preferencesScreen?.addPreference(profileSelection)
        // The positional true sets isShowingProfileSelection; all other flags become false.
        setShowingValues(true)
        moveListViewToPosition(0, false)
    }

    /**
     * Called when the channel diff finds a new or removed channel; rebuilds all checkboxes and
     * redraws whatever screen is current.
     */
    private fun updateAndShowTalkGroupPreferences() {
        // Old checkboxes must leave the screen before the collection is replaced, because
        // removeGeneralPreferences only iterates the current collection and would miss them
        // afterwards.
        if (null != currentTalkGroupPreferences && null != currentTalkGroupPreferences!!.checkBoxes) {
            for (talkGroupPreference in currentTalkGroupPreferences!!.checkBoxes!!) {
                preferencesScreen?.removePreference(talkGroupPreference)
            }
        }
        // A fresh collection keeps checkboxes and channel ids aligned by index from the start.
        currentTalkGroupPreferences = WAVECheckBoxPreferenceCollection()
        createCheckboxPreferenceForAllAvailableChannels()

        // The talk group and emergency group screens are redrawn in place; otherwise the main list
        // is rebuilt so the talk group entry reflects channel availability.
        if (isShowingTalkGroupSelection) {
            showTalkGroupSelectionPreferences()
        } else if (isShowingEmergencyGroups) {
            showEmergencyGroupSelection()
        } else {
            hideAllPreferences()
            showInitialPreferences()
        }
    }

    /**
     * Scrolls are saved before hiding, the toolbar shows how many talk groups are checked, and the
     * list holds the optional emergency entry followed by one checkbox per channel.
     */
    private fun showTalkGroupSelectionPreferences() {
        firstVisiblePosition = listView.firstVisiblePosition
        // The count falls back to 0 when there is no collection.
        activitySettings.setupToolbar(R.string.settings_talkgroup_activation, currentTalkGroupPreferences?.getSelectedPreferences()?.size
                ?: 0)
        hideAllPreferences()
        val preferences = currentTalkGroupPreferences
        // With no checkboxes the screen shows the empty view; hideAllPreferences runs first, so
        // its GONE setting does not override this.
        if (preferences == null || preferences.size() <= 0) {
            emptyView?.let { emptyView -> emptyView.visibility = View.VISIBLE }
        } else {
            // The emergency default group row appears only while sending emergency alarms is
            // enabled.
            if (emergencyManager.isEmergencyAlarmSendEnabled) {
                preferencesScreen?.addPreference(emergencyPrefCategory)
                preferencesScreen?.addPreference(emergencyPrefGroupSelect)
            }
            preferencesScreen?.addPreference(talkGroupCategory)
            for (checkBox in preferences.checkBoxes) {
                preferencesScreen?.addPreference(checkBox)
            }
            // Refreshes the summary under the emergency group row with the name of the current
            // default channel.
            setDefaultEmergencyChannel()
        }
        // Flags are set even for the empty state, so back and resume still treat this as the talk
        // group screen.
        setShowingValues(talkGroupSelection = true)
        moveListViewToPosition(0, false)
    }

    /**
     * Does nothing at all, not even a flag change, while emergency alarm sending is disabled.
     */
    fun showEmergencyGroupSelection() {
        if (emergencyManager.isEmergencyAlarmSendEnabled) {
            firstVisiblePosition = listView.firstVisiblePosition
            activitySettings.setupToolbar(R.string.settings_emergency_default_channel_selection)
            hideAllPreferences()
            preferencesScreen?.addPreference(emergencyPrefDescription)

            // Only activated channels that can transmit are offered, in the order
            // getActivatedChannelsSorted returns them.
            val channels: Array<Channel> = channelManager.getActivatedChannelsSorted()
                    .filter({ it.properties.canTransmit() })
                    .toTypedArray()

            // With at least one channel, the radio list is filled and the current default channel
            // id is preselected by its string form.
            if (channels.size > 0) {
                preferenceScreen?.addPreference(emergencyPrefGroupList)
                val talkgroups = WtcpList(Channel::class.java, channels)
                emergencyPrefGroupList?.values = talkgroups
                emergencyPrefGroupList?.setSelectedOption(emergencyManager.getDefaultEmergencyChannel().value().toString())
            } else {
                // With no eligible channel only the description and the empty view remain.
                emptyView?.let { emptyView -> emptyView.visibility = View.VISIBLE }
            }
            setShowingValues(emergencyGroupSelection = true)
            moveListViewToPosition(0, false)
        }
    }

    /**
     * Public so it can be called from outside; it only touches the emergency group row's summary.
     */
    fun setDefaultEmergencyChannel() {
        if (emergencyManager.isEmergencyAlarmSendEnabled) {
            val channelId = emergencyManager.getDefaultEmergencyChannel()
            val channels: Array<Channel> = channelManager.getActivatedChannelsSorted()
                    .filter({ it.properties.canTransmit() })
                    .toTypedArray()

            // The summary is the name of the activated transmit-capable channel whose id matches
            // the default; with no match it becomes null.
            val groupName = channels.firstOrNull({ it.channelId() == channelId })?.name()

            emergencyPrefGroupSelect?.summary = groupName
        }
    }

    /**
     * Same pattern as the other sub-screens: save scroll, set toolbar, clear, add the radio list,
     * set its flag, scroll to top.
     */
    private fun showAudioRoutingPreferences() {
        firstVisiblePosition = listView.firstVisiblePosition
        activitySettings.setupToolbar(R.string.settings_audio_route_selection)
        hideAllPreferences()
        preferencesScreen?.addPreference(audioRoutingOptions)
        setShowingValues(audioRouting = true)
        moveListViewToPosition(0, false)
    }

    /**
     * The screen change runs inside the callback passed to Utils.onGooglePlayServicesAvailable, so
     * if that callback is not invoked the list and flags stay as they were.
     */
    private fun showMapTypePreferences() {
        Utils.onGooglePlayServicesAvailable(activitySettings) {
            firstVisiblePosition = listView.firstVisiblePosition
            activitySettings.setupToolbar(R.string.settings_map_type_section_name)
            hideAllPreferences()
            preferencesScreen?.addPreference(mapTypePrefSelection)
            setShowingValues(mapType = true)
            moveListViewToPosition(0, false)
        }
    }

    /**
     * The group and private message blocks are each a header, a gain slider and a vibrate
     * checkbox.
     */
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

        // Vibrate checkboxes are resynced from storage each time the screen opens.
        verifyPreferenceCheckBox(groupMessagesVibrate?.key, groupMessagesVibrate)
        verifyPreferenceCheckBox(privateMessagesVibrate?.key, privateMessagesVibrate)

        setShowingValues(messageAlerts = true)
        moveListViewToPosition(0, false)
    }

    /**
     * Like showEmergencyGroupSelection, this is a no-op while emergency alarm sending is disabled,
     * leaving the previous screen and flags untouched.
     */
    private fun showEmergencyAlertPreferences() {
        if (emergencyManager.isEmergencyAlarmSendEnabled) {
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

            setShowingValues(emergencyAlerts = true)
            moveListViewToPosition(0, false)
        }
    }

    /**
     * Unlike the other sub-screens this one does not save firstVisiblePosition before switching,
     * so back restores the value saved earlier.
     */
    private fun showChannelSelectedPreferences() {
        activitySettings.setupToolbar(
                if (isDeviceL11) R.string.settings_sounds_channel_select_title_l11
                else R.string.settings_sounds_channel_select_title)
        hideAllPreferences()
        preferencesScreen?.addPreference(channelSelectedNotificationCategory)
        preferencesScreen?.addPreference(channelSelectedSlider)
        preferencesScreen?.addPreference(channelSelectedVibrate)
        preferencesScreen?.addPreference(channelSelectedTTSCategory)
        preferencesScreen?.addPreference(channelSelectedTTSSlider)
        verifyPreferenceCheckBox(channelSelectedVibrate?.key, channelSelectedVibrate)
        setShowingValues(channelSelectAlerts = true)
        moveListViewToPosition(0, false)
    }

    /**
     * Shows connected and disconnected sound gain blocks only; there are no vibrate options here.
     */
    private fun showServerConnectionPreferences() {
        firstVisiblePosition = listView.firstVisiblePosition
        activitySettings.setupToolbar(R.string.settings_sounds_server_connection_title)
        hideAllPreferences()
        preferencesScreen?.addPreference(serverConnectedCategory)
        preferencesScreen?.addPreference(serverConnectedGainPref)
        preferencesScreen?.addPreference(serverDisconnectedCategory)
        preferencesScreen?.addPreference(serverDisconnectedGainPref)
        setShowingValues(serverConnectionAlerts = true)
        moveListViewToPosition(0,false)
    }

    private fun showPTTAlertPreferences() {
        // Sent each time this screen is built, which includes rebuilds from loadPreferences on
        // resume.
        analyticsManager.sendSoundOptionsSettingsOpened()
        firstVisiblePosition = listView.firstVisiblePosition
        activitySettings.setupToolbar(R.string.settings_notifications_and_sounds_ptt_calls)
        hideAllPreferences()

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
        verifyPreferenceCheckBox(incomingGroupVibrate?.key, incomingGroupVibrate)
        verifyPreferenceCheckBox(privateCallVibrate?.key, privateCallVibrate)
        verifyPreferenceCheckBox(errorVibrate?.key, errorVibrate)

        setShowingValues(pttAlerts = true)
        moveListViewToPosition(0, false)
    }

    /**
     * Calls every remove method, so afterwards only items added by the caller are on the screen;
     * it also hides the empty view through removeGeneralPreferences.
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
     * Also removes every current talk group checkbox, which is why the collection must still hold
     * the checkboxes being shown.
     */
    private fun removeGeneralPreferences() {
        // Hiding the empty view here means any show method that needs it must set it visible after
        // hideAllPreferences.
        emptyView?.visibility = View.GONE
        preferencesScreen?.removePreference(profilePreference)
        preferencesScreen?.removePreference(profileSelection)
        preferencesScreen?.removePreference(talkGroupPreference)
        preferencesScreen?.removePreference(talkGroupCategory)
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

    /**
     * Removes both the entry row and the sub-screen items, so addServerConnectionPreferences can
     * start from a clean state.
     */
    private fun removeServerConnectionPreferences() {
        preferencesScreen?.removePreference(serverConnectionPref)
        preferencesScreen?.removePreference(serverConnectedCategory)
        preferencesScreen?.removePreference(serverConnectedGainPref)
        preferencesScreen?.removePreference(serverDisconnectedCategory)
        preferencesScreen?.removePreference(serverDisconnectedGainPref)
    }

    private fun removeAlertPreferences() {
        preferencesScreen?.removePreference(alertPrefCategory)
        preferencesScreen?.removePreference(pttAlertPrefs)
        preferencesScreen?.removePreference(messagesAlertCategory)
        preferencesScreen?.removePreference(grantPrefCategory)
        preferencesScreen?.removePreference(pttGrantGainPref)
        preferencesScreen?.removePreference(incomingPrefCategory)
        preferencesScreen?.removePreference(incomingGroupCallGainPref)
        preferencesScreen?.removePreference(incomingGroupVibrate)
        preferencesScreen?.removePreference(privateCallPrefCategory)
        preferencesScreen?.removePreference(privateCallGainPref)
        preferencesScreen?.removePreference(privateCallVibrate)
        preferencesScreen?.removePreference(errorPrefCategory)
        preferencesScreen?.removePreference(errorSoundGainPref)
        preferencesScreen?.removePreference(errorVibrate)
    }

    private fun removeNotificationPreferences() {
        preferencesScreen?.removePreference(notificationPrefCategory)
        preferencesScreen?.removePreference(groupCallNotificationPref)
        preferencesScreen?.removePreference(privateCallNotificationPref)
        preferencesScreen?.removePreference(textMessageNotificationPref)
    }

    private fun removeMiscellaneousPreferences() {
        preferencesScreen?.removePreference(miscellaneousPrefCategory)
        preferencesScreen?.removePreference(selectKeyboardPref)
        preferencesScreen?.removePreference(screenOrientationPref)
        preferencesScreen?.removePreference(allowBiometricPref)
        preferencesScreen?.removePreference(enableChannelSelect)
        preferencesScreen?.removePreference(internalSettings)
    }

    private fun removeEmergencyPreferences() {
        preferencesScreen?.removePreference(emergencyPrefCategory)
        preferencesScreen?.removePreference(emergencyPrefDescription)
        preferencesScreen?.removePreference(emergencyPrefGroupSelect)
        preferencesScreen?.removePreference(emergencyPrefGroupList)
    }

    /**
     * Only the entry row needs removing; the channel select detail items are removed by
     * addInitialAlertPreferences or by being absent from a sub-screen.
     */
    private fun removeChannelSelectPreferences() {
        preferencesScreen?.removePreference(channelSelectedCategory)
    }

    /**
     * Profile lookups come first; initSelectTalkGroupsPreference is last and only creates an empty
     * collection if none exists.
     */
    private fun initGeneralSettingsPreferences() {
        initProfilePreference()
        initAudioRouting()
        initAdditionalAudioGainPreferences()
        initSelectTalkGroupsPreference()
    }

    /**
     * The category is looked up once; the Bluetooth and wired headset rows are rebound every call.
     */
    private fun initAccessoriesSettingPreferences() {
        if (accessoriesPrefCategory == null) {
            accessoriesPrefCategory =
                findPreference(FragmentSettingsApplicationConstants.CATEGORY_ACCESSORIES_KEY)
        }
        initBluetoothPreference()
        initEnableWiredHeadsetPTT()
    }

    /**
     * Binds every alert slider and toggle to stored values without deciding visibility, which the
     * show and add methods handle.
     */
    private fun initAlertSettingPreferences() {
        initPttAlertGainPreference()
        initMessagesAlertPreference()
        initEmergencyAlertPreference()
        initServerConnectionGainPreference()
        initChannelSelectedPreference()
        initNotificationPreferences()
    }

    /**
     * Looks up the category, then binds each miscellaneous row; several of these remove their row
     * immediately on devices where it does not apply.
     */
    private fun initMiscellaneousSettingPreferences() {
        if (miscellaneousPrefCategory == null) {
            miscellaneousPrefCategory =
                findPreference(FragmentSettingsApplicationConstants.CATEGORY_MISCELLANEOUS_KEY)
        }
        initScreenOrientation()
        initKeyboardPreference()
        initAllowBiometricsPreference()
        initEnableChannelSelect()
        initInternalPreferences()
    }

    /**
     * Also called on handler codes 449 and 450, so it must tolerate being run again: the lookup is
     * skipped once set and the listener is simply replaced.
     */
    private fun initBluetoothPreference() {
        if (bluetoothPreference == null) {
            bluetoothPreference =
                findPreference(FragmentSettingsApplicationConstants.PREFERENCE_BLUETOOTH_KEY)
        }

        if (bluetoothPreference != null) {
            // The summary shows the stored device only while Bluetooth PTT use is enabled;
            // otherwise it is cleared.
            if (preferences.getUseBluetoothPttEnabled()) {
                bluetoothPreference?.summary = preferences.getBluetoothPttDevice()
            } else {
                bluetoothPreference?.summary = ""
            }

            // Opens the Bluetooth activity as a plain start, so no result comes back to
            // onActivityResult from this click.
            bluetoothPreference?.onPreferenceClickListener =
                OnPreferenceClickListener {
                    startActivity(
                        Intent(
                            activitySettings,
                            ActivityBluetooth::class.java,
                        ),
                    )
                    true
                }
        }
    }

    /**
     * Binds the gain toggle and slider; the slider callback and the toggle both end with
     * audioManager.updateAudioGain so the audio path picks up the new setting at once.
     */
    private fun initAdditionalAudioGainPreferences() {
        if (prefAdditionalAudioGain == null) {
            prefAdditionalAudioGain =
                findPreference(FragmentSettingsApplicationConstants.PREFERENCE_ADDITIONAL_GAIN_KEY) as CheckBoxPreference
        }
        if (prefAdditionalAudioGainSlider == null) {
            prefAdditionalAudioGainSlider =
                findPreference(FragmentSettingsApplicationConstants.PREFERENCE_ADDITIONAL_GAIN_SELECTION_KEY)
                    as AdditionalAudioGainSeekBarPreference
        }

        // Each slider change stores the new OPUS gain and reapplies audio gain.
        prefAdditionalAudioGainSlider?.onGainChanged { newGain ->
            preferences.setOPUSGain(newGain)
            audioManager.updateAudioGain()
        }

        prefAdditionalAudioGain?.isChecked = preferences.getAdditionalAudioGainEnabled()
        // Stores the flag, reapplies gain and shows or hides the slider to match; analytics are
        // sent only when turning it on.
        prefAdditionalAudioGain?.onPreferenceChangeListener =
            OnPreferenceChangeListener { _, newValue ->
                val checkedValue = newValue as Boolean
                prefAdditionalAudioGain?.isChecked = checkedValue
                preferences.setAdditionalAudioGainEnabled(checkedValue)
                audioManager.updateAudioGain()

                if (checkedValue) {
                    preferencesScreen?.addPreference(prefAdditionalAudioGainSlider)
                    analyticsManager.sendAdditionalAudioGainEnabled()
                } else {
                    preferencesScreen?.removePreference(prefAdditionalAudioGainSlider)
                }
                true
            }
    }

    /**
     * The row is removed right away unless DeviceConstants.isXP5orXP6 matches; on matching devices
     * a click opens the system input method picker.
     */
    private fun initKeyboardPreference() {
        if (selectKeyboardPref == null) {
            selectKeyboardPref =
                findPreference(FragmentSettingsApplicationConstants.PREFERENCE_KEYBOARD_KEY)
        }

        if (selectKeyboardPref != null) {
            when {
                !DeviceConstants.isXP5orXP6(Build.MANUFACTURER, Build.MODEL) -> {
                    preferencesScreen?.removePreference(selectKeyboardPref)
                }

                else -> {
                    selectKeyboardPref?.onPreferenceClickListener =
                        OnPreferenceClickListener {
                            // The as? cast yields null instead of throwing if the service is not
                            // an InputMethodManager, and the picker call is then skipped.
                            val imeManager =
                                appContext.getSystemService(
                                    Context.INPUT_METHOD_SERVICE,
                                ) as? InputMethodManager
                            imeManager?.showInputMethodPicker()
                            true
                        }
                }
            }
        }
    }

    // Internal settings are always hidden from the screen.
    private fun initInternalPreferences() {
        // The key comes from a string resource rather than the constants class.
        if (internalSettings == null) {
            internalSettings =
                findPreference(getString(R.string.internal_settings_pref))
        }
        if (internalSettings !=
            null
        ) {
            preferencesScreen?.removePreference(internalSettings)
        }
    }

    /**
     * Reflects and stores the channel select flag; returning true lets the checkbox take the new
     * value.
     */
    private fun initEnableChannelSelect() {
        if (enableChannelSelect == null) {
            enableChannelSelect =
                findPreference(FragmentSettingsApplicationConstants.PREFERENCE_ENABLE_CHANNEL_SELECT) as CheckBoxPreference
        }

        enableChannelSelect?.isChecked = preferences.isChannelSelectEnabled()
        enableChannelSelect?.onPreferenceChangeListener =
            OnPreferenceChangeListener { _, newValue ->
                preferences.setChannelSelectEnabled(newValue as Boolean)
                true
            }
    }

    /**
     * Turning the option off stores false at once; turning it on only starts the biometric flow
     * and stores nothing here.
     */
    private fun initAllowBiometricsPreference() {
        if (allowBiometricPref == null) {
            allowBiometricPref =
                findPreference(FragmentSettingsApplicationConstants.PREFERENCE_ALLOW_BIOMETRICS_KEY) as CheckBoxPreference
        }

        allowBiometricPref?.isChecked = preferences.getAreBiometricsAllowed()
        allowBiometricPref?.onPreferenceChangeListener =
            OnPreferenceChangeListener { _, newValue ->
                val checkedValue = newValue as Boolean

                // Because the listener returns true in both branches, the checkbox shows the new
                // state even when only the prompt or an error snackbar follows.
                if (checkedValue) {
                    showBiometricPrompt()
                } else {
                    preferences.setAreBiometricsAllowed(false)
                }

                true
            }
    }

    /**
     * Registration goes through BiometricsManager with a callback holding this fragment; when
     * biometrics are unavailable the user gets a generic error snackbar without a settings action.
     */
    private fun showBiometricPrompt() {
        if (biometricsManager.areBiometricsAvailable()) {
            biometricsManager.showPrompt(
                activitySettings,
                BiometricsManager.PromptType.REGISTER,
                BiometricPromptCallback(this)
            )
        } else {
            val errorMessage = getString(R.string.biometric_authentication_error_generic)
            showSnackBar(errorMessage, false)
        }
    }

    /**
     * The snackbar is anchored to R.id.activityhome_splashLayout in the host activity, so that
     * view must exist in its layout for Snackbar.make to find a parent.
     */
    internal fun showSnackBar(message: String, hasSettingsAction: Boolean) {
        val snackbar = Snackbar.make(
            activitySettings.findViewById<View>(R.id.activityhome_splashLayout),
            message,
            Snackbar.LENGTH_LONG
        )
        // With the settings action, the text is forced white and the action opens this app's
        // system details page, where permissions can be changed.
        if (hasSettingsAction) {
            val snackbarTextView = snackbar.view.findViewById<TextView>(R.id.snackbar_text)
            snackbarTextView.setTextColor(ContextCompat.getColor(appContext, R.color.white))
            snackbar.setAction(R.string.permission_request_settings, object : OnClickListener {
                override fun onClick(v: View) {
                    val intent = Intent()
                    intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                    // The package URI is built from activity.packageName, so this click needs the
                    // fragment to be attached.
                    val uri = Uri.fromParts("package", activity.packageName, null)
                    intent.data = uri
                    startActivity(intent)
                }
            })
        }
        SnackbarHelper.configureForMaterial(snackbar).show()
    }

    /**
     * Called from onCreate, onSignedIn and onProfileNameUpdated, so the radio list, summary and
     * change listener are rebuilt each time the profile data changes.
     */
    private fun initProfilePreference() {
        if (profilePreference == null) {
            profilePreference =
                findPreference(FragmentSettingsApplicationConstants.PREFERENCE_PROFILE_KEY)
        }

        if (profileSelection == null) {
            profileSelection =
                findPreference(FragmentSettingsApplicationConstants.PREFERENCE_PROFILE_SELECTION_KEY) as WaveRadioPreference
        }

        // Everything below, including the entry's enabled state and click listener, is applied
        // only when the selection preference was found.
        profileSelection?.let { profileSelection ->
            val currentProfileId = preferences.selectedProfileId
            val profiles = sessionManager.getProfiles()

            // With no profiles or a single one, the radio list is left without values and without
            // a change listener.
            if (profiles != null && profiles.size > 1) {
                val profileNames = profiles.map(ProfileInfo::profileName)
                // The current profile is matched by id; if none matches, no option is preselected
                // and the summary keeps its old text.
                val currentProfile = profiles.firstOrNull { it.profileId() == currentProfileId }

                // find the initially selected profile name
                if (currentProfile != null) {
                    profileSelection.setSelectedOption(currentProfile.profileName())
                    profilePreference?.setSummary(currentProfile.profileName())
                }

                // define a list of all available profile names
                profileSelection.values = WtcpList(String::class.java, profileNames.toTypedArray())
                // The listener is created with the profile id current at this moment, which is why
                // the method is rerun when profiles change.
                profileSelection.setOnPreferenceChangeListener(
                    ProfileChangeListener(currentProfileId, profileSelection, this)
                )
            }

            // The entry is enabled only when settings are not locked and the provider reports the
            // profile as selectable.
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

    /**
     * Listeners are attached only on the first call, when the lookup happens; later calls,
     * including the one made from inside the click listener, just resync the checked state.
     */
    private fun initEnableWiredHeadsetPTT() {
        if (enableWiredHeadsetPTTPref == null) {
            enableWiredHeadsetPTTPref =
                findPreference(FragmentSettingsApplicationConstants.PREFERENCE_WIRED_HEADSET_KEY) as CheckBoxPreference
            // Click handling drives the on/off flow: off leads to the setup screen, on disables at
            // once.
            enableWiredHeadsetPTTPref?.onPreferenceClickListener = object : OnPreferenceClickListener {
                override fun onPreferenceClick(preference: Preference): Boolean {
                    // When disabled, the setup activity is started with request code 2, and
                    // onActivityResult calls back here on an OK result to show the new state.
                    if (!preferences.isWiredHeadsetEnabled) {
                        // Wired headset PTT is off, open the wired headset setup screen
                        analyticsManager.sendEnableHeadsetForPTT()

                        val intent = Intent(activity, ActivityWiredHeadset::class.java)
                        startActivityForResult(intent, 2)
                    } else {
                        // Disable the wired headset PTT
                        analyticsManager.sendDisableHeadsetForPTT()
                        preferences.isWiredHeadsetEnabled = false
                        wiredHeadsetPTTListener.disable()
                        // Recursion here only re-reads the stored flag into the checkbox, since
                        // the preference is already set and the listener block is skipped.
                        initEnableWiredHeadsetPTT()
                    }

                    return true
                }
            }

            // Also installs the WiredHeadsetPttListener object as the change listener, alongside
            // the click listener above.
            enableWiredHeadsetPTTPref?.onPreferenceChangeListener = WiredHeadsetPttListener
        }

        // The checkbox always ends up reflecting the stored flag after this call.
        enableWiredHeadsetPTTPref?.isChecked = preferences.isWiredHeadsetEnabled
    }

    /**
     * Can run several times, from onCreate and from handler codes 449 and 450; lookups happen
     * once, while listeners and values are reassigned each time.
     */
    private fun initAudioRouting() {
        if (audioRoutingPref == null) {
            audioRoutingPref =
                findPreference(FragmentSettingsApplicationConstants.PREFERENCE_AUDIO_ROUTING_KEY)
        }

        // A click opens the audio routing sub-screen.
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

        // Decides whether the entry row is on screen before the option list is filled.
        configureAudioRoutingPreference()

        val audioRoutingOptionValues =
            resources.getStringArray(R.array.audio_routing_values)
        // This local Int shadows the audioRoutingPref field for the rest of the method; the
        // comparisons and indexing below use the stored index, not the preference.
        val audioRoutingPref = preferences.audioRouting

        // Set the summary to the currently selected value
        if (audioRoutingPref < audioRoutingOptionValues.size) {
            // For example, with three values and a stored index of 1, the summary and selected
            // option both become the second string; an index at or beyond the array size leaves
            // them unset.
            val audioRoutingSummary = audioRoutingOptionValues[audioRoutingPref]
            audioRoutingOptions?.setSummary(audioRoutingSummary)
            audioRoutingOptions?.setSelectedOption(audioRoutingSummary)
        }

        // The radio options come from the same R.array.audio_routing_values, so the position of a
        // radio button matches the index stored in preferences.audioRouting.
        val audioRoutingValues = WtcpList(String::class.java, audioRoutingOptionValues)
        audioRoutingOptions?.values = audioRoutingValues

        // The new value argument is ignored; the choice is read from the radio group's checked
        // button instead.
        audioRoutingOptions?.onPreferenceChangeListener = object : OnPreferenceChangeListener {
            override fun onPreferenceChange(preference: Preference, o: Any): Boolean {
                val radioGroup = audioRoutingOptions?.radioGroup
                val selectedId = radioGroup?.checkedRadioButtonId ?: 0
                val selectedRadioButton = audioRoutingOptions?.
                    radioGroup?.
                    findViewById<RadioButton>(selectedId)

                // indexOfChild gives the button's position in the group, which is stored as the
                // routing index; a null group falls back to 0.
                val selectedIndex = audioRoutingOptions?.radioGroup?.indexOfChild(selectedRadioButton) ?: 0
                preferences.audioRouting = selectedIndex
                audioRoutingOptions?.summary = selectedRadioButton?.text?.toString()

                wavePlatformManager.setAudioRoutingConfig()
                analyticsManager.onAudioRoutingChanged()

                // After storing and applying the route, the host activity is told so it can react
                // to the change.
                audioRoutingChangedListener?.onAudioRoutingChanged()

                return true
            }
        }
    }

    /**
     * Binds the emergency description, category, group row and radio list once; visibility is
     * handled by the talk group and emergency group screens.
     */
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

        // Tapping the group row opens the emergency group screen.
        emergencyPrefGroupSelect?.setOnPreferenceClickListener(object : OnPreferenceClickListener {
            override fun onPreferenceClick(preference: Preference): Boolean {
                showEmergencyGroupSelection()
                return true
            }
        })

        // The chosen value becomes the default emergency channel through the emergency manager.
        emergencyPrefGroupList?.setOnPreferenceChangeListener(object : OnPreferenceChangeListener {
            override fun onPreferenceChange(preference: Preference, newValue: Any): Boolean {
                // The value's string must parse as an integer; anything else throws
                // NumberFormatException out of the listener.
                val newGroup = newValue.toString().toInt()
                emergencyManager.setDefaultEmergencyChannel(null, ChannelId.create(newGroup))
                return true
            }
        })
    }

    /**
     * @return true if the audio routing preference should be displayed, false otherwise
     */
    private fun shouldShowAudioRoutingPreference(): Boolean {
        // Reads live state from the Bluetooth manager, the headset receiver, the cellular flag and
        // two manufacturer checks.
        val isAudioRouteConnected = bluetoothManager.isAudioDeviceConnected
        val isHeadsetInserted = waveBroadcastReceiverManager.isHeadsetInserted()
        val cellularActive = preferences.cellularOffHook
        val isSonimDevice = android.os.Build.MANUFACTURER == "Sonimtech"
        //Hide this on Motorola Solutions devices other than the L11
        val isLuna = android.os.Build.MANUFACTURER == "Motorola Solutions"
                && !isDeviceL11

        // Every condition must hold: no cellular call, no Bluetooth audio, no wired headset,
        // neither manufacturer match, and no sub-screen showing. Any one of them hides the entry.
        return (!cellularActive &&
                !isAudioRouteConnected &&
                !isHeadsetInserted &&
                !isSonimDevice &&
                !isLuna &&
                !areAnySubPreferencesShowing())
    }

    /**
     * Called from handler code 400, from Bluetooth changes and from initAudioRouting; the
     * sub-screen check inside shouldShowAudioRoutingPreference keeps it from adding the row onto a
     * sub-screen.
     */
    private fun configureAudioRoutingPreference() {
        if (shouldShowAudioRoutingPreference()) {
            preferencesScreen?.addPreference(audioRoutingPref)
        } else {
            preferencesScreen?.removePreference(audioRoutingPref)
        }
    }

    /**
     * Binds the map block once in onCreate; the map type and traffic overlay changes are stored in
     * preferences and then announced to the session with message codes 605 and 604.
     */
    private fun initMapPreferences() {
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

        // Unknown stored map types map to index 0.
        val mapType: Int = convertGoogleMapTypeToIndex(preferences.mapType)
        val mapTypeArray: Array<String> = resources.getStringArray(R.array.mapTypes)

        mapTypePrefSelection?.values = WtcpList(String::class.java, mapTypeArray)

        // Indexes 0 to 2 are used here, so R.array.mapTypes must hold at least three entries in
        // normal, satellite, hybrid order.
        mapTypePrefSelection?.setSelectedOption(mapTypeArray[mapType])
        mapTypePref?.summary = mapTypeArray[mapType]

        // Like the audio routing list, the choice is read from the radio group rather than from
        // the new value argument.
        mapTypePrefSelection?.onPreferenceChangeListener =
            object : Preference.OnPreferenceChangeListener {
                override fun onPreferenceChange(preference: Preference?, newValue: Any?): Boolean {
                    val selectedId =
                        mapTypePrefSelection?.radioGroup?.run { checkedRadioButtonId } ?: 0
                    val radioButton = mapTypePrefSelection?.radioGroup?.findViewById<RadioButton>(selectedId)
                    val radioId = mapTypePrefSelection?.radioGroup?.indexOfChild(radioButton) ?: 0
                    // For example, tapping the second button gives index 1, which is stored as
                    // GoogleMap.MAP_TYPE_SATELLITE; the summary then shows that button's text.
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

        // The checkbox starts from the stored flag, and each change is stored before the session
        // is told.
        trafficOverlayPref?.isChecked = preferences.trafficOverlay
        trafficOverlayPref?.onPreferenceChangeListener =
            object : Preference.OnPreferenceChangeListener {
                override fun onPreferenceChange(preference: Preference?, newValue: Any): Boolean {
                    val enabled = newValue as Boolean
                    preferences.trafficOverlay = enabled
                    // notify the session that the traffic overlay setting changed
                    session.sendMessage(604, 0, 0, null)
                    return true
                }
            }
    }

    /**
     * Fetches and sorts the available channels, diffs them against the last snapshot, then
     * replaces the snapshot; the diff must run first because it reads the old snapshot.
     */
    private fun updateAvailableChannelsList() {
        val channels = channelManager.getAvailableChannels().toMutableList()
        // Sorting uses Channel's natural ordering, the same order
        // createCheckboxPreferenceForAllAvailableChannels uses, so snapshots and checkboxes line
        // up.
        channels.sort()
        val hasNewTalkgroup = updateTalkGroupSelection(channels)
        allAvailableChannels.clear()
        allAvailableChannels.addAll(channels)

        // Only an added, removed or replaced channel triggers a full checkbox rebuild; activation
        // changes are handled inside the diff.
        if (hasNewTalkgroup) {
            updateAndShowTalkGroupPreferences()
        }
    }

    /**
     * Returns true when the set of channels changed. As a side effect it syncs existing checkboxes
     * with activation changes and refreshes the emergency group screen when a channel newly became
     * active.
     */
    private fun updateTalkGroupSelection(channels: List<Channel>): Boolean {
        // A size change returns true at once, skipping the checkbox sync, since the caller
        // rebuilds every checkbox anyway. For example, going from 3 to 4 channels returns true
        // immediately.
        if (allAvailableChannels.size != channels.size) {
            return true
        }

        var hasNewActivation = false
        var hasNewTalkgroup = false

        // For each new channel it looks for the same id in the old snapshot; with equal sizes, any
        // new channel without a match means one was swapped for another.
        for (ch in channels) {
            var matchFound = false
            for (oldCh in allAvailableChannels) {
                if (ch.channelId() == oldCh.channelId()) {
                    matchFound = true
                    // Counts only false to true transitions, since those can add a row to the
                    // emergency group list.
                    if (!oldCh.isActivated && ch.isActivated) {
                        hasNewActivation = true
                    }

                    // check if userSelection should be updated
                    if (ch.isActivated != oldCh.isActivated) {
                        // The matching checkbox is found by key, which is the channel identifier
                        // string set when the checkbox was created.
                        val prefs = currentTalkGroupPreferences?.checkBoxes

                        prefs?.forEach {
                            if (it.key == ch.identifierString() && it.isChecked != ch.isActivated) {
                                it.isChecked = ch.isActivated
                            }
                        }
                    }
                }
            }

            // For example, old [A, B] and new [A, C] have the same size, but C has no match, so
            // the method returns true.
            if (!matchFound) {
                hasNewTalkgroup = true
            }
        }

        // update emergency group list if we got new activation
        if (hasNewActivation && isShowingEmergencyGroups) {
            // Redraws the emergency group screen only when it is showing, so a newly activated
            // channel appears in its list.
            showEmergencyGroupSelection()
        }

        return hasNewTalkgroup
    }

    /**
     * Called from onCreate and from handler code 106 when neither the talk group nor the emergency
     * group screen is showing.
     */
    private fun initSelectTalkGroupsPreference() {
        if (talkGroupPreference == null) {
            talkGroupPreference =
                findPreference(FragmentSettingsApplicationConstants.PREFERENCE_TALKGROUP_KEY)
        }

        if (talkGroupCategory == null) {
            talkGroupCategory = findPreference(FragmentSettingsApplicationConstants.CATEGORY_TALKGROUP_KEY)
        }

        // A collection is created only when none exists yet, so checkboxes and channel ids already
        // built from the channel list are kept.
        currentTalkGroupPreferences = currentTalkGroupPreferences ?: WAVECheckBoxPreferenceCollection()

        // A click opens the talk group checkbox screen.
        talkGroupPreference?.onPreferenceClickListener = object : Preference.OnPreferenceClickListener {
            override fun onPreferenceClick(preference: Preference?): Boolean {
                showTalkGroupSelectionPreferences()
                return true
            }
        }
    }

    /**
     * Builds one checkbox per available channel, appending each checkbox and its channel id to the
     * collection in the same order so they can be paired by index later.
     */
    private fun createCheckboxPreferenceForAllAvailableChannels() {
        val channels = channelManager.getAvailableChannels().toMutableList()
        channels.sort()

        // Each checkbox gets a context wrapped in the settings theme, since the application
        // context alone carries no theme.
        channels.forEach { channel ->
            val mContextThemeWrapper: Context = ContextThemeWrapper(
                appContext,
                R.style.ParentActivityTheme_Settings,
            )

            // The key is the channel identifier string, which updateTalkGroupSelection uses to
            // find the checkbox again.
            val checkbox = CheckBoxPreference(mContextThemeWrapper).apply {
                key = channel.identifierString()
                // Not persistent, so checking a box writes nothing to shared preferences; the
                // source of truth is the channel's activation state.
                isPersistent = false
                title = channel.name()
                layoutResource = R.layout.preference_default_layout

                // Checked only for activated channels; others keep the CheckBoxPreference default.
                if (channel.isActivated) {
                    isChecked = true
                }

                // The checkbox has already flipped when this runs, so the selection read below
                // includes the user's latest tap.
                onPreferenceClickListener = object : Preference.OnPreferenceClickListener {
                    override fun onPreferenceClick(preference: Preference): Boolean {
                        val checkedPrefs = currentTalkGroupPreferences?.getSelectedPreferences()
                        val checkboxes = currentTalkGroupPreferences?.checkBoxes
                        val channelIds = currentTalkGroupPreferences?.getSupplementalData()
                        val checkBox = preference as CheckBoxPreference

                        // The tapped checkbox's index picks its channel id; if it is not found,
                        // indexOf gives -1, getOrNull returns null and the activation step is
                        // skipped.
                        val index = checkboxes?.indexOf(checkBox) ?: 0
                        val channelId = currentTalkGroupPreferences?.getSupplementalData()?.getOrNull(index)
                        var channel: Channel? = null

                        if (channelId != null) {
                            channel = channelManager.getChannel(channelId)
                        }

                        channel?.let {
                            // More than 16 checked boxes, for example 17, shows a warning with
                            // that count and unchecks the box just tapped; no activation is sent.
                            if (checkedPrefs != null && checkedPrefs.size > 16) {
                                showTooManyTalkGroupsSelectedWarning(checkedPrefs.size)
                                checkBox.isChecked = false
                                return true
                            }

                            // While an activation is running the tap is undone by flipping the
                            // checkbox back, and nothing is sent.
                            if (channelManager.isChannelActivationInProgress()) {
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
                                // The full desired set is sent, not just the change; for example,
                                // with A and C checked the call receives [A, C] even if only C was
                                // tapped.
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

                            // The channel manager receives every channel that should end up
                            // active.
                            channelManager.activateChannels(channelsToActivate)
                            analyticsManager.onTalkGroupActivationModified()
                        }

                        // The toolbar count is refreshed after every tap, including rejected ones.
                        activitySettings.setupToolbar(R.string.settings_talkgroup_activation, currentTalkGroupPreferences?.getSelectedPreferences()?.size ?: 0)
                        return true
                    }
                }

                // Here this is the checkbox, so the checkbox and its channel id are appended as a
                // pair.
                currentTalkGroupPreferences?.addCheckBoxPreference(this)
                currentTalkGroupPreferences?.addSupplementalData(channel.channelId())
            }
        }
    }

    /**
     * The title shows the attempted count and the message states the maximum of 16; the single
     * button only dismisses.
     */
    private fun showTooManyTalkGroupsSelectedWarning(selectedGroupsCount: Int) {
        val tooManyGroupsSelectedDialog =
            AlertDialog.Builder(activitySettings)
                .setTitle(resources.getString(R.string.settings_talkgroup_select_count, selectedGroupsCount))
                .setMessage(resources.getString(R.string.settings_talkgroup_select_maximum, 16))
                .setPositiveButton(R.string.settings_talkgroup_select_button) { dialog, _ -> dialog.dismiss() }

        analyticsManager.sendTooManyGroupsSelected()
        tooManyGroupsSelectedDialog.create().show()
    }

    /**
     * On tablets a change stores the orientation and finishes the activity with it as the result;
     * on phones the row is removed.
     */
    private fun initScreenOrientation() {
        if (screenOrientationPref == null) {
            screenOrientationPref =
                findPreference(FragmentSettingsApplicationConstants.PREFERENCE_ORIENTATION_KEY) as ListPreference
        }

        if (appContext.isTablet()) {
            Log.d("Show screen orientation for tablets")
            screenOrientationPref?.onPreferenceChangeListener =
                object : Preference.OnPreferenceChangeListener {
                    override fun onPreferenceChange(preference: Preference?, newValue: Any): Boolean {
                        // The list value must parse as an integer; otherwise the listener throws
                        // NumberFormatException.
                        val savedOrientation = newValue.toString().toInt()
                        preferences.screenOrientation = savedOrientation
                        val resultIntent =
                            Intent().apply {
                                putExtra("orientation_value", savedOrientation)
                            }
                        // Finishes with result code 401 and the value under the extra
                        // orientation_value for the activity that launched settings.
                        activitySettings.setResult(401, resultIntent)
                        activitySettings.finish()
                        return true
                    }
                }
        } else {
            Log.d("Not a tablet, do not show screen orientation pref for phones")
            preferencesScreen?.removePreference(screenOrientationPref)
        }
    }

    /**
     * Determine if any of the local notifications are enabled
     */
    private fun areLocalNotificationsEnabled(): Boolean {
        // True if at least one of the three stored notification flags is on; onResume uses it to
        // decide whether to warn about blocked system notifications.
        return (preferences.groupCallNotificationEnabled || preferences.privateCallNotificationEnabled || preferences.textMessageNotificationEnabled)
    }

    /**
     * Turn off all the local notification preferences
     */
    private fun turnAllNotificationsOff() {
        // Clears both the stored flags and the checkboxes so the screen matches storage without
        // waiting for a rebuild.
        preferences.groupCallNotificationEnabled = false
        preferences.privateCallNotificationEnabled = false
        preferences.textMessageNotificationEnabled = false

        privateCallNotificationPref?.isChecked = false
        groupCallNotificationPref?.isChecked = false
        textMessageNotificationPref?.isChecked = false
    }

    /**
     * Binds the messages entry row and the group and private message sliders and vibrate toggles.
     */
    private fun initMessagesAlertPreference() {
        if (messagesAlertCategory == null) {
            messagesAlertCategory = findPreference(FragmentSettingsApplicationConstants.PREFERENCE_MESSAGES_ALERTS_KEY)
        }

        // A tap opens the messages sub-screen; the extra scroll request repeats the one the show
        // method already posts.
        messagesAlertCategory?.onPreferenceClickListener = Preference.OnPreferenceClickListener {
            showMessagesAlertPreferences()

            moveListViewToPosition(0, false)

            return@OnPreferenceClickListener true
        }

        if (groupMessagesCategory == null) {
            groupMessagesCategory = findPreference(FragmentSettingsApplicationConstants.CATEGORY_GROUP_MESSAGES_KEY)
        }
        if (groupMessagesSlider == null) {
            groupMessagesSlider = findPreference(FragmentSettingsApplicationConstants.PREFERENCE_GROUP_MESSAGES_KEY) as WaveSeekBarAlertGainPreference
        }
        if (groupMessagesVibrate == null) {
            groupMessagesVibrate = findPreference(FragmentSettingsApplicationConstants.PREFERENCE_GROUP_MESSAGES_VIBRATE_KEY) as CheckBoxPreference
        }

        // The slider is pointed at the grant gain layout ids; these three ids are shared by the
        // message, emergency, channel-selected and server sliders.
        groupMessagesSlider?.setSeekBarId(R.id.grant_gain_preference_setting)
        groupMessagesSlider?.setSeekBarUnMuteId(R.id.grant_gain_slider_speaker)
        groupMessagesSlider?.setSeekBarMuteId(R.id.grant_gain_slider_mute)
        // The slider starts at the stored group message gain.
        groupMessagesSlider?.value = preferences.groupMessagesSoundGain
        // Each change stores the gain and plays a message sound preview at that gain, passed as a
        // Float.
        groupMessagesSlider?.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { _, newValue ->
            val soundGain: Int = newValue as Int
            groupMessagesSlider?.value = soundGain

            preferences.groupMessagesSoundGain = soundGain
            wavePlatformManager.previewMessagesSound(soundGain.toFloat())

            return@OnPreferenceChangeListener true
        }

        // Each toggle stores its flag and triggers the matching vibration so the user feels the
        // effect; the private message toggle below follows the same pattern.
        groupMessagesVibrate?.let {
            it.isChecked = preferences.groupMessagesVibrateEnabled
            it.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { _, newValue ->
                val vibrateEnabled = newValue as Boolean
                it.isChecked = vibrateEnabled

                preferences.groupMessagesVibrateEnabled = vibrateEnabled
                wavePlatformManager.vibrateGroupMessages()

                return@OnPreferenceChangeListener  true
            }
        }

        //--------------------------------------------------------------------------

        if (privateMessagesCategory == null) {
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
        privateMessagesSlider?.value = preferences.privateMessagesSoundGain
        privateMessagesSlider?.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { _, newValue ->
            val soundGain: Int = newValue as Int
            privateMessagesSlider?.value = soundGain

            preferences.privateMessagesSoundGain = soundGain
            wavePlatformManager.previewMessagesSound(soundGain.toFloat())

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

    /**
     * Looks up the emergency alert preferences and binds each gain slider and vibrate toggle
     * to the stored settings, previewing the sound or vibration when the user changes it.
     */
    private fun initEmergencyAlertPreference() {
        if (emergencyAlertCategory == null) {
            emergencyAlertCategory = findPreference(FragmentSettingsApplicationConstants.PREFERENCE_EMERGENCY_ALERTS_KEY)
        }
        // The field is read once into a local, and the click listener is attached through that
        // local.
        val emergencyAlertCategory = this.emergencyAlertCategory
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
            emergencyInitiatedSlider = findPreference(FragmentSettingsApplicationConstants.PREFERENCE_EMERGENCY_INITIATED_GAIN_KEY) as WaveSeekBarAlertGainPreference
        }
        if (emergencyInitiatedVibrate == null) {
            emergencyInitiatedVibrate = findPreference(FragmentSettingsApplicationConstants.PREFERENCE_EMERGENCY_INITIATED_VIBRATE_KEY) as CheckBoxPreference
        }
        emergencyInitiatedSlider?.setSeekBarId(R.id.grant_gain_preference_setting)
        emergencyInitiatedSlider?.setSeekBarUnMuteId(R.id.grant_gain_slider_speaker)
        emergencyInitiatedSlider?.setSeekBarMuteId(R.id.grant_gain_slider_mute)
        emergencyInitiatedSlider?.value = preferences.emergencyInitiatedSoundGain
        emergencyInitiatedSlider?.onPreferenceChangeListener = object : Preference.OnPreferenceChangeListener {
            override fun onPreferenceChange(preference: Preference?, newValue: Any): Boolean {
                val gainLevel = newValue as Int
                emergencyInitiatedSlider?.value = gainLevel
                preferences.setEmergencyInitiatedSoundGain(gainLevel)
                wavePlatformManager.previewEmergencyInitiatedSound(gainLevel.toFloat())
                analyticsManager.sendEmergencyAudioInitiatedOrReceived()
                return true
            }
        }
        emergencyInitiatedVibrate?.isChecked = preferences.emergencyInitiatedVibrateEnabled
        emergencyInitiatedVibrate?.onPreferenceChangeListener = object : Preference.OnPreferenceChangeListener {
            override fun onPreferenceChange(preference: Preference?, newValue: Any): Boolean {
                val enableVibrate = newValue as Boolean
                emergencyInitiatedVibrate?.isChecked = enableVibrate
                preferences.setEmergencyInitiatedVibrateEnabled(enableVibrate)
                wavePlatformManager.vibrateEmergencyInitiated()
                // Analytics are sent for both enabling and disabling, tagged with the vibration
                // kind; the duration, call and cleared toggles follow the same pattern.
                if (enableVibrate) {
                    analyticsManager.sendEmergencyVibrationEnabled(AnalyticsManager.EmergencyVibration.INITIATED_OR_RECEIVED)
                } else {
                    analyticsManager.sendEmergencyVibrationDisabled(AnalyticsManager.EmergencyVibration.INITIATED_OR_RECEIVED)
                }
                return true
            }
        }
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
        emergencyDurationSlider?.value = preferences.emergencyDurationSoundGain
        emergencyDurationSlider?.onPreferenceChangeListener = object : Preference.OnPreferenceChangeListener {
            override fun onPreferenceChange(preference: Preference?, newValue: Any): Boolean {
                val gainLevel = newValue as Int
                emergencyDurationSlider?.value = gainLevel
                preferences.setEmergencyDurationSoundGain(gainLevel)
                wavePlatformManager.previewEmergencyDurationSound(gainLevel.toFloat())
                analyticsManager.sendEmergencyAudioDuration()
                return true
            }
        }
        emergencyDurationVibrate?.isChecked = preferences.emergencyDurationVibrateEnabled
        emergencyDurationVibrate?.onPreferenceChangeListener = object : Preference.OnPreferenceChangeListener {
            override fun onPreferenceChange(preference: Preference?, newValue: Any): Boolean {
                val enableVibrate = newValue as Boolean
                emergencyDurationVibrate?.isChecked = enableVibrate
                preferences.setEmergencyDurationVibrateEnabled(enableVibrate)
                wavePlatformManager.vibrateEmergencyDuration()
                if (enableVibrate) {
                    analyticsManager.sendEmergencyVibrationEnabled(AnalyticsManager.EmergencyVibration.DURATION)
                } else {
                    analyticsManager.sendEmergencyVibrationDisabled(AnalyticsManager.EmergencyVibration.DURATION)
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
        emergencyCallSlider?.value = preferences.emergencyCallSoundGain
        emergencyCallSlider?.onPreferenceChangeListener = object : Preference.OnPreferenceChangeListener {
            override fun onPreferenceChange(preference: Preference?, newValue: Any): Boolean {
                val gainLevel = newValue as Int
                emergencyCallSlider?.value = gainLevel
                preferences.setEmergencyCallSoundGain(gainLevel)
                wavePlatformManager.previewEmergencyCallSound(gainLevel.toFloat())
                analyticsManager.sendEmergencyAudioIncomingCall()
                return true
            }
        }
        emergencyCallVibrate?.isChecked = preferences.emergencyCallVibrateEnabled
        emergencyCallVibrate?.onPreferenceChangeListener = object : Preference.OnPreferenceChangeListener {
            override fun onPreferenceChange(preference: Preference?, newValue: Any): Boolean {
                val enableVibrate = newValue as Boolean
                emergencyCallVibrate?.isChecked = enableVibrate
                preferences.setEmergencyCallVibrateEnabled(enableVibrate)
                wavePlatformManager.vibrateEmergencyCall()
                if (enableVibrate) {
                    analyticsManager.sendEmergencyVibrationEnabled(AnalyticsManager.EmergencyVibration.INCOMING_CALL)
                } else {
                    analyticsManager.sendEmergencyVibrationDisabled(AnalyticsManager.EmergencyVibration.INCOMING_CALL)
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
        emergencyClearedSlider?.value = preferences.emergencyClearedSoundGain
        emergencyClearedSlider?.onPreferenceChangeListener = object : Preference.OnPreferenceChangeListener {
            override fun onPreferenceChange(preference: Preference?, newValue: Any): Boolean {
                val gainLevel = newValue as Int
                emergencyClearedSlider?.value = gainLevel
                preferences.setEmergencyClearedSoundGain(gainLevel)
                wavePlatformManager.previewEmergencyClearedSound(gainLevel.toFloat())
                analyticsManager.sendEmergencyAudioCleared()
                return true
            }
        }
        emergencyClearedVibrate?.isChecked = preferences.emergencyClearedVibrateEnabled
        emergencyClearedVibrate?.onPreferenceChangeListener = object : Preference.OnPreferenceChangeListener {
            override fun onPreferenceChange(preference: Preference?, newValue: Any): Boolean {
                val enableVibrate = newValue as Boolean
                emergencyClearedVibrate?.isChecked = enableVibrate
                preferences.setEmergencyClearedVibrateEnabled(enableVibrate)
                wavePlatformManager.vibrateEmergencyCleared()
                if (enableVibrate) {
                    analyticsManager.sendEmergencyVibrationEnabled(AnalyticsManager.EmergencyVibration.CLEARED)
                } else {
                    analyticsManager.sendEmergencyVibrationDisabled(AnalyticsManager.EmergencyVibration.CLEARED)
                }
                return true
            }
        }
    }

    /**
     * Binds the channel-selected entry row and its sound gain, vibrate and speech gain controls.
     */
    private fun initChannelSelectedPreference() {
        if (channelSelectedCategory == null) {
            channelSelectedCategory = findPreference(FragmentSettingsApplicationConstants.PREFERENCE_CHANNEL_SELECTED_KEY)
        }
        channelSelectedCategory?.onPreferenceClickListener = object : Preference.OnPreferenceClickListener {
            override fun onPreferenceClick(preference: Preference?): Boolean {
                showChannelSelectedPreferences()
                moveListViewToPosition(0, false)
                return true
            }

        }

        // The notification and speech categories are headers that showChannelSelectedPreferences
        // adds above their controls.
        if (channelSelectedNotificationCategory == null) {
            channelSelectedNotificationCategory = findPreference(FragmentSettingsApplicationConstants.PREFERENCE_CHANNEL_SELECTED_NOTIFICATION_KEY)
        }
        if (channelSelectedSlider == null) {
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
        channelSelectedSlider?.value = preferences.channelSelectedSoundGain
        // Each change stores the gain and previews the channel-selected sound at it.
        channelSelectedSlider?.onPreferenceChangeListener = object : Preference.OnPreferenceChangeListener {
            override fun onPreferenceChange(preference: Preference?, newValue: Any): Boolean {
                val gain = newValue as Int
                channelSelectedSlider?.value = gain
                preferences.setChannelSelectedSoundGain(gain)
                wavePlatformManager.previewChannelSelectedSoungGain(gain.toFloat())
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
                // The sample phrase is spoken at the new gain; stopping first means rapid slider
                // moves do not queue several samples.
                tts.speak(getString(R.string.settings_sounds_channel_selection_tts_sample_text), gain, null)
                return true
            }

        }
    }

    /**
     * Binds the server connection entry row and the connected and disconnected sound gain sliders.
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

        // A tap opens the server connection sub-screen.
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
                // These previews take the gain as an Int, unlike the Float previews used by the
                // message and emergency sliders.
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

    /**
     * Binds the alerts category, the PTT calls entry row and all PTT detail sliders and vibrate
     * toggles.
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

        // A tap opens the PTT alerts sub-screen.
        pttAlertPrefs?.onPreferenceClickListener =
                Preference.OnPreferenceClickListener {
                    showPTTAlertPreferences()
                    moveListViewToPosition(0, false)
                    true
                }

        if (pttGrantGainPref == null) {
            pttGrantGainPref =
                    findPreference(FragmentSettingsApplicationConstants.PREFERENCE_GRANT_GAIN_KEY) as WaveSeekBarAlertGainPreference
        }
        // The grant slider uses the grant layout ids; the incoming, private call and error sliders
        // below each get their own ids.
        pttGrantGainPref?.setSeekBarId(R.id.grant_gain_preference_setting)
        pttGrantGainPref?.setSeekBarUnMuteId(R.id.grant_gain_slider_speaker)
        pttGrantGainPref?.setSeekBarMuteId(R.id.grant_gain_slider_mute)
        pttGrantGainPref?.value = preferences.grantSoundGain

        pttGrantGainPref?.onPreferenceChangeListener =
                Preference.OnPreferenceChangeListener { _, newValue ->
                    val grantValue = newValue as Int
                    pttGrantGainPref?.value = grantValue
                    preferences.grantSoundGain = grantValue
                    wavePlatformManager.previewPttGrant(grantValue.toFloat())
                    true
                }

        if (incomingGroupCallGainPref == null) {
            incomingGroupCallGainPref =
                    findPreference(FragmentSettingsApplicationConstants.PREFERENCE_INCOMING_GAIN_KEY) as WaveSeekBarAlertGainPreference
        }
        // Starts at the stored group call incoming gain and previews the group receive intro on
        // change.
        incomingGroupCallGainPref?.setSeekBarId(R.id.incoming_gain_preference_setting)
        incomingGroupCallGainPref?.setSeekBarUnMuteId(R.id.incoming_gain_slider_speaker)
        incomingGroupCallGainPref?.setSeekBarMuteId(R.id.incoming_gain_slider_mute)
        incomingGroupCallGainPref?.value = preferences.getGroupCallIncomingGain()

        incomingGroupCallGainPref?.onPreferenceChangeListener =
                Preference.OnPreferenceChangeListener { _, newValue ->
                    val incomingValue = newValue as Int
                    incomingGroupCallGainPref?.value = incomingValue
                    preferences.setGroupCallIncomingGain(incomingValue)
                    wavePlatformManager.previewSoundPlayGroupPttRxIntro(incomingValue.toFloat())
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
                    // This preview plays the private call sound and vibration together, taking the
                    // gain as an Int.
                    wavePlatformManager.previewSoundPlayPrivateCallConnectedAndVibrate(
                            privateCallValue
                    )
                    true
                }

        if (errorSoundGainPref == null) {
            errorSoundGainPref =
                    findPreference(FragmentSettingsApplicationConstants.PREFERENCE_ERROR_GAIN_KEY) as WaveSeekBarAlertGainPreference
        }
        errorSoundGainPref?.setSeekBarId(R.id.error_gain_preference_setting)
        errorSoundGainPref?.setSeekBarUnMuteId(R.id.error_gain_slider_speaker)
        errorSoundGainPref?.setSeekBarMuteId(R.id.error_gain_slider_mute)
        errorSoundGainPref?.value = preferences.errorSoundGain

        errorSoundGainPref?.onPreferenceChangeListener =
                Preference.OnPreferenceChangeListener { _, newValue ->
                    val errorValue = newValue as Int
                    errorSoundGainPref?.value = errorValue
                    preferences.errorSoundGain = errorValue
                    wavePlatformManager.previewSoundPlayPttErrorAndVibrate(errorValue)
                    true
                }

        if (incomingGroupVibrate == null) {
            incomingGroupVibrate =
                    findPreference(FragmentSettingsApplicationConstants.PREFERENCE_INCOMING_VIBRATE_KEY) as CheckBoxPreference
        }
        incomingGroupVibrate?.isChecked = preferences.getGroupIncomingVibrateEnabled()

        incomingGroupVibrate?.onPreferenceChangeListener =
                Preference.OnPreferenceChangeListener { _, newValue ->
                    val value = newValue as Boolean
                    incomingGroupVibrate?.isChecked = value
                    preferences.setGroupIncomingVibrateEnabled(value)
                    // Analytics are sent only when vibrate is turned on, not when it is turned
                    // off; the private call and error toggles behave the same way.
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
                    errorVibrate?.isChecked = value
                    preferences.setErrorVibrateEnabled(value)
                    if (value) {
                        analyticsManager.sendEnableVibrateForErrors()
                    }
                    true
                }
    }

    /**
     * Uses the constants imported directly from FragmentSettingsApplicationConstants; the enabled
     * and interval values come from PreferenceProvider, not WSDKPreferences.
     */
    private fun initLocationPreferences() {
        if (locationPrefCategory == null) {
            locationPrefCategory = findPreference(CATEGORY_LOCATION_KEY)
        }

        if (locationSharingEnabledPref == null) {
            locationSharingEnabledPref = findPreference(PREFERENCE_LOCATION_KEY) as CheckBoxPreference
        }

        if (locationSharingSeekbarPref == null) {
            locationSharingSeekbarPref = findPreference(PREFERENCE_LOCATION_SELECTION_KEY) as SeekBarLocationPreference
        }

        // The slider's enabled state is assigned again below from the provider's editable flag,
        // and that later value is the one that stays.
        locationSharingSeekbarPref?.isEnabled = !preferences.getSettingsLocked()

        // The stored interval is converted to Long before being shown on the slider.
        val intervalMs = preferenceProvider.locationSharingIntervalMs.value.toLong()
        locationSharingSeekbarPref?.setMilliseconds(intervalMs)
        // Both listeners receive this fragment, which is why requestLocationPermission,
        // showSnackBar and the slider are internal.
        locationSharingSeekbarPref?.onPreferenceChangeListener = LocationIntervalChangeListener(this)
        locationSharingSeekbarPref?.isEnabled = preferenceProvider.locationSharingIntervalMsEditable.value

        locationSharingEnabledPref?.isChecked = preferenceProvider.locationSharingEnabled.value
        locationSharingEnabledPref?.isEnabled =
                preferenceProvider.locationSharingEnabledEditable.value
        locationSharingEnabledPref?.onPreferenceChangeListener = LocationSharingChangeListener(this)
    }

    /**
     * Returns true whenever fine location is missing, whether a request was made or a settings
     * snackbar was shown; with fine location granted it returns whether the background permission
     * is still needed.
     */
    internal fun requestLocationPermission(): Boolean {
        if (!permissionHelper.isFineLocationPermissionGranted()) {
            // Could either have been denied or not granted yet
            if (!preferences.isAccessFineLocationPermissionDenied()) {
                // No permission has been requested yet
                requestPermissions(arrayOf(permission.ACCESS_FINE_LOCATION), 1)
            } else {
                // Permission has been requested but denied
                val snackbarTitle: String = getString(R.string.permission_access_fine_location_request)
                showSnackBar(snackbarTitle, true)

            }
            // For example, on first use with nothing granted, the system dialog opens and true is
            // returned; after an earlier denial, only the snackbar with a settings action appears.
            return true
        }

        // Fine location permission already granted
        return showBackgroundLocationPermissionDeclaration()
    }

    /**
     * Handles the two request codes this class uses; other codes are ignored.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // An empty result array is treated like a denial, and the denial is recorded so the next
        // attempt shows the settings snackbar instead.
        if (requestCode == 1) {
            // received fine location permission result
            if (grantResults.isEmpty() || grantResults[0] == PackageManager.PERMISSION_DENIED) {
                // - Permission denied
                preferences.setAccessFineLocationPermissionDenied()
            } else {
                // - Permission granted
                // -> the background location permission is requested when the user dismisses the dialog
                val showedDialog = showBackgroundLocationPermissionDeclaration()
                // When no background permission is needed, location updates start at once;
                // otherwise they start after the background request is granted.
                if (!showedDialog) {
                    locationManager.startLocationUpdates()
                }
            }

        } else if (requestCode == 2) {
            // Denial of background access leads to a snackbar with a settings action; sharing
            // stays off.
            if (grantResults.isEmpty() || grantResults[0] == PackageManager.PERMISSION_DENIED) {
                // permission not granted, then we show a snackbar
                Log.i("ACCESS_BACKGROUND_LOCATION permission not granted")
                val snackbarTitle: String = getString(R.string.permission_access_background_location_request)
                showSnackBar(snackbarTitle, true)
            } else {
                Log.d("ACCESS_BACKGROUND_LOCATION permission granted:  $locationSharingEnabledPref")
                // Runs on the main dispatcher; with immediate dispatch it starts at once if
                // already on the main thread, otherwise it is posted there.
                GlobalScope.launch(Dispatchers.Main.immediate) {
                    preferenceProvider.setLocationSharingEnabled(true)
                }
                // permission granted -> mark location sharing as enabled
                locationSharingEnabledPref?.isChecked = true
                // On grant the toggle is checked, the interval slider is shown with the current
                // interval, and updates start.
                preferencesScreen?.addPreference(locationSharingSeekbarPref)
                locationSharingSeekbarPref?.setMilliseconds(preferenceProvider.locationSharingIntervalMs.value)

                locationManager.startLocationUpdates()
            }
        }
    }

    /**
     * Shows the declaration dialog every time it is called and cannot be cancelled, so the user
     * must press one of its two buttons; both lead to the background permission request.
     */
    private fun showBackgroundLocationPermissionDeclaration(): Boolean {
        // Clears the session's flag so the declaration is not shown again during this session.
        session.setShowLocationPermissionDeclarationDuringSession(false)

        preferences.setShowLocationPermissionDeclaration(true)  // to show the dialog next time as well
        AlertDialog.Builder(activity)
                .setMessage(getText(R.string.location_permission_declaration_text))
                .setNeutralButton(
                        R.string.location_permission_declaration_disable_button,
                        DialogInterface.OnClickListener { dialog, _ ->
                            // Don't show dialog again
                            preferences.setShowLocationPermissionDeclaration(false)
                            requestBackgroundLocationPermission()
                            dialog.dismiss()
                        })
                .setPositiveButton(
                        R.string.OK,
                        DialogInterface.OnClickListener { dialog, _ ->
                            // Show dialog again
                            requestBackgroundLocationPermission()
                            dialog.dismiss()
                        })
                .setCancelable(false)
                .show()

        // True only on Android Q and later when background location is not yet held; below Q it
        // returns false, so callers start location updates immediately.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            !appContext.hasPermission(permission.ACCESS_BACKGROUND_LOCATION)
        } else {
            false
        }
    }

    /**
     * Does nothing below Android Q or when background location is already held; in that case
     * pressing a dialog button results in no permission callback.
     */
    private fun requestBackgroundLocationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (!appContext.hasPermission(permission.ACCESS_BACKGROUND_LOCATION)) {
                requestPermissions(
                        arrayOf(permission.ACCESS_BACKGROUND_LOCATION),
                        2
                )
            }
        }
    }

    /**
     * Sets a checkbox from the stored value that belongs to its key, so what is shown always
     * follows storage.
     */
    private fun verifyPreferenceCheckBox(
            key: String?,
            pref: CheckBoxPreference?
    ) {
        // Unknown or null keys fall to false; for example, a traffic overlay checkbox with the
        // stored flag on becomes checked, while a lookup that returned null only yields a no-op
        // through pref?.
        val enabled = when (key) {
            PREFERENCE_ADDITIONAL_GAIN_KEY -> preferences.getAdditionalAudioGainEnabled()
            PREFERENCE_WIRED_HEADSET_KEY -> preferences.isWiredHeadsetEnabled()

            // Location Sharing Feature
            PREFERENCE_LOCATION_KEY -> preferenceProvider.locationSharingEnabled.value

            // User-Interface Preferences
            PREFERENCE_TRAFFIC_OVERLAY_KEY -> preferences.getTrafficOverlay()
            PREFERENCE_ENABLE_CHANNEL_SELECT -> preferences.isChannelSelectEnabled()

            // Notification Preferences
            PREFERENCE_INCOMING_VIBRATE_KEY -> preferences.getGroupIncomingVibrateEnabled()
            PREFERENCE_PRIVATE_CALL_VIBRATE_KEY -> preferences.getPrivateCallVibrateEnabled()
            PREFERENCE_ERROR_VIBRATE_KEY -> preferences.getErrorVibrateEnabled()
            PREFERENCE_GROUP_CALL_NOTIFICATIONS_KEY -> preferences.getGroupCallNotificationEnabled()
            PREFERENCE_PRIVATE_CALL_NOTIFICATIONS_KEY -> preferences.getPrivateCallNotificationEnabled()
            PREFERENCE_TEXT_MESSAGE_NOTIFICATIONS_KEY -> preferences.getTextMessageNotificationEnabled()
            PREFERENCE_GROUP_MESSAGES_VIBRATE_KEY -> preferences.getGroupMessagesVibrateEnabled()
            PREFERENCE_PRIVATE_MESSAGES_VIBRATE_KEY -> preferences.getPrivateMessagesVibrateEnabled()
            PREFERENCE_EMERGENCY_INITIATED_VIBRATE_KEY -> preferences.getEmergencyInitiatedVibrateEnabled()
            PREFERENCE_EMERGENCY_DURATION_VIBRATE_KEY -> preferences.getEmergencyDurationVibrateEnabled()
            PREFERENCE_EMERGENCY_CALL_VIBRATE_KEY -> preferences.getEmergencyCallVibrateEnabled()
            PREFERENCE_EMERGENCY_CLEARED_VIBRATE_KEY -> preferences.getEmergencyClearedVibrateEnabled()
            PREFERENCE_CHANNEL_SELECTED_VIBRATE_KEY -> preferences.getChannelSelectedVibrateEnabled()

            else -> false
        }

        // A null preference is skipped.
        pref?.isChecked = enabled
    }

    /**
     * Scrolls the list after a delay; with reset true the saved main list position is zeroed once
     * the scroll runs.
     */
    private fun moveListViewToPosition(position:Int, reset:Boolean){
        // The runnable runs 10 ms later on the weak-reference handler, after the caller's add and
        // remove calls have returned.
        handler.postDelayed( object:Runnable {
            override fun run() {
                listView.setSelection(position)
                // Reset false keeps the saved position for a later back press; processBackPressed
                // passes true, because it has just consumed that position.
                firstVisiblePosition = if (reset) 0 else firstVisiblePosition
                // Moves accessibility focus to the toolbar back button after each screen change.
                activitySettings.findViewById<ImageView>(R.id.toolbar_back).setFocusForAccessibility()
            }
        },10)
    }

    /**
     * Binds the notifications category and the group call, private call and text message
     * checkboxes; all three share the same enable check against system notification settings.
     */
    private fun initNotificationPreferences() {
        if (notificationPrefCategory == null) {
            notificationPrefCategory = findPreference(FragmentSettingsApplicationConstants.CATEGORY_NOTIFICATIONS_KEY)
        }

        // Group call notifications
        if (groupCallNotificationPref == null) {
            groupCallNotificationPref = findPreference(FragmentSettingsApplicationConstants.PREFERENCE_GROUP_CALL_NOTIFICATIONS_KEY) as CheckBoxPreference
        }
        // The stored flag sets the initial state, and the listener is then attached only when the
        // lookup succeeded.
        if (groupCallNotificationPref != null) {
            groupCallNotificationPref!!.isChecked = preferences.groupCallNotificationEnabled
        }
        if (groupCallNotificationPref != null) {
            groupCallNotificationPref!!.onPreferenceChangeListener = object : Preference.OnPreferenceChangeListener {
                override fun onPreferenceChange(preference: Preference?, newValue: Any): Boolean {
                    val isChecked: Boolean = newValue as Boolean

                    // If we're disabling this functionality, we should feel confident that it's ok
                    // but for enabling notifications, we need to ensure that notification permissions
                    // have been granted at the OS level.
                    if (isChecked && !NotificationManagerCompat.from(appContext).areNotificationsEnabled()) {
                        Log.i("Group Call Notifications setting was denied due to OS permission")

                        showNotificationEnableDialog()

                        // Returning true here lets the checkbox show checked while the stored flag
                        // stays unchanged; the dialog's cancel and negative paths then turn all
                        // three off, and the next rebuild resyncs from storage.
                        return true
                    }

                    // Only when system notifications are allowed, or when turning the option off,
                    // is the new value stored and reported to analytics.
                    groupCallNotificationPref?.isChecked = isChecked
                    preferences.groupCallNotificationEnabled = isChecked

                    Log.i("Group Call Notifications have been checked to: " + isChecked)

                    if (isChecked) {
                        analyticsManager.enableGroupCallNotifications()
                    } else {
                        analyticsManager.disableGroupCallNotifications()
                    }

                    return true
                }
            }
        }

        // Private call notifications
        if (privateCallNotificationPref == null) {
            privateCallNotificationPref = findPreference(FragmentSettingsApplicationConstants.PREFERENCE_PRIVATE_CALL_NOTIFICATIONS_KEY) as CheckBoxPreference

        }
        if (privateCallNotificationPref != null) {
            privateCallNotificationPref!!.isChecked = preferences.privateCallNotificationEnabled
        }
        if (privateCallNotificationPref != null) {
            privateCallNotificationPref!!.onPreferenceChangeListener = object : Preference.OnPreferenceChangeListener {
                override fun onPreferenceChange(preference: Preference?, newValue: Any): Boolean {
                    val isChecked: Boolean = newValue as Boolean

                    // If we're disabling this functionality, we should feel confident that it's ok
                    // but for enabling notifications, we need to ensure that notification permissions
                    // have been granted at the OS level.
                    if (isChecked && !NotificationManagerCompat.from(appContext).areNotificationsEnabled()) {
                        Log.i("Private Call Notifications setting was denied due to OS permission")

                        showNotificationEnableDialog()

                        return true
                    }

                    privateCallNotificationPref?.isChecked = isChecked
                    preferences.privateCallNotificationEnabled = isChecked

                    Log.i("Private Call Notifications have been checked to: " + isChecked)

                    if (isChecked) {
                        analyticsManager.enablePrivateCallNotifications()
                    } else {
                        analyticsManager.disablePrivateCallNotifications()
                    }

                    return true
                }
            }
        }

        // Text message notifications
        if (textMessageNotificationPref == null) {
            textMessageNotificationPref = findPreference(FragmentSettingsApplicationConstants.PREFERENCE_TEXT_MESSAGE_NOTIFICATIONS_KEY) as CheckBoxPreference
        }
        if (textMessageNotificationPref != null) {
            textMessageNotificationPref!!.isChecked = preferences.textMessageNotificationEnabled
        }
        if (textMessageNotificationPref != null) {
            textMessageNotificationPref!!.onPreferenceChangeListener = object : Preference.OnPreferenceChangeListener {
                override fun onPreferenceChange(preference: Preference?, newValue: Any): Boolean {
                    val isChecked: Boolean = newValue as Boolean

                    // If we're disabling this functionality, we should feel confident that it's ok
                    // but for enabling notifications, we need to ensure that notification permissions
                    // have been granted at the OS level.
                    if (isChecked && !NotificationManagerCompat.from(appContext).areNotificationsEnabled()) {
                        Log.i("Text Message Notifications setting was denied due to OS permission")

                        showNotificationEnableDialog()

                        return true
                    }

                    textMessageNotificationPref?.isChecked = isChecked
                    preferences.textMessageNotificationEnabled = isChecked

                    Log.i("Text Message Notifications have been checked to: " + isChecked)

                    if (isChecked) {
                        analyticsManager.enableTextMessageNotifications()
                    } else {
                        analyticsManager.disableTextMessageNotifications()
                    }

                    return true
                }
            }
        }
    }

    /**
     * Offers two ways out: open this app's system settings page to allow notifications, or cancel,
     * which turns every local notification option off.
     */
    private fun showNotificationEnableDialog() {
        AlertDialog.Builder(activitySettings)
            .setTitle(R.string.settings_notifications_and_sounds_section_title)
            .setMessage(R.string.settings_notifications_settings_error_message)
            .setPositiveButton(R.string.bluetooth_ok
            ) { dialog, id ->
                val settingsIntent =  Intent(
                    "android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse(
                        "package:" + appContext.packageName
                    )
                )

                // The dialog is dismissed before the settings page opens.
                dialog.dismiss()
                startActivity(settingsIntent)
            }
            .setNegativeButton(R.string.cancel) { dialog, which ->
                turnAllNotificationsOff()
                dialog.dismiss()
            }.setOnCancelListener{ dialog ->
                turnAllNotificationsOff()
            }.show()
    }

    /**
     * Empty summary string of bluetooth device
     */
    private fun removeBluetoothSummary() {
        // Runs on the UI thread so callers on other threads can use it; it also re-evaluates the
        // audio routing row, since a lost Bluetooth link can bring it back.
        activitySettings.runOnUiThread {
            configureAudioRoutingPreference()
            if (bluetoothPreference != null) {
                bluetoothPreference!!.summary = ""
            }
        }
    }

    /**
     * All handling is moved to the UI thread; channel select visibility is refreshed for every
     * status before the per-status work.
     */
    override fun onStatusChanged(type: BluetoothStatus, device: BluetoothDevice) {
        activitySettings.runOnUiThread {
            Log.d("Bluetooth Status changed: $type")

            // Refreshed for every status, because channel select support can change with the
            // connected Bluetooth device.
            updateChannelSelectPreferences()

            when(type) {
                BluetoothStatus.CONNECTED -> {
                    if (bluetoothPreference != null) {
                        bluetoothPreference!!.summary = preferences.bluetoothPttDevice
                    }

                    configureAudioRoutingPreference()
                }

                BluetoothStatus.DISCONNECTED -> {
                    val state: SessionState? = sessionManager.getState()
                    // The disconnect toast and notification appear only while signed in or
                    // restoring a session; in every case the summary is cleared.
                    if (state is SignedIn || state is RestoringSession) {
                        Toast.makeText(appContext, getString(R.string.settings_bluetooth_disconnected), Toast.LENGTH_LONG).show()
                        WSDKNotificationBroadcaster.getInstance().sendNotificationBluetoothDisconnect()
                    }

                    removeBluetoothSummary()
                }

                else -> {
                }
            }
        }
    }

    /**
     * These session callbacks, along with onSignedOut, onSigningIn and onSigningOut below, make no
     * change to this screen.
     */
    override fun onRestoringSession() { }

    override fun onSignedOut(signOutReason: SignOutReason, administrativeContact: String?, deviceId: String?) { }

    override fun onSigningIn() { }

    override fun onSigningOut() { }

    /**
     * A renamed profile changes the list and summary, so the profile preference is rebuilt.
     */
    override fun onProfileNameUpdated(newName: String) {
        initProfilePreference()
    }

    // Method that converts from a Google map type value to its index in the map type list.
    // Note: Unknown map types are treated as MAP_TYPE_NORMAL.
    private fun convertGoogleMapTypeToIndex(mapType: Int): Int {
        // For example, GoogleMap.MAP_TYPE_HYBRID gives index 2, which selects the third entry of
        // R.array.mapTypes.
        var result = 0
        when (mapType) {
            GoogleMap.MAP_TYPE_NORMAL -> result = 0
            GoogleMap.MAP_TYPE_SATELLITE -> result = 1
            GoogleMap.MAP_TYPE_HYBRID -> result = 2
        }
        return result
    }

    // Method that converts from an index in the map type list to a Google map type value.
    // Note: Unknown indexes are treated as MAP_TYPE_NORMAL.
    private fun convertIndexToGoogleMapType(index: Int): Int {
        // For example, index 1 gives GoogleMap.MAP_TYPE_SATELLITE; indexes outside 0 to 2 keep the
        // normal type.
        var result = GoogleMap.MAP_TYPE_NORMAL
        when (index) {
            0 -> result = GoogleMap.MAP_TYPE_NORMAL
            1 -> result = GoogleMap.MAP_TYPE_SATELLITE
            2 -> result = GoogleMap.MAP_TYPE_HYBRID
        }
        return result
    }
}
