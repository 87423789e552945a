/*
 * Adapts an AudioRecorder, which runs on its own single-thread executor, to the AudioSource
 * contract. start stores the callback and a Handler for the calling thread, then starts the
 * recorder. The recorder reports back through the Listener methods. Start and error notices are
 * posted to that Handler, while audio data goes straight to the callback on the recorder thread.
 * stop clears both, so notices that arrive later are dropped.
 */
package com.zalvidor.wave512.thinclient.ptt

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.media.AudioManager
import android.os.Build
import android.os.Handler

import androidx.core.content.ContextCompat

import com.zalvidor.wave512.thinclient.media.AudioRecorder
import com.zalvidor.wave512.thinclient.sdk.logging.Log

import java.util.concurrent.Executors

internal class Microphone(private val context: Context) :
    AudioSource,
    AudioRecorder.Listener
{
    private val audioRecorder: AudioRecorder

    private var callback: AudioSource.Callback? = null
    private var callbackHandler: Handler? = null
    private val audioManager: AudioManager
    private val deviceRequiresGlobalMicState: Boolean

    init
    {
        audioRecorder = AudioRecorder(
            listener = this,
            executorService = Executors.newSingleThreadExecutor { runnable: Runnable ->
                Thread(runnable, "AudioRecorder")
            }
        )
        audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

        // Checked once at construction. Only matching models have the system-wide microphone mute
        // cleared in start.
        deviceRequiresGlobalMicState = Build.MODEL.startsWith("LEX L11")

        // Only non-Activity contexts are accepted. The check runs after the other fields are set,
        // but it still aborts construction.
        if (context is Activity)
        {
            throw IllegalArgumentException("Context must be an Application context")
        }
    }

    override fun start(callback: AudioSource.Callback)
    {
        Log.i("Starting microphone")
        this.callback = callback
        // Handler() binds to the calling thread's Looper, so start must run on a thread that has
        // one. Started and error notices are delivered on that thread.
        this.callbackHandler = Handler()

        if (deviceRequiresGlobalMicState)
        {
            audioManager.isMicrophoneMute = false
        }

        audioRecorder.start()
    }

    override fun stop()
    {
        Log.i("Stopping microphone")

        audioRecorder.stop()

        this.callbackHandler = null
        this.callback = null
    }

    override fun enabled(): Boolean
    {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) ==
                PackageManager.PERMISSION_GRANTED
    }

    override fun isStarted(): Boolean
    {
        return audioRecorder.isStarted()
    }

    override fun onAudioData(
        buffer: ShortArray,
        offset: Int,
        length: Int
    )
    {
        // Runs on the recorder thread, not through the handler, and does nothing once stop has
        // cleared the callback.
        callback?.onAudioData(buffer, offset, length)
    }

    override fun onAudioReadError(error: AudioSource.Error)
    {
        // callback is read when the posted task runs, not when it is posted, so a stop in between
        // drops the notice.
        callbackHandler?.post(object : Runnable
        {
            override fun run()
            {
                callback?.onAudioSourceError(error)
            }
        })
    }

    override fun onAudioRecordingStarted()
    {
        callbackHandler?.post(object : Runnable
        {
            override fun run()
            {
                callback?.onAudioSourceStarted()
            }
        })
    }
}
