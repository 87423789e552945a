package com.zalvidor.wave512.settings

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.preference.PreferenceFragment
import android.preference.PreferenceManager
import android.preference.PreferenceScreen
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.core.app.NotificationManagerCompat
import com.zalvidor.wave512.ApplicationWave
import com.zalvidor.wave512.R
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
import com.zalvidor.wave512.thinclient.sdk.router.MessageRouter
import com.zalvidor.wave512.thinclient.sdk.router.protocol.SetCredentialsResponse
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ProfileInfo
import com.zalvidor.wave512.thinclient.sdk.session.SessionManager
import com.zalvidor.wave512.thinclient.session.WSDKServerConfigurationInfoManager
import com.zalvidor.wave512.thinclient.session.WaveBroadcastReceiverManager
import com.zalvidor.wave512.thinclient.session.WaveSessionController
import com.zalvidor.wave512.thinclient.session.WtcWeakReferenceHandler
import com.zalvidor.wave512.util.PermissionHelper
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

class FragmentSettingsApplication : PreferenceFragment(),
    BluetoothStatusListener,
    WtcWeakReferenceHandler.WeakReferenceHandlerTarget,
    ChannelManager.OnChannelActivationStateUpdatedListener,
    SessionManager.SessionManagerListener,
    SessionManager.SessionManagerProfileUpdatedListener {
    @Inject
    lateinit var analyticsManager: AnalyticsManager

    @Inject
    lateinit var router: MessageRouter

    @Inject
    lateinit var tts: TTS

    @Inject
    lateinit var channelManager: ChannelManager

    @Inject
    lateinit var bluetoothManager: WAVEBluetoothManager

    @Inject
    lateinit var waveBroadcastReceiverManager: WaveBroadcastReceiverManager

    @Inject
    lateinit var session: WaveSessionController

    @Inject
    lateinit var preferenceProvider: PreferenceProvider

    @Inject
    lateinit var preferences: WSDKPreferences

    @Inject
    lateinit var wiredHeadsetPTTListener: WiredHeadsetPTTListener

    @Inject
    lateinit var sessionManager: SessionManager

    @Inject
    lateinit var permissionHelper: PermissionHelper

    @Inject
    lateinit var locationManager: WSDKLocationManager

    @Inject
    lateinit var emergencyManager: EmergencyManager

    @Inject
    lateinit var biometricsManager: BiometricsManager

    @Inject
    lateinit var audioManager: WAVEAudioManager

    @Inject
    lateinit var serverConfigurationInfoManager: WSDKServerConfigurationInfoManager

    @Inject
    lateinit var constants: FragmentSettingsApplicationConstants

    private lateinit var appContext: Context
    private lateinit var listView: ListView
    lateinit var activitySettings: ActivitySettings
    var preferencesScreen: PreferenceScreen? = null
    var profileListener: ProfileSelectedListener? = null
    private var isShowingTalkGroupSelection = false
    private var isShowingEmergencyGroups = false
    private var emptyView: TextView? = null
    private val handler = WtcWeakReferenceHandler(this, FragmentSettingsApplication::class.java.simpleName)
    private val routerDisposables = CompositeDisposable()
    private val isDeviceL11 = false
    private var audioRoutingChangedListener: AudioRoutingChangedListener? = null

    private var showEmergencySelect = false

    interface ProfileSelectedListener {
        fun onProfileSelected(selectedProfile: ProfileInfo)
    }

    interface AudioRoutingChangedListener {
        fun onAudioRoutingChanged()
    }

    override fun handleMessage(msg: Message) {
        when (msg.what) {
            400 -> {
                configureAudioRoutingPreference()
            }
            // Both codes get the same handling.
            449,
            450,
            -> {
                initAudioRouting()
                initBluetoothPreference()

                // Accessory preferences are not re-added while a sub-preference list is on screen,
                // so that list is not replaced under the user.
                if (!areAnySubPreferencesShowing()) {
                    addAccessoryPreferences()
                }
            }
            106 -> {
                updateAvailableChannelsList()
                // The talk group preference is not rebuilt while a talk group or emergency group
                // selection is showing.
                if (!isShowingTalkGroupSelection && !isShowingEmergencyGroups) {
                    initSelectTalkGroupsPreference()
                }
            }
            else -> Unit
        }
    }

    /**
     * The theme is applied before super.onCreate so that it is already in effect when the
     * preference views are inflated in onCreateView.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        activity.setTheme(
            R.style
                .ParentActivityTheme_Settings
        )
        super.onCreate(savedInstanceState)

        // The host must be an ActivitySettings; any other activity makes this cast throw
        // ClassCastException.
        activitySettings = activity as ActivitySettings
        appContext = (activitySettings.application as ApplicationWave).applicationContext

        (activitySettings.application as ApplicationWave).component.inject(this)

        // The lateinit fields are injected just above, so any use of them earlier in onCreate
        // throws UninitializedPropertyAccessException.
        addPreferencesFromResource(R.xml.preferences_app)
        analyticsManager.sendApplicationSettingsVisible()

        // With readAgain false, defaults are written only on the first run, so values the user has
        // already set are kept.
        PreferenceManager.setDefaultValues(activitySettings.application, R.xml.preferences_app, false)
        preferencesScreen = preferenceScreen
        // The host must also implement both listener interfaces, or these casts throw.
        profileListener = activitySettings as ProfileSelectedListener
        audioRoutingChangedListener = activitySettings as AudioRoutingChangedListener

        initGeneralSettingsPreferences()
        initAccessoriesSettingPreferences()
        initLocationPreferences()
        initMapPreferences()

        initAlertSettingPreferences()
        initMiscellaneousSettingPreferences()

        initEmergencyPreferences()

        // Refresh the available channels list.
        onChannelActivationStateUpdate(ArrayList(), ArrayList())

        // Registered here and removed in onDestroy, so these updates outlive the view and keep
        // arriving while the fragment is stopped.
        sessionManager.addProfileUpdatedListener(this)
        channelManager.addChannelsActivatedListener(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        emptyView = activitySettings.findViewById(R.id.activitysettings_empty_state)
        listView.emptyView = emptyView
        activitySettings.setupToolbar(R.string.settings_app_menu_title)
        // Paired with detach in onDestroyView, so session messages reach handleMessage only while
        // a view exists.
        session.attach(handler)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // listView is assigned here because onViewCreated uses it, and onCreateView always runs
        // before onViewCreated.
        val view = super.onCreateView(inflater, container, savedInstanceState)!!
        listView = view.findViewById(android.R.id.list)
        return view
    }

    override fun onResume() {
        super.onResume()
        loadPreferences()
        preferences.setAppIsBackgrounded(false)
        // Paired with the removals in onPause, so these callbacks fire only while the fragment is
        // resumed.
        bluetoothManager.addStatusListener(this)
        sessionManager.addListener(this)

        if (!NotificationManagerCompat.from(appContext).areNotificationsEnabled() &&
            areLocalNotificationsEnabled()
        ) {
            // System notifications are blocked while the app's own setting wants them.
            showNotificationEnableDialog()
        }

        if (showEmergencySelect) {
            // The flag is cleared before the selection is shown, so the selection appears on one
            // resume only.
            showEmergencySelect = false
            showEmergencyGroupSelection()
        }
    }

    override fun onPause() {
        super.onPause()
        preferences.setAppIsBackgrounded(true)
        bluetoothManager.removeStatusListener(this)
        sessionManager.removeListener(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        session.detach(handler)

        // clear() rather than dispose() leaves the composite usable if the view is created again.
        routerDisposables.clear()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dropping these references keeps the destroyed fragment from holding the host activity.
        audioRoutingChangedListener = null
        profileListener = null
        sessionManager.removeProfileUpdatedListener(this)
        channelManager.removeChannelsActivatedListener(this)
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
    ) {
        when (requestCode) {
            1 -> {
                // For request 1, both RESULT_CANCELED and any other non-OK result clear the
                // Bluetooth summary.
                if (resultCode != Activity.RESULT_OK) {
                    // Request was declined or cancelled
                    removeBluetoothSummary()
                }
            }
            2 -> {
                if (resultCode == Activity.RESULT_OK) {
                    initEnableWiredHeadsetPTT()
                }
            }
        }
    }

    override fun onSignedIn(setCredentialsResponse: SetCredentialsResponse) {
        updateAvailableChannelsList()
        initProfilePreference()
    }

    override fun onChannelActivationStateUpdate(
        activatedChannels: List<Channel>,
        deactivatedChannels: List<Channel>,
    ) {
        // Both lists are ignored and the list is rebuilt from current state, which is why onCreate
        // can pass empty lists to force a refresh.
        updateAvailableChannelsList()
    }

    private fun isChannelSelectAvailable(): Boolean {
        // isDeviceL11 is always false, so the result depends only on whether the Bluetooth manager
        // supports channel select.
        if (!isDeviceL11)
            if (!bluetoothManager.isChannelSelectSupported())
                return false

        return true
    }

}
