/*
 * Holds one endpoint's marker state and computes its age-based values from the stored fix time on
 * every read. A title longer than TEXT_MAX_LENGTH is cut and given an ellipsis at construction.
 * setLocation replaces the position and the time. A scheduled timeout task can be attached, and
 * attaching a new one cancels the old one first.
 */
package com.zalvidor.wave512.mapping

import android.content.Context
import com.zalvidor.wave512.util.Utils
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

class WAVEMapMarkerImpl(override val endpointId: String,
                        title: String,
                        override var latitude: Double,
                        override var longitude: Double,
                        private var currentTime: Long,
                        override var isSelf: Boolean) : WAVEMapMarker {

    var timeoutFuture: ScheduledFuture<*>? = null
    /**
     * Truncation runs only at construction. For example, a 20-character title becomes its first 18
     * characters plus an ellipsis, 19 in all. Titles assigned later are not truncated.
     */
    override var title: String =
        if (title.length > WAVEMapMarker.TEXT_MAX_LENGTH) {
            title.substring(0, WAVEMapMarker.TEXT_MAX_LENGTH) + "\u2026"
        } else {
            title
        }
    var currentMarkerResId: Int = -1

    override val time: Long
        get() = if (currentTime == 0L) {
            System.currentTimeMillis()
        } else {
            currentTime
        }

    fun setTimeoutScheduledFuture(timeoutHandle: ScheduledFuture<*>) {
        cancelTimeoutScheduledFuture()
        timeoutFuture = timeoutHandle
    }

    fun cancelTimeoutScheduledFuture() {
        // cancel(true) may interrupt the task if it is already running.
        timeoutFuture?.cancel(true)
        timeoutFuture = null
    }

    override fun setLocation(latitude: Double, longitude: Double, time: Long) {
        this.latitude = latitude
        this.longitude = longitude
        currentTime = time
    }

    override fun getSubtitle(context: Context): String? {
        var toSetMessage: String? = null
        // Only other endpoints' timed-out markers get a subtitle; every other case returns null.
        if (!isSelf && isTimedOut) {
            toSetMessage = Utils.getDurationSinceSnippet(durationInMinutes, context)
        }

        return toSetMessage
    }

    override val durationInMinutes: Long
        get() = TimeUnit.MILLISECONDS.toMinutes(System.currentTimeMillis() - time)

    /**
     * The comparison is inclusive. A fix exactly 300000 ms old already counts as timed out.
     */
    override val isTimedOut: Boolean
        get() = (System.currentTimeMillis() - time) >= WAVEMapMarker.TIMEOUT_MILLIS

    override fun toString(): String {
        return "WAVEMapMarkerImpl=[endpointID=$endpointId, title=$title, isSelf=$isSelf]"
    }
}
