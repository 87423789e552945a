/*
 * Shows one endpoint's event screen, with private texting and a private call overlay, and reacts
 * to session messages delivered to handleMessage through the handler set up at construction.
 * onCreate rebuilds a WSDKEndpoint from the fragment arguments, stores it as both the renderable
 * and the opened endpoint, and adds a lifecycle observer that hangs up on sign-out or session
 * restore while the screen is started. Message codes drive the call overlay: 448 shows it and
 * starts a once-per-second timer runnable, 121 records the connected call, and 123 hides it
 * through onHangup and checks whether the user is still online. refreshPTTButtonState and
 * onEndpointGone keep the bottom bar in step with whether the endpoint can be reached, and
 * onDestroy removes the timer, the listener and the opened endpoint.
 */
package com.zalvidor.wave512.fragments

import android.os.Build
import android.os.Bundle
import android.os.Message
import android.text.TextUtils
import android.transition.TransitionManager
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.zalvidor.wave512.R
import com.zalvidor.wave512.feed.FeedMapTabView
import com.zalvidor.wave512.feed.PrivateCallView
import com.zalvidor.wave512.feed.PttTextView
import com.zalvidor.wave512.thinclient.channel.ChannelManager
import com.zalvidor.wave512.thinclient.data.WSDKDataController
import com.zalvidor.wave512.thinclient.model.WSDKEndpoint
import com.zalvidor.wave512.thinclient.model.events.WSDKEventModel
import com.zalvidor.wave512.thinclient.protocol.types.WtcpEndpointCountChanged
import com.zalvidor.wave512.thinclient.sdk.logging.Log
import com.zalvidor.wave512.thinclient.sdk.router.protocol.SetCredentialsResponse
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointFlags
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.Location
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.UserType
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.VersionString
import com.zalvidor.wave512.thinclient.sdk.session.SessionManager
import com.zalvidor.wave512.thinclient.sdk.session.SignOutReason
import com.zalvidor.wave512.thinclient.session.WaveSessionController
import com.zalvidor.wave512.thinclient.session.WtcWeakReferenceHandler
import com.zalvidor.wave512.thinclient.util.DeviceConstants
import com.zalvidor.wave512.thinclient.util.isRadioOrUnknown
import com.zalvidor.wave512.util.Utils
import java.util.concurrent.TimeUnit

/**
 * FragmentEvent for a single endpoint: private texting and private calls
 */
class FragmentEventEndpoint :
    FragmentEvent(),
    WSDKDataController.OnChannelActivityProcessedListener,
    WtcWeakReferenceHandler.WeakReferenceHandlerTarget,
    PrivateCallView.OnPrivateCallViewClickListener {

    /**
     * Assigned in onCreate from the arguments; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var endpoint: WSDKEndpoint
    /**
     * Keeps the current "user disconnected" dialog so a newer one replaces it and message 908 can
     * dismiss it when the user reappears.
     */
    private var endpointGoneDialog: AlertDialog? = null
    /**
     * Set from the connected call in message 121 and cleared in 123; its startDate is the zero
     * point of the timer text.
     */
    private var privateCallEvent: WSDKEventModel? = null
    /**
     * Seeded in onStart, set by 121 and cleared by 123; onResume hides the call view while it is
     * false, and 123 treats a hangup with no connection as a failure.
     */
    private var isPrivateCallConnected = false

    init {
        // Assigned during construction, so the handler exists before any lifecycle callback or
        // message posts to it.
        handler = WtcWeakReferenceHandler(this, "FragmentEventEndpoint")
    }

    /**
     * Reposts itself every TIMER_DELAY_MILLIS, so the private call timer text refreshes once per
     * second until message 123 or onDestroy removes it from the handler.
     */
    private val timerTextRunnable = object : Runnable {
        override fun run() {
            // When the fragment has no view the safe calls skip the update, but the runnable still
            // reposts itself.
            view?.findViewById<PrivateCallView>(R.id.event_private_call)?.setTimerText(getDurationStringForPCOverlay())
            handler.postDelayed(this, TIMER_DELAY_MILLIS)
        }
    }

    private fun getDurationStringForPCOverlay(): String {
        // Elapsed time is now minus the call's start; for a call started 65000 ms ago, Utils
        // formats 65000 ms.
        return if (privateCallEvent?.startDate != null) {
            Utils.convertMSToDurationForPrivateCalls((System.currentTimeMillis() - (privateCallEvent?.startDate?.time ?: 0L)))
        } else if (isAdded) {
            resources.getString(R.string.login_overlay_connecting_label)
        } else {
            ""
        }
    }

    override fun handleMessage(msg: Message) {
        super.handleMessage(msg)

        when (msg.what) {
            121 -> {
                Log.d(WaveSessionController.Messages.getName(msg.what))
                isPrivateCallConnected = true
                // If no connected call is found, privateCallEvent keeps its old value and the
                // timer shows the connecting label.
                val pc = phoneCallManager.getConnectedPhoneCall()
                if (pc != null) {
                    privateCallEvent = dataController.getPrivateCallEvent(pc.callId)
                }
                requireView().findViewById<PrivateCallView>(R.id.event_private_call)?.setTimerText(getDurationStringForPCOverlay())
            }
            448 -> {
                Log.d(WaveSessionController.Messages.getName(msg.what))
                setPrivateCallVisible()
                // Posting without delay renders the text at once; the runnable then repeats every
                // second until removed.
                handler.post(timerTextRunnable)
            }
            123 -> {
                Log.d(WaveSessionController.Messages.getName(msg.what))
                // failure is !isPrivateCallConnected, so a call that ends before message 121 shows
                // the failure dialog; the flag has to be read before the next line resets it.
                onHangup(false, !isPrivateCallConnected)
                isPrivateCallConnected = false
                handler.removeCallbacks(timerTextRunnable)

                val endpoint = endpoint
                // For non-radio users, having no endpoints left under the username means the user
                // is offline, so the disconnected dialog is shown.
                if (!endpoint.userType.isRadioOrUnknown()) {
                    val endpoints = dataController.getEndpointsByUsername(endpoint.username)
                    if (endpoints.size == 0) {
                        onEndpointGone()
                    }
                }
                privateCallEvent = null
            }
            624, 625 -> {
                Log.d(WaveSessionController.Messages.getName(msg.what))
                navigateBack(true)
            }
            908 -> {
                // msg.obj must be a WSDKEndpoint; any other type throws ClassCastException.
                val endpoint = msg.obj as WSDKEndpoint
                Log.d(WaveSessionController.Messages.getName(msg.what) + ": " + endpoint)
                val myEndpoint = this@FragmentEventEndpoint.endpoint
                // Updates only for the same username; messages about other users are ignored.
                if (myEndpoint.username == endpoint.username) {
                    // Any endpoint under the username means the user is back, so a shown
                    // disconnected dialog is dismissed.
                    if (dataController.getEndpointsByUsername(myEndpoint.username).size > 0) {
                        endpointGoneDialog?.dismiss()
                        endpointGoneDialog = null
                    }

                    if (myEndpoint.identifier == null) {
                        myEndpoint.identifier = endpoint.identifier
                    }

                    // When either side is radio or unknown, the stored user type is kept and the
                    // bar is updated only if the stored type is neither; otherwise the incoming
                    // type replaces it. Example: stored radio, incoming non-radio: nothing but the
                    // PTT state changes.
                    if (endpoint.userType.isRadioOrUnknown() || myEndpoint.userType.isRadioOrUnknown()) {
                        if (!myEndpoint.userType.isRadioOrUnknown()) {
                            requireView().findViewById<PttTextView>(R.id.event_bottom_bar)
                                .updateForEndpointUserType(myEndpoint.userType, endpoint.disposition)
                        }
                    } else {
                        myEndpoint.userType = endpoint.userType
                        requireView().findViewById<PttTextView>(R.id.event_bottom_bar).updateForEndpointUserType(endpoint.userType, endpoint.disposition)
                    }
                    refreshPTTButtonState()
                }
            }
            621 -> {
                // msg.obj must be a WtcpEndpointCountChanged, or the cast throws.
                val info = msg.obj as WtcpEndpointCountChanged
                Log.d(WaveSessionController.Messages.getName(msg.what) + ": " + info)
                if (info.endpointCountExceedsServerLimit()) {
                    navigateBack(true)
                }
            }
        }
    }

    /**
     * Counts as a self-initiated, non-failed hangup, so it ends the call quietly with no dialog.
     */
    fun onBackPressed() {
        onHangup(true, false)
    }

    override val isGroup: Boolean
        get() = false

    override fun onEndpointSpeakingUpdated(endpoint: WSDKEndpoint, groupId: ChannelId, isSpeaking: Boolean) { /* nothing to do */
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Starts from an empty filter set; onResume then adds the filter for this endpoint's
        // username.
        endpointFilterManager.clearAndDeleteAllFilters()

        val endpointID = requireArguments().getString("endpoint id")
        // Only the display name is required: the !! throws if it is missing, and the other
        // arguments may be null. A missing user type is looked up as UserType.get("").
        val displayName = requireArguments().getString("endpoint display name")!!
        val username = requireArguments().getString("endpoint username")
        val phoneNumber = requireArguments().getString("endpoint phone number")
        val userType = UserType.get(requireArguments().getString("endpoint user type") ?: "")
        val locationString = requireArguments().getString("endpoint location extra")
        val location = if (locationString != null) Location.deserialize(locationString) else null
        val endpointFlags = EndpointFlags.builder().build()

        endpoint = WSDKEndpoint(endpointID, displayName, phoneNumber, username, null, location, endpointFlags, userType)
        // onHangup checks this renderable's type before it hangs up through the phone call
        // manager.
        renderable = endpoint

        // With no username, the code that is guarded by a username check skips this endpoint: the
        // SPC filter and marking events as viewed.
        if (userType.isRadioOrUnknown()) {
            endpoint.username = null
        }
        // Recreation from saved state also registers the endpoint again.
        endpointManager.setOpenedEndpoint(endpoint) //save our opened endpoint

        val sessionManager = sessionManager
        // The listener is registered only between onStart and onStop, so a sign-out or session
        // restore hangs up only while the screen is started.
        getLifecycle().addObserver(
            object : DefaultLifecycleObserver {
                private val sessionManagerListener = object : SessionManager.SessionManagerListener {
                    override fun onSigningIn() { /* nothing to do */
                    }

                    override fun onSignedIn(setCredentialsResponse: SetCredentialsResponse) { /* nothing to do */
                    }

                    override fun onSigningOut() { /* nothing to do */
                    }

                    override fun onSignedOut(signOutReason: SignOutReason, administrativeContact: String?, deviceId: String?) {
                        this@FragmentEventEndpoint.onHangup(true, false)
                    }

                    override fun onRestoringSession() {
                        this@FragmentEventEndpoint.onHangup(true, false)
                    }
                }

                override fun onStart(owner: LifecycleOwner) {
                    Log.d("On Start")
                    sessionManager.addListener(sessionManagerListener)
                }

                override fun onStop(owner: LifecycleOwner) {
                    sessionManager.removeListener(sessionManagerListener)
                    Log.d("OnStop")
                }
            },
        )
    }

    override fun onStart() {
        // A null phoneCallManager counts as no call in progress.
        isPrivateCallConnected = this.client.phoneCallManager?.isCallInProgressOrConnected() ?: false
        super.onStart()

        setupToolbar()

        requireView().findViewById<PrivateCallView>(R.id.event_private_call).setWhoText(endpoint.getDisplayName())

        // On XP5/XP6 devices, as judged by DeviceConstants, a visible tab bar is hidden and the
        // feed is loaded. If the bar is already gone, or on any other device, the bar's isMap
        // choice picks map or feed.
        if (requireView().findViewById<FeedMapTabView>(R.id.event_tab_bar).visibility != View.GONE && DeviceConstants.isXP5orXP6(
                Build.MANUFACTURER,
                Build.MODEL,
            )
        ) {
            requireView().findViewById<FeedMapTabView>(R.id.event_tab_bar).visibility = View.GONE
            loadFeedFragment()
        } else {
            if (requireView().findViewById<FeedMapTabView>(R.id.event_tab_bar).isMap) {
                loadMapFragment()
            } else {
                loadFeedFragment()
            }
        }
    }

    override fun onResume() {
        super.onResume()

        val username = endpoint.username
        if (username != null) {
            // A new filter for this username is created on each resume.
            endpointFilterManager.createAndSendSPCFilter(username)
        }
        requireView().findViewById<PrivateCallView>(R.id.event_private_call).addPrivateCallViewClickListener(this)
        dataController.addChannelActivityProcessedListener(this)
        if (!isPrivateCallConnected) {
            requireView().findViewById<PrivateCallView>(R.id.event_private_call).hide()
        }

        val proxyVersion = sessionManager.getProxyVersion()
        if (proxyVersion != null && proxyVersion.isBelow(VersionString.create("5.13.0.0"))) {
            requireView().findViewById<PttTextView>(R.id.event_bottom_bar).hideTexting()
        } else if (endpoint.userType.isRadioOrUnknown()) {
            requireView().findViewById<PttTextView>(R.id.event_bottom_bar).hideTexting()
        }

        val endpoint = endpoint
        // Buttons are disabled for radio or unknown endpoints, and when no endpoints remain under
        // the username.
        if (endpoint.userType.isRadioOrUnknown() || dataController.getEndpointsByUsername(endpoint.username).size == 0) {
            requireView().findViewById<PttTextView>(R.id.event_bottom_bar).disableButtons()
        }
    }

    override fun onStop() {
        super.onStop()

        // Matches the listener added in onResume, so clicks are handled only between resume and
        // stop.
        requireView().findViewById<PrivateCallView>(R.id.event_private_call).removePrivateCallViewClickListener(this)
    }

    override fun onDestroy() {
        super.onDestroy()

        // Stops the timer loop, which would otherwise keep reposting itself.
        handler.removeCallbacks(timerTextRunnable)
        dataController.removeChannelActivityProcessedListener(this)
        val endpoint = endpoint
        // Only non-radio endpoints clear filters and mark their events as viewed.
        if (!endpoint.userType.isRadioOrUnknown()) {
            endpointFilterManager.clearAndDeleteFilters(false, false, false, true)

            val username = endpoint.username
            if (username != null) {
                dataController.setEventsAsViewedForUsername(username)
            }
        }

        resetMapPreferences()

        // Clears the opened endpoint registered in onCreate.
        endpointManager.setOpenedEndpoint(null)
    }

    override fun setupToolbar() {
        super.setupToolbar()

        // An endpoint screen has no frequency, mute or members controls, so those are hidden and
        // the title shows the display name.
        requireView().findViewById<TextView>(R.id.toolbar_title).text = endpoint.getDisplayName()
        requireView().findViewById<TextView>(R.id.toolbar_frequency_title).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.toolbar_frequency_arrow).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.toolbar_mute).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.toolbar_members).visibility = View.GONE
        requireView().findViewById<Toolbar>(R.id.event_toolbar).visibility = View.VISIBLE
    }

    override fun handleBanners() {
        bannerManager.setTargetView(requireView().findViewById<LinearLayout>(R.id.event_banner_holder))
        // Banners are handled with no channel, since this screen is not tied to one.
        bannerManager.handle(null, ChannelManager.INVALID_CHANNEL_ID)
    }

    override fun resetMapPreferences() {
        // Map defaults for the next endpoint screen: find-me off, find-team on, and no saved
        // camera location.
        preferences.setEndpointFindMeMapButtonChecked(false)
        preferences.setEndpointFindTeamMapButtonChecked(true)
        preferences.setLastEndpointMapCameraLocation(null)
    }

    override fun onHangupPressed() {
        onHangup(true, false)
    }

    /**
     * Switches the layout to PTT, leaves texting mode, and hides the toolbar and keyboard so the
     * call overlay takes their place.
     */
    private fun setPrivateCallVisible() {
        analyticsManager.sendPrivateCallVisible()
        requireView().findViewById<PttTextView>(R.id.event_bottom_bar).showPTT()
        pttConstraintSet.applyTo(requireView().findViewById<ConstraintLayout>(R.id.event_layout))
        isTexting = false
        requireView().findViewById<Toolbar>(R.id.event_toolbar).visibility = View.GONE
        requireView().findViewById<PttTextView>(R.id.event_bottom_bar).hideKeyboard()
        requireView().findViewById<PrivateCallView>(R.id.event_private_call).show()
    }

    /**
     * Only a self-initiated hangup calls the phone call manager, and only when the renderable is
     * an endpoint; only a remote end with failure plays the error sound and shows the dialog.
     * Example: onBackPressed passes (true, false) and hangs up quietly, while message 123 before
     * 121 passes (false, true) and shows the dialog.
     */
    private fun onHangup(selfInitiated: Boolean, failure: Boolean) {
        Log.d("onHangup($selfInitiated)")

        requireView().findViewById<PrivateCallView>(R.id.event_private_call).hide()
        requireView().findViewById<Toolbar>(R.id.event_toolbar).visibility = View.VISIBLE

        if (selfInitiated) {
            // renderable type 1 is an endpoint
            if (renderable.renderableType == 1) {
                session.phoneCallManager?.hangup(renderable as WSDKEndpoint)
            }
        }
        if (!selfInitiated && failure) {
            wavePlatformManager.soundPlayPttErrorAndVibrate()
            val d = AlertDialog.Builder(activityHome)
                .setTitle(R.string.private_call_failed_title)
                .setMessage(R.string.login_error_try_again)
                .setPositiveButton(R.string.close, HangupDismissListener)
                .create()
            d.show()
            analyticsManager.sendPrivateCallFailed()
        }
    }

    private fun onEndpointGone() {
        try {
            endpointGoneDialog?.dismiss()
            // The previous dialog is dismissed first, so at most one disconnected dialog is shown;
            // if the fragment is detached, the resources getter throws IllegalStateException and
            // no dialog is created.
            val d = AlertDialog.Builder(activityHome).setTitle(
                resources.getString(
                    R.string.members_user_disconnected,
                    endpoint.getDisplayName(),
                ),
            )
                .setPositiveButton(R.string.OK, null)
                .create()
            endpointGoneDialog = d
            endpointGoneDialog?.show()
        } catch (e: IllegalStateException) { /* Ignore */
        }
    }

    override fun onEndpointGone(endpoint: WSDKEndpoint, groupId: ChannelId) {
        // user went offline - switch back to PTT and disable buttons
        val endpointsWithName = dataController.getEndpointsByUsername(endpoint.endpointName)
        // Nothing changes while other endpoints remain under that name or when the endpoint is
        // radio or unknown.
        if (endpointsWithName.size == 0 && !endpoint.userType.isRadioOrUnknown()) {
            requireView().findViewById<PttTextView>(R.id.event_bottom_bar).showPTT()
            requireView().findViewById<PttTextView>(R.id.event_bottom_bar).disableButtons()
            // beginDelayedTransition has to come before applyTo, or the constraint change is not
            // animated.
            TransitionManager.beginDelayedTransition(requireView().findViewById<ConstraintLayout>(R.id.event_layout), QUICK_TRANSITION)
            pttConstraintSet.applyTo(requireView().findViewById<ConstraintLayout>(R.id.event_layout))
            isTexting = false
            onEndpointGone()
        }
    }

    override fun onTextSendRequest(msg: String) {
        dataController.sendPrivateTextMultimediaMessage(endpoint, msg)
    }

    /**
     * The bottom bar, tab bar and call view are always enabled or disabled together.
     */
    override fun setButtonsEnabled(enable: Boolean) {
        if (enable) {
            requireView().findViewById<PttTextView>(R.id.event_bottom_bar).enableButtons()
            requireView().findViewById<FeedMapTabView>(R.id.event_tab_bar).enableButtons()
            requireView().findViewById<PrivateCallView>(R.id.event_private_call).enableButtons()
        } else {
            requireView().findViewById<PttTextView>(R.id.event_bottom_bar).disableButtons()
            requireView().findViewById<FeedMapTabView>(R.id.event_tab_bar).disableButtons()
            requireView().findViewById<PrivateCallView>(R.id.event_private_call).disableButtons()
        }
    }

    override fun refreshPTTButtonState() {
        // Skipped while detached, when the preferences and data it reads may be unavailable.
        if (isAdded) {
            val isCellularCallInProgress: Boolean = preferences.cellularOffHook
            val endpoint = endpoint

            val isSelectedEndpointRadioUser = endpoint.userType.isRadioOrUnknown()
            val doesSelectedEndpointHavePhoneNumber = !TextUtils.isEmpty(endpoint.phoneNumber)
            val doesSelfEndpointHavePhoneNumber = !TextUtils.isEmpty(dataController.selfEndpoint?.phoneNumber)
            val isSelectedEndpointOffline = dataController.getEndpointsByUsername(endpoint.username).size == 0

            Log.d(
                "refreshPTTButtonState()=[isCellularCallInProgress=${isCellularCallInProgress}" +
                    ", doesSelectedEndpointHavePhoneNumber=${doesSelectedEndpointHavePhoneNumber}" +
                    ", doesSelfEndpointHavePhoneNumber=${doesSelfEndpointHavePhoneNumber}" +
                    ", isSelectedEndpointRadioUser=${isSelectedEndpointRadioUser}" +
                    ", isSelectedEndpointOffline=${isSelectedEndpointOffline}]",
            )

            // Enabled only when there is no cellular call, the own endpoint has a phone number,
            // the target has one or is a radio user, and the target is online or a radio user.
            // Example: a non-radio target with a number but offline is disabled; an offline radio
            // target with no number is enabled.
            if (!isCellularCallInProgress && doesSelfEndpointHavePhoneNumber && (doesSelectedEndpointHavePhoneNumber || isSelectedEndpointRadioUser) && (!isSelectedEndpointOffline || isSelectedEndpointRadioUser)) {
                setPTTEnabled()
            } else {
                setPTTDisabled()
            }
        }
    }

    companion object {
        //the tag used to identify the fragments for this screen
        const val FRAGMENT_TAG = "EVENT_ENDPOINT"
        private val TIMER_DELAY_MILLIS = TimeUnit.SECONDS.toMillis(1)
    }
}
