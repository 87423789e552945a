/*
 * Hosts the app's main screen. It swaps home, group and private-endpoint fragments in one
 * container view by tag, and picks which one to show from notification taps, channel intents, back
 * presses and settings results. On create it injects dependencies, loads the home fragment, takes
 * session-controller messages through a weak-reference handler, and listens for session-manager
 * events only between onStart and onStop. Each resume runs a prompt chain: a
 * location-sharing-disabled notice, else a background-location declaration, else a one-time
 * biometric prompt, and the dismiss and permission-result callbacks continue that chain. The
 * privateCallInitiatedByClient flag decides whether a connected call opens the private-call screen
 * and how back presses are routed.
 */
package com.zalvidor.wave512.activities

import android.Manifest.permission
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Message
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.content.Intent
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.google.android.material.snackbar.Snackbar
import com.zalvidor.wave512.ApplicationWave
import com.zalvidor.wave512.R
import com.zalvidor.wave512.WaveWearService
import com.zalvidor.wave512.biometrics.BiometricsManager
import com.zalvidor.wave512.biometrics.interfaces.AuthenticationCallback
import com.zalvidor.wave512.fragments.FragmentEvent
import com.zalvidor.wave512.fragments.FragmentEventEndpoint
import com.zalvidor.wave512.fragments.FragmentEventGroup
import com.zalvidor.wave512.fragments.FragmentGroupMembers
import com.zalvidor.wave512.fragments.FragmentHome
import com.zalvidor.wave512.location.LocationPermissionDeclarationFragment
import com.zalvidor.wave512.location.LocationSharingDisabledFragment
import com.zalvidor.wave512.notifications.WaveNotificationManager
import com.zalvidor.wave512.settings.ActivitySettings
import com.zalvidor.wave512.thinclient.channel.ChannelManager
import com.zalvidor.wave512.thinclient.emergency.EmergencyButtonPressManager
import com.zalvidor.wave512.thinclient.data.WSDKDataController
import com.zalvidor.wave512.thinclient.location.WSDKLocationManager
import com.zalvidor.wave512.thinclient.model.WSDKEndpoint
import com.zalvidor.wave512.thinclient.model.WSDKGroupModel
import com.zalvidor.wave512.thinclient.sdk.logging.Log
import com.zalvidor.wave512.thinclient.sdk.router.protocol.SetCredentialsResponse
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId
import com.zalvidor.wave512.thinclient.sdk.session.SessionManager
import com.zalvidor.wave512.thinclient.sdk.session.SignOutReason
import com.zalvidor.wave512.thinclient.session.HardPTTButton.PTTButtonReceiverFactory
import com.zalvidor.wave512.thinclient.session.WaveDataConnectionManager
import com.zalvidor.wave512.thinclient.session.WaveSessionController
import com.zalvidor.wave512.thinclient.session.WaveSessionEvent
import com.zalvidor.wave512.thinclient.session.WtcWeakReferenceHandler
import com.zalvidor.wave512.util.PermissionHelper
import com.zalvidor.wave512.util.SnackbarHelper
import com.zalvidor.wave512.util.Utils
import com.zalvidor.wave512.util.attachSessionController
import com.zalvidor.wave512.util.hasPermission
import com.zalvidor.wave512.views.EmergencyDialogManager
import java.util.Collections
import java.util.HashSet
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Main screen of the app. The home, group and endpoint screens are loaded
 * into this activity as fragments.
 *
 * @see WAVEParentActivity
 * @see LocationPermissionDeclarationFragment
 * @see LocationPermissionDeclarationFragment.OnDismissListener
 * @see LocationSharingDisabledFragment
 * @see LocationSharingDisabledFragment.OnRequestBackgroundLocationPermissionListener
 */
class ActivityHome : WAVEParentActivity(), WtcWeakReferenceHandler.WeakReferenceHandlerTarget,
    LocationPermissionDeclarationFragment.OnDismissListener,
    LocationSharingDisabledFragment.OnRequestBackgroundLocationPermissionListener {
    var viewPagerPosition = 0
    /**
     * Set in onCreate after setContentView, so it must not be read before then. It anchors every
     * snackbar, and its global layouts drive the root-layout listeners.
     */
    private lateinit var rootLayout: ViewGroup
    /**
     * The single host for all fragments swapped in by launchFragment. onBackPressed finishes the
     * activity outright when this view is INVISIBLE.
     */
    private lateinit var container: FrameLayout
    /**
     * True while a list reports any scroll state other than idle, as set by
     * processScrollStateChanged.
     */
    var fragmentScrolling = false
    /**
     * One shared slot for the current dialog. The biometric prompt, an incoming private call and a
     * session restore dismiss whatever it holds before going on, and the profile-switch warning
     * replaces it.
     */
    private var alertDialog: AlertDialog? = null

    @Inject
    lateinit var emergencyDialogManager: EmergencyDialogManager

    @Inject
    lateinit var dataConnectionManager: WaveDataConnectionManager

    @Inject
    lateinit var dataController: WSDKDataController

    @Inject
    lateinit var sessionController: WaveSessionController

    @Inject
    lateinit var permissionHelper: PermissionHelper

    @Inject
    lateinit var emergencyButtonPressManager: EmergencyButtonPressManager

    @Inject
    lateinit var biometricsManager: BiometricsManager

    @Inject
    lateinit var locationManager: WSDKLocationManager

    /**
     * True between onPause and the next onResume. While it is true, onPhoneCallConnected does not
     * open the private-call screen.
     */
    private var homeActivityIsPaused: Boolean = false

    /**
     * The application singleton. Its activityHome points at this activity from onCreate until
     * onDestroy.
     */
    private val applicationWave = ApplicationWave.getInstance()

    /**
     * True only when a fragment tagged HOME exists, is visible and reports its recents tab. For
     * example, HOME sitting under a group screen on the back stack is not visible, so this is
     * false. The cast assumes the HOME tag always holds a FragmentHome.
     */
    val isOnRecents: Boolean
        get() {
            val fragment = supportFragmentManager
                .findFragmentByTag("HOME")
            if (fragment != null) {
                val fragmentHome = fragment as FragmentHome?
                return fragmentHome!!.isVisible && fragmentHome.isOnRecents
            }
            return false
        }

    /**
     * Same HOME lookup as isOnRecents, but it checks the messages tab.
     */
    val isOnMessages: Boolean
        get() {
            val fragment = supportFragmentManager
                .findFragmentByTag("HOME")
            if (fragment != null) {
                val fragmentHome = fragment as FragmentHome?
                return fragmentHome!!.isVisible && fragmentHome.isOnMessages
            }
            return false
        }

    /**
     * Same HOME lookup, but it checks the groups tab.
     */
    val isOnHomeGroupsTab: Boolean
        get() {
            val fragment = supportFragmentManager
                .findFragmentByTag("HOME")
            if (fragment != null) {
                val fragmentHome = fragment as FragmentHome?
                return fragmentHome!!.isVisible && fragmentHome.isOnGroups
            }
            return false
        }

    /**
     * Needs both the group screen and its map fragment to exist and be visible at once.
     * isOnGroupFeed and openGroup use it to tell map mode from feed mode.
     */
    private val isOnGroupMap: Boolean
        get() {
        val fragmentEvent = supportFragmentManager
            .findFragmentByTag("EVENT_GROUP")
        val fragmentMap = supportFragmentManager
            .findFragmentByTag("MAP")
        return fragmentEvent != null && fragmentMap != null && fragmentEvent.isVisible && fragmentMap.isVisible
    }

    /**
     * A synchronized set, so add and remove can come from any thread. Iterating it still needs the
     * explicit lock taken in the layout listener.
     */
    private val rootLayoutUpdatedListeners = Collections.synchronizedSet(HashSet<OnRootLayoutUpdatedListener>())

    /**
     * Runs on every global layout pass of rootLayout and tells each registered listener. It is
     * added in onCreate and removed in onDestroy.
     */
    private val rootLayoutGlobalLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        // Iterating a Collections.synchronizedSet needs the set's own monitor held. Without it, a
        // concurrent add or remove could break the loop.
        synchronized(rootLayoutUpdatedListeners) {
            for (listener: OnRootLayoutUpdatedListener in rootLayoutUpdatedListeners) {
                listener.onRootLayoutUpdated()
            }
        }
    }

    /**
     * Tracks whether the current private call was started from this client. When it is true, no
     * call screen opens on connect, and back presses go to the endpoint fragment.
     */
    private var privateCallInitiatedByClient: Boolean = false

    /**
     * Its target is this activity, so posted messages arrive in handleMessage. onResume also uses
     * it for a delayed task.
     */
    private val weakReferenceHandler: WtcWeakReferenceHandler =
        WtcWeakReferenceHandler(this, ActivityHome::class.java.simpleName)

    /**
     * Messages are told apart by their what code. 448 sets the client-initiated flag, 123 clears
     * it, and 121 carries a connected-call event whose direction sets the flag. Other codes are
     * ignored.
     */
    override fun handleMessage(msg: Message) {
        when (msg.what) {
            448 -> privateCallInitiatedByClient = true
            121 -> {
                // Assumes every code-121 message carries this event type in obj.
                val event = msg.obj as WaveSessionEvent.WaveSessionEventPhoneCallConnected
                val phoneCall = event.phoneCall
                // A null phoneCall leaves the flag as it was.
                if (phoneCall != null) {
                    privateCallInitiatedByClient = phoneCall.isOutgoingCall
                    // Only a call that is not outgoing brings up the private-call screen here.
                    if (!privateCallInitiatedByClient) {
                        onPhoneCallConnected()
                    }
                }
            }
            123 -> {
                privateCallInitiatedByClient = false
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        applicationWave.component.inject(this)
        applicationWave.activityHome = this
        setContentView(R.layout.activity_home)
        rootLayout = findViewById(R.id.activityhome_splashLayout)
        // Paired with the removal in onDestroy.
        rootLayout.viewTreeObserver?.addOnGlobalLayoutListener(rootLayoutGlobalLayoutListener)
        container = findViewById(R.id.activityhome_container_view)
        // A null drawable means the window paints no background of its own behind the layout.
        val background: Drawable? = null
        window.setBackgroundDrawable(background)
        // Read before setUpApplication sets startState to 1. With a stored value of 2 the task
        // goes to the back. Swapping these lines would lose that check.
        val startInBackground = preferences.startState == 2
        setUpApplication()
        if (startInBackground) {
            // Setup continues after this, so the home fragment and receivers are still created
            // while the task sits in the background.
            moveTaskToBack(true)
        }
        // HOME is not put on the back stack, so it stays as the base screen. backStackEntryCount
        // counts only the screens pushed above it.
        launchFragment(FragmentHome(), "HOME", false)
        PTTButtonReceiverFactory.registerHardPTTReceiver(componentName, applicationContext, pttManager, emergencyButtonPressManager)
        startService(Intent(this, WaveWearService::class.java))

        // Covers a notification tap that cold-starts the activity. Later taps arrive through
        // onNewIntent.
        if (WaveNotificationManager.isNotificationIntent(intent)) {
            handleNotificationIntent(intent)
        }

        checkLocationPermission()

        // Passes weakReferenceHandler, whose messages reach handleMessage, to the session
        // attachment.
        attachSessionController(session, weakReferenceHandler)

        // Only sign-out and session-restore events act, and both re-run checkSessionState.
        val sessionManagerListener: SessionManager.SessionManagerListener =
            object : SessionManager.SessionManagerListener {
                override fun onSigningIn() {
                    // Don't care about this event.
                }

                override fun onSignedIn(setCredentialsResponse: SetCredentialsResponse) {
                    // Don't care about this event.
                }

                override fun onSigningOut() {
                    // Don't care about this event.
                }

                override fun onSignedOut(signOutReason: SignOutReason, administrativeContact: String?, deviceId: String?) {
                    checkSessionState()
                }

                override fun onRestoringSession() {
                    // Clears any dialog left from before the session is restored.
                    if (alertDialog != null) {
                        alertDialog!!.dismiss()
                    }
                    checkSessionState()
                }
            }

        // Adds the listener in onStart and removes it in onStop, so no session callbacks arrive
        // while the activity is stopped. It is built once in onCreate, so each add has a matching
        // remove.
        lifecycle.addObserver(object:DefaultLifecycleObserver {
            override fun onStart(owner: LifecycleOwner) {
                Log.d("On Start")
                sessionManager.addListener(sessionManagerListener)
            }

            override fun onStop(owner: LifecycleOwner) {
                sessionManager.removeListener(sessionManagerListener)
                Log.d("OnStop")
            }
        })
    }

    override fun onResume() {
        Log.i("ActivityHome.onResume()")
        // Cleared at the start of resume, so onPhoneCallConnected below sees the activity as
        // active.
        homeActivityIsPaused = false
        super.onResume()
        // Set up on every resume and released in onDestroy.
        emergencyDialogManager.init(this)
        invalidateOptionsMenu()

        val phoneCallManager = session.phoneCallManager
        // A call that connected while the activity was away gets its screen on return, subject to
        // onPhoneCallConnected's checks. With no connected call, the flag is reset so a stale
        // value cannot hijack back presses.
        if (phoneCallManager?.getConnectedPhoneCall() != null) {
            onPhoneCallConnected()
        } else {
            privateCallInitiatedByClient = false
        }
        preferences.appIsBackgrounded = false
        // Hides the keyboard 100 ms later, after the resumed layout has settled.
        weakReferenceHandler.postDelayed({ Utils.hideSoftInput(this@ActivityHome, container) }, 100)

        // Seeing the recents tab counts as having seen the event notifications.
        if (isOnRecents) {
            waveNotificationManager.removeAllWaveEventNotifications()
        }
        // Prompt chain: declare is true when no not-granted notice was shown. show is true when
        // the declaration was also skipped, and only then does the biometric prompt appear. A
        // shown notice or declaration defers the next step to its own callback.
        val declare = !showLocationPermissionNotGranted()
        if (declare) {
            val show = !showLocationPermissionDeclaration()
            if (show) {
                showBiometricUsePrompt()
            }
        }
        checkSessionState()
    }

    override fun onPause() {
        super.onPause()
        homeActivityIsPaused = true
        // openGroup reads this flag to decide whether the map can switch to the feed in place.
        preferences.appIsBackgrounded = true
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases what emergencyDialogManager.init set up in onResume.
        emergencyDialogManager.clear(this)
        rootLayout.viewTreeObserver?.removeOnGlobalLayoutListener(rootLayoutGlobalLayoutListener)
        // Drops the application's reference so it does not point at a destroyed activity.
        applicationWave.activityHome = null
        if (Build.VERSION.SDK_INT == 28) {
            // Exercise addChildrenForAccessibility with many child views on API 28.
            val dummyLayout = LinearLayout(applicationContext)
            val childViews = ArrayList<View>()
            var index = 0
            while (index < 32) {
                val child = TextView(applicationContext)
                dummyLayout.addView(child)
                childViews.add(child)
                index++
            }

            dummyLayout.addChildrenForAccessibility(childViews)
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so later getIntent calls see the newest one.
        this.intent = intent
        // -1 is the default when the extra is absent. Only ids of 0 or more go through the call
        // check.
        val notificationID = intent.getIntExtra("com.zalvidor.wave512.notification_id", -1)
        if (notificationID >= 0) {
            val phoneCallManager = client.phoneCallManager
            if (phoneCallManager != null && phoneCallManager.isCallInProgressOrConnected()) {
                // During a call, ids 700 to 702 and 1000 return at once and skip all further
                // handling, channel actions included. Any other id, for example 5, hangs up the
                // connected call and then goes on.
                if (notificationID in 700..702 || notificationID == 1000) {
                    return
                }
                // A call that is in progress but not yet connected yields null here, so nothing is
                // hung up.
                val call = phoneCallManager.getConnectedPhoneCall()
                call?.hangup()
            }
        }

        if (WaveNotificationManager.isNotificationIntent(intent)) {
            handleNotificationIntent(intent)
        }
        val waveContextMenuAction = intent.action
        // Only the two channel actions are acted on. Any other action, or none, falls through.
        when(waveContextMenuAction) {
            ACTION_CHANNEL_CHANGE -> {
                if (channelChangeAllowed()) {
                    channelChangeRequest()
                }
            }
            ACTION_CHANNEL_OPEN -> {
                // With no channel-id extra, the invalid channel id's value is used.
                val groupId = intent.getIntExtra(EXTRA_CHANNEL_OPEN_CHANNEL_ID, ChannelManager.INVALID_CHANNEL_ID.value())
                channelOpenRequest(ChannelId.create(groupId))
            }
        }

    }

    /**
     * Shown at most until answered. Both buttons set the asked flag, so later resumes skip it, and
     * it needs biometrics to be available. Being non-cancelable forces a yes or no.
     */
    private fun showBiometricUsePrompt() {
        if (!preferences.areBiometricsAsked()) {
            if (biometricsManager.areBiometricsAvailable()) {
                if (alertDialog != null) {
                    alertDialog!!.dismiss()
                }
                alertDialog = AlertDialog.Builder(this)
                    .setMessage(R.string.biometrics_allow_usage)
                    .setCancelable(false)
                    .setNegativeButton(R.string.no) { _, _ ->
                        // cancel
                        preferences.setBiometricsAsked()
                    }
                    .setPositiveButton(R.string.yes) { _, _ ->
                        // register biometrics
                        preferences.setBiometricsAsked()
                        // Registration outcome: success stores allowed, while failure or dismissal
                        // stores not allowed. A failure also shows its message, or an empty one if
                        // none was given.
                        biometricsManager.showPrompt(
                            this, BiometricsManager.PromptType.REGISTER, object : AuthenticationCallback {
                                override fun onAuthenticationSucceeded() {
                                    Log.d("Authentication succeeded")
                                    preferences.setAreBiometricsAllowed(true)
                                }

                                override fun onAuthenticationFailed(errMsg: String?) {
                                    Log.d("Authentication failed")
                                    preferences.setAreBiometricsAllowed(false)
                                    showSnackBar(errMsg.orEmpty())
                                }

                                override fun onAuthenticationDismissed() {
                                    Log.d("Authentication dismissed")
                                    preferences.setAreBiometricsAllowed(false)
                                }
                            })
                    }.create()
                alertDialog!!.show()
            }
        }
    }

    /**
     * Returns true only when the declaration fragment was shown. That needs three things: the
     * session wants it, location sharing is on, and the preference still asks for it. A true
     * result lets onResume skip the biometric prompt, which comes later through
     * onLocationPermissionDeclarationDismissed.
     */
    private fun showLocationPermissionDeclaration(): Boolean {
        if (!sessionController.showLocationPermissionDeclarationDuringSession ||
            !preferenceProvider.locationSharingEnabled.value ||
            !preferences.showLocationPermissionDeclaration) {
            return false
        }

        LocationPermissionDeclarationFragment().show(supportFragmentManager, FRAGMENT_TAG_BACKGROUND_LOCATION_PERMISSION_DECLARATION)
        return true
    }

    override fun onLocationPermissionDeclarationDismissed() {
        showBiometricUsePrompt()
    }

    /**
     * Before Android Q, background location is not a separate permission, so nothing is checked.
     * From Q on, if sharing is enabled without the background permission, sharing is switched off,
     * this device's location is removed, and the notice is shown. It returns true in that case.
     */
    private fun showLocationPermissionNotGranted(): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ||
            !preferenceProvider.locationSharingEnabled.value ||
            hasPermission(permission.ACCESS_BACKGROUND_LOCATION)) {
            return false
        }

        // Main.immediate runs the preference write right away when already on the main thread, up
        // to its first suspension.
        GlobalScope.launch(Dispatchers.Main.immediate) {
            preferenceProvider.setLocationSharingEnabled(false)
        }
        locationManager.removeOwnLocation()

        LocationSharingDisabledFragment()
            .show(supportFragmentManager, FRAGMENT_TAG_LOCATION_SHARING_DISABLED)
        return true
    }

    /**
     * The answer returns through onRequestPermissionsResult under request code 1.
     */
    override fun onRequestBackgroundLocationPermission() {
        requestPermissions(
            arrayOf(permission.ACCESS_BACKGROUND_LOCATION),
            PERMISSIONS_REQUEST_ACCESS_BACKGROUND_LOCATION
        )
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (requestCode == PERMISSIONS_REQUEST_ACCESS_BACKGROUND_LOCATION) {
            // An empty result array, which is what an interrupted request gives, is treated as a
            // denial.
            if (grantResults.isNotEmpty() && grantResults[0] == PERMISSION_GRANTED) {
                Log.d("ACCESS_BACKGROUND_LOCATION permission granted. Starting location sharing")
                // On a grant, sharing is turned back on, updates start, analytics are told, and
                // the declaration step of the prompt chain may follow.
                GlobalScope.launch(Dispatchers.Main.immediate) {
                    preferenceProvider.setLocationSharingEnabled(true)
                }
                locationManager.startLocationUpdates()
                analyticsManager.sendLocationSharingEnabled()
                analyticsManager.resetLocationSharingDuration()
                showLocationPermissionDeclaration()
            } else {
                Log.d("ACCESS_BACKGROUND_LOCATION permission not granted")
                val message = getString(R.string.permission_access_background_location_request)
                // The denial snackbar carries a settings action so the permission can be granted
                // by hand. The biometric prompt then continues the chain.
                showSnackBar(message, true)
                showBiometricUsePrompt()
            }
        }
    }

    private fun showSnackBar(text: String,
                             isSettingsAction: Boolean = false) {
        val snackBar = Snackbar.make(rootLayout, text, Snackbar.LENGTH_LONG)

        // Only the settings variant sets white text and adds an action. That action opens this
        // package's app-details settings screen.
        if (isSettingsAction) {
            snackBar.view.findViewById<TextView>(R.id.snackbar_text)
                .setTextColor(ContextCompat.getColor(this, R.color.white))
            snackBar.setAction(R.string.permission_request_settings) {
                val uri = Uri.fromParts("package", packageName, null)
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri)
                startActivity(intent)
            }
        }

        SnackbarHelper.configureForMaterial(snackBar).show()
    }

    /**
     * Called once from onCreate. Without fine location, sharing is switched off and all
     * Bluetooth-related functions stop.
     */
    private fun checkLocationPermission() {
        if (!permissionHelper.isFineLocationPermissionGranted) {
            GlobalScope.launch(Dispatchers.Main.immediate) {
                preferenceProvider.setLocationSharingEnabled(false)
            }
            bluetoothManager.stopAllWaveBluetoothRelatedFunction()
        }
    }

    /** this method is responsible for handling the notification when
     * the user presses on one.
     *
     * @param notificationIntent the intent that was fired with the notification.
     */
    private fun handleNotificationIntent(notificationIntent: Intent) {
        // Notifications are ignored while PTT is active.
        if (pttManager.isPTTing()) {
            // While push-to-talk is active, the whole tap is dropped, including any navigation.
            return
        }

        // The id decides the type of notification, and the first matching branch wins.
        val groupIDFromNotification = WaveNotificationManager.getNotificationIDFromIntent(notificationIntent)
        when {
            WaveNotificationManager.isGroupCallNotification(groupIDFromNotification) ||
                WaveNotificationManager.isGroupTextNotification(groupIDFromNotification) -> {
                handleGroupCallTextNotificationIntent(notificationIntent)
            }
            WaveNotificationManager.isPrivateCallNotification(groupIDFromNotification) ||
                WaveNotificationManager.isPrivateTextNotification(groupIDFromNotification) -> {
                handlePrivateNotificationIntent(notificationIntent)
            }
            WaveNotificationManager.isRemoteEmergencyNotification(groupIDFromNotification) -> {
                handleEmergencyNotificationIntent(notificationIntent)
            }
            WaveNotificationManager.isConnectionNotification(groupIDFromNotification) -> {
                handleConnectionNotification()
            }
            else -> {
                // An unrecognized id is only logged, and nothing moves.
                Log.w("Unhandled Notification ID type: $groupIDFromNotification")
                return
            }
        }
    }

    /**
     * Handle an EMERGENCY notification
     * @param notificationIntent the intent that was fired with the notification.
     */
    private fun handleEmergencyNotificationIntent(notificationIntent: Intent) {
        // An emergency from several groups goes to the groups tab. A single group opens that
        // group.
        if (WaveNotificationManager.isNotificationFromMultipleGroups(notificationIntent)) {
            moveToGroupTab()
        } else {
            openGroup(notificationIntent)
        }
    }

    /**
     * Handle a GROUP notification
     * @param notificationIntent the intent that was fired with the notification.
     */
    private fun handleGroupCallTextNotificationIntent(notificationIntent: Intent) {
        // Calls or texts from several groups go to recents. A single group opens that group.
        if (WaveNotificationManager.isNotificationFromMultipleGroups(notificationIntent)) {
            navigateToRecents()
        } else {
            openGroup(notificationIntent)
        }
    }

    /**
     * This is called when a connection reminder notification is received.
     * Closes the activity if the user was not logged in previously.
     */
    private fun handleConnectionNotification() {
        // A connection reminder closes the activity when there was no earlier login. Otherwise it
        // changes nothing.
        if (!preferences.wasLoggedInPreviously) {
            finish()
        }
    }

    private fun clearOpenedChannel() {
        channelManager.setOpenedChannel(null)
    }

    /**
     * This method is responsible for handling a notification intent for a Private
     * Call or Private Text. It will navigate to that user.
     * @param notificationIntent the intent that was fired with the notification.
     */
    private fun handlePrivateNotificationIntent(notificationIntent: Intent) {
        // Clears the opened channel before any navigation, so a private screen or recents is never
        // shown with a group still marked open.
        clearOpenedChannel()
        val privateName = notificationIntent.getStringExtra(WaveNotificationManager.NOTIFICATION_PRIVATE_CALLER_DISPLAY_NAME_EXTRA_KEY)
        val privatePhoneNumber = notificationIntent.getStringExtra(WaveNotificationManager.NOTIFICATION_PRIVATE_CALLER_NUMBER_EXTRA_KEY)
        val privateUserName = notificationIntent.getStringExtra(WaveNotificationManager.NOTIFICATION_PRIVATE_CALLER_USERNAME_EXTRA_KEY)
        val privateUserType = notificationIntent.getStringExtra(WaveNotificationManager.NOTIFICATION_PRIVATE_CALLER_USER_TYPE_EXTRA_KEY)
        // Without a username there is no endpoint to open, so recents is shown.
        if (privateUserName != null) {
            // Case-insensitive match, so a tap for the user already on screen does nothing.
            if (!isOnEndpointFragment(privateUserName)) {
                val fragmentBundle = Bundle()
                fragmentBundle.putString("endpoint display name", privateName)
                fragmentBundle.putBoolean("group or endpoint", false)
                fragmentBundle.putString("endpoint username", privateUserName)
                fragmentBundle.putString("endpoint phone number", privatePhoneNumber)
                fragmentBundle.putString("endpoint user type", privateUserType)
                val fragmentEventEndpoint = FragmentEventEndpoint()
                fragmentEventEndpoint.arguments = fragmentBundle
                Log.i("OnItemClick:FragmentEventTransition: DisplayName:$privateName, Username=$privateUserName, PhoneNumber=$privatePhoneNumber")
                // Clears any home, group or endpoint screens, then rebuilds HOME as the base with
                // the endpoint pushed above it. Back from the endpoint then returns to home.
                popBackStack("HOME", true)
                popBackStack("EVENT_GROUP", true)
                popBackStack("EVENT_ENDPOINT", true)
                launchFragment(FragmentHome(), "HOME", false)
                launchFragment(fragmentEventEndpoint, "EVENT_ENDPOINT", true)
            }
        } else {
            navigateToRecents()
        }
    }

    /**
     * For example, with group 7 on screen in map mode this is false. In feed mode it is true.
     */
    fun isOnGroupFeed(groupId: ChannelId): Boolean = isOnGroupFragment(groupId) && !isOnGroupMap

    /**
     * This method is responsible for determining if the ActivityHome
     * is currently showing the given group.
     * @param groupId the group's unique identifier
     * @return true if the group fragment for the group is visible.
     */
    private fun isOnGroupFragment(groupId: ChannelId): Boolean {
        val fragmentEvent = supportFragmentManager
            .findFragmentByTag("EVENT_GROUP")
        if (fragmentEvent != null) {
            // Assumes the EVENT_GROUP tag always holds a FragmentEventGroup. A group that is added
            // but not visible does not count.
            return fragmentEvent.isVisible && (fragmentEvent as FragmentEventGroup).groupId == groupId
        }
        return false
    }

    /**
     * This method is responsible for determining if the ActivityHome
     * is currently showing the given user.
     * @param privateCallUserName the user name.
     * @return true if the endpoint fragment for the user is visible.
     */
    fun isOnEndpointFragment(privateCallUserName: String): Boolean {
        val fragmentEvent = supportFragmentManager
            .findFragmentByTag("EVENT_ENDPOINT") as FragmentEventEndpoint?
        if (fragmentEvent != null && fragmentEvent.isVisible) {
            // Assumes the visible endpoint fragment renders a WSDKEndpoint.
            val endpoint = fragmentEvent.renderable as WSDKEndpoint
            return privateCallUserName.equals(endpoint.username, ignoreCase = true)
        }
        return false
    }

    /**
     * This method is responsible for navigating to the group pointed
     * to by the notification.
     * @param notificationIntent the intent that was fired with the notification.
     */
    private fun openGroup(notificationIntent: Intent) {
        val groupIdFromNotification = WaveNotificationManager.getGroupIDFromIntent(notificationIntent)
        Log.d("openGroup(): groupId=$groupIdFromNotification")
        // If group not found push to recents.
        if (dataController.getGroupByIdentifier(groupIdFromNotification) == null) {
            // A group id unknown to the data controller falls back to recents, and nothing else
            // changes.
            navigateToRecents()
            return
        }
        val groupName = WaveNotificationManager.getGroupNameFromIntent(notificationIntent)
        // When the same group is on its map in the foreground, the fragment switches to its feed
        // in place and the stack is left alone. Otherwise the stack is rebuilt as HOME plus a new
        // group screen in feed mode.
        if (isOnGroupFragment(groupIdFromNotification) && isOnGroupMap && !preferences.appIsBackgrounded) {
            val fragment = supportFragmentManager.findFragmentByTag(
                "EVENT_GROUP"
            )
            val feed = fragment as FragmentEventGroup
            feed.loadFeedFragment()
        } else {
            val openedChannel = channelManager.getChannel(groupIdFromNotification)
            // An id with no channel leaves the opened channel unchanged.
            if (openedChannel != null) {
                channelManager.setOpenedChannel(openedChannel)
            }
            val fragmentBundle = Bundle()
            fragmentBundle.putParcelable("group_parcel_key", WSDKGroupModel(groupName, groupIdFromNotification))
            fragmentBundle.putBoolean("group or endpoint", true)
            fragmentBundle.putBoolean("feed or map", false)
            fragmentBundle.putString("endpoint id", null)
            val fragmentEvent = FragmentEventGroup()
            fragmentEvent.arguments = fragmentBundle
            popBackStack("HOME", true)
            popBackStack("EVENT_GROUP", true)
            popBackStack("EVENT_ENDPOINT", true)
            launchFragment(FragmentHome(), "HOME", false)
            launchFragment(fragmentEvent, "EVENT_GROUP", true)
        }
    }

    /**
     * A visible HOME just switches tabs. Otherwise a new HOME is pushed onto the back stack
     * without popping, which differs from navigateToRecents.
     */
    private fun moveToGroupTab() {
        clearOpenedChannel()

        val fragment = supportFragmentManager
            .findFragmentByTag("HOME")
        if (fragment != null) {
            val fragmentHome = fragment as FragmentHome?
            if (fragmentHome!!.isVisible) {
                moveToViewPagerGroupsTab()
            } else {
                launchFragment(FragmentHome(), "HOME", true)
            }
        } else {
            launchFragment(FragmentHome(), "HOME", true)
        }
    }

    /**
     * Shows the home screen set to "Recents".
     */
    private fun navigateToRecents() {
        // Clears the opened channel first, for the same reason as the private-notification path.
        clearOpenedChannel()

        val fragment = supportFragmentManager
            .findFragmentByTag("HOME")
        if (fragment != null) {
            val fragmentHome = fragment as FragmentHome?
            if (fragmentHome!!.isVisible) {
                // A visible HOME switches tabs in place. Otherwise the stack is cleared and a HOME
                // with the NAVIGATE_TO_RECENTS argument is pushed.
                moveToViewPagerRecentsTab()
            } else {
                popBackStack("HOME", true)
                popBackStack("EVENT_GROUP", true)
                popBackStack("EVENT_ENDPOINT", true)
                val fragmentBundle = Bundle()
                fragmentBundle.putBoolean("NAVIGATE_TO_RECENTS", true)
                val fragmentHome1 = FragmentHome()
                fragmentHome1.arguments = fragmentBundle
                launchFragment(fragmentHome1, "HOME", true)
            }
        } else {
            popBackStack("HOME", true)
            popBackStack("EVENT_GROUP", true)
            popBackStack("EVENT_ENDPOINT", true)
            val fragmentBundle = Bundle()
            fragmentBundle.putBoolean("NAVIGATE_TO_RECENTS", true)
            val fragmentHome1 = FragmentHome()
            fragmentHome1.arguments = fragmentBundle
            launchFragment(fragmentHome1, "HOME", true)
        }
        // Runs on every path, including the in-place tab switch.
        waveNotificationManager.onRecentsSelected()
    }

    override fun onActivityResult(requestCode: Int,
                                  resultCode: Int,
                                  data: Intent?) {
        when (requestCode) {
            // A settings result without data is dropped and does not reach super.
            REQUEST_SETTINGS -> if (data != null) {
                when (resultCode) {
                    // Result code 401 applies the returned orientation, falling back to portrait
                    // when the extra is missing. 301 may switch profiles. Other codes go to super.
                    401 -> {
                        applicationWave.setOrientationForTablets(
                            this, data.getIntExtra("orientation_value", SCREEN_ORIENTATION_PORTRAIT)
                        )
                    }
                    301 -> {
                        switchToSelectedProfileFromAccountSettings(data)
                    }
                    else -> super.onActivityResult(requestCode, resultCode, data)
                }
            }
            // For request 116, only result code 37 opens application settings with the emergency
            // selection flag. Every other result code is ignored.
            116 -> if (resultCode == 37) {
                val intent = Intent(this, ActivitySettings::class.java)
                intent.putExtra("settings_fragment_key", "fragment_settings_application")
                intent.putExtra("emergency_select", true)
                startActivity(intent)
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    public override fun onBackPressed() {
        // An invisible container ends the activity with no exit animation.
        if (container.visibility == View.INVISIBLE) {
            finish()
            overridePendingTransition(0, 0)
        } else if (supportFragmentManager.backStackEntryCount > 0) {
            // When the session is not connected and screens are stacked, the press is consumed and
            // nothing moves.
            if (session.isConnected) {
                // Leaves map mode before the normal back handling.
                removeMapFragmentIfNeeded()
                val fragmentEventEndpoint = supportFragmentManager.findFragmentByTag(
                    "EVENT_ENDPOINT"
                ) as FragmentEventEndpoint?
                if (fragmentEventEndpoint != null && privateCallInitiatedByClient) {
                    fragmentEventEndpoint.onBackPressed()
                    return
                }
                val fragmentEvent = supportFragmentManager.findFragmentByTag(
                    "EVENT_GROUP"
                ) as FragmentEventGroup?
                if (fragmentEvent != null && fragmentEvent.isVisible) {
                    fragmentEvent.onBackPressed()
                } else {
                    // A null tag with immediate false pops just the top entry, and it does so only
                    // when state is not saved.
                    popBackStack(null, false)
                }
            }
        } else {
            // An empty back stack means home is leaving, so it is marked as backgrounded before
            // the default handling.
            preferences.appIsBackgrounded = true
            super.onBackPressed()
        }
    }

    // Shows a dialog telling the user that the given talkgroup is deactivated.
    fun showTGDeactivatedDialog(groupName: String) {
        // This dialog is not kept in alertDialog, so other flows never dismiss it.
        AlertDialog.Builder(this)
            .setTitle(getString(com.zalvidor.wave512.R.string.group_deactivated_message, groupName))
            .setPositiveButton(com.zalvidor.wave512.R.string.close, null).create().show()
    }

    /**
     * Opens the call screen only when all three hold: a caller name resolves, the call did not
     * start here, and the activity is not paused. For example, an incoming call that arrives while
     * paused opens nothing until onResume calls this again.
     */
    private fun onPhoneCallConnected() {
        val callerName = privateCallRemoteName
        if (callerName != null && !privateCallInitiatedByClient && !homeActivityIsPaused) {
            // Dismiss any open dialog before showing the private call screen
            if (alertDialog != null) {
                alertDialog!!.dismiss()
            }
            val intent = Intent(this, ActivityPrivateCall::class.java)
                .putExtra("endpoint display name", callerName)
            startActivityForResult(intent, REQUEST_PRIVATE_CALL)
        }
    }

    /**
     * Takes the connected call's remote name. A name starting with "EP#" in any letter case is
     * replaced by the endpoint's display name, looked up by number first in contacts and then in
     * endpoint data. If the result is null, the remote number is used. For example, a name of
     * "ep#12" with no matching endpoint gives the remote number.
     */
    private val privateCallRemoteName: String?
        private get() {
            var callName: String? = null
            val phoneCallManager = session.phoneCallManager
            if (phoneCallManager != null) {
                val privateCall = phoneCallManager.getConnectedPhoneCall()
                if (privateCall != null) {
                    val phoneNumber = privateCall.remoteNumber
                    var name: String? = privateCall.remoteName
                    var endpoint = dataController.getEndpointDataFromContacts(phoneNumber)
                    if (endpoint == null) {
                        endpoint = dataController.getEndpointByPhoneNumber(phoneNumber)
                    }
                    val endpointName = endpoint?.getDisplayName()
                    if (name!!.uppercase(Locale.ROOT).startsWith("EP#")) {
                        name = endpointName
                    }

                    callName = name ?: privateCall.remoteNumber
                }
            }
            return callName
        }

    private fun switchToSelectedProfileFromAccountSettings(data: Intent) {
        val profileName = data.getStringExtra("selected new profile name")
        val profileId = data.getStringExtra("selected new profile id")
        // Needs both extras. Picking the profile that is already selected shows no warning.
        if (profileName != null && profileId != null) {
            if (preferences.selectedProfileId != profileId) {
                warnUserBeforeSwitchingProfiles(bundleOf("PROFILE_ID" to profileId,
                                                         "PROFILE_NAME" to profileName))
            }
        }
    }

    /**
     * Warns the user about to switch to the given profile and if they proceed, attempts to sign in.
     *
     * @param signInBundle The bundle containing values for the new profile to resign in with.
     */
    private fun warnUserBeforeSwitchingProfiles(signInBundle: Bundle) {
        // Cancel changes nothing. This dialog replaces the alertDialog slot without dismissing
        // what it held.
        alertDialog = AlertDialog.Builder(this)
            .setTitle(R.string.settings_alert_profile_change_title)
            .setCancelable(false)
            .setPositiveButton(R.string.settings_alert_profile_change_proceed_button) { _, _ ->
                Log.i("Profile selection confirmed")
                attemptSignInForProfileChange(signInBundle)
            }
            .setNegativeButton(R.string.cancel, null)
            .create()
        alertDialog!!.show()
    }

    /**
     * Attempts to sign in with the values in the provided bundle after a profile change was requested
     *
     * @param signInBundle The bundle containing values for the new profile to resign in with.
     */
    private fun attemptSignInForProfileChange(signInBundle: Bundle) {
        // Clears cached maps and stored frequencies and records the new profile before the session
        // manager is asked to switch.
        dataController.clearMaps()
        analyticsManager.onProfileChangeSelected()
        preferences.setSelectedProfile(signInBundle.getString("PROFILE_ID"))
        preferences.clearFrequencies()

        signInBundle.getString("PROFILE_ID")?.let {
            sessionManager.switchProfile(it)
        }
        waveNotificationManager.removeAllWaveEventNotifications()
        // Leaves the user on the groups tab of the new profile.
        moveToViewPagerGroupsTab()
    }

    private fun moveToViewPagerGroupsTab() {
        val fragment = (supportFragmentManager.findFragmentByTag("HOME") as FragmentHome?)
        // Does nothing when no HOME fragment exists.
        fragment?.moveToViewPagerGroupsTab()
    }

    private fun moveToViewPagerRecentsTab() {
        val fragment = (supportFragmentManager.findFragmentByTag("HOME") as FragmentHome?)
        fragment?.moveToViewPagerRecentsTab()
    }

    /**
     * This needs to be called whenever the app starts for any start state.
     */
    private fun setUpApplication() {
        // Runs after onCreate has already read the old start state.
        preferences.startState = 1
        preferences.setRememberPassword(true)
        applicationWave.setOrientationForTablets(this, preferences.screenOrientation)
    }

    /**
     * This method switches the group back to its feed when the map is
     * showing and the members list is not.
     */
    private fun removeMapFragmentIfNeeded() {
        // Acts only when the members list is absent and a map fragment exists. The group screen
        // then goes back to its feed.
        val fragmentMembers = supportFragmentManager.findFragmentByTag(
            "MEMBERS"
        ) as FragmentGroupMembers?
        if (fragmentMembers == null) {
            // check if the map is showing, if so set to feed mode.
            val fragmentMap = supportFragmentManager.findFragmentByTag("MAP")
            if (fragmentMap != null) {
                val fragmentEvent = supportFragmentManager
                    .findFragmentByTag("EVENT_GROUP") as FragmentEvent?
                fragmentEvent?.loadFeedFragment()
            }
        }
    }

    /**
     * Starts the settings activity for a result.
     */
    fun startActivitySettings(startActIntent: Intent) {
        // The result comes back in onActivityResult's REQUEST_SETTINGS branch.
        startActivityForResult(startActIntent, REQUEST_SETTINGS)
    }

    /**
     * called via a callback to determine if a list view is scrolling.
     */
    fun processScrollStateChanged(scrollState: Int) {
        // Both touch scrolling and flinging count as scrolling.
        fragmentScrolling = scrollState != SCROLL_STATE_IDLE
    }

    /**
     * launches a new screen into the Activity_Home
     *
     * @param fragment - The fragment to launch
     * @param tag  to add the transaction to
     */
    fun launchFragment(fragment: Fragment, tag: String, addToBackStack: Boolean) {
        // Replace removes whatever fragment the container held before the new one goes in.
        val transaction = supportFragmentManager.beginTransaction()
            .replace(R.id.activityhome_container_view, fragment, tag)

        if (addToBackStack) {
            // The back-stack entry is named with the tag, so popBackStack(tag, true) can later pop
            // it and everything above it.
            transaction.addToBackStack(tag)
        }

        // Allows commits after state is saved, as from onNewIntent or the permission callbacks.
        // Such a transaction can be lost if the activity is later restored from saved state.
        transaction.commitAllowingStateLoss()
    }

    /**
     * This will pop the BackStack and if there is a tag
     * pop the fragment off the BackStack by that tag.
     *
     * @param tag  of the Fragment to pop
     * @param immediate use popBackStackImmediate or not
     */
    fun popBackStack(tag: String?, immediate: Boolean) {
        // Only the immediate path uses the tag. The deferred path pops just the top entry.
        if (immediate) {
            try {
                // An inclusive pop removes the named entry and everything above it, and a tag not
                // on the stack pops nothing. The exception thrown after state is saved is
                // swallowed, so the call just does nothing then.
                supportFragmentManager.popBackStackImmediate(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            } catch (exp: IllegalStateException) {
                // ignored
            }
        } else {
            // Skipped once state is saved, which avoids the exception that popBackStack would
            // throw.
            if (!supportFragmentManager.isStateSaved) {
                supportFragmentManager.popBackStack()
            }
        }
    }

    fun addRootLayoutUpdatedListener(listener: OnRootLayoutUpdatedListener) {
        rootLayoutUpdatedListeners.add(listener)
    }

    fun removeRootLayoutUpdatedListener(listener: OnRootLayoutUpdatedListener) {
        rootLayoutUpdatedListeners.remove(listener)
    }

    /**
     * Gets the current group id that can be emergency raised in. Returns ChannelManager.INVALID_CHANNEL_ID if the user
     * is not in a state that can raise emergency in a group.
     */
    override
    /**
     * Gives the shown group's id only when its fragment is added and in the Transmittable state. A
     * group visible but not transmittable returns the invalid id.
     */
    val emergencyGroupIdentifier: ChannelId
        get() {
            val evGroup = supportFragmentManager
                .findFragmentByTag("EVENT_GROUP") as FragmentEventGroup?
            if (evGroup != null && evGroup.isAdded && evGroup.transmittableState == FragmentEventGroup.TransmittableState.Transmittable) {
                // Assumes a transmittable group fragment always renders a non-null WSDKGroupModel.
                val renderable = evGroup.renderable as WSDKGroupModel?
                return renderable!!.getIdentifier()
            }
            return ChannelManager.INVALID_CHANNEL_ID
        }

    override fun channelChangeRequest() {
        // A null name with inclusive pops the whole back stack and leaves only the base HOME,
        // which was never added to the stack.
        supportFragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        (supportFragmentManager.findFragmentByTag("HOME") as? FragmentHome)
            ?.moveToViewPagerGroupsTab()
    }

    override fun channelOpenRequest(channelId: ChannelId) {
        // check if we're already opened into the channel
        val fragmentEvent = supportFragmentManager.findFragmentByTag("EVENT_GROUP") as? FragmentEventGroup
        // Already on this channel's group screen, so nothing is rebuilt.
        if (fragmentEvent?.groupId == channelId) {
            return
        }

        // open the group
        lifecycleScope.launchWhenResumed {
            // launchWhenResumed holds this block until the activity is resumed, so the lookup and
            // fragment changes wait for the foreground. A channel with no group opens nothing.
            val group: WSDKGroupModel? = dataController.getGroupByIdentifier(channelId)
            if (group != null) {
                // Clears every stacked screen, so the new group sits directly above the base HOME.
                supportFragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                val fragmentBundle = Bundle().apply {
                    putBoolean("group or endpoint", true)
                    putParcelable("group_parcel_key", group)
                    putBoolean("feed or map", false)
                }
                val fragmentEventGroup = FragmentEventGroup()
                fragmentEventGroup.arguments = fragmentBundle
                launchFragment(fragmentEventGroup, "EVENT_GROUP", true)
            }
        }
    }



    /**
     * Called on each global layout pass of rootLayout for every registered listener.
     */
    interface OnRootLayoutUpdatedListener {
        fun onRootLayoutUpdated()
    }

    companion object {
        /**
         * Used by startActivitySettings and matched in onActivityResult.
         */
        const val REQUEST_SETTINGS = 112
        /**
         * Sent with the private-call screen. onActivityResult passes its result to super.
         */
        const val REQUEST_PRIVATE_CALL = 114
        const val REQUEST_FEEDBACK = 115
        const val ACTION_PRIVATE_CALL = "ACTION_PRIVATE_CALL"
        const val ACTION_CHANNEL_CHANGE = "ACTION_CHANNEL_CHANGE" // intent action requesting a channel change.
        const val ACTION_CHANNEL_OPEN = "ACTION_CHANNEL_OPEN" // intent action requesting a channel to be opened.
        const val EXTRA_CHANNEL_OPEN_CHANNEL_ID = "EXTRA_CHANNEL_OPEN_CHANNEL_ID" // the channel id to open

        private const val FRAGMENT_TAG_BACKGROUND_LOCATION_PERMISSION_DECLARATION = "FRAGMENT_TAG_BACKGROUND_LOCATION_PERMISSION_DECLARATION"
        private const val FRAGMENT_TAG_LOCATION_SHARING_DISABLED = "FRAGMENT_TAG_LOCATION_SHARING_DISABLED"
        /**
         * Must match the check in onRequestPermissionsResult, or the grant result is never
         * handled.
         */
        private const val PERMISSIONS_REQUEST_ACCESS_BACKGROUND_LOCATION = 1
    }
}
