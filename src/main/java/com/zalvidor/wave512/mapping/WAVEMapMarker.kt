/*
 * Describes the marker for one endpoint: its position, the time of its last fix, its title and
 * whether it is the user's own. Shared constants set the title length cap and the five-minute
 * timeout.
 */
package com.zalvidor.wave512.mapping

import android.content.Context
import java.util.concurrent.TimeUnit

interface WAVEMapMarker {
    val endpointId: String
    val latitude: Double
    val longitude: Double
    val time: Long
    val durationInMinutes: Long
    val title: String
    val isSelf: Boolean
    val isTimedOut: Boolean

    fun setLocation(latitude: Double, longitude: Double, time: Long)

    fun getSubtitle(context: Context): String?

    companion object {
        const val DEBUG_TIMEOUT = false
        const val TEXT_MAX_LENGTH = 18

        val TIMEOUT_MILLIS: Long = TimeUnit.MINUTES.toMillis(5)
    }
}
