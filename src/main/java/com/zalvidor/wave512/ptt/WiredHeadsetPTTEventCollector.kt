/*
 * Records one burst of headset PTT key events from a dialog's key callbacks and hands them to a
 * listener. Recording starts on the first press and stays open for a fixed delay after the first
 * release, so trailing presses and releases are captured too. When the delay ends, the same event
 * list is passed to onEventsCollected.
 */
package com.zalvidor.wave512.ptt

import android.content.DialogInterface
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent

import com.zalvidor.wave512.thinclient.sdk.logging.Log

/**
 * Collects and provides PTT events.
 */
class WiredHeadsetPTTEventCollector(private val listener: OnEventsCollectedListener) : DialogInterface.OnKeyListener {

    /**
     * This list is shared by onKey and the delayed runnable, and the list itself is handed to the
     * listener.
     */
    private val pttEvents: MutableList<KeyEvent> = mutableListOf()
    /**
     * This flag is never cleared, so each instance records only one window.
     */
    private var stopCollectingScheduled = false
    private var shouldCollect = false

    override fun onKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK || WiredHeadsetPTTDetector.isNonStandardPTTEvent(event)) {
            Log.d("Key event: $event")
            // start collecting events on first ACTION_DOWN
            if (event.action == KeyEvent.ACTION_DOWN && pttEvents.isEmpty()) {
                // This only happens while the list is empty, so a press after the window has
                // closed does not start recording again.
                shouldCollect = true
            }
            // stop collecting TIME_TRAILING_KEY_EVENTS milliseconds after first ACTION_UP
            if (event.action == KeyEvent.ACTION_UP && shouldCollect && !stopCollectingScheduled) {
                // The runnable runs on the main looper 2000 ms after the first release, and events
                // that arrive before then are still recorded.
                Handler(Looper.getMainLooper()).postDelayed({
                    shouldCollect = false
                    listener.onEventsCollected(pttEvents)
                }, TIME_TRAILING_KEY_EVENTS)
                stopCollectingScheduled = true
                listener.onEventsCollecting()
            }
            // The release that started the timer is recorded as well.
            if (shouldCollect) {
                pttEvents.add(event)
                return true
            }
        }
        return false
    }

    interface OnEventsCollectedListener {
        fun onEventsCollecting()
        fun onEventsCollected(keyEvents: List<KeyEvent>)
    }

    companion object {
        private const val TIME_TRAILING_KEY_EVENTS = 2000L
    }
}
