/*
 * Captures 16 kHz mono 16-bit PCM from the microphone on an executor thread and hands 20 ms frames
 * to a Listener. start submits the reader runnable, and stop cancels it with an interrupt. After
 * the interrupt the runnable stops the AudioRecord but keeps reading until a read yields nothing,
 * so buffered audio is still delivered. The audio source is chosen by device model, with a
 * fallback to the other source when construction fails, and microphone effects are attached to
 * each AudioRecord. Unrecoverable conditions go to onAudioReadError, and the record is always
 * released when the runnable ends.
 */
package com.zalvidor.wave512.thinclient.media

import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.os.Build
import android.os.Process
import com.zalvidor.wave512.thinclient.ptt.AudioSource
import com.zalvidor.wave512.thinclient.sdk.logging.Log
import java.util.concurrent.ExecutorService
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit

class AudioRecorder(private val listener: Listener,
                    private val executorService: ExecutorService) {

    companion object {
        private const val AUDIO_FRAME_LENGTH_MS = 20
        private const val SAMPLE_RATE = 16000 // Mono 16kHz samples/sec
        private const val CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO
        private const val ENCODING_FORMAT = AudioFormat.ENCODING_PCM_16BIT // 16-bit PCM audio
        @JvmField
        val AUDIO_FRAME_SIZE_SHORT = (SAMPLE_RATE / TimeUnit.SECONDS.toMillis(1) * AUDIO_FRAME_LENGTH_MS).toInt()

        // minBufferSize must hold at least 10 audio frames
        private val MIN_AUDIO_RECORD_BUFFER_SIZE = AUDIO_FRAME_SIZE_SHORT * 10 * 2 // bytes

        /**
         * Equal to one second of 16-bit mono audio at 16 kHz, which is 16000 × 2 bytes.
         */
        const val FALLBACK_AUDIO_RECORD_BUFFER_SIZE = 32000 // bytes
        /**
         * (1000 / 20) × 320 = 16000 shorts, which is one second of continuous zero samples.
         */
        private val CONTINUOUS_ZERO_SHORTS_LIMIT = TimeUnit.SECONDS.toMillis(1) / AUDIO_FRAME_LENGTH_MS * AUDIO_FRAME_SIZE_SHORT
    }

    private val waveAudioEffects = WaveAudioEffects()

    /**
     * The Future of the current reader. start uses it to tell whether a reader is still active.
     */
    private var audioReader: Future<*>? = null
    private val isPixel4Family = Build.MANUFACTURER == "Google" && Build.MODEL.startsWith("Pixel 4", ignoreCase = true)
    private val isPixel5OnAndroid12 =
            Build.VERSION.SDK_INT == Build.VERSION_CODES.S &&
            Build.MANUFACTURER == "Google" &&
            Build.MODEL.startsWith("Pixel 5", ignoreCase = true)
    /**
     * On the Pixel 4 family and on Pixel 5 with API level S the two sources are swapped, so MIC is
     * tried first and VOICE_COMMUNICATION is the fallback.
     */
    private val primaryAudioSource =
            if (isPixel4Family || isPixel5OnAndroid12) {
                MediaRecorder.AudioSource.MIC
            } else {
                MediaRecorder.AudioSource.VOICE_COMMUNICATION
            }
    private val secondaryAudioSource =
            if (isPixel4Family || isPixel5OnAndroid12) {
                MediaRecorder.AudioSource.VOICE_COMMUNICATION
            } else {
                MediaRecorder.AudioSource.MIC
            }

    /**
     * Set by the reader thread after startRecording succeeds and cleared in its finally block.
     * isStarted reads it from other threads.
     */
    private var audioRecorderStarted = false

    /**
     * Future.cancel makes isDone return true right away, so calling start just after stop submits
     * a new runnable while the old one may still be draining.
     */
    fun start() {
        if (audioReader == null || audioReader?.isDone == true) {
            Log.d("Starting AudioRecorder")

            audioReader = executorService.submit(createAudioRecorderRunnable())
        } else {
            Log.w("start() called while previous AudioRecorder still running. Ignoring")
        }
    }

    fun stop() {
        Log.d("Stopping AudioRecorder")

        // cancel(true) interrupts the reader thread, and the loop then stops the AudioRecord
        // itself. This does nothing if start was never called.
        audioReader?.cancel(true)
    }

    private fun createAudioRecorderRunnable(): Runnable {
        return Runnable {
            // Holds the read() result, which is a count of shorts or a negative error code.
            var bytesRead: Int = 0
            // Carried across frames so that a run of zeros spanning many frames is detected.
            var continuousZeroShortsRecorded = 0L
            // Distinguishes this code's own stop from the system stopping the recording, so a
            // system stop is reported as an error and a requested stop is not.
            var audioRecorderManuallyStopped = false
            var audioRecord: AudioRecord? = null

            try {
                Process.setThreadPriority(Process.THREAD_PRIORITY_AUDIO)

                audioRecord = createAndSetupAudioRecord()
                audioRecord.startRecording()
                audioRecorderStarted = true

                listener.onAudioRecordingStarted()

                val buffer = ShortArray(AUDIO_FRAME_SIZE_SHORT)

                // After an interrupt, the loop continues while reads still return data and ends at
                // the first read of zero or less.
                while (!Thread.currentThread().isInterrupted || bytesRead > 0) {
                    // Once stopped, the state is no longer RECORDSTATE_RECORDING, so stop runs
                    // only once per interrupt.
                    if (Thread.currentThread().isInterrupted && audioRecord?.recordingState == AudioRecord.RECORDSTATE_RECORDING) {
                        Log.d("Stopping AudioRecord. Reader thread interrupted")
                        audioRecord?.stop()
                        audioRecorderManuallyStopped = true
                    }

                    bytesRead = if (audioRecord != null) {
                        audioRecord?.read(buffer, 0, AUDIO_FRAME_SIZE_SHORT, AudioRecord.READ_BLOCKING) ?: 0
                    } else {
                        0
                    }

                    if (bytesRead > 0) {
                        // Counts the zero shorts up to the first non-zero one
                        for (i in 0 until bytesRead) {
                            if (buffer[i] == 0.toShort()) {
                                continuousZeroShortsRecorded ++
                            } else {
                                // A frame with any non-zero sample resets the run, and zeros after
                                // that sample are not counted. For example, 50 all-zero frames of
                                // 320 shorts reach the 16000 limit.
                                continuousZeroShortsRecorded = 0
                                break
                            }
                        }

                        // The same buffer is overwritten by the next read, so a listener must copy
                        // any data it keeps.
                        listener.onAudioData(buffer, 0, bytesRead)

                        // A long run of zeros is reported only when the system, and not stop(),
                        // has stopped the recording.
                        if (continuousZeroShortsRecorded >= CONTINUOUS_ZERO_SHORTS_LIMIT && !audioRecorderManuallyStopped && audioRecord?.recordingState == AudioRecord.RECORDSTATE_STOPPED) {
                            Log.w("Recorded $continuousZeroShortsRecorded continuous 0 shorts and recording state is RECORDSTATE_STOPPED. Triggering onAudioReadError(NOT_AVAILABLE)")

                            listener.onAudioReadError(AudioSource.Error.NOT_AVAILABLE)
                            break
                        }
                    } else if (bytesRead == 0 && !audioRecorderManuallyStopped && audioRecord?.recordingState == AudioRecord.RECORDSTATE_STOPPED) {
                        Log.w("Recorded 0 shorts and recording state is RECORDSTATE_STOPPED. Triggering onAudioReadError(NOT_AVAILABLE)")

                        listener.onAudioReadError(AudioSource.Error.NOT_AVAILABLE)
                        break
                    } else if (bytesRead == AudioRecord.ERROR_DEAD_OBJECT) {
                        Log.w("Failed to read from AudioRecord: ERROR_DEAD_OBJECT. Re-creating AudioRecord")

                        disposeAudioRecord(audioRecord)
                        audioRecord = createAndSetupAudioRecord()
                        audioRecord.startRecording()
                    } else if (bytesRead < 0 && !audioRecorderManuallyStopped) {
                        Log.w("Failed to read from AudioRecord: $bytesRead")

                        listener.onAudioReadError(AudioSource.Error.UNKNOWN)
                        break
                    }
                }
            } catch (e: UnsupportedOperationException) {
                listener.onAudioReadError(AudioSource.Error.UNKNOWN)
            } catch (e: IllegalArgumentException) {
                listener.onAudioReadError(AudioSource.Error.UNKNOWN)
            } finally {
                audioRecorderStarted = false
                if (audioRecord != null) {
                    disposeAudioRecord(audioRecord)
                }
                Process.setThreadPriority(Process.THREAD_PRIORITY_DEFAULT)
            }
        }
    }

    /**
     * stop may throw on a record that is not recording; only IllegalArgumentException is swallowed
     * here. The effects are released together with every record.
     */
    private fun disposeAudioRecord(audioRecord: AudioRecord?) {
        try {
            audioRecord?.stop()
        } catch (e: IllegalArgumentException) {
        }

        Log.v("Releasing AudioRecord instance")
        audioRecord?.release()
        waveAudioEffects.releaseMicrophoneEffects()
    }

    /**
     * Tries the primary source, and on failure the secondary one. A second failure propagates to
     * the runnable's catch blocks and is reported as UNKNOWN.
     */
    private fun createAndSetupAudioRecord(): AudioRecord {
        val minBufferSize = getMinBufferSize()

        return try {
            createAudioRecord(primaryAudioSource, minBufferSize)
        } catch (e: UnsupportedOperationException) {
            Log.w(e,"Creating AudioRecord for AudioSource.VOICE_COMMUNICATION failed. Falling back to AudioSource.MIC")
            createAudioRecord(secondaryAudioSource, minBufferSize)
        } catch (e: IllegalArgumentException) {
            Log.w(e,"Creating AudioRecord for AudioSource.VOICE_COMMUNICATION failed. Falling back to AudioSource.MIC")
            createAudioRecord(secondaryAudioSource, minBufferSize)
        }.also { audioRecord ->
            waveAudioEffects.enableMicrophoneEffects(audioRecord)
        }
    }

    /**
     * ERROR falls back to 32000 bytes, and ERROR_BAD_VALUE throws. Any result below 6400 bytes (10
     * frames × 320 shorts × 2 bytes) is raised to 6400; for example, 1280 becomes 6400.
     */
    private fun getMinBufferSize(): Int {
        var minBufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL_CONFIG, ENCODING_FORMAT)
        Log.d("AudioRecord.getMinBufferSize(): $minBufferSize")
        minBufferSize = when (minBufferSize) {
            AudioRecord.ERROR_BAD_VALUE -> {
                throw RuntimeException("Can't get minimum AudioRecord buffer size: ERROR_BAD_VALUE")
            }
            AudioRecord.ERROR -> {
                Log.w("Can't get minimum AudioRecord buffer size: ERROR. Falling back to: $FALLBACK_AUDIO_RECORD_BUFFER_SIZE")
                FALLBACK_AUDIO_RECORD_BUFFER_SIZE
            }
            else -> minBufferSize
        }
        if (minBufferSize < MIN_AUDIO_RECORD_BUFFER_SIZE) {
            Log.i("minBufferSize too small. Using $MIN_AUDIO_RECORD_BUFFER_SIZE instead")
            minBufferSize = MIN_AUDIO_RECORD_BUFFER_SIZE
        }
        return minBufferSize
    }

    /**
     * An uninitialized record is turned into an IllegalArgumentException, so the caller's source
     * fallback covers it as well.
     */
    @Throws(UnsupportedOperationException::class, IllegalArgumentException::class)
    private fun createAudioRecord(audioSource: Int, minBufferSize: Int): AudioRecord {
        val audioRecord = AudioRecord.Builder().apply {
            setAudioSource(audioSource)
            setAudioFormat(AudioFormat.Builder().apply {
                setEncoding(ENCODING_FORMAT)
                setSampleRate(SAMPLE_RATE)
                setChannelMask(CHANNEL_CONFIG)
            }.build())
            setBufferSizeInBytes(minBufferSize)
        }.build()

        val audioRecordInitialized = audioRecord.state == AudioRecord.STATE_INITIALIZED
        if (!audioRecordInitialized) {
            throw IllegalArgumentException("AudioRecord not initialized (audioSource=$audioSource, minBufferSize=$minBufferSize)")
        }

        return audioRecord
    }

    fun isStarted() = audioRecorderStarted

    /**
     * Every callback runs on the executor's reader thread.
     */
    interface Listener {
        fun onAudioRecordingStarted()

        fun onAudioData(buffer: ShortArray, offset: Int, length: Int)
        fun onAudioReadError(error: AudioSource.Error)
    }
}
