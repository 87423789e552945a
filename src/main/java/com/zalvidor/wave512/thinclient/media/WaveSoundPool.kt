/*
 * Plays app resource sounds one at a time through a single shared MediaPlayer set up for
 * sonification with the audio manager's usage. Before loading each new resource, playSound resets
 * the player through stop and records the resource ID and its completion callback. The player's
 * completion listener later runs whichever callback was stored last. Requests are dropped while
 * the cellular line is off hook, or when the same resource is already playing.
 */
package com.zalvidor.wave512.thinclient.media

import android.content.Context
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.net.Uri
import com.zalvidor.wave512.thinclient.data.WSDKPreferences
import com.zalvidor.wave512.thinclient.sdk.logging.Log
import com.zalvidor.wave512.thinclient.util.WaveUtils

class WaveSoundPool(
    private val context: Context,
    private val preferences: WSDKPreferences,
    private val waveAudioManager: WAVEAudioManager,
) {

    companion object {
        private const val DEFAULT_GAIN = 100
    }

    /**
     * Resource of the most recent accepted request, compared in playSound to skip repeats and
     * logged when playback completes.
     */
    private var lastResID: Int = 0
    private val mediaPlayer = MediaPlayer().apply {
        setAudioAttributes(
            AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .setUsage(waveAudioManager.audioUsage)
                .build()
        )
        // With looping on, MediaPlayer raises no completion, so the stored callback does not run
        // for looped sounds.
        setOnCompletionListener {
            Log.i("Playback completed for: $lastResID")
            onPlaybackCompleted()
        }
    }

    /**
     * Replaced on every accepted playSound; stop raises no completion, so the callback of an
     * interrupted sound never runs.
     */
    private var onPlaybackCompleted: () -> Unit = {}

    /**
     * Plays a sound given a resource ID. Will be ignored if resource ID is the same as the currently played resource.
     * @param resId id of resource to be played
     * @param looping whether playback repeats
     * @param gain sound gain
     */
    @JvmOverloads
    fun playSound(
        resId: Int,
        looping: Boolean = false,
        gain: Number = DEFAULT_GAIN,
        onCompletionListener: () -> Unit = {},
    ) {
        try {
            val isResourcePlayed = lastResID == resId && mediaPlayer.isPlaying
            // These two early returns skip the callback, the stop and the closing log entirely.
            if (preferences.cellularOffHook || isResourcePlayed) {
                Log.d("Ignoring playback, cellularOffHook=${preferences.cellularOffHook}, isResourcePlayed=$isResourcePlayed")
                return
            }
            // An ID of 0 still lets the caller's flow continue by running its callback at once.
            if (resId == 0) {
                Log.d("Ignoring playback, resource not valid")
                onCompletionListener()
                return
            }
            // Stop and reset bring the player back to the idle state, which setDataSource
            // requires.
            stop()
            lastResID = resId
            onPlaybackCompleted = onCompletionListener
            val fLeft = WaveUtils.calculateGain(gain.toFloat())

            mediaPlayer.isLooping = looping
            mediaPlayer.setDataSource(context, Uri.parse("android.resource://${context.packageName}/$resId"))
            mediaPlayer.prepare()
            mediaPlayer.setVolume(fLeft, fLeft)
            mediaPlayer.start()
        } catch (e: Exception) {
            Log.e("Failed to play sound", e)
            onCompletionListener()
            stop()
        }
        Log.i("-playSound($resId, $looping, $gain)")
    }

    /**
     * Stops currently playing sound.
     */
    private fun stop() {
        // Exceptions from stop or reset are logged and not rethrown; if stop throws, reset is
        // skipped.
        Log.i("+stop()")
        try {
            mediaPlayer.stop()
            mediaPlayer.reset()
        } catch (e: Exception) {
            Log.e("Failed to stop playback", e)
        }
        Log.i("-stop()")
    }
}
