/*
 * On boot completion, reads stored preferences to decide whether to relaunch the main activity. It
 * relaunches when the stored start state asks for it, or when the user was signed in before and a
 * network is connected. With no network it instead posts a waiting-for-network notification.
 * Bluetooth push-to-talk device settings are then cleared on every boot.
 */
package com.zalvidor.wave512.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import com.zalvidor.wave512.ActivityMain
import com.zalvidor.wave512.thinclient.data.WSDKPreferences
import com.zalvidor.wave512.thinclient.data.crypto.WSDKCrypto
import com.zalvidor.wave512.thinclient.notification.WSDKNotificationBroadcaster
import com.zalvidor.wave512.thinclient.sdk.logging.Log

/**
 * Called when the BOOT_COMPLETED [broadcast] is received.
 * Check if Wave should be started and starts it, if required.
 */
class WaveBootCompletedReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (Intent.ACTION_BOOT_COMPLETED == intent.action) {
            Log.d("+onReceive")
            // Preferences are built directly here, since this receiver is not injected.
            val preferences = WSDKPreferences(
                    context, WSDKCrypto.WSDKCryptoFactory.INSTANCE)
            Log.d("getDesiredStartState() = " + preferences.getStartState())

            // the application is to be started automatically
            if (preferences.getStartState() == 2 || preferences.getStartState() == 3) {
                Log.d("restarting WAVE")
                val newIntent = Intent(context, ActivityMain::class.java)
                newIntent.flags =
                        Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                context.startActivity(newIntent)
            }
            autoSignInIfNeeded(context, preferences)
            // These resets run even when autoSignInIfNeeded returns early for lack of a
            // connectivity service.
            preferences.setBluetoothPttDevice(null)
            preferences.setBluetoothPttDeviceAddress(null)
            preferences.setUseBluetoothPttEnabled(false)
            Log.d("-onReceive")
        }
    }

    /**
     * Starts the [ActivityMain] if [preferences] indicates the user
     * was logged in previously.
     */
    private fun autoSignInIfNeeded(context: Context, preferences: WSDKPreferences) {
        val connMgr = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        if (connMgr == null) {
            return
        }
        val networkInfo = connMgr.activeNetworkInfo
        // The network counts as connected only when an active network exists and its detailed
        // state is CONNECTED. Connecting or suspended states fall to the waiting branch.
        val isNetworkConnected = (networkInfo != null
                && networkInfo.detailedState != null
                && networkInfo.detailedState == NetworkInfo.DetailedState.CONNECTED)

        if (preferences.getWasLoggedInPreviously()) {
            if (isNetworkConnected) {
                Log.d("User was logged in previously. Logging back in")
                val newIntent = Intent(context, ActivityMain::class.java)
                // NEW_TASK with CLEAR_TASK replaces any existing task, so if the start state
                // already launched the activity, this start takes its place.
                newIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                context.startActivity(newIntent)
            } else {
                Log.d("User was logged in previously. Waiting for network")
                WSDKNotificationBroadcaster.getInstance().sendNotificationWaitingForNetwork()
            }
        } else {
            Log.d("User was not logged in previously")
        }
    }
}
