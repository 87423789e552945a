package com.zalvidor.wave512.thinclient.media

import android.media.AudioAttributes

/** Delay before setting the communications device for start of SCO connection. */
internal const val BLUETOOTH_SCO_START_DELAY_MS = 1_000L
/**
 * Status message codes; they must stay distinct.
 */
private const val MSG_AUDIO_STATUS_ACTIVE = 1
private const val MSG_AUDIO_STATUS_INACTIVE = 2

// Minimum time before setting speakerphone when the audio routing changes
private const val MIN_SPEAKERPHONE_RESET_TIME = 1_000L

/**
 * Voice-communication usage, for two-way call audio.
 */
internal val VOICE_COMM_ATTRIBUTES: AudioAttributes = AudioAttributes.Builder()
    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
    .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
    .build()

/**
 * Media usage with speech content, for audio outside a call.
 */
internal val MEDIA_ATTRIBUTES: AudioAttributes = AudioAttributes.Builder()
    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
    .setUsage(AudioAttributes.USAGE_MEDIA)
    .build()
