/*
 * Runs the full-screen screen for a connected private call: it shows who is on the call, a ticking
 * elapsed-time label, a push-to-talk button with pulse rings, and a hang-up control. onResume
 * looks up the connected call through phoneCallManager and its event through dataController, then
 * starts a self-repeating timer on the shared handler. PTT touches go to pttManager, and
 * PTTManager state callbacks come back through onPttStateChanged, which redraws the button and
 * starts or stops the pulse loop. Back press, the hang-up control, handler message 123, sign-out,
 * session restore and a call that is no longer in progress all end in onHangup. The PTT listener
 * is held only between onResume and onPause, and the session listener only between onStart and
 * onStop.
 */
package com.zalvidor.wave512.activities

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.os.Message
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.Toast

import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

import com.google.android.material.snackbar.Snackbar
import com.zalvidor.wave512.ApplicationWave
import com.zalvidor.wave512.R
import com.zalvidor.wave512.feed.PrivateCallView
import com.zalvidor.wave512.settings.ActivityWiredHeadset
import com.zalvidor.wave512.thinclient.client.WtcClientPhoneCallManager
import com.zalvidor.wave512.thinclient.data.WSDKDataController
import com.zalvidor.wave512.thinclient.model.events.WSDKEventModel
import com.zalvidor.wave512.thinclient.protocol.types.WtcpEndpointPropertyInfo
import com.zalvidor.wave512.thinclient.ptt.AudioSource
import com.zalvidor.wave512.thinclient.ptt.PTTManager
import com.zalvidor.wave512.thinclient.ptt.PTTTarget
import com.zalvidor.wave512.thinclient.sdk.logging.Log
import com.zalvidor.wave512.thinclient.sdk.router.protocol.SetCredentialsResponse
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId
import com.zalvidor.wave512.thinclient.sdk.session.SessionManager
import com.zalvidor.wave512.thinclient.sdk.session.SignOutReason
import com.zalvidor.wave512.thinclient.session.WtcWeakReferenceHandler
import com.zalvidor.wave512.util.PermissionHelper
import com.zalvidor.wave512.util.SnackbarHelper
import com.zalvidor.wave512.util.Utils
import com.zalvidor.wave512.util.WaveSessionControllerAttacher
import com.zalvidor.wave512.views.EmergencyDialogManager

import javax.inject.Inject

/**
 * The activity is the handler's target, the PrivateCallView's click listener and a PTT state
 * listener, so UI, handler and PTT callbacks all land on this one object.
 */
class ActivityPrivateCall : WAVEParentActivity(), WtcWeakReferenceHandler.WeakReferenceHandlerTarget,
    PrivateCallView.OnPrivateCallViewClickListener, PTTManager.PTTStateListener {
    companion object {
        /**
         * The timer label refreshes once per 1000 ms, so it changes at most once per second.
         */
        const val TIMER_DELAY_MILLIS = 1000
        /**
         * One pulse cycle lasts 1400 ms; the three rings are staggered by 1400 / 3.0 = 466.67,
         * truncated to 466 ms, so they start at 0, 466 and 932 ms.
         */
        const val PULSE_ANIM_DURATION = 1400L
        /**
         * This request code is matched again in onRequestPermissionsResult to recognise the
         * microphone request.
         */
        private const val PERMISSIONS_REQUEST_RECORD_AUDIO = 1
    }

    /**
     * The injected fields are set by component.inject in onCreate; reading one before that throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var phoneCallManager: WtcClientPhoneCallManager

    @Inject
    lateinit var permissionHelper: PermissionHelper

    @Inject
    lateinit var dataController: WSDKDataController

    @Inject
    lateinit var emergencyDialogManager: EmergencyDialogManager

    /**
     * Each ring gets its own Animation instance, loaded from the same resource, so the three can
     * run at once on separate views.
     */
    private lateinit var pulse1Animation: Animation
    /**
     * Stays null until an event is found for the connected call, either in onResume or lazily
     * through durationStringForPCOverlay.
     */
    private var privateCallEvent: WSDKEventModel? = null
    /**
     * The runnable reschedules itself after each run, so once posted it ticks every second until
     * onDestroy removes it.
     */
    private val timerTextRunnable: Runnable = object : Runnable {
        override fun run() {
            findViewById<PrivateCallView>(R.id.private_call)?.setTimerText(durationStringForPCOverlay)
            handler.postDelayed(this, TIMER_DELAY_MILLIS.toLong())
        }
    }
    internal lateinit var pulse2Animation: Animation
    internal lateinit var pulse3Animation: Animation
    /**
     * Every runnable in this class and the session controller attacher share this handler, so
     * removeCallbacks on it stops the self-repeating loops.
     */
    val handler = WtcWeakReferenceHandler(this, toString())
    /**
     * With a start date, the label is elapsed milliseconds; a start 65,000 ms ago passes 65000 to
     * the formatter. With no event, the getter caches the connected call's event as a side effect
     * and shows "00:00" until the next tick can use it.
     */
    val durationStringForPCOverlay: String
        get() {
            return if (privateCallEvent?.startDate != null) {
                // Elapsed time since the start date of the private call event
                Utils.convertMSToDurationForPrivateCalls(System.currentTimeMillis() - (privateCallEvent?.startDate?.time ?: 0L))
            } else {
                // No event yet: look it up for the connected call and show zero for now
                val currentCall = phoneCallManager.getConnectedPhoneCall()
                if (currentCall != null) {
                    val newActivePC = dataController.getPrivateCallEvent(currentCall.callId) as WSDKEventModel?
                    privateCallEvent = newActivePC
                }
                "00:00"
            }
        }

    /**
     * Only what == 123 is acted on; any other message is ignored.
     */
    override fun handleMessage(msg: Message) {
        when (msg.what) {
            // private call hangup
            123 -> {
                Log.d("handleMessage(PRIVATE_CALL_HANGUP)")
                onHangup()
            }
        }
    }

    /**
     * inject must run before anything reads the lateinit fields, and checkSessionState returning
     * true stops setup early.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (application as ApplicationWave).component.inject(this)
        setContentView(R.layout.activity_private_call)
        // Stretches the window to fill the screen in both directions.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        if (checkSessionState()) return
        setUpApplication()
        // The name comes from the intent extra, then the connected call's remote name, then an
        // empty string.
        val endpointDisplayName =
            intent.getStringExtra("endpoint display name") ?: session.phoneCallManager?.getConnectedPhoneCall()?.remoteName ?: ""
        findViewById<PrivateCallView>(R.id.private_call).addPrivateCallViewClickListener(this)
        findViewById<PrivateCallView>(R.id.private_call).setWhoText(endpointDisplayName)
        // The label stays blank until timerTextRunnable first runs from onResume.
        findViewById<PrivateCallView>(R.id.private_call).setTimerText("")

        // Returning true for every event keeps this listener receiving the gesture after
        // ACTION_DOWN, so each press is paired with an ACTION_UP or ACTION_CANCEL release.
        findViewById<ImageButton>(R.id.private_call_ptt).setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View?, motionEvent: MotionEvent): Boolean {
                // While held, the view's other buttons are disabled so they can't be tapped
                // mid-transmission; the manufacturer check skips this for one vendor.
                if (motionEvent.action == MotionEvent.ACTION_DOWN) {
                    Log.d("ACTION_DOWN")
                    pttManager.onButtonPress(PTTManager.InputSource.UI)
                    // Buttons are not toggled on Samsung devices
                    if (!Build.MANUFACTURER.equals("samsung", true)) {
                        // disable the buttons
                        findViewById<PrivateCallView>(R.id.private_call).disableButtons()
                    }
                } else if (motionEvent.action == MotionEvent.ACTION_UP || motionEvent.action == MotionEvent.ACTION_CANCEL) {
                    // ACTION_CANCEL counts as a release so a gesture taken over by a parent view
                    // doesn't leave PTT stuck pressed.
                    Log.d("ACTION_UP")
                    pttManager.onButtonRelease(PTTManager.InputSource.UI)
                    // Buttons are not toggled on Samsung devices
                    if (!Build.MANUFACTURER.equals("samsung", true)) {
                        // enable the buttons
                        findViewById<PrivateCallView>(R.id.private_call).enableButtons()
                    }
                }
                return true
            }
        })

        // load animations
        pulse1Animation = AnimationUtils.loadAnimation(this, R.anim.small_pulse)
        pulse2Animation = AnimationUtils.loadAnimation(this, R.anim.small_pulse)
        pulse3Animation = AnimationUtils.loadAnimation(this, R.anim.small_pulse)

        // If headset PTT learning was interrupted, that screen is reopened once and the flag
        // cleared so later creations don't reopen it.
        if ((application as ApplicationWave).isWiredHeadsetPttLearnInterrupted) {
            startActivity(Intent(this, ActivityWiredHeadset::class.java))
            (application as ApplicationWave).isWiredHeadsetPttLearnInterrupted = false
        }
        // The attacher is tied to this activity's lifecycle and gets the shared handler.
        lifecycle.addObserver(WaveSessionControllerAttacher(session, handler))

        // The local copy is captured by the lifecycle observer below.
        val sessionManager = sessionManager
        // Only sign-out and session restore react, and both end the call and close the screen.
        val sessionManagerListener: SessionManager.SessionManagerListener = object : SessionManager.SessionManagerListener {
            override fun onSigningIn() {
                // Do nothing
            }

            override fun onSignedIn(setCredentialsResponse: SetCredentialsResponse) {
                // Do nothing
            }

            override fun onSigningOut() {
                // Do nothing
            }

            override fun onSignedOut(signOutReason: SignOutReason, administrativeContact: String?, deviceId: String?) {
                onHangup()
            }

            override fun onRestoringSession() {
                onHangup()
            }
        }
        // The session listener is registered only while the activity is started; onStop removes
        // what onStart added.
        lifecycle.addObserver(object : DefaultLifecycleObserver {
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

    /**
     * Removing the PTT listener keeps state changes from touching views while paused; onResume
     * re-adds it and re-reads the state.
     */
    override fun onPause() {
        super.onPause()
        // The backgrounded flag is cleared again in onResume.
        preferences.setAppIsBackgrounded(true)
        pttManager.removePttStateListener(this)
    }

    override fun onResume() {
        analyticsManager.sendPrivateCallVisible()
        super.onResume()
        emergencyDialogManager.init(this)

        preferences.setAppIsBackgrounded(false)
        // The event is refreshed on each resume; with no connected call, the previously found
        // event is kept.
        val currentCall = phoneCallManager.getConnectedPhoneCall()
        if (currentCall != null) {
            privateCallEvent = dataController.getPrivateCallEvent(currentCall.callId) as WSDKEventModel?
        }
        // With no event and no call in progress or connected, the screen closes; with a null
        // phoneCallManager it stays open.
        if (privateCallEvent != null) {
            waveNotificationManager.onEndpointSelected(privateCallEvent!!.username)
        } else if (session.phoneCallManager != null) {
            if (session.phoneCallManager?.isCallInProgressOrConnected() == false) {
                finish()
            }
        }
        // Starts the one-second timer loop.
        handler.post(timerTextRunnable)

        pttManager.addPttStateListener(this)
        // The state may have changed while the listener was detached, so it is applied now, not on
        // the next callback.
        refreshPTTButtonState()

        // The result is not used here.
        checkSessionState()
    }

    /**
     * Both runnables reschedule themselves, so removing them here stops them from running after
     * the activity is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        findViewById<PrivateCallView>(R.id.private_call).removePrivateCallViewClickListener(this)
        handler.removeCallbacks(timerTextRunnable)
        handler.removeCallbacks(pulseHandlerRunnable)
        emergencyDialogManager.clear(this)
    }

    override fun channelOpenRequest(channelId: ChannelId) {
        // Ignore.
    }

    /**
     * Ends the call and closes the screen when the manager reports no call in progress or
     * connected; a null manager leaves the screen open.
     */
    private fun setUpApplication() {
        if (session.phoneCallManager != null) {
            if (session.phoneCallManager?.isCallInProgressOrConnected() == false) {
                onHangup()
            }
        }
    }

    /**
     * Rings start one after another: the first now, the second after 466 ms, and the third 466 ms
     * after the second.
     */
    private fun startPulseWithDockedButton() {
        findViewById<ImageView>(R.id.private_call_pulse_one).startAnimation(pulse1Animation)
        handler.postDelayed(object : Runnable {
            override fun run() {
                findViewById<ImageView>(R.id.private_call_pulse_two).startAnimation(pulse2Animation)
                handler.postDelayed(object : Runnable {
                    override fun run() {
                        findViewById<ImageView>(R.id.private_call_pulse_three).startAnimation(
                            pulse3Animation
                        )
                    }
                }, (PULSE_ANIM_DURATION / 3.0).toLong())
            }
        }, (PULSE_ANIM_DURATION / 3.0).toLong())
    }

    /**
     * Back press ends the call instead of only leaving the screen.
     */
    override fun onBackPressed() {
        // Back press hangs up the private call
        onHangup()
    }

    override fun checkSelectedChannel() {
        // Do nothing
    }

    /**
     * PTT is released first so any transmission stops before the call is hung up; the screen
     * finishes whether or not a call was found, and overridePendingTransition(0, 0) drops the exit
     * animation.
     */
    fun onHangup() {
        Log.d("onHangup()")
        pttManager.onButtonRelease(PTTManager.InputSource.UI)
        val phoneCallManager = session.phoneCallManager
        if (phoneCallManager != null) {
            val currentCall = phoneCallManager.getConnectedPhoneCall()
            if (currentCall != null) {
                currentCall.hangup()
            }
        }
        finish()
        overridePendingTransition(0, 0)
    }

    /**
     * Matches, ignoring case, on remote name against username or remote number against phone
     * number, so "ABC" and "abc" match; it is false with no manager or no connected call.
     */
    fun isPersonInThisPrivateCall(info: WtcpEndpointPropertyInfo): Boolean {
        var isPersonInThisPrivateCall = false
        if (session.phoneCallManager != null) {
            val currentCall = session.phoneCallManager?.getConnectedPhoneCall()
            if (currentCall != null && (currentCall.remoteName.equals(
                    info.username,
                    true
                ) || currentCall.remoteNumber.equals(info.phoneNumber, true))
            ) {
                isPersonInThisPrivateCall = true
            }
        }
        return isPersonInThisPrivateCall
    }

    /**
     * Pressed, FloorGranted, ReadyToTransmit and Transmitting all show the pressed drawable; only
     * Transmitting starts the pulse loop, and NotPressed and Error stop it. Pressed disables the
     * view's buttons and NotPressed enables them again.
     */
    private fun refreshPTTButtonState() {
        val pttState = pttManager.pttState
        if (pttState == PTTManager.PTTState.NotPressed) {
            findViewById<ImageButton>(R.id.private_call_ptt).setImageResource(getPttDrawable(false))
            handler.removeCallbacks(pulseHandlerRunnable)
            // the button is released, so enable the buttons
            findViewById<PrivateCallView>(R.id.private_call).enableButtons()
        } else if (pttState == PTTManager.PTTState.Pressed) {
            findViewById<ImageButton>(R.id.private_call_ptt).setImageResource(getPttDrawable(true))

            // the button is pressed, so disable the buttons
            findViewById<PrivateCallView>(R.id.private_call).disableButtons()
        } else if (pttState == PTTManager.PTTState.FloorGranted || pttState == PTTManager.PTTState.ReadyToTransmit) {
            findViewById<ImageButton>(R.id.private_call_ptt).setImageResource(getPttDrawable(true))
        } else if (pttState == PTTManager.PTTState.Transmitting) {
            findViewById<ImageButton>(R.id.private_call_ptt).setImageResource(getPttDrawable(true))
            handler.post(pulseHandlerRunnable)
        } else if (pttState is PTTManager.PTTState.Error) {
            findViewById<ImageButton>(R.id.private_call_ptt)
                .setImageResource(R.drawable.ic_ptt_button_error)
            handler.removeCallbacks(pulseHandlerRunnable)
        }
    }

    /**
     * The callback may arrive off the main thread; it then re-posts itself to the UI thread and
     * returns, so the view code below runs only on the main thread.
     */
    override fun onPttStateChanged(state: PTTManager.PTTState, pttTarget: PTTTarget?) {
        if (Looper.getMainLooper() != Looper.myLooper()) {
            runOnUiThread(object : Runnable {
                override fun run() {
                    onPttStateChanged(state, pttTarget)
                }
            })
            return
        }
        // Skipped once the activity is finishing or destroyed, so a late callback doesn't update
        // views that are going away.
        if (!isDestroyed && !isFinishing) {
            refreshPTTButtonState()
            if (state is PTTManager.PTTState.Error) {
                // Without microphone permission, a stored earlier denial shows a snackbar linking
                // to the app settings; otherwise the permission is requested. With permission
                // granted, NOT_AVAILABLE shows a "microphone in use" toast.
                if (!permissionHelper.isRecordAudioPermissionGranted) {
                    if (preferences.isRecordAudioPermissionDenied) {
                        val snackbar =
                            Snackbar.make(
                                findViewById<ConstraintLayout>(R.id.private_call_background),
                                R.string.permission_record_audio_request,
                                Snackbar.LENGTH_LONG
                            )
                                .setAction(
                                    R.string.permission_request_settings,
                                    object : View.OnClickListener {
                                        override fun onClick(v: View?) {
                                            val intent =
                                                Intent().apply {
                                                    // Opens the system details screen for this app's own
                                                    // package.
                                                    action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                                                    data =
                                                        Uri.fromParts("package", packageName, null)
                                                }
                                            startActivity(intent)
                                        }
                                    })
                        SnackbarHelper.configureForMaterial(snackbar).show()
                    } else {
                        ActivityCompat.requestPermissions(
                            this,
                            arrayOf<String>(Manifest.permission.RECORD_AUDIO),
                            PERMISSIONS_REQUEST_RECORD_AUDIO
                        )
                    }
                } else if (state.error == AudioSource.Error.NOT_AVAILABLE) {
                    Toast.makeText(this, R.string.microphone_in_use, Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // An empty result array, as when the request is interrupted, or a denied first result
        // counts as denial; the stored flag sends later PTT errors to the settings snackbar path
        // instead of another request.
        val audioPermissionDenied = requestCode == PERMISSIONS_REQUEST_RECORD_AUDIO &&
            (grantResults.isEmpty() || PackageManager.PERMISSION_DENIED == grantResults[0])
        if (audioPermissionDenied) {
            preferences.setRecordAudioPermissionDenied()
        }
    }

    /**
     * While transmitting, this re-runs every PULSE_ANIM_DURATION and restarts the pulses.
     * Otherwise it re-posts itself without delay while a call is in progress or connected.
     * refreshPTTButtonState removes it on NotPressed or Error, and onDestroy removes it.
     */
    private val pulseHandlerRunnable: Runnable = object : Runnable {
        override fun run() {
            if (pttManager.pttState == PTTManager.PTTState.Transmitting) {
                // The next run is scheduled before the rings start, so the loop repeats every 1400
                // ms while transmission lasts.
                handler.postDelayed(this, PULSE_ANIM_DURATION)
                findViewById<ImageButton>(R.id.private_call_ptt)
                    .setImageResource(getPttDrawable(true))
                startPulseWithDockedButton()
            } else {
                val phoneCallManager = session.phoneCallManager
                if (phoneCallManager != null && phoneCallManager.isCallInProgressOrConnected()) {
                    handler.post(this)
                }
            }
        }
    }

    /**
     * The view's hang-up control takes the same path as back press.
     */
    override fun onHangupPressed() {
        onHangup()
    }

    /**
     * Returns only the pressed or stateful drawable; the Error state sets its own drawable in
     * refreshPTTButtonState.
     */
    @DrawableRes
    private fun getPttDrawable(isPressed: Boolean): Int {
        return if (isPressed) {
            R.drawable.ic_ptt_button_pressed
        } else {
            R.drawable.ic_ptt_button_stateful
        }
    }
}
