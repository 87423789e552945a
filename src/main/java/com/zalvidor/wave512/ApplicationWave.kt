/*
 * Serves as the process-wide Application. On creation it sets up logging, a default
 * uncaught-exception handler that relaunches the app, and AppCenter crash reporting, then builds
 * the Dagger component that fills every injected field. Only after that injection does it wire the
 * managers together. Session state messages reach this class, the channel manager, the audio
 * notification manager and the audio manager through weak-reference handlers, and the last two
 * also get PTT state updates. Connectivity, Bluetooth and rocker-switch receivers are registered
 * once for the life of the process. The companion keeps the instance, set at construction, so
 * non-UI code can reach these objects and the visible activity.
 */
package com.zalvidor.wave512

import android.app.Activity
import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.content.IntentFilter
import android.content.RestrictionsManager
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.os.Build
import android.os.Message
import android.os.Process
import android.widget.Toast

import com.microsoft.appcenter.AppCenter
import com.microsoft.appcenter.analytics.Analytics
import com.microsoft.appcenter.crashes.Crashes
import com.microsoft.appcenter.crashes.CrashesListener
import com.microsoft.appcenter.crashes.ingestion.models.ErrorAttachmentLog
import com.microsoft.appcenter.crashes.model.ErrorReport
import com.zalvidor.wave512.activities.ActivityHome
import com.zalvidor.wave512.injection.ApplicationComponent
import com.zalvidor.wave512.injection.ApplicationModule
import com.zalvidor.wave512.injection.DaggerApplicationComponent
import com.zalvidor.wave512.login.AugmentedSessionManagerImpl
import com.zalvidor.wave512.login.LoginFlow
import com.zalvidor.wave512.mdm.AndroidRestrictionsManager
import com.zalvidor.wave512.mdm.preferences.MdmPreferenceProvider
import com.zalvidor.wave512.notifications.WaveNotificationManager
import com.zalvidor.wave512.ptt.WiredHeadsetPTTListener
import com.zalvidor.wave512.receivers.MotorolaL11RockerSwitchReceiver
import com.zalvidor.wave512.receivers.WaveConnectivityReceiver
import com.zalvidor.wave512.settings.ActivityWiredHeadset
import com.zalvidor.wave512.thinclient.bluetooth.receivers.WAVEBluetoothReceiver
import com.zalvidor.wave512.thinclient.channel.ChannelManager
import com.zalvidor.wave512.thinclient.data.WSDKPreferences
import com.zalvidor.wave512.thinclient.media.WAVEAudioManager
import com.zalvidor.wave512.thinclient.media.WavePlatformManager
import com.zalvidor.wave512.thinclient.notification.AudioNotificationManager
import com.zalvidor.wave512.thinclient.ptt.PTTManager
import com.zalvidor.wave512.thinclient.sdk.logging.Log
import com.zalvidor.wave512.thinclient.sdk.session.RestoringSession
import com.zalvidor.wave512.thinclient.sdk.session.SessionManager
import com.zalvidor.wave512.thinclient.sdk.session.SignedIn
import com.zalvidor.wave512.thinclient.session.WaveSessionController
import com.zalvidor.wave512.thinclient.session.WtcWeakReferenceHandler
import com.zalvidor.wave512.util.AndroidLogger
import com.zalvidor.wave512.util.CompositeLogger
import com.zalvidor.wave512.util.isTablet
import com.zalvidor.wave512.util.FileLogger

import java.io.File

import javax.inject.Inject

import kotlin.system.exitProcess

/**
 * Instance of the top level android [Application] superclass. Has methods for working
 * with [ApplicationComponent] and also contains references to application level UI objects.
 * These references are stored in Application so that they can be obtained via non UI elements.
 */
open class ApplicationWave : Application(), WtcWeakReferenceHandler.WeakReferenceHandlerTarget {

    /**
     * Access to Dagger via ApplicationComponent.
     */
    lateinit var component: ApplicationComponent

    @Inject lateinit var waveNotificationManager: WaveNotificationManager

    @Inject lateinit var pttManager: PTTManager

    @Inject lateinit var channelManager: ChannelManager

    @Inject lateinit var session: WaveSessionController

    @Inject lateinit var loginFlow: LoginFlow

    @Inject lateinit var preferences: WSDKPreferences

    @Inject lateinit var audioNotificationManager: AudioNotificationManager

    @Inject lateinit var augmentedSessionManager: AugmentedSessionManagerImpl
    @Inject lateinit var sessionManager: SessionManager

    @Inject lateinit var wiredPttListener: WiredHeadsetPTTListener

    @Inject
    lateinit var waveAudioManager: WAVEAudioManager

    @Inject lateinit var platformManager: WavePlatformManager

    /**
     * Keeps a reference to the current activity visible on the screen of the device.
     *
     * Used to check if a Toast message should be displayed when setting PTT to
     * Wired headset Volume key.
     */
    var currentVisibleActivityReference: Activity? = null

    var isWiredHeadsetPttLearnInterrupted: Boolean = false

    /**
     * Wraps this class as a weak target. Once onCreate attaches it to the session, session
     * messages are delivered to handleMessage.
     */
    private val handler = WtcWeakReferenceHandler(this, ApplicationWave::class.java.simpleName)
    var activityHome: ActivityHome? = null

    init {
        // Runs during construction, before onCreate, so the companion instance is available early,
        // but its injected fields are not yet filled at that point.
        instance = this
    }

    /**
     * Only messages with what 400 are acted on, and all others are ignored. For those, arg1 76
     * shows a toast and arg1 77 resets the wired headset PTT state.
     */
    override fun handleMessage(msg: Message) {
        when (msg.what) {
            400 -> {
                val state = msg.arg1
                if (state == 76) {
                    // The toast is skipped while ActivityWiredHeadset is the visible activity, so
                    // it only shows when the user is on some other screen or none.
                    if (currentVisibleActivityReference !is ActivityWiredHeadset) {
                        Toast.makeText(applicationContext, R.string.wired_headset_settings_setup_toast, Toast.LENGTH_LONG).show()
                    }
                } else if (state == 77) {
                    wiredPttListener.resetPttState()
                }
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        val androidLogger = AndroidLogger()
        // Log files go under filesDir/logs. A write failure is passed only to androidLogger, so
        // the report never travels back through the file logger that just failed.
        val fileLogger = FileLogger(File(filesDir, "logs")) { exception ->
            androidLogger.log(6, "FileLogger", null, 0, null, "FileLogger failure", exception)
        }
        // File logging starts off because the user's preference can only be read after injection.
        // It is turned back on from that preference once makeComponent has run.
        FileLogger.enabled = false
        Log.setLogger(CompositeLogger(androidLogger, fileLogger))
        Log.i("Device: ${Build.MANUFACTURER} ${Build.MODEL} (Android ${Build.VERSION.RELEASE}, SDK ${Build.VERSION.SDK_INT})")

        val systemExceptionHandler = Thread.getDefaultUncaughtExceptionHandler()
        // Replaces the process-wide handler. It logs the crash, then relaunches ActivityMain in a
        // fresh task and kills this process. FLAG_ACTIVITY_NEW_TASK is needed because the start
        // comes from the application context rather than an activity.
        Thread.setDefaultUncaughtExceptionHandler { thread, ex ->
            Log.e(ex, "Uncaught exception in thread ${thread.id} (${thread.name})")
            Log.i("Restarting process")
            val restartService = Intent(applicationContext, ActivityMain::class.java)
            restartService.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(restartService)
            Process.killProcess(Process.myPid())
            exitProcess(0)
        }

        setUpCrashReporting()

        // Must run before any use of the injected managers; every step after this line depends on
        // them.
        makeComponent()

        // init debug logging based on user's saved preferences
        FileLogger.enabled = preferences.debugEnabled

        preferences.platformString = createAppPlatformString()

        //setup up the handler for session state change notifications
        session.attach(handler)

        Log.d("+onCreate()")

        preferences.debugEnabled = preferences.debugEnabled

        // Needs session, pttManager and platformManager, so it has to stay after makeComponent.
        startBluetoothService()

        //register wired PTT listener
        wiredPttListener.startListening(this@ApplicationWave)

        // enable/disable wired PTT listening based on setting value
        if (preferences.isWiredHeadsetEnabled)
            // Listening is started before enabling, and enable or disable then follows the saved
            // wired headset setting.
            wiredPttListener.enable()
        else
            wiredPttListener.disable()

        //setup up the handler for session state change notifications
        session.attach(WtcWeakReferenceHandler(channelManager, channelManager.javaClass.simpleName))

        session.attach(WtcWeakReferenceHandler(audioNotificationManager, audioNotificationManager.javaClass.simpleName))

        // Add listener to notify the application of the PTT status
        pttManager.addPttStateListener(audioNotificationManager)

        // The channel manager is handed to the audio manager before that manager is attached to
        // the session and starts receiving PTT state.
        waveAudioManager.setChannelManager(channelManager)

        session.attach(WtcWeakReferenceHandler(waveAudioManager, waveAudioManager.javaClass.simpleName))

        pttManager.addPttStateListener(waveAudioManager)

        // Registered on the application context, so the receiver lasts as long as the process
        // does.
        registerReceiver(WaveConnectivityReceiver(), IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))

        MotorolaL11RockerSwitchReceiver.register(this)

        Log.d("-onCreate()")
    }

    /**
     *  Initializes AppCenter for crash reporting / stability monitoring.
     *
     *  Crash reports won't be processed if the current build type is not "release" or "beta",
     *  or if analytics is disabled via MDM.
     */
    private fun setUpCrashReporting() {
        Log.i("Starting AppCenter")

        Crashes.setListener(object : CrashesListener {
            private val MAX_ATTACHMENT_SIZE = 10_000

            // Reads analytics permission from Android app restrictions through
            // RestrictionsManager, and it is queried again on each report.
            private val mdmPreferences = MdmPreferenceProvider(AndroidRestrictionsManager(this@ApplicationWave, getSystemService(RestrictionsManager::class.java)))

            // Returning false lets AppCenter send reports without asking the user first.
            override fun shouldAwaitUserConfirmation() = false

            override fun shouldProcess(report: ErrorReport): Boolean {
                // Sending crash report via AppCenter requires
                // 1). Allowing MDM restriction for analytics data reporting
                // 2). Using Build Type: release or beta
                val isEnabledByBuildType = BuildConfig.BUILD_TYPE.equals("release", true) || BuildConfig.BUILD_TYPE.equals("beta", true)
                // Only an explicit false blocks sending. For example, a build type of "beta" with
                // the restriction unset (null) still gives enabled = true.
                val isEnabledByMdm = mdmPreferences.isAnalyticsEnabled.value != false
                val enabled = isEnabledByBuildType && isEnabledByMdm
                if (!enabled) {
                    Log.i("AppCenter not enabled. Build type: \"${BuildConfig.BUILD_TYPE}\", MDM analytics enabled: ${mdmPreferences.isAnalyticsEnabled.value}")
                } else {
                    Log.i("Processing AppCenter crash from previous session: ${report.throwable.message}")
                }
                return enabled
            }

            override fun onBeforeSending(report: ErrorReport) {

            }

            override fun onSendingFailed(report: ErrorReport, e: Exception) {

            }

            override fun onSendingSucceeded(report: ErrorReport) {

            }

            override fun getErrorAttachments(report: ErrorReport): Iterable<ErrorAttachmentLog> {
                // Logs are attached only when debug logging is on. MAX_ATTACHMENT_SIZE is passed
                // to getLogBytes, and an empty result adds no attachment at all.
                if (preferences.debugEnabled) {
                    val attachedData: ByteArray = FileLogger.getLogBytes(MAX_ATTACHMENT_SIZE)

                    Log.d("CrashesListener.getErrorAttachments() found log files with a total size of: ${attachedData.size}bytes")

                    if (attachedData.isNotEmpty()) {
                        return listOf(ErrorAttachmentLog.attachmentWithBinary(attachedData, "crash_logs.txt", "text/plain"))
                    }
                }
                return emptyList()
            }
        })
        // The listener is set before start, so it is already in place when AppCenter handles
        // crashes saved from an earlier session.
        AppCenter.start(this, getString(R.string.app_center_app_secret), Analytics::class.java, Crashes::class.java)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        Log.d("+onConfigurationChanged(newConfig=$newConfig)")
        super.onConfigurationChanged(newConfig)

        val connectionState = sessionManager.getState()
        // The connection notification is posted again only while signed in or restoring a session.
        // In any other state a configuration change posts nothing.
        if ((connectionState is SignedIn) || (connectionState is RestoringSession)) {
            waveNotificationManager.postConnectionStateNotification()
        }

        Log.d("-onConfigurationChanged(newConfig=$newConfig)")
    }

    override fun onLowMemory() {
        Log.d("+onLowMemory()")
        super.onLowMemory()
        Log.d("-onLowMemory()")
    }

    override fun onTerminate() {
        Log.d("+onTerminate()")
        super.onTerminate()
        Log.d("-onTerminate()")
    }

    /**
     * Create a dagger component and inject this application with it.
     */
    protected open fun makeComponent() {
        component = DaggerApplicationComponent.builder()
                .applicationModule(ApplicationModule(this))
                .build()

        component.exposeEmergencyDialogManager()

        // This fills all @Inject fields of this class. Subclasses that override makeComponent must
        // still assign component and inject, or onCreate fails at its first use of preferences.
        component.inject(this)
    }

    /**
     * @return A formatted platform string.
     */
    fun createAppPlatformString(): String {
        // Truncate the version string to remove the last integer value.
        val version = BuildConfig.VERSION_NAME.substring(0, BuildConfig.VERSION_NAME.lastIndexOf("."))

        // Hyphens are stripped from the architecture and a null property prints as "null". For
        // example, version "3.2.1", SDK 33 and arch "aarch64" give
        // "MOT-MOBILECOMM-3.2-AND-33-aarch64".
        return "MOT-MOBILECOMM-$version-AND-${Build.VERSION.SDK_INT}-${System.getProperty("os.arch")?.replace("-", "")}"
    }

    /**
     * Sets the requested orientation of the activity; non-tablets are always portrait.
     * @param orientationType the activity's orientation type
     */
    fun setOrientationForTablets(activity: Activity, orientationType: Int) {
        var orientationFinal = orientationType
        // On tablets, the four fixed landscape and portrait values are applied as given and any
        // other value falls back to portrait. For example, SCREEN_ORIENTATION_SENSOR on a tablet
        // becomes portrait.
        if (activity.isTablet()) {
            when (orientationType) {
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE -> {
                    Log.i("Orientation changed to: landscape")
                    activity.requestedOrientation = orientationType
                    return
                }
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT -> {
                    Log.i("Orientation changed to: portrait")
                    activity.requestedOrientation = orientationType
                    return
                }
                ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE -> {
                    Log.i("Orientation changed to: reverse landscape")
                    activity.requestedOrientation = orientationType
                    return
                }
                ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT -> {
                    Log.i("Orientation changed to: reverse portrait")
                    activity.requestedOrientation = orientationType
                    return
                }
                else -> {
                    Log.w("Not a valid orientation type. Default to: portrait")
                    orientationFinal = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    activity.requestedOrientation = orientationFinal
                    return
                }
            }
        } else {
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    /**
     * Registers the bluetooth broadcast receiver.
     */
    private fun startBluetoothService() {

        // A single receiver covers Bluetooth state, ACL connect and disconnect, airplane mode and
        // the custom "#p" action, and it is given the session, PTT and platform managers.
        val bluetoothBroadcastReceiver = WAVEBluetoothReceiver(session, pttManager, platformManager)
        IntentFilter().also {
            it.addAction(BluetoothAdapter.ACTION_STATE_CHANGED)  //Receive ACTION_STATE_CHANGED Broadcast
            it.addAction(BluetoothDevice.ACTION_ACL_CONNECTED) //Receive ACTION_ACL_CONNECTED Broadcast
            it.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED) //Receive ACTION_ACL_DISCONNECTED Broadcast
            it.addAction("#p")
            it.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED)
            registerReceiver(bluetoothBroadcastReceiver, it)
        }
    }

    fun clearVisibleActivityReference(activity: Activity) {
        // Uses an identity check, so when activity B has already become visible, a late call from
        // A leaves B's reference in place.
        if (currentVisibleActivityReference === activity) {
            currentVisibleActivityReference = null
        }
    }

    companion object {
        /**
         * Renames the property getter on the JVM so it does not clash with the getInstance()
         * function below, which has the same JVM signature.
         */
        @get:JvmName("getInstanceProperty")
        lateinit var instance: ApplicationWave

        /**
         * The same object as [instance], in the form most callers use.
         */
        @JvmStatic
        fun getInstance(): ApplicationWave = instance
    }
}
