/*
 * Plays sounds, vibration and spoken channel names in response to push-to-talk state, emergencies,
 * session sign-in and disconnect, channel selection and channel activity from the message router.
 * Repeating cues are Runnables on one main-looper handler: each loop method removes its runnable
 * before reposting it, and each runnable re-checks its condition (button pressed, local emergency,
 * session restoring), so a loop ends by itself once that condition is false. setChannelManager
 * must run before the first sign-in or channel activity, because both paths read the lateinit
 * channelManager. A channel selection plays a cue at once and defers the spoken name through a
 * delayed handler message.
 */
package com.zalvidor.wave512.thinclient.notification

import android.os.Handler
import android.os.Looper
import android.os.Message

import androidx.annotation.VisibleForTesting

import com.zalvidor.wave512.common.util.Optional
import com.zalvidor.wave512.thinclient.channel.Channel
import com.zalvidor.wave512.thinclient.channel.ChannelManager
import com.zalvidor.wave512.thinclient.data.WSDKPreferences
import com.zalvidor.wave512.thinclient.emergency.EmergencyManager
import com.zalvidor.wave512.thinclient.media.TTS
import com.zalvidor.wave512.thinclient.media.WavePlatformManager
import com.zalvidor.wave512.thinclient.model.WSDKEndpoint
import com.zalvidor.wave512.thinclient.ptt.PTTManager
import com.zalvidor.wave512.thinclient.ptt.PTTManager.PTTState
import com.zalvidor.wave512.thinclient.ptt.PTTTarget
import com.zalvidor.wave512.thinclient.sdk.router.MessageRouter
import com.zalvidor.wave512.thinclient.sdk.router.protocol.ChannelActivityResponse
import com.zalvidor.wave512.thinclient.sdk.router.protocol.ChannelActivityUnsolicited
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointPropInfo
import com.zalvidor.wave512.thinclient.sdk.session.RestoringSession
import com.zalvidor.wave512.thinclient.sdk.session.SessionManager
import com.zalvidor.wave512.thinclient.sdk.session.SignOutReason
import com.zalvidor.wave512.thinclient.sdk.session.SignedOut
import com.zalvidor.wave512.thinclient.sdk.session.doOnDisconnect
import com.zalvidor.wave512.thinclient.sdk.session.doOnSignedIn
import com.zalvidor.wave512.thinclient.session.WaveSessionController
import com.zalvidor.wave512.thinclient.session.WtcWeakReferenceHandler

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

/**
 * Manages all approved audio messages encompassed by Notification Manager
 */
@Suppress("ComplexMethod", "LongParameterList")
class AudioNotificationManager(
    private val emergencyManager: EmergencyManager,
    private val sessionController: WaveSessionController,
    private val pttManager: PTTManager,
    @get:VisibleForTesting internal val platformManager: WavePlatformManager,
    private val preferences: WSDKPreferences,
    private val tts: TTS,
    sessionManager: SessionManager,
) : PTTManager.PTTStateListener, WtcWeakReferenceHandler.WeakReferenceHandlerTarget {

    /**
     * Read by the sign-in callback, channel activity filtering and TTS completion, so it must be
     * assigned before any of these run.
     */
    private lateinit var channelManager: ChannelManager

    // Speaks the selected channel's name once the deferred message is delivered
    private val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            if (msg.what == MESSAGE_CHANNEL_SELECTED_TTS) {
                // The cast holds because onSelectedChannelChanged is the only sender of this what
                // value, and it always attaches a Channel.
                performChannelSelectedTTS(msg.obj as Channel)
            }
        }
    }

    /**
     * Set by a disconnect that is neither a profile switch nor an explicit sign-out; the next
     * sign-in plays the server-connected sound only when it is true, then clears it.
     */
    @VisibleForTesting
    internal var wasSignedOut = false

    /**
     * Kept so that each sign-in disposes the previous subscription before subscribing again,
     * leaving one active observer of the selected channel.
     */
    private var selectedChannelDisposable: Disposable? = null

    private val errorNotificationRunnable = Runnable {
        loopPTTErrorNotification()
    }

    /**
     * FloorGranted also schedules this runnable, but it plays and reposts only while the state is
     * Pressed; otherwise the loop stops without a sound.
     */
    private val tryingNotificationRunnable = Runnable {
        if (pttManager.pttState == PTTState.Pressed) {
            platformManager.soundPlayPttTryingAndVibrate()
            loopTryingNotification()
        }
    }

    /**
     * Plays the periodic emergency sound and reposts every LOCAL_EMERGENCY_INTERVAL (10 s) until
     * the local emergency ends.
     */
    private val localEmergencyRunnable = Runnable {
        if (emergencyManager.isInLocalEmergency()) {
            platformManager.soundPlayEmergencyPeriodic()
            loopEmergencyNotification()
        }
    }

    /**
     * Its first run is immediate, through handler.post on disconnect; it then repeats every 10 s
     * until the session leaves RestoringSession.
     */
    private val serverDisconnectedRunnable = Runnable {
        if (sessionManager.getState() is RestoringSession) {
            platformManager.soundPlayServerDisconnected()
            loopServerDisconnectedNotification()
        }
    }

    init {
        addEmergencyListener(emergencyManager)
        sessionManager.doOnSignedIn {
            if (wasSignedOut) {
                platformManager.soundPlayServerConnected()
            }
            wasSignedOut = false

            // A repeated sign-in would otherwise leave the earlier subscription running, so each
            // change would be announced twice.
            selectedChannelDisposable?.dispose()
            selectedChannelDisposable = channelManager.getAndObserveSelectedChannel()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { optClientChannel -> onSelectedChannelChanged(optClientChannel) }
        }

        sessionManager.doOnDisconnect {
            // A profile switch or a user-requested sign-out is deliberate, so neither the
            // disconnected loop nor the later reconnect sound is started.
            val isSwitchingProfile = (sessionManager.getState() as? RestoringSession)
                ?.isSwitchingProfile ?: false
            val signOutCalled = (sessionManager.getState() as? SignedOut)
                ?.let { it.signOutReason == SignOutReason.SIGN_OUT_CALLED } ?: false

            if (isSwitchingProfile || signOutCalled) {
                return@doOnDisconnect
            }

            wasSignedOut = true
            handler.post(serverDisconnectedRunnable)
        }
    }

    /**
     * Handles the handler messages with what values 121 and 123; during a local emergency the 123
     * case stays silent.
     */
    override fun handleMessage(msg: Message) {
        when (msg.what) {
            121 -> platformManager.soundPlayPrivateCallConnectedAndVibrate()
            123 -> if (!emergencyManager.isInLocalEmergency()) {
                platformManager.soundPlayCallHangupAndVibrate()
            }
        }
    }

    fun setChannelManager(channelManager: ChannelManager) {
        this.channelManager = channelManager
    }

    fun setMessageRouter(messageRouter: MessageRouter) {
        // Responses and unsolicited channel activity both go to onChannelActivity on the main
        // thread; errors reach the empty consumers and are dropped.
        messageRouter.register(
            ChannelActivityUnsolicited::class.java
        ).observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                Consumer { unsolicited ->
                    onChannelActivity(
                        unsolicited.channelId(),
                        unsolicited.endpoints(),
                    )
                },
                Consumer { },
            )
        messageRouter.register(
            ChannelActivityResponse::class.java
        ).observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                Consumer { response ->
                    onChannelActivity(
                        response.channelId(),
                        response.endpoints(),
                    )
                },
                Consumer { },
            )
    }

    @VisibleForTesting
    internal fun onSelectedChannelChanged(optClientChannel: Optional<Channel>) {
        // Cancelling the pending name and the current speech means rapid switching speaks only the
        // last channel: selecting A then B within 500 ms removes A's message, so only B is spoken,
        // 500 ms after B.
        handler.removeMessages(MESSAGE_CHANNEL_SELECTED_TTS)
        tts.stopSpeaking()

        // An empty Optional (no channel selected) only silences pending and current speech.
        if (optClientChannel.isPresent) {
            platformManager.soundPlayChannelSelectedAndVibrate()

            val ttsDeferredMessage = Message.obtain(
                handler, MESSAGE_CHANNEL_SELECTED_TTS,
                optClientChannel.get()
            )
            handler.sendMessageDelayed(ttsDeferredMessage, CHANNEL_SELECTED_TTS_DELAY)
        }
    }

    private fun performChannelSelectedTTS(channel: Channel) {
        tts.speak(
            channel.name(),
            preferences.channelSelectedTTSGain,
            object : TTS.TTSCompletedListener {
                override fun onTTSComplete() {
                    // The channel is marked opened only when speech completes, so opening follows
                    // the spoken name.
                    channelManager.setOpenedChannel(channel)
                }
            }
        )
    }

    /**
     * Pressed and FloorGranted (re)start the trying loop, ReadyToTransmit plays the success cue,
     * and Error starts the repeating error cue.
     */
    override fun onPttStateChanged(state: PTTState, pttTarget: PTTTarget?) {
        when (state) {
            PTTState.NotPressed -> {
                // no notification
            }

            PTTState.Pressed, PTTState.FloorGranted -> {
                loopTryingNotification()
            }

            // Transmission starts from the sound's completion callback, so it begins after the
            // success cue.
            PTTState.ReadyToTransmit -> platformManager.soundPlayPttSuccessAndVibrate { pttManager.startTransmitting() }
            PTTState.Transmitting -> {
                // no notification
            }
            is PTTState.Error -> {
                loopPTTErrorNotification()
            }
            else -> {
                // nothing
            }
        }
    }

    private fun onChannelActivity(
        channelId: ChannelId,
        endpointInfos: List<EndpointPropInfo?>,
    ) {
        // Without a phone call manager no intro is played for any endpoint.
        val phoneCallManager = sessionController.client.phoneCallManager ?: return
        for (it in endpointInfos) {
            // An intro plays per speaking, visible, non-self endpoint unless the local user is
            // talking, a phone call is active, or the channel is muted or muting; two qualifying
            // endpoints play two intros.
            if (!it!!.endpointInfo().endpointFlags().isSpeaking ||
                !it.endpointInfo().endpointFlags().isVisible ||
                it.endpointInfo().endpointFlags().isSelf ||
                pttManager.isPTTing() ||
                phoneCallManager.isCallInProgressOrConnected() ||
                channelManager.isChannelMuted(channelId) ||
                channelManager.isChannelMuting(channelId)
            ) {
                continue
            } else if (it.endpointInfo().endpointFlags().isEmergencyTx) {
                platformManager.soundPlayEmergencyPttRxIntro()
            } else {
                platformManager.soundPlayGroupPttRxIntro()
            }
        }
    }

    private fun loopTryingNotification() {
        // Removing first keeps a single pending runnable, so repeated state changes do not stack
        // loops; the first trying sound comes 1200 ms later.
        handler.removeCallbacks(tryingNotificationRunnable)
        handler.postDelayed(tryingNotificationRunnable, PTT_TRYING_PERIOD_MS.toLong())
    }

    /**
     * Unlike the other loops, this one plays at once and then every 1000 ms, checking the Error
     * state before each play.
     */
    private fun loopPTTErrorNotification() {
        handler.removeCallbacks(errorNotificationRunnable)
        if (pttManager.pttState is PTTState.Error) {
            platformManager.soundPlayPttErrorAndVibrate()
            handler.postDelayed(errorNotificationRunnable, PTT_ERROR_PERIOD_MS.toLong())
        }
    }

    private fun addEmergencyListener(emergencyManager: EmergencyManager) {
        emergencyManager.addEmergencyListener(
            object : EmergencyManager.EmergencyListener {
                override fun onEmergency(channelID: ChannelId, endpoint: WSDKEndpoint, startedByPTT: Boolean) {
                    // The initiated sound plays for any endpoint, but only the local user's
                    // emergency starts the periodic loop, whose first sound comes 10 s later.
                    platformManager.soundPlayEmergencyInitiated()
                    if (endpoint.isSelf()) {
                        loopEmergencyNotification()
                    }
                }

                override fun onEmergencyExpired(channelID: ChannelId, endpoint: WSDKEndpoint) {
                    if (endpoint.isSelf()) {
                        // Only the local user's emergency ending plays the cleared sound.
                        platformManager.soundPlayEmergencyCleared()
                    }
                }
            }
        )
    }

    private fun loopEmergencyNotification() {
        // Remove-then-post keeps one pending emergency runnable even if onEmergency fires
        // repeatedly.
        handler.removeCallbacks(localEmergencyRunnable)
        handler.postDelayed(localEmergencyRunnable, LOCAL_EMERGENCY_INTERVAL)
    }

    private fun loopServerDisconnectedNotification() {
        // Remove-then-post keeps one pending disconnected runnable when the runnable reschedules
        // itself.
        handler.removeCallbacks(serverDisconnectedRunnable)
        handler.postDelayed(serverDisconnectedRunnable, SERVER_DISCONNECTED_INTERVAL)
    }
}
