/*
 * Timing and message constants for AudioNotificationManager: loop periods in milliseconds, the
 * handler code for deferred channel-name speech, and intervals converted to milliseconds with
 * TimeUnit.
 */
@file:JvmName("AudioNotificationManagerKt")

package com.zalvidor.wave512.thinclient.notification

import java.util.concurrent.TimeUnit

internal const val PTT_TRYING_PERIOD_MS = 1200

internal const val PTT_ERROR_PERIOD_MS = 1000

internal const val MESSAGE_CHANNEL_SELECTED_TTS = 1

internal val LOCAL_EMERGENCY_INTERVAL = TimeUnit.SECONDS.toMillis(10)

internal val CHANNEL_SELECTED_TTS_DELAY = TimeUnit.MILLISECONDS.toMillis(500)

internal val SERVER_DISCONNECTED_INTERVAL = TimeUnit.SECONDS.toMillis(10)
