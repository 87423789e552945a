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

/**
 * This fragment is itself the Bluetooth status, channel activation, session and profile-update
 * listener, and the target of its own WtcWeakReferenceHandler, so it can be passed directly
 * wherever those interfaces are expected.
 */
class FragmentSettingsApplication : PreferenceFragment(), BluetoothStatusListener, WtcWeakReferenceHandler.WeakReferenceHandlerTarget, ChannelManager.OnChannelActivationStateUpdatedListener, SessionManager.SessionManagerListener, SessionManager.SessionManagerProfileUpdatedListener {

    /**
     * This is internal and lateinit, so it must be assigned before first use or reading it throws.
     */
    internal lateinit var activitySettings: ActivitySettings
    private lateinit var appContext: Context

    @Inject @JvmField
    var permissionHelper: PermissionHelper? = null

    /**
     * A lateinit injected field throws UninitializedPropertyAccessException if it is read before
     * injection, unlike the nullable ones.
     */
    @Inject
    lateinit var wavePlatformManager: WavePlatformManager

    @Inject @JvmField
    var channelManager: ChannelManager? = null

    @Inject @JvmField
    var router: MessageRouter? = null

    @Inject @JvmField
    var tts: TTS? = null

    /**
     * The reference never changes, because this is a val. Channel updates must modify this list in
     * place rather than replace it.
     */
    private val allAvailableChannels: MutableList<Channel> = ArrayList()

    @Inject @JvmField
    var waveBroadcastReceiverManager: WaveBroadcastReceiverManager? = null

    @Inject @JvmField
    var sessionManager: SessionManager? = null

    @Inject @JvmField
    var emergencyManager: EmergencyManager? = null

    @Inject @JvmField
    var locationManager: WSDKLocationManager? = null

    @Inject
    lateinit var session: WaveSessionController

    @Inject
    lateinit var analyticsManager: AnalyticsManager

    @Inject @JvmField
    var biometricsManager: BiometricsManager? = null

    @Inject @JvmField
    var serverConfigurationInfoManager: WSDKServerConfigurationInfoManager? = null

    @Inject @JvmField
    var wiredHeadsetPTTListener: WiredHeadsetPTTListener? = null

    @Inject
    lateinit var bluetoothManager: WAVEBluetoothManager

    @Inject @JvmField
    var audioManager: WAVEAudioManager? = null

    private var internalSettings: Preference? = null

    @Inject @JvmField
    var preferenceProvider: PreferenceProvider? = null

    @Inject
    lateinit var preferences: WSDKPreferences

    @Inject @JvmField
    var constants: FragmentSettingsApplicationConstants? = null

    /**
     * This handler is built during construction with this fragment as its target, so it exists
     * before any injected field has been set.
     */
    private val handler =
            WtcWeakReferenceHandler(this, FragmentSettingsApplication::class.java.simpleName)
    /**
     * This holds router subscriptions so they can all be cleared with one call. Once it is
     * disposed, anything added later is disposed immediately.
     */
    private val routerDisposables = CompositeDisposable()

    private lateinit var listView: ListView
    private lateinit var emptyView: TextView

    /**
     * This starts at 0, which is the top of the list.
     */
    private var firstVisiblePosition: Int = 0
    // <editor-fold desc="Alerts">
    private var isShowingMessageAlerts: Boolean = false
    /**
     * All of these flags start false, so no alert or selection sub-screen is showing until one is
     * opened.
     */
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
     * This is evaluated once, at construction. The check is a case-sensitive prefix match, so a
     * model such as "LEX L11g" also counts, while "lex l11" does not.
     */
    private val isDeviceL11: Boolean = Build.MODEL.startsWith("LEX L11")
    // </editor-fold>
    // <editor-fold desc="Alerts ">

    // <editor-fold Alerts category>
    private var notificationPrefCategory: Preference? = null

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
    private var preferencesScreen: PreferenceScreen? = null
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
    private var allowBiometricPref: CheckBoxPreference? = null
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
     * This is internal rather than private, so other classes in the same module can read and
     * replace it.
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
    private var currentTalkGroupPreferences: WAVECheckBoxPreferenceCollection? = null
    private var talkGroupPreference: Preference? = null
    private var audioRoutingPref: Preference? = null
    private var audioRoutingOptions: WaveRadioPreference? = null

    private var enableWiredHeadsetPTTPref: CheckBoxPreference? = null
    private var bluetoothPreference: Preference? = null
    private var accessoriesPrefCategory: Preference? = null
    private var alertPrefCategory: Preference? = null
    /**
     * Null means no listener is registered.
     */
    private var audioRoutingChangedListener: AudioRoutingChangedListener? = null
    /**
     * The callback takes no arguments, so the receiver has to read the current routing state
     * itself.
     */
    interface AudioRoutingChangedListener
    {
        fun onAudioRoutingChanged()
    }
    // </editor-fold>

    internal var profileListener: ProfileSelectedListener? = null

    /**
     * The callback receives the chosen ProfileInfo directly, so the receiver does not need to look
     * up the selection.
     */
    interface ProfileSelectedListener {
        fun onProfileSelected(selectedProfile: ProfileInfo)
    }

}
