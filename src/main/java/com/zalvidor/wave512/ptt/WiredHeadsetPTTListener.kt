/*
 * Turns wired headset button events into press and release calls on PTTManager, according to the
 * current WiredHeadsetPTTType. startListening must run first: it creates an active media session
 * whose callback receives media button intents, plus a controller bound to that session for the
 * detector to dispatch through. Events reach the inner callback's handleHeadsethook either from
 * that session or directly from the detector, and they are dropped until enable() is called. The
 * callback keeps track of whether a press is outstanding and when the last release happened, and
 * resetPttState clears both.
 */
package com.zalvidor.wave512.ptt

import android.content.Context
import android.content.Intent
import android.media.session.MediaController
import android.media.session.MediaSession
import android.media.session.PlaybackState
import android.os.SystemClock
import android.view.KeyEvent

import com.zalvidor.wave512.thinclient.data.WSDKPreferences
import com.zalvidor.wave512.thinclient.ptt.PTTManager
import com.zalvidor.wave512.thinclient.sdk.logging.Log

class WiredHeadsetPTTListener(private val pttManager: PTTManager, private val preferences: WSDKPreferences) {

    /**
     * This getter throws until startListening has created the controller.
     */
    val mediaController: MediaController
        get() = _mediaController
                ?: throw RuntimeException("getMediaController() called before startListening()")
    /**
     * The starting type comes from the stored preference, and an unknown id falls back to
     * TYPE_SINGLE.
     */
    private var pttType: WiredHeadsetPTTType = WiredHeadsetPTTType.getType(preferences.wiredHeadsetType)
    /**
     * This starts as false, so both entry points ignore events until enable() is called.
     */
    private var enabled = false
    private val mediaSessionCallback = MediaSessionCallback()
    private var _mediaController: MediaController? = null
    private var _mediaSession: MediaSession? = null

    fun startListening(context: Context) {
        // Any earlier session is released before it is replaced, so repeated calls keep only one
        // session.
        _mediaSession?.release()
        val mediaSession = MediaSession(context, "WiredHeadsetPTTListenerMediaSession")
        _mediaSession = mediaSession
        mediaSession.setCallback(mediaSessionCallback)
        mediaSession.setFlags(MediaSession.FLAG_HANDLES_MEDIA_BUTTONS)
        mediaSession.isActive = true
        // The session reports the playing state and offers the play/pause action.
        mediaSession.setPlaybackState(PlaybackState.Builder().setActions(PlaybackState.ACTION_PLAY_PAUSE).setState(PlaybackState.STATE_PLAYING, PlaybackState.PLAYBACK_POSITION_UNKNOWN, 1f, SystemClock.elapsedRealtime()).build())
        // The controller is bound to this session's token, so dispatchMediaButtonEvent calls
        // arrive in mediaSessionCallback.
        _mediaController = MediaController(context, mediaSession.sessionToken)
    }

    fun disable() {
        enabled = false
    }

    fun enable() {
        enabled = true
    }

    fun setPttType(type: WiredHeadsetPTTType) {
        Log.d("Setting PTT type to $type")
        this.pttType = type
    }

    fun resetPttState() {
        mediaSessionCallback.resetPttState()
    }

    fun handleHeadsethook(keyEvent: KeyEvent) {
        mediaSessionCallback.handleHeadsethook(keyEvent)
    }

    private inner class MediaSessionCallback : MediaSession.Callback() {
        /**
         * This is true while a press has been sent to pttManager and no matching release has been
         * sent yet.
         */
        private var buttonPressDelivered = false
        /**
         * A value of -1 means no release has been recorded yet.
         */
        private var releaseEventTime = -1L
        override fun onMediaButtonEvent(mediaButtonIntent: Intent): Boolean {
            // Only enabled media-button intents that carry a hook or play/pause key event are
            // handled here.
            if (enabled && Intent.ACTION_MEDIA_BUTTON == mediaButtonIntent.action && mediaButtonIntent.hasExtra(Intent.EXTRA_KEY_EVENT)) {
                val keyEvent = mediaButtonIntent.getParcelableExtra<KeyEvent>(Intent.EXTRA_KEY_EVENT)
                if (keyEvent != null &&
                    (keyEvent.keyCode == KeyEvent.KEYCODE_HEADSETHOOK || keyEvent.keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)) {
                    handleHeadsethook(keyEvent)
                    return true
                }
            }
            Log.i("onMediaButtonEvent not handled: enabled ${enabled}, action: ${mediaButtonIntent.action}, keyEvent: ${mediaButtonIntent.getParcelableExtra<KeyEvent>(Intent.EXTRA_KEY_EVENT)}")
            // Everything else goes to the default handling.
            return super.onMediaButtonEvent(mediaButtonIntent)
        }

        fun handleHeadsethook(keyEvent: KeyEvent) {
            if (!enabled) {
                return
            }

            Log.v("Handling HEADSETHOOK for pttType: $pttType, event: $keyEvent")
            when (keyEvent.action) {
                KeyEvent.ACTION_DOWN -> {
                    // TYPE_SINGLE: the first down sends a press, and auto-repeat downs are skipped
                    // by the flag until the next release.
                    if (pttType == WiredHeadsetPTTType.TYPE_SINGLE) {
                        if (!buttonPressDelivered) {
                            Log.v("ButtonInterpreterCallbacks.onButtonPress()")
                            pttManager.onButtonPress(PTTManager.InputSource.HEADSET)
                            buttonPressDelivered = true
                        }
                    } else if (pttType == WiredHeadsetPTTType.TYPE_LATCH || pttType == WiredHeadsetPTTType.TYPE_DOUBLE) {
                        // a repeating ACTION_DOWN means the headset is actually TYPE_SINGLE
                        if (keyEvent.repeatCount > 0 && !keyEvent.isLongPress) {
                            // The type is switched when a down repeats and the event is not
                            // flagged as a long press. The change is saved, so the next getType
                            // call starts with TYPE_SINGLE.
                            Log.i("Detected TYPE_SINGLE instead of $pttType. Changing PTT type to TYPE_SINGLE")
                            pttType = WiredHeadsetPTTType.TYPE_SINGLE
                            preferences.wiredHeadsetType = WiredHeadsetPTTType.TYPE_SINGLE.id
                            Log.v("ButtonInterpreterCallbacks.onButtonPress()")
                            pttManager.onButtonPress(PTTManager.InputSource.HEADSET)
                            buttonPressDelivered = true
                        }
                    }
                }
                KeyEvent.ACTION_UP -> {
                    if (pttType == WiredHeadsetPTTType.TYPE_SINGLE) {
                        Log.v("ButtonInterpreterCallbacks.onButtonRelease()")
                        pttManager.onButtonRelease(PTTManager.InputSource.HEADSET)
                        buttonPressDelivered = false
                    } else if (pttType == WiredHeadsetPTTType.TYPE_LATCH || pttType == WiredHeadsetPTTType.TYPE_DOUBLE) {
                        // If eventTime is 0 or less, the current uptime is used instead, which is
                        // the same clock KeyEvent times are based on.
                        val eventTime = if (keyEvent.eventTime > 0) keyEvent.eventTime else SystemClock.uptimeMillis()
                        if (!buttonPressDelivered) {
                            // Example: with a release recorded at 5000, an up at 5600 gives 600,
                            // which falls in the 585 to 615 window, so it is ignored; an up at
                            // 7000 gives 2000 and sends a press.
                            if (WiredHeadsetPTTDetector.isDoubleRelease(
                                    eventTime,
                                    releaseEventTime
                                )
                            ) {
                                Log.i(
                                    "Ignoring ACTION_UP. Time diff from last release (" + (eventTime - releaseEventTime) +
                                            "ms) indicates a Milicom or Stone Mountain double-release event"
                                )
                                return
                            }
                            Log.v("ButtonInterpreterCallbacks.onButtonPress() Time diff from last release: " + (eventTime - releaseEventTime) + "ms")
                            pttManager.onButtonPress(PTTManager.InputSource.HEADSET)
                        } else {
                            Log.v("ButtonInterpreterCallbacks.onButtonRelease()")
                            pttManager.onButtonRelease(PTTManager.InputSource.HEADSET)
                            releaseEventTime = eventTime
                        }
                        // Each accepted release switches between press and release, which is how
                        // latch and double buttons toggle talking. A release that is ignored
                        // returns before this line, so the flag stays the same.
                        buttonPressDelivered = !buttonPressDelivered
                    }

                }
            }
        }

        fun resetPttState() {
            // After a reset, the next latch or double release starts a press and is not compared
            // with any earlier release.
            buttonPressDelivered = false
            releaseEventTime = -1L
        }
    }
}
