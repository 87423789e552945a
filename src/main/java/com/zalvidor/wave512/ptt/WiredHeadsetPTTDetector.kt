/*
 * Works out how a wired headset's push-to-talk button behaves and routes its key events to the
 * listener. getHeadsetType sorts a recorded burst of press and release events and picks a type
 * from their counts and timing. onKeyEvent forwards a live event either through the listener's
 * media controller or straight to its handler. isDoubleRelease checks the gap between two releases
 * against three fixed timing windows, and the listener uses it to drop a release that only repeats
 * the one before it.
 */
package com.zalvidor.wave512.ptt

import android.os.Build
import android.view.KeyEvent

import com.zalvidor.wave512.thinclient.sdk.logging.Log

object WiredHeadsetPTTDetector {

    /**
     * Each DIFF and JITTER pair defines an open window, DIFF minus JITTER < gap < DIFF plus
     * JITTER, in milliseconds; this pair gives 570 to 670, both ends excluded.
     */
    private const val MILICOM_DOUBLE_RELEASE_TIME_DIFF = 620L
    private const val MILICOM_DOUBLE_RELEASE_TIME_JITTER = 50L
    /**
     * This pair gives the window 585 to 615 ms, ends excluded.
     */
    private const val STONE_MOUNTAIN_DOUBLE_RELEASE_TIME_DIFF = 600L
    private const val STONE_MOUNTAIN_DOUBLE_RELEASE_TIME_JITTER = 15L
    /**
     * This pair gives the window 335 to 365 ms, ends excluded.
     */
    private const val SAVOX_RSM_30_DOUBLE_RELEASE_TIME_DIFF = 350L
    private const val SAVOX_RSM_30__DOUBLE_RELEASE_TIME_JITTER = 15L

    /**
     * @param keyEvents collected ACTION_DOWN/ACTION_UP events of the headset PTT button.
     * @return detected PTT button type
     */
    @JvmStatic
    fun getHeadsetType(keyEvents: List<KeyEvent>): WiredHeadsetPTTType {
        // Only ACTION_DOWN and ACTION_UP events are counted and kept in order; any other action is
        // skipped.
        var downCount = 0
        var upCount = 0
        val ups: MutableList<KeyEvent> = ArrayList()
        val downs: MutableList<KeyEvent> = ArrayList()

        Log.v("Detecting headset type for key events: ")
        for (event in keyEvents) {
            Log.v("KeyEvent: $event")
            when {
                event.action == KeyEvent.ACTION_DOWN -> {
                    downCount++
                    downs.add(event)
                }
                event.action == KeyEvent.ACTION_UP -> {
                    upCount++
                    ups.add(event)
                }
            }
        }

        when {
            // one single button press => TYPE_SINGLE or TYPE_LATCH
            downCount >= 1 && upCount == 1 -> return if (ups[0].eventTime - downs[0].eventTime <= 15) {
                // Reached when the first release comes at most 15 ms after the first press: a down
                // at 1000 and an up at 1010 give 10, so TYPE_LATCH, while an up at 1016 gives
                // TYPE_SINGLE. Because downCount only has to be at least 1, repeated downs from a
                // held button still count as one press.
                Log.i("Detected headset: TYPE_LATCH")
                WiredHeadsetPTTType.TYPE_LATCH
            } else {
                Log.i("Detected headset: TYPE_SINGLE")
                WiredHeadsetPTTType.TYPE_SINGLE
            }
            // Exactly two presses and two releases.
            downCount == 2 && upCount == 2 -> {
                Log.i("Detected headset: TYPE_DOUBLE")
                return WiredHeadsetPTTType.TYPE_DOUBLE
            }
            // upCount is checked first, so ups[2] is read only when a third release exists. Both
            // branches return TYPE_DOUBLE, and the double-release check only chooses which message
            // is logged.
            downCount == 3 -> {
                // Three presses whose last two releases are a double-release
                // are treated as TYPE_DOUBLE (Milicom, Stone Mountain, Savox)
                if (upCount == 3 && isDoubleRelease(ups[2].eventTime, ups[1].eventTime)) {
                    Log.i("Detected headset: TYPE_DOUBLE (Milicom, Stone Mountain?)")
                    return WiredHeadsetPTTType.TYPE_DOUBLE
                }
                Log.w("Detected headset: UNKNOWN. Assuming TYPE_DOUBLE")
                return WiredHeadsetPTTType.TYPE_DOUBLE
            }
            else -> {
                // Covers an empty list (0 and 0) and every other count, such as four presses, and
                // all of them give TYPE_DOUBLE.
                Log.w("Detected headset: UNKNOWN. Assuming TYPE_DOUBLE")
                return WiredHeadsetPTTType.TYPE_DOUBLE
            }
        }
    }

    @JvmStatic
    fun onKeyEvent(event: KeyEvent, wiredHeadsetPTTListener: WiredHeadsetPTTListener): Boolean {
        // The hook key is dispatched through the listener's controller, so it arrives in that
        // listener's media session callback. The mediaController getter throws if startListening
        // has not run yet.
        if (event.keyCode == KeyEvent.KEYCODE_HEADSETHOOK) {
            wiredHeadsetPTTListener.mediaController.dispatchMediaButtonEvent(event)
            return true
        }
        // Other recognised PTT keys skip the media session and go straight to the listener's
        // handler.
        if (isNonStandardPTTEvent(event)) {
            wiredHeadsetPTTListener.handleHeadsethook(event)
            return true
        }
        // Returning false leaves the event for other handlers.
        return false
    }

    @JvmStatic
    fun isNonStandardPTTEvent(event: KeyEvent): Boolean {
        // && binds tighter than ||, so each manufacturer check applies only to its own key code,
        // while play/pause matches on any device.
        return "galmerio".equals(Build.MANUFACTURER, ignoreCase = true) && event.keyCode == 261
                // play/pause button on the headset
                || event.keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
                // Sonim headset button
                || "Sonimtech".equals(Build.MANUFACTURER, ignoreCase = true) && event.keyCode == 228
    }

    @JvmStatic
    fun isDoubleRelease(latestReleaseTime: Long, previousReleaseTime: Long): Boolean {
        // Example: a gap of 640 ms falls in the first window and returns true; a gap of 300 ms
        // matches none of the three windows.
        val releaseTimeDiff = latestReleaseTime - previousReleaseTime
        return isMilicomDoubleRelease(releaseTimeDiff)
                || isStoneMountainDoubleRelease(releaseTimeDiff)
                || isSavoxRSM30DoubleRelease(releaseTimeDiff)
    }

    private fun isMilicomDoubleRelease(releaseTimeDiff: Long): Boolean {
        return releaseTimeDiff > MILICOM_DOUBLE_RELEASE_TIME_DIFF - MILICOM_DOUBLE_RELEASE_TIME_JITTER
                && releaseTimeDiff < MILICOM_DOUBLE_RELEASE_TIME_DIFF + MILICOM_DOUBLE_RELEASE_TIME_JITTER
    }

    private fun isStoneMountainDoubleRelease(releaseTimeDiff: Long): Boolean {
        return releaseTimeDiff > STONE_MOUNTAIN_DOUBLE_RELEASE_TIME_DIFF - STONE_MOUNTAIN_DOUBLE_RELEASE_TIME_JITTER
                && releaseTimeDiff < STONE_MOUNTAIN_DOUBLE_RELEASE_TIME_DIFF + STONE_MOUNTAIN_DOUBLE_RELEASE_TIME_JITTER
    }

    private fun isSavoxRSM30DoubleRelease(releaseTimeDiff: Long): Boolean {
        return releaseTimeDiff > SAVOX_RSM_30_DOUBLE_RELEASE_TIME_DIFF - SAVOX_RSM_30__DOUBLE_RELEASE_TIME_JITTER
                && releaseTimeDiff < SAVOX_RSM_30_DOUBLE_RELEASE_TIME_DIFF + SAVOX_RSM_30__DOUBLE_RELEASE_TIME_JITTER
    }
}
