package com.zalvidor.wave512.thinclient.media

import android.media.AudioRecord
import android.media.audiofx.AcousticEchoCanceler
import android.media.audiofx.AudioEffect
import android.media.audiofx.AutomaticGainControl
import android.media.audiofx.NoiseSuppressor
import android.os.Build
import com.zalvidor.wave512.thinclient.sdk.logging.Log

/**
 * Helper class to facilitate enabling audio effects for local input, i.e. microphone. Currently,
 * AutomaticGainControl, AcousticEchoCanceler and NoiseSuppressor are enabled.
 */
class WaveAudioEffects {

    /**
     * Each effect is null until created, after release, or when the device does not provide it.
     */
    private var noiseSuppressor: NoiseSuppressor? = null
    private var automaticGainControl: AutomaticGainControl? = null
    private var acousticEchoCanceler: AcousticEchoCanceler? = null

    /** Enables [NoiseSuppressor] for the given [AudioRecord] */
    private fun enableNoiseSuppressor(audioRecord: AudioRecord) {
        // create returns null when the effect is unavailable; enableAudioEffect handles that case.
        noiseSuppressor = NoiseSuppressor.create(audioRecord.audioSessionId)
        enableAudioEffect(noiseSuppressor, "NoiseSuppressor")
    }

    /** Enables [AutomaticGainControl] for the given [AudioRecord] */
    private fun enableAutomaticGainControl(audioRecord: AudioRecord) {
        automaticGainControl = AutomaticGainControl.create(audioRecord.audioSessionId)
        enableAudioEffect(automaticGainControl, "AutomaticGainControl")
    }

    /** Enables [AcousticEchoCanceler] for the given [AudioRecord] */
    private fun enableAcousticEchoCanceler(audioRecord: AudioRecord) {
        acousticEchoCanceler = AcousticEchoCanceler.create(audioRecord.audioSessionId)
        enableAudioEffect(acousticEchoCanceler, "AcousticEchoCanceler")
    }

    /** Enables the input [AudioEffect] and logs if unsuccessful. */
    private fun enableAudioEffect(audioEffect: AudioEffect?, effectName: String) {
        if (audioEffect == null) {
            Log.i("$effectName not available")
            return
        }

        try {
            // Enabling can throw IllegalStateException for an effect that failed to initialize.
            // The effect stays stored, so release still frees it.
            audioEffect.enabled = true
            Log.d("$effectName enabled")
        } catch (e: IllegalStateException) {
            Log.w("$effectName can't be enabled", e)
        }
    }

    /** Releases [NoiseSuppressor]. */
    private fun releaseNoiseSuppressor() {
        noiseSuppressor?.release()
        // Clearing the reference makes a second release a no-op.
        noiseSuppressor = null
    }

    /** Releases [AutomaticGainControl]. */
    private fun releaseAutomaticGainControl() {
        automaticGainControl?.release()
        automaticGainControl = null
    }

    /** Releases [AcousticEchoCanceler]. */
    private fun releaseAcousticEchoCanceler() {
        acousticEchoCanceler?.release()
        acousticEchoCanceler = null
    }

    /** Enables effects for microphone. */
    fun enableMicrophoneEffects(audioRecord: AudioRecord) {
        // Effects are skipped on LEX L10 devices
        if (!Build.MODEL.startsWith("LEX L10")) {
            // All three effects attach to the recorder's audio session, so they apply only to this
            // AudioRecord's input.
            enableAutomaticGainControl(audioRecord)
            enableAcousticEchoCanceler(audioRecord)
            enableNoiseSuppressor(audioRecord)
        }
    }

    /** Releases all audio effects. */
    fun releaseMicrophoneEffects() {
        // Safe to call when effects were skipped or never created, because every release checks
        // for null.
        Log.d("Releasing all audio effects")
        releaseAcousticEchoCanceler()
        releaseAutomaticGainControl()
        releaseNoiseSuppressor()
    }

}
