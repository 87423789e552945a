/*
 * Turns session events and direct calls into device feedback: it plays packaged sounds through
 * WaveSoundPool at gains read from WSDKPreferences, drives the system Vibrator, and shows or
 * cancels notifications. The instance registers itself with the SessionManager when it is built,
 * so the sign-in, sign-out and restore callbacks reach it without further setup. A sign-in clears
 * the speaker audio queue and, 2000 ms later, opens a gate that lets one incoming PTT intro (group
 * or emergency) play. Each play closes the gate and reopens it after another 2000 ms. Sign-out or
 * restore closes it and drops any pending reopen. setSessionController must be called before the
 * two-argument showNotification, which forwards to that controller.
 */
package com.zalvidor.wave512.thinclient.media

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.Parcelable
import android.os.VibrationEffect
import android.os.Vibrator
import com.zalvidor.wave512.common.Utils
import com.zalvidor.wave512.thinclient.R
import com.zalvidor.wave512.thinclient.data.WSDKPreferences
import com.zalvidor.wave512.thinclient.notification.WaveNotification
import com.zalvidor.wave512.thinclient.sdk.logging.Log
import com.zalvidor.wave512.thinclient.sdk.router.protocol.SetCredentialsResponse
import com.zalvidor.wave512.thinclient.sdk.session.BaseSessionManagerListener
import com.zalvidor.wave512.thinclient.sdk.session.SessionManager
import com.zalvidor.wave512.thinclient.sdk.session.SignOutReason
import com.zalvidor.wave512.thinclient.service.WaveService
import com.zalvidor.wave512.thinclient.session.WaveSessionController

/**
 * The constructor uses sessionManager only to register this listener and does not keep it as a
 * field.
 */
class WavePlatformManager(private val context: Context, private val preferences: WSDKPreferences, private val waveAudioManager: WAVEAudioManager, private val soundPool: WaveSoundPool, sessionManager: SessionManager) : BaseSessionManagerListener() {
    /**
     * lateinit and set only by setSessionController, so the two-argument showNotification throws
     * UninitializedPropertyAccessException if it runs before that setter.
     */
    private lateinit var sessionController: WaveSessionController

    private val notificationManager: NotificationManager = Utils.requireNonNull(context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

    /**
     * Shared by the preference-only vibrate methods and by the attempt helpers, which also check
     * cellularOffHook.
     */
    private val vibrator: Vibrator = Utils.requireNonNull(context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator)

    /**
     * Starts false and only the delayed runnable sets it true, so no intro can play until 2000 ms
     * after the first sign-in.
     */
    private var canPlayPttRxIntro: Boolean = false

    /**
     * Handler() with no Looper argument binds to the Looper of the thread that builds this object,
     * so construction needs a thread with a Looper. The runnable, and so every write to
     * canPlayPttRxIntro, runs on that thread.
     */
    private val canPlayPttRxIntroHandler: Handler = Handler()

    /**
     * The only code that reopens the gate. enableIncomingPTTSound posts it, and so does each intro
     * play, after INTRO_RX_SOUND_DELAY_MILLIS.
     */
    private val canPlayPttRxIntroRunnable = Runnable { canPlayPttRxIntro = true }

    init {
        // Makes the overridden session callbacks below fire for this instance; this class never
        // removes the listener.
        sessionManager.addListener(this)
    }

    private fun enableIncomingPTTSound() {
        // Use a handler delay to prevent immediate playback of the PTT RX intro after signing in
        canPlayPttRxIntroHandler.removeCallbacks(canPlayPttRxIntroRunnable)
        // Removing first leaves at most one pending reopen across repeated sign-ins, so the gate
        // opens 2000 ms after the latest sign-in.
        canPlayPttRxIntroHandler.postDelayed(canPlayPttRxIntroRunnable, INTRO_RX_SOUND_DELAY_MILLIS)
    }

    /**
     * If we have selected a profile clear the incoming audio queue
     */
    private fun processProfileSelected() {
        clearSpeakerAudioQueue()
    }

    fun setSessionController(sessionController: WaveSessionController) {
        this.sessionController = sessionController
    }

    fun showNotification(notification: WaveNotification) {
        // Routing depends only on the request code: 101 goes to WaveService, and any other code is
        // used as the NotificationManager id, so cancelNotification with the same code removes it.
        val localNotificationId = notification.requestCode
        // The ongoing notification (id 101) is owned by WaveService; all others are shown directly.
        when (localNotificationId) {
            101 -> {
                Log.i("showNotification: ongoing==true; Sending non-dismissable notification to WaveService: $notification")

                val intent = Intent(context, WaveService::class.java).apply {
                    // The notification travels as the "notification" Intent extra. The Parcelable
                    // cast throws ClassCastException if the WaveNotification instance does not
                    // implement Parcelable.
                    putExtra("notification", notification as Parcelable)
                }
                // startService on a running service delivers the Intent to it again, so showing
                // code 101 a second time hands the new notification to the existing WaveService.
                context.startService(intent)
            }
            else -> {
                Log.i("showNotification: ongoing==false; Showing dismissable notification: $notification")
                // Notifying with an id that is already shown replaces that notification instead of
                // adding a second one.
                notificationManager.notify(localNotificationId, notification.notification)
            }
        }
    }

    /**
     * Mirrors showNotification's routing: code 101 stops WaveService as a whole. Any other code
     * cancels that notification id, and cancelling an id that is not shown has no effect.
     */
    fun cancelNotification(requestCode: Int) {
        if (requestCode == 101) {
            val intent = Intent(context, WaveService::class.java)
            context.stopService(intent)
        } else {
            notificationManager.cancel(requestCode)
        }
    }

    //<editor-fold desc="PLAY SOUNDS">
    fun soundPlayServerConnected() {
        Log.i("+soundPlayServerConnected()")

        // The gain is read from preferences at call time, so a changed setting applies to the next
        // play without rebuilding this object.
        soundPool.playSound(
                R.raw.server_connected,
                false,
                preferences.serverConnectedSoundGain)
    }

    /**
     * Preview methods take the gain from the caller (here an Int widened to Float) and read
     * neither the stored gain nor any vibrate preference.
     */
    fun previewPlayServerConnected(gain: Int) {
        soundPool.playSound(R.raw.server_connected, false, gain.toFloat())
    }

    fun soundPlayServerDisconnected() {
        Log.i("+soundPlayServerDisconnected()")

        soundPool.playSound(
                R.raw.server_disconnected,
                false,
                preferences.serverDisconnectedSoundGain)
    }

    fun previewPlayServerDisconnected(gain: Int) {
        soundPool.playSound(
                R.raw.server_disconnected,
                false,
                gain.toFloat())
    }

    fun soundPlayPttTryingAndVibrate() {
        Log.i("+soundPlayPttTryingAndVibrate(...)")

        // No vibration happens here despite the method name. The one-argument overload passes no
        // preference gain.
        soundPool.playSound(
                R.raw.ptt_trying)

        Log.i("-soundPlayPttTryingAndVibrate(...)")
    }

    fun soundPlayPttErrorAndVibrate() {
        Log.i("+soundPlayPttErrorAndVibrate()")

        soundPool.playSound(
                R.raw.ptt_error_tps,
                false,
                preferences.errorSoundGain)

        // Goes through attemptVibrateIfNotInCellCall, so nothing vibrates while
        // preferences.cellularOffHook is true, even with errorVibrateEnabled set.
        if (preferences.errorVibrateEnabled) {
            // VIBRATE_DURATION is an Int, widened to Long for the vibrator: 250 ms.
            attemptVibrateIfNotInCellCall(VIBRATE_DURATION.toLong())
        }

        Log.i("-soundPlayPttErrorAndVibrate()")
    }

    fun previewSoundPlayPttErrorAndVibrate(gain: Int) {
        soundPool.playSound(
                R.raw.ptt_error_tps,
                false,
                gain.toFloat())
    }

    fun soundPlayPttSuccessAndVibrate(onPlaybackCompleted: () -> Unit) {
        Log.i("+soundPlayPttSuccessAndVibrate(...)")

        // onPlaybackCompleted is handed to playSound as its trailing lambda, so when it runs
        // depends on WaveSoundPool. This method does not vibrate.
        soundPool.playSound(
                R.raw.ptt_grant,
                false,
                preferences.grantSoundGain) {
            onPlaybackCompleted()
        }

        Log.i("-soundPlayPttSuccessAndVibrate(...)")
    }

    fun soundPlayGroupMessageReceivedAndVibrate() {
        Log.i("+soundPlayGroupMessageReceivedAndVibrate(...)")

        // Group and private message alerts share R.raw.notify and a 250 ms vibration; they differ
        // only in which gain and vibrate preference they read.
        soundPool.playSound(
                R.raw.notify,
                false,
                preferences.groupMessagesSoundGain)
        if (preferences.groupMessagesVibrateEnabled) {
            attemptVibrateIfNotInCellCall(VIBRATION_DURATION_GROUP_MESSAGES)
        }

        Log.i("-soundPlayGroupMessageReceivedAndVibrate(...)")
    }

    fun soundPlayPrivateMessageReceivedAndVibrate() {
        Log.i("+soundPlayPrivateMessageReceivedAndVibrate(...)")

        soundPool.playSound(
                R.raw.notify,
                false,
                preferences.privateMessagesSoundGain)
        if (preferences.privateMessagesVibrateEnabled) {
            attemptVibrateIfNotInCellCall(VIBRATION_DURATION_PRIVATE_MESSAGES)
        }

        Log.i("-soundPlayPrivateMessageReceivedAndVibrate(...)")
    }

    fun previewPttGrant(gain: Float) {
        soundPool.playSound(
                R.raw.ptt_grant,
                false,
                gain)
    }

    fun soundPlayPrivateCallConnectedAndVibrate() {
        soundPool.playSound(
                R.raw.incoming_private_call_intro,
                false,
                preferences.privateCallRingGain)

        // A 250 ms vibration, skipped during a cellular call.
        if (preferences.privateCallVibrateEnabled) {
            attemptVibrateIfNotInCellCall(VIBRATE_DURATION.toLong())
        }
    }

    fun previewSoundPlayPrivateCallConnectedAndVibrate(gain: Int) {
        soundPool.playSound(
                R.raw.incoming_private_call_intro,
                false,
                gain.toFloat())
    }

    fun soundPlayCallHangupAndVibrate() {
        Log.i("+soundPlayCallHangupAndVibrate(...)")

        // Reads privateCallRingGain, not a hangup-specific gain, and never vibrates.
        soundPool.playSound(
                R.raw.ptt_rx_outro_tps,
                false,
                preferences.privateCallRingGain)

        Log.i("-soundPlayCallHangupAndVibrate(...)")
    }

    fun soundPlayHeadphonesConnected() {
        Log.i("+soundPlayHeadphonesConnected()")

        // Two-argument overload, so no preference gain is applied.
        soundPool.playSound(
                R.raw.headphones_connected,
                false)

        Log.i("-soundPlayHeadphonesConnected()")
    }

    fun previewMessagesSound(gain: Float) {
        soundPool.playSound(
                R.raw.notify,
                false, gain)
    }

    fun vibrateGroupMessages() {
        if (preferences.groupMessagesVibrateEnabled) {
            // This path checks only the preference and vibrates even while cellularOffHook is
            // true. On API 26+ the amplitude -1 is VibrationEffect.DEFAULT_AMPLITUDE; older
            // releases use the deprecated millisecond overload.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(
                        VIBRATION_DURATION_GROUP_MESSAGES, -1))
            } else {
                @Suppress("DEPRECATION")
                vibrator.vibrate(VIBRATION_DURATION_GROUP_MESSAGES)
            }
        }
    }

    fun vibratePrivateMessages() {
        if (preferences.privateMessagesVibrateEnabled) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(
                        VIBRATION_DURATION_PRIVATE_MESSAGES, -1))
            } else {
                @Suppress("DEPRECATION")
                vibrator.vibrate(VIBRATION_DURATION_PRIVATE_MESSAGES)
            }
        }
    }

    fun soundPlayEmergencyPttRxIntro() {
        // Guard with canPlayPttRxIntro and the PTT RX intro handler delay to prevent playing the
        // PTT RX intro excessively
        if (canPlayPttRxIntro) {
            // The gate is shared with soundPlayGroupPttRxIntro, so an emergency intro also
            // silences a group intro for the next 2000 ms, and the reverse.
            soundPool.playSound(
                    R.raw.emergency_call,
                    false,
                    preferences.emergencyCallSoundGain)

            if (preferences.emergencyCallVibrateEnabled) {
                attemptVibrateIfNotInCellCall(VIBRATION_DURATION_EMERGENCY_CALL)
            }

            // Closing the gate before scheduling the reopen makes calls inside the window play
            // nothing. Example: calls at t=0 and t=1500 ms play once, and a call at t=2100 ms
            // plays again.
            canPlayPttRxIntro = false
            canPlayPttRxIntroHandler.postDelayed(canPlayPttRxIntroRunnable, INTRO_RX_SOUND_DELAY_MILLIS)
        }
    }

    fun soundPlayEmergencyCleared() {
        soundPool.playSound(
                R.raw.emergency_ended,
                false,
                preferences.emergencyClearedSoundGain)

        if (preferences.emergencyClearedVibrateEnabled) {
            // The pattern waits 0 ms, vibrates 500 ms, pauses 200 ms and vibrates 500 ms, about
            // 1200 ms in all. Repeat -1 plays it once.
            attemptVibrateWithPattern(VIBRATION_PATTERN_EMERGENCY_CLEARED, -1)
        }
    }

    fun soundPlayEmergencyInitiating() {
        // Vibration only, with no sound. It shares the 500 ms duration and the preference flag
        // with soundPlayEmergencyPeriodic.
        if (preferences.emergencyDurationVibrateEnabled) {
            attemptVibrateIfNotInCellCall(VIBRATION_DURATION_EMERGENCY_DURATION)
        }
    }

    fun soundPlayEmergencyInitiated() {
        soundPool.playSound(
                R.raw.emergency_initiated,
                false,
                preferences.emergencyInitiatedSoundGain)

        if (preferences.emergencyInitiatedVibrateEnabled) {
            attemptVibrateIfNotInCellCall(VIBRATION_DURATION_EMERGENCY_INITIATED)
        }
    }

    fun soundPlayEmergencyPeriodic() {
        // Meant to be called repeatedly; each call plays once and vibrates once for 500 ms.
        soundPool.playSound(R.raw.emergency_periodic,
                false,
                preferences.emergencyDurationSoundGain)

        if (preferences.emergencyDurationVibrateEnabled) {
            attemptVibrateIfNotInCellCall(VIBRATION_DURATION_EMERGENCY_DURATION)
        }
    }

    fun previewEmergencyInitiatedSound(gain: Float) {
        soundPool.playSound(
                R.raw.emergency_initiated,
                false,
                gain)
    }

    fun previewEmergencyDurationSound(gain: Float) {
        soundPool.playSound(
                R.raw.emergency_periodic,
                false,
                gain)
    }

    fun previewEmergencyCallSound(gain: Float) {
        soundPool.playSound(
                R.raw.emergency_call,
                false,
                gain)
    }

    fun previewEmergencyClearedSound(gain: Float) {
        soundPool.playSound(
                R.raw.emergency_ended,
                false,
                gain)
    }

    fun vibrateEmergencyInitiated() {
        // A 2000 ms one-shot that checks only emergencyInitiatedVibrateEnabled, not
        // cellularOffHook.
        if (preferences.emergencyInitiatedVibrateEnabled) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(
                        VIBRATION_DURATION_EMERGENCY_INITIATED, -1))
            } else {
                @Suppress("DEPRECATION")
                vibrator.vibrate(VIBRATION_DURATION_EMERGENCY_INITIATED)
            }
        }
    }

    fun vibrateEmergencyDuration() {
        if (preferences.emergencyDurationVibrateEnabled) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(
                        VIBRATION_DURATION_EMERGENCY_DURATION, -1))
            } else {
                @Suppress("DEPRECATION")
                vibrator.vibrate(VIBRATION_DURATION_EMERGENCY_DURATION)
            }
        }
    }

    fun vibrateEmergencyCall() {
        if (preferences.emergencyCallVibrateEnabled) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(
                        VIBRATION_DURATION_EMERGENCY_CALL, -1))
            } else {
                @Suppress("DEPRECATION")
                vibrator.vibrate(VIBRATION_DURATION_EMERGENCY_CALL)
            }
        }
    }

    fun vibrateEmergencyCleared() {
        // A single 500 ms pulse, whereas soundPlayEmergencyCleared uses the two-pulse pattern.
        if (preferences.emergencyClearedVibrateEnabled) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(
                        VIBRATION_DURATION_EMERGENCY_CLEARED, -1))
            } else {
                @Suppress("DEPRECATION")
                vibrator.vibrate(VIBRATION_DURATION_EMERGENCY_CLEARED)
            }
        }
    }

    fun previewChannelSelectedSoungGain(gain: Float) {
        soundPool.playSound(
                R.raw.channel_selected,
                false,
                gain)
    }

    fun soundPlayChannelSelectedAndVibrate() {
        soundPool.playSound(
                R.raw.channel_selected,
                false,
                preferences.channelSelectedSoundGain)

        // This vibration ignores cellularOffHook, because vibrateChannelSelected reads only
        // channelSelectedVibrateEnabled.
        vibrateChannelSelected()
    }

    fun vibrateChannelSelected() {
        if (preferences.channelSelectedVibrateEnabled) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // A 50 ms one-shot, the shortest vibration in this class.
                vibrator.vibrate(VibrationEffect.createOneShot(
                        VIBRATION_DURATION_CHANNEL_SELECTED, -1))
            } else {
                @Suppress("DEPRECATION")
                vibrator.vibrate(VIBRATION_DURATION_CHANNEL_SELECTED)
            }
        }
    }

    fun soundPlayGroupPttRxIntro() {
        // Guard with canPlayPttRxIntro and the PTT RX intro handler delay to prevent playing the
        // PTT RX intro excessively
        if (canPlayPttRxIntro) {
            soundPool.playSound(
                    R.raw.ptt_incoming_audio_received,
                    false,
                    preferences.groupCallIncomingGain)

            // Vibrates for VIBRATE_DURATION (250 ms), and only outside a cellular call.
            if (preferences.groupIncomingVibrateEnabled) {
                attemptVibrateIfNotInCellCall(VIBRATE_DURATION.toLong())
            }

            // Same close-then-reopen sequence as the emergency intro, using the same flag and
            // runnable.
            canPlayPttRxIntro = false
            canPlayPttRxIntroHandler.postDelayed(canPlayPttRxIntroRunnable, INTRO_RX_SOUND_DELAY_MILLIS)
        }
    }

    /**
     * Play the incoming group audio with the supplied gain
     */
    fun previewSoundPlayGroupPttRxIntro(gain: Float) {
        soundPool.playSound(
                R.raw.ptt_incoming_audio_received,
                false,
                gain)
    }

    /**
     * Every sound method that vibrates, except soundPlayChannelSelectedAndVibrate, goes through
     * this helper or attemptVibrateWithPattern. Both do nothing while preferences.cellularOffHook
     * is true.
     */
    private fun attemptVibrateIfNotInCellCall(duration: Long) {
        if (!preferences.cellularOffHook) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(
                        duration, -1))
            } else {
                @Suppress("DEPRECATION")
                vibrator.vibrate(duration)
            }
        }
    }

    /**
     * The pattern alternates off and on durations, starting with off. repeat is the index to loop
     * back to, and -1 plays the pattern once.
     */
    private fun attemptVibrateWithPattern(pattern: LongArray, repeat: Int) {
        if (!preferences.cellularOffHook) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createWaveform(
                        pattern, repeat))
            } else {
                @Suppress("DEPRECATION")
                vibrator.vibrate(pattern, repeat)
            }
        }
    }
    //</editor-fold>

    //<editor-fold desc="Shims">
    fun showNotification(
            requestCode: Int, contentText: String?) {
        // 711 is the session controller's notification request message
        sessionController
                .sendMessage(711,
                        requestCode, 0, contentText)
    }

    fun setAudioRoutingConfig() {
        // A plain delegate that keeps no state here.
        waveAudioManager.updateSpeakerphoneRouting()
    }

    fun clearSpeakerAudioQueue() {
        // Also runs on every sign-in through processProfileSelected.
        waveAudioManager.clearAudioQueue()
    }

    override fun onRestoringSession() {
        // Cancels the pending reopen as well as closing the gate. Otherwise a reopen posted before
        // the restore could enable intros mid-restore.
        canPlayPttRxIntroHandler.removeCallbacks(canPlayPttRxIntroRunnable)
        // The gate stays closed until the next onSignedIn schedules a new reopen; plays cannot
        // reopen it because they require it open.
        canPlayPttRxIntro = false
    }

    override fun onSignedOut(signOutReason: SignOutReason, administrativeContact: String?, deviceId: String?) {
        // Same reset as onRestoringSession; the reason, contact and device id are not used.
        canPlayPttRxIntroHandler.removeCallbacks(canPlayPttRxIntroRunnable)
        canPlayPttRxIntro = false
    }

    override fun onSignedIn(setCredentialsResponse: SetCredentialsResponse) {
        // Clears the speaker queue before scheduling the reopen. The flag itself is not set here,
        // so intros stay silent for the first 2000 ms after sign-in.
        processProfileSelected()
        enableIncomingPTTSound()
    }
    //</editor-fold>

    companion object {
        /**
         * Duration in ms to delay playing the incoming sound intro
         */
        private const val INTRO_RX_SOUND_DELAY_MILLIS = 2000L
        /**
         * Vibration duration in ms
         */
        private const val VIBRATE_DURATION = 250
        /**
         * Vibration duration in ms when a group or private message is received
         */
        private const val VIBRATION_DURATION_GROUP_MESSAGES = 250L
        /**
         * Declared as Long, so it goes to the vibrator without the conversion VIBRATE_DURATION
         * needs.
         */
        private const val VIBRATION_DURATION_PRIVATE_MESSAGES = 250L
        /**
         * Vibration duration in ms when an emergency call is initiated
         */
        private const val VIBRATION_DURATION_EMERGENCY_INITIATED = 2000L
        /**
         * Vibration duration in ms for the emergency initiating and periodic alerts.
         */
        private const val VIBRATION_DURATION_EMERGENCY_DURATION = 500L
        /**
         * Vibration duration in ms when emergency call audio is received.
         */
        private const val VIBRATION_DURATION_EMERGENCY_CALL = 500L
        /**
         * Vibration duration in ms when an emergency is cleared
         */
        private const val VIBRATION_DURATION_EMERGENCY_CLEARED = 500L
        /**
         * Vibration pattern when an emergency call is ended.
         *
         * Indexing starts at zero - all even numbered indices are 'off', odd numbered indices are 'on'.
         */
        private val VIBRATION_PATTERN_EMERGENCY_CLEARED = longArrayOf(
                0, // first entry is 'silent' time in ms
                VIBRATION_DURATION_EMERGENCY_CLEARED, // next entry is vibration time in ms
                VIBRATION_PATTERN_STEP_DELAY,
                VIBRATION_DURATION_EMERGENCY_CLEARED)
        /**
         * The off gap between the two 500 ms pulses of the cleared pattern. As a const val it is
         * inlined where the pattern is built, so declaring it later does not change the array.
         */
        private const val VIBRATION_PATTERN_STEP_DELAY = 200L
        /**
         * Used only by vibrateChannelSelected.
         */
        private const val VIBRATION_DURATION_CHANNEL_SELECTED = 50L
    }
}
