/*
 * Turns hardware rocker key broadcasts into channel-select broadcasts for this app. register
 * attaches a new receiver instance to the given context for the two rocker actions. onReceive
 * requires a KeyEvent extra and acts only on key-down. It then sends an ordered,
 * permission-guarded broadcast limited to this package, which ChannelChangeReceiver consumes.
 */
package com.zalvidor.wave512.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.view.KeyEvent
import com.zalvidor.wave512.thinclient.sdk.logging.Log

/**
 * Handle rocker key events for Motorola L11 device.
 */
class MotorolaL11RockerSwitchReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action

        // Any other action is ignored without logging.
        if (L11_ROCKER_BACK == action || L11_ROCKER_FORWARD == action) {
            val extras = intent.extras
            // Intents missing extras or the KeyEvent are logged and dropped, so no channel change
            // happens.
            if (extras == null) {
                Log.w("L11 rocker intent has no extras (action: $action)")
                return
            }

            val keyEvent = extras.getParcelable<KeyEvent>(Intent.EXTRA_KEY_EVENT)
            if (keyEvent == null) {
                Log.w("L11 rocker intent has no KeyEvent extra (action: $action)")
                return
            }

            // A press delivers both down and up events, so filtering on down gives one step per
            // press.
            Log.d("L11 rocker switch event. Action: $action, KeyEvent: $keyEvent")

            // Deal only with ACTION_DOWN
            if (keyEvent.action == KeyEvent.ACTION_DOWN) {
                // Send ordered broadcast to select next/previous channel
                val selectIntent = Intent()
                // Setting the package keeps the select intent inside this app, and the permission
                // passed to sendOrderedBroadcast must be held by a receiver for it to get the
                // intent.
                selectIntent.setPackage(context.packageName)
                if (L11_ROCKER_BACK == action) {
                    // Next goes back
                    selectIntent.action = "com.zalvidor.wave512.ACTION_SELECT_NEXT_CHANNEL"
                } else {
                    // Previous goes forward
                    selectIntent.action = "com.zalvidor.wave512.ACTION_SELECT_PREVIOUS_CHANNEL"
                }
                context.sendOrderedBroadcast(selectIntent, "com.zalvidor.wave512.permission.SELECT_CHANNEL")
            }
        }
    }

    companion object {
        private val L11_ROCKER_BACK = "com.kodiak.intent.action.ACTION_BUTTON_NEXT"
        private val L11_ROCKER_FORWARD = "com.kodiak.intent.action.ACTION_BUTTON_PREVIOUS"

        fun register(context: Context) {
            val filter = IntentFilter()
            filter.addAction(L11_ROCKER_BACK)
            filter.addAction(L11_ROCKER_FORWARD)
            context.registerReceiver(MotorolaL11RockerSwitchReceiver(), filter)
        }
    }
}
