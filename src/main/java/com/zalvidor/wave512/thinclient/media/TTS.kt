package com.zalvidor.wave512.thinclient.media

import android.content.Context
import android.os.Bundle
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import com.zalvidor.wave512.thinclient.sdk.logging.Log
import com.zalvidor.wave512.thinclient.util.WaveUtils

/**
 * Thin wrapper around [TextToSpeech] for passing text to Android's speech engine.
 *
 * @param context context used to obtain the application context.
 */
class TTS(context: Context, private val audioManager: WAVEAudioManager) {

    /**
     * Holding the application context keeps this wrapper from retaining a shorter-lived context.
     */
    private val context = context.applicationContext
    private var tts: TextToSpeech? = null
    /**
     * Only one request is held. A newer request made during initialization replaces the older one,
     * and the older listener is never called.
     */
    private var pendingAction: TTSAction? = null
    /**
     * A non-null tts with this false means the engine is still initializing.
     */
    private var ttsInitialized = false

    /** Listener for when a [TTS.speak] request has completed. */
    fun interface TTSCompletedListener {
        /** Invoked when the speak request has completed. */
        fun onTTSComplete()
    }

    private data class TTSAction(
        val text: String,
        val volume: Int,
        val callback: TTSCompletedListener?
    )

    /**
     * Makes a request to the TTS engine. Note that completion is asynchronous because the TTS may not
     * be initialized yet in which case it needs to be initialized before the request can be processed.
     *
     * @param text The text to speak.
     * @param volume The volume to speak the text with.
     * @param listener A listener to be notified when the speak request has completed.
     */
    fun speak(text: String, volume: Int, listener: TTSCompletedListener?) {
        performTTSAction(TTSAction(text, volume, listener))
    }

    /** Stop speaking. */
    fun stopSpeaking() {
        tts?.stop()
    }

    private fun performTTSAction(action: TTSAction) {
        // Silent requests complete synchronously and never create the engine.
        if (action.volume == 0) {
            Log.i("TTS with 0 volume. Finishing immediately: $action")
            speakingFinished(action)
        } else {
            val textToSpeech = this.tts
            if (textToSpeech == null) {
                Log.v("Initializing TTS")
                pendingAction = action
                // The engine is created lazily on the first non-silent request. Its status arrives
                // later in onTTSInitialized.
                tts = TextToSpeech(context) { status: Int ->
                    onTTSInitialized(status)
                }
            } else if (!ttsInitialized) {
                Log.i("performTTSAction() called while TTS is initializing")
                pendingAction = action
            } else {
                val speakResult = speak(textToSpeech, action)
                // A failed speak call produces no utterance callbacks, so completion is signalled
                // here instead.
                if (speakResult != TextToSpeech.SUCCESS) {
                    Log.w("Failed to TTS: $action")
                    speakingFinished(action)
                }
            }
        }
    }

    private fun onTTSInitialized(status: Int) {
        val action = pendingAction
        // With nothing pending, or the engine cleared, there is nothing to speak, and
        // ttsInitialized stays unchanged.
        if (action == null || tts == null) {
            Log.i("TTS initialized while TTS stopped")
            return
        }

        if (status == TextToSpeech.SUCCESS) {
            Log.v("TTS initialized")
            ttsInitialized = true
            // Re-entering now takes the speak branch, because tts is set and ttsInitialized is
            // true.
            performTTSAction(action)
        } else {
            Log.e("TTS initialization failure")
            pendingAction = null
            tts?.shutdown()
            tts = null
            speakingFinished(action)
        }
    }

    private fun speakingFinished(action: TTSAction) {
        action.callback?.onTTSComplete()
    }

    private fun speak(tts: TextToSpeech, action: TTSAction): Int {
        val params = Bundle().apply {
            putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, WaveUtils.calculateGain(action.volume.toFloat()))
            putInt(TextToSpeech.Engine.KEY_PARAM_STREAM, audioManager.volumeStreamType.value)
        }

        // The listener is replaced on every request and reports completion for this action only.
        tts.setOnUtteranceProgressListener(object : UtteranceProgressListener() {
            override fun onStart(utteranceId: String) {}
            override fun onDone(utteranceId: String) = speakingFinished(action)
            override fun onError(utteranceId: String) = speakingFinished(action)
            override fun onStop(utteranceId: String, interrupted: Boolean) {
                if (utteranceId == action.text) speakingFinished(action)
            }
        })

        // The text itself is used as the utterance id.
        return tts.speak(
            action.text,
            TextToSpeech.QUEUE_FLUSH,
            params,
            action.text)
    }

}
