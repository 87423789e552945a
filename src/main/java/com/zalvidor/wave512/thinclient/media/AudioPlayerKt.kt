/*
 * Format, buffer-sizing and track-initialization retry constants read by AudioPlayer.
 */
@file:JvmName("AudioPlayerKt")

package com.zalvidor.wave512.thinclient.media

import android.media.AudioFormat

internal const val SAMPLE_RATE = 16000 // Mono 16kHz samples/sec
internal const val CHANNEL_CONFIG = AudioFormat.CHANNEL_OUT_MONO
internal const val ENCODING = AudioFormat.ENCODING_PCM_16BIT // 16-bit PCM audio
/**
 * 1000 ms / 16000 samples, so this must change together with SAMPLE_RATE.
 */
internal const val SAMPLE_DURATION = 0.0625f // ms per sample
internal const val MAX_BUFFER_MULTIPLIER = 1.4f
internal const val FALLBACK_BUFFER_SIZE = 1486
/**
 * Milliseconds, passed to Thread.sleep between state checks.
 */
internal const val AUDIO_TRACK_INIT_RETRY_DELAY = 500L
internal const val AUDIO_TRACK_INIT_MAX_RETRIES = 3
