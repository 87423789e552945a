/*
 * Turns vendor hard-key report broadcasts into PTT key events and emergency presses, all tagged as
 * hardware input. The filter listens for one report action. onReceive reads the key code and
 * report type from the extras. PTT reports are rebuilt as KeyEvents and handed to sInterpreter,
 * while emergency key-downs go through onEmergencyButtonPress to the emergency manager.
 */
package com.zalvidor.wave512.thinclient.session.HardPTTButton

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.view.KeyEvent

import com.zalvidor.wave512.thinclient.emergency.EmergencyButtonPressManager
import com.zalvidor.wave512.thinclient.ptt.PTTManager

private const val EXTRA_KEY_CODE ="com.samsung.android.knox.intent.extra.KEY_CODE"
private const val EXTRA_KEY_REPORT_TYPE = "com.samsung.android.knox.intent.extra.KEY_REPORT_TYPE"
private const val HARD_BUTTON_ACTION = "com.samsung.android.knox.intent.action.HARD_KEY_REPORT"
private const val KEYCODE_PTT = 1015
private const val KEYCODE_EMERGENCY = 1079
private const val KEY_ACTION_DOWN = 1

/**
 * Receives Samsung Knox hard key reports for the PTT and emergency buttons
 */
class ButtonReceiverSamsungKSP(
    pttManager: PTTManager,
    val emergencyButtonPressManager: EmergencyButtonPressManager
    ): PTTButtonReceiver(pttManager), EmergencyButtonPressManager.EmergencyButtonPressedListener {

    /**
     * A priority one below the system-high value puts this receiver ahead of lower-priority
     * receivers for ordered broadcasts.
     */
    override fun getFilter(): IntentFilter
        = IntentFilter(HARD_BUTTON_ACTION).apply { priority = IntentFilter.SYSTEM_HIGH_PRIORITY - 1 }

    override fun onReceive(context: Context?, intent: Intent) {
        if(HARD_BUTTON_ACTION == intent.action) {
            // A broadcast without extras is dropped silently. A missing key is read by getInt as
            // 0, which matches neither key code, so it is ignored.
            val extras = intent.extras ?: return

            val keyCode = extras.getInt(EXTRA_KEY_CODE)
            val keyReportType = extras.getInt(EXTRA_KEY_REPORT_TYPE)
            if(keyCode == KEYCODE_PTT) {

                // Only report type 1 means press. Any other value, including a missing one read as
                // 0, is treated as a release.
                val action = if(keyReportType == KEY_ACTION_DOWN) KeyEvent.ACTION_DOWN else KeyEvent.ACTION_UP

                // Builds the event with zero down time, event time and repeat count, carrying only
                // the action and key code.
                val keyEvent = KeyEvent(0,
                    0, action,
                    KEYCODE_PTT,
                    0
                )

                sInterpreter.onEvent(keyEvent, PTTManager.InputSource.HW_BUTTON)

            }
            else if(keyCode == KEYCODE_EMERGENCY && keyReportType == KEY_ACTION_DOWN) {
                // Emergency fires on key-down only, so the matching release report does nothing.
                onEmergencyButtonPress()
            }
        }
    }

    override fun onEmergencyButtonPress() {
        emergencyButtonPressManager.onEmergencyPressed(PTTManager.InputSource.HW_BUTTON)
    }


}
