/*
 * Maps broadcast actions from several device vendors onto PTT press, PTT release and emergency
 * handling. The filter registers every action in the three lists. onReceive checks the incoming
 * action against those same lists and calls the matching base-class or emergency handler with the
 * hardware input source.
 */
package com.zalvidor.wave512.thinclient.session.HardPTTButton

import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import com.zalvidor.wave512.thinclient.emergency.EmergencyButtonPressManager
import com.zalvidor.wave512.thinclient.ptt.PTTManager
import com.zalvidor.wave512.thinclient.sdk.logging.Log

/**
 * Each list must stay in step with both getFilter and onReceive. An action added here is
 * registered and dispatched automatically.
 */
internal val pttDownActions = listOf(
    "com.zalvidor.intent.action.ACTION_PTT_BUTTON_DOWN",
    "kr.co.bluebird.android.barcodeservice.KEY_PTT_PRESS",
    "android.intent.action.ACTION_PTT_BUTTON_DOWN",
    "com.elektrobit.pttbutton.PTTBUTTON_DOWN",
    "com.sonim.intent.action.PTT_KEY_DOWN",
    "android.intent.action.PTT.down"
)

internal val pttUpActions = listOf(
    "com.zalvidor.intent.action.ACTION_PTT_BUTTON_UP",
    "kr.co.bluebird.android.barcodeservice.KEY_PTT_RELEASE",
    "android.intent.action.ACTION_PTT_BUTTON_UP",
    "com.elektrobit.pttbutton.PTTBUTTON_UP",
    "com.sonim.intent.action.PTT_KEY_UP",
    "android.intent.action.PTT.up"
)

internal val emergencyActions = listOf(
    "com.kodiak.intent.action.KEYCODE_SOS",
    "android.intent.action.SOS_BUTTON",
    "android.intent.action.SOS.down"
)


/**
 * Receives and processes PTT broadcast events across the variety of vendors and firmware
 */
class PTTButtonReceiverGeneric(
    pttManager: PTTManager,
    private val emergencyButtonPressManager: EmergencyButtonPressManager
) : PTTButtonReceiver() {

    // Stores the manager on PTTButtonReceiver itself rather than on this instance, so building
    // another receiver replaces it.
    init {
        PTTButtonReceiver.pttManager = pttManager
    }

    override fun getFilter(): IntentFilter
         = IntentFilter().apply {
            pttDownActions.forEach {
                action -> addAction(action)
            }
            pttUpActions.forEach {
                action -> addAction(action)
            }
            emergencyActions.forEach {
                action -> addAction(action)
            }
            // Sits one below system-high priority for ordered delivery.
            priority = IntentFilter.SYSTEM_HIGH_PRIORITY - 1
        }

    override fun onReceive(context: Context, intent: Intent) {
        // Lists are checked in order: down, then up, then emergency. A null or unlisted action
        // matches no branch and is ignored.
        when(intent.action) {
            in pttDownActions -> {
                Log.d("Received PTT button press broadcast: ${intent.action}")
                onButtonPress(PTTManager.InputSource.HW_BUTTON)
            }
            in pttUpActions -> {
                Log.d("Received PTT button release broadcast: ${intent.action}")
                onButtonRelease(PTTManager.InputSource.HW_BUTTON)
            }
            in emergencyActions -> {
                Log.d("Received emergency button broadcast: ${intent.action}")
                // Every listed emergency action counts as a press; no release is handled.
                emergencyButtonPressManager.onEmergencyPressed(PTTManager.InputSource.HW_BUTTON)
            }
        }
    }
}
