/*
 * Plays 16 kHz mono 16-bit PCM frames through an AudioTrack that is fed by its own never-ending,
 * audio-priority thread. Producers call onAudioData, which enqueues a frame and then speeds up
 * playback as the queued audio grows. The writer thread started in init takes frames from the
 * queue and writes them to the track, discarding them while muted. Reads and replacements of
 * audioTrack after construction happen under the instance lock, because recreateAudioTrack can
 * swap the track from the writer thread, from the audioAttributes observer or from init.
 */
package com.zalvidor.wave512.thinclient.media

import android.media.AudioAttributes
import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack
import android.media.PlaybackParams
import android.os.Process
import com.zalvidor.wave512.thinclient.sdk.logging.Log
import java.util.concurrent.BlockingQueue
import java.util.concurrent.LinkedBlockingQueue
import kotlin.properties.Delegates

/**
 * The default queue is an unbounded LinkedBlockingQueue, so put in onAudioData does not block with
 * it. Backlog is bounded only by updatePlaybackParams clearing the queue at ten seconds.
 */
class AudioPlayer(initialAudioAttributes: AudioAttributes,
                  private val audioQueue: BlockingQueue<ShortArray> = LinkedBlockingQueue<ShortArray>()) {

    /*
     * AudioTrack needs to be recreated after a change of its AudioAttributes.
     * Before playing, we wait (with a limited number of retries) until the AudioTrack is STATE_INITIALIZED.
     */

    private var createRetryCount = 0
    /**
     * createRetryCount counts recursive recreations in recreateAudioTrack. playbackRetryCount
     * counts the 500 ms waits in play() and is reset for each new track.
     */
    private var playbackRetryCount = 0

    /**
     * The observer runs after the new value is stored, so the recreated track is built with the
     * new attributes. Assigning an equal value does nothing.
     */
    var audioAttributes: AudioAttributes by Delegates.observable(initialAudioAttributes) { property, oldValue, newValue ->
        if (oldValue != newValue) {
            recreateAudioTrack()
        }
    }
    private val audioFormat: AudioFormat = AudioFormat.Builder()
            .setSampleRate(SAMPLE_RATE)
            .setEncoding(ENCODING)
            .setChannelMask(CHANNEL_CONFIG)
            .build()
    /**
     * Holds the last speed applied to the track. updatePlaybackParams compares against it and
     * restores it when applying a new speed fails.
     */
    private val playbackParams = PlaybackParams()
    /**
     * Must stay below audioAttributes and audioFormat, because property initializers run in
     * declaration order and createAudioTrack reads both.
     */
    private var audioTrack = createAudioTrack()

    @Volatile
    private var isMuted = false

    init {
        // This lets playbackParams.speed be read as its default before it has ever been set, so
        // the first speed comparison in updatePlaybackParams does not throw.
        playbackParams.allowDefaults()

        synchronized(this) {
            if (audioTrack.state == AudioTrack.STATE_INITIALIZED) {
                audioTrack.play()
            } else {
                recreateAudioTrack()
            }
        }

        // Interruptions are logged and the loop continues, so this thread runs for the life of the
        // process.
        Thread({
            Process.setThreadPriority(Process.THREAD_PRIORITY_AUDIO)

            while (true) {
                try {
                    val audioData = audioQueue.take()

                    // Muted frames are still taken, so the queue keeps draining and no backlog
                    // plays on unmute.
                    if (isMuted()) {
                        continue
                    }

                    // The write is done under the lock so that recreateAudioTrack cannot release
                    // the track in the middle of a write.
                    val shortsWritten = synchronized(this) {
                        audioTrack.write(audioData, 0, audioData.size)
                    }

                    Thread.yield()

                    // A negative result is an error code. Only ERROR_DEAD_OBJECT rebuilds the
                    // track; other errors are only logged and the frame is lost.
                    if (shortsWritten < 0) {
                        Log.e("Writing to AudioTrack failed. Error code: $shortsWritten")

                        if (shortsWritten == AudioTrack.ERROR_DEAD_OBJECT) {
                            recreateAudioTrack()
                        }
                    } else if (shortsWritten < audioData.size) {
                        Log.w("Part of the current audio frame was not written to the AudioTrack. Frame size: ${audioData.size}, written shorts: $shortsWritten")
                    }
                } catch (e: InterruptedException) {
                    Log.e(e, "Interrupted while taking audio data from AudioPlayer queue")
                } catch (e: IllegalStateException) {
                    Log.e(e, "Can't write audio data")
                    recreateAudioTrack()
                }
            }
        }, "AudioPlayer").start()
    }

    fun isMuted() = isMuted

    /**
     * Holds the lock for the whole rebuild, including the waits in play(). With
     * AUDIO_TRACK_INIT_MAX_RETRIES of 3, an uninitialized track is recreated up to 4 times, each
     * time with up to 3 × 500 ms of waiting, so the writer and other callers can block for about 6
     * s. The lock is reentrant, so the recursion does not deadlock.
     */
    internal fun recreateAudioTrack() {
        Log.w("Re-creating the AudioTrack instance")

        synchronized(this) {
            // flush and stop are only called on an initialized track. release is called in every
            // case.
            if (audioTrack.state == AudioTrack.STATE_INITIALIZED) {
                audioTrack.flush()
                audioTrack.stop()
            }
            audioTrack.release()
            audioTrack = createAudioTrack()
            playbackRetryCount = 0

            play()

            if (audioTrack.state == AudioTrack.STATE_INITIALIZED ||
                    createRetryCount >= AUDIO_TRACK_INIT_MAX_RETRIES) {
                createRetryCount = 0
                audioTrack.play()
            } else {
                createRetryCount ++
                recreateAudioTrack()
            }
        }
    }

    /**
     * Starts nothing itself. It only sleeps in 500 ms steps until the track reports
     * STATE_INITIALIZED, at most AUDIO_TRACK_INIT_MAX_RETRIES times in total per track.
     */
    private fun play() {
        if (audioTrack.state != AudioTrack.STATE_INITIALIZED && playbackRetryCount < AUDIO_TRACK_INIT_MAX_RETRIES) {
            playbackRetryCount ++
            Thread.sleep(AUDIO_TRACK_INIT_RETRY_DELAY)
            play()
        }
    }

    /**
     * Takes the platform minimum, or 1486 bytes on error, scales it by 1.4 and rounds up to an
     * even byte count. For example, 1001 becomes 1401 after truncation and then 1402. The track is
     * built from the current audioAttributes.
     */
    private fun createAudioTrack(): AudioTrack {
        Log.d("Creating a new AudioTrack")

        val minBufferSize = AudioTrack.getMinBufferSize(SAMPLE_RATE, CHANNEL_CONFIG, ENCODING)
        var bytesOutputBufferSize = if (minBufferSize > 0) {
            minBufferSize
        } else {
            Log.w("Can't estimate min audio output buffer size. Error: $minBufferSize")

            FALLBACK_BUFFER_SIZE
        }

        // Use a multiplied min buffer size
        bytesOutputBufferSize = (bytesOutputBufferSize * MAX_BUFFER_MULTIPLIER).toInt()

        // Buffer size must be 2-bytes aligned
        bytesOutputBufferSize += bytesOutputBufferSize % 2

        Log.d("Using audio output buffer size: $bytesOutputBufferSize")

        return AudioTrack(audioAttributes, audioFormat, bytesOutputBufferSize, AudioTrack.MODE_STREAM, AudioManager.AUDIO_SESSION_ID_GENERATE)
    }

    /**
     * Estimates the queued milliseconds as if every queued frame were the size of this one. For
     * example, 60 frames of 320 shorts give 0.0625 × 60 × 320 = 1200 ms, which selects speed 1.1.
     */
    fun onAudioData(data: ShortArray) {
        try {
            audioQueue.put(data)
        } catch (e: InterruptedException) {
            Log.e(e, "Interrupted while adding audio data to AudioPlayer queue")
        }

        updatePlaybackParams((SAMPLE_DURATION * audioQueue.size * data.size).toInt())
    }

    /**
     * Below 1 s of backlog the speed is 1.0, below 2 s it is 1.1, below 4 s it is 1.25 and below
     * 10 s it is 1.4. At 10 s or more the queue is cleared and the speed returns to 1.0. If the
     * track is not initialized, nothing changes and the next call tries again.
     */
    private fun updatePlaybackParams(audioLengthInQueue: Int) {
        val newPlaybackSpeed =
                if (audioLengthInQueue < 1000) {
                    1.0F
                } else if (audioLengthInQueue < 2000) {
                    1.1F
                } else if (audioLengthInQueue < 4000) {
                    1.25F
                } else if (audioLengthInQueue < 10000) {
                    1.4F
                } else {
                    Log.w("Audio queue length is too big. Giving up and clearing the queue")
                    audioQueue.clear()
                    1.0F
                }

        if (newPlaybackSpeed != playbackParams.speed) {
            val oldPlaybackSpeed = playbackParams.speed
            Log.i("Changing playback speed from $oldPlaybackSpeed to $newPlaybackSpeed")

            try {
                synchronized(this) {
                    if (audioTrack.state == AudioTrack.STATE_INITIALIZED) {
                        playbackParams.speed = newPlaybackSpeed
                        audioTrack.playbackParams = playbackParams
                    }
                }
            } catch (e: IllegalArgumentException) {
                Log.w(e, "Can't update playback params. Resetting PlaybackParams.speed to $oldPlaybackSpeed")
                playbackParams.speed = oldPlaybackSpeed
            } catch (e: IllegalStateException) {
                Log.w(e, "Can't update playback params. Resetting PlaybackParams.speed to $oldPlaybackSpeed")
                playbackParams.speed = oldPlaybackSpeed
            }
        }
    }

    /*
     * Temporarily stop writing to audio output.
     */
    fun mute() {
        // Flushing after setting the flag silences audio already buffered in the track. The writer
        // then drops later frames.
        if (!isMuted) {
            Log.v("Muting audio playback")
            isMuted = true
            flushTrack()
        }
    }

    /**
     * Nothing needs to be refilled here, because frames that arrived while muted were already
     * discarded.
     */
    fun unMute() {
        if (isMuted) {
            Log.v("Unmuting audio playback")
            isMuted = false
        }
    }

    /**
     * Drops both the pending frames and the audio already buffered in the track.
     */
    fun clearAudioQueue() {
        audioQueue.clear()
        flushTrack()
    }

    /**
     * Drops the audio already written to the track. A playing track only flushes while paused,
     * so it is paused for the flush and then plays on.
     */
    private fun flushTrack() {
        synchronized(this) {
            val wasPlaying = audioTrack.playState == AudioTrack.PLAYSTATE_PLAYING
            if (wasPlaying) audioTrack.pause()
            audioTrack.flush()
            if (wasPlaying) audioTrack.play()
        }
    }

    /**
     * Read under the lock because the track instance can be replaced at any time.
     */
    val streamType: Int get() {
        synchronized(this) {
            return audioTrack.streamType
        }
    }
}
