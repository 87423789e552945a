package com.zalvidor.wave512.thinclient.emergency

import android.os.Handler
import android.os.Looper
import com.zalvidor.wave512.thinclient.ptt.PTTManager
import com.zalvidor.wave512.thinclient.sdk.logging.Log
import java.util.Collections
import java.util.HashSet

class EmergencyButtonPressManager {
    private val handler = Handler(Looper.getMainLooper())
    /**
     * A synchronized set, so listeners can be added or removed from any thread.
     */
    private val emergencyPressListeners: MutableSet<EmergencyButtonProcessedListener> =
        Collections.synchronizedSet(HashSet())

    fun interface EmergencyButtonPressedListener {
        fun onEmergencyButtonPress()
    }

    fun interface EmergencyButtonProcessedListener {
        fun onEmergencyButtonPressed()
    }

    /**
     * Adds a listener for all emergency button presses.
     *
     * @param listener The listener.
     */
    fun addEmergencyPressListener(listener: EmergencyButtonProcessedListener) {
        emergencyPressListeners.add(listener)
    }

    /**
     * Removes a listener for all emergency button presses.
     *
     * @param listener The listener.
     */
    fun removeEmergencyPressListener(listener: EmergencyButtonProcessedListener) {
        emergencyPressListeners.remove(listener)
    }

    /**
     * Performs the standard emergency behavior for a press.
     *
     * Notifies the listeners on the main thread.
     *
     * No checking for channel settings etc.
     * @param source The source PTT input. (keys, accessory, etc.)
     */
    fun onEmergencyPressed(source: PTTManager.InputSource) {
        Log.d("onEmergencyPressed(source=$source)")

        // A synchronized set must be locked by hand while iterating. Without the lock, a
        // concurrent add or remove could throw ConcurrentModificationException.
        synchronized(emergencyPressListeners) {
            for (listener in emergencyPressListeners) {
                // Posted, not called, so listeners run on the main thread after the lock is
                // released. A listener removed after the post still gets this press.
                handler.post { listener.onEmergencyButtonPressed() }
            }
        }
    }
}
