/*
 * Declares file-private constants; TIMEOUT_SESSION_SECONDS_MAX (120) fits within Byte's 127 limit.
 */
@file:JvmName("SessionManagerKt")

package com.zalvidor.wave512.thinclient.sdk.session

private const val WAVE_LICENSE = "{00000000-0000-0000-0000-000000000000}"
private const val AUDIO_SCALE_DEFAULT: Byte = 2
private const val TIMEOUT_SESSION_SECONDS_MAX: Byte = 120
