/*
 * Defines a startable audio producer that reports its start, chunks of samples and errors through
 * the callback given to start, and says whether it is enabled.
 */
package com.zalvidor.wave512.thinclient.ptt

interface AudioSource
{
    enum class Error
    {
        UNKNOWN,
        NOT_AVAILABLE
    }

    interface Callback
    {
        fun onAudioSourceStarted()
        fun onAudioData(data: ShortArray, offset: Int, length: Int)
        fun onAudioSourceError(error: Error)
    }

    fun isStarted(): Boolean

    fun enabled(): Boolean

    fun start(callback: Callback)
    fun stop()
}
