/*
 * Handles emergency notification broadcasts. One action reports the clearing to analytics and
 * clears the local emergency. The other cancels an emergency that is still counting down to start.
 * Dependencies are injected on the first broadcast this instance receives, and actions other than
 * the two in the companion are ignored.
 */
package com.zalvidor.wave512.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.zalvidor.wave512.ApplicationWave
import com.zalvidor.wave512.thinclient.analytics.AnalyticsManager
import com.zalvidor.wave512.thinclient.emergency.EmergencyManager
import com.zalvidor.wave512.views.EmergencyDialogManager
import javax.inject.Inject

/**
 * Receives [PendingIntent]s from the emergency notification.
 * Acts on different intents to cancel the emergency itself, or
 * to cancel the initiation of the emergency.
 */
class EmergencyBroadcastReceiver : BroadcastReceiver() {

    @Inject lateinit var emergencyManager: EmergencyManager
    @Inject lateinit var emergencyDialogManager: EmergencyDialogManager
    @Inject lateinit var analyticsManager: AnalyticsManager
    private var isInjected = false

    override fun onReceive(context: Context, intent: Intent) {
        // The flag is per instance, so injection runs once however many broadcasts the same object
        // handles.
        if (!isInjected) {
            (context.applicationContext as ApplicationWave)
                    .component
                    .inject(this)
            isInjected = true
        }

        if (EmergencyBroadcastReceiver.ACTION_CANCEL_EMERGENCY == intent.action) {
            analyticsManager.sendEmergencyNotificationCleared()
            emergencyManager.clearLocalEmergency()
        } else if (ACTION_CANCEL_EMERGENCY_COUNTDOWN == intent.action) {
            emergencyDialogManager.onEmergencyInitiationCancelled()
        }
    }

    companion object {

        /**
         * The request codes are not read here; onReceive tells the two cases apart by action
         * string alone.
         */
        const val REQUEST_CODE_CANCEL_EMERGENCY: Int = 0
        const val ACTION_CANCEL_EMERGENCY = "ACTION_CANCEL_EMERGENCY"

        const val REQUEST_CODE_CANCEL_EMERGENCY_COUNTDOWN: Int = 1
        const val ACTION_CANCEL_EMERGENCY_COUNTDOWN = "ACTION_CANCEL_EMERGENCY_COUNTDOWN"
    }
}
