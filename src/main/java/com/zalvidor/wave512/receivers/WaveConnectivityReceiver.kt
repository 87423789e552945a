/*
 * Handles connectivity-change broadcasts and keeps the session controller told whether a fully
 * connected network exists. Dependencies are injected from the application component on the first
 * matching broadcast, before any of them is used. If the active network is connected, the receiver
 * stops the service waiting for connectivity. It then relaunches ActivityMain in a fresh task only
 * when the user was logged in before, is now signed out, has Wi-Fi or cellular data, and the app
 * has no home or visible activity. Every matching broadcast ends by reporting true or false to the
 * session controller.
 */
package com.zalvidor.wave512.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.telephony.TelephonyManager
import com.zalvidor.wave512.ActivityMain
import com.zalvidor.wave512.ApplicationWave
import com.zalvidor.wave512.notifications.AwaitingConnectivityService
import com.zalvidor.wave512.thinclient.data.WSDKPreferences
import com.zalvidor.wave512.thinclient.sdk.logging.Log
import com.zalvidor.wave512.thinclient.sdk.session.SessionManager
import com.zalvidor.wave512.thinclient.sdk.session.SignedOut
import com.zalvidor.wave512.thinclient.session.WaveSessionController
import javax.inject.Inject

class WaveConnectivityReceiver : BroadcastReceiver() {

    @Inject
    lateinit var session: WaveSessionController

    @Inject
    lateinit var preferences: WSDKPreferences

    @Inject
    lateinit var sessionManager: SessionManager

    /**
     * Doubles as the injection guard: it stays null until the first connectivity broadcast, so
     * injection runs once per receiver instance.
     */
    private var application: ApplicationWave? = null

    override fun onReceive(context: Context, intent: Intent) {

        if (ConnectivityManager.CONNECTIVITY_ACTION == intent.action) {

            // Injection must come before shouldAttemptToConnect and the session calls, which read
            // the lateinit fields. If the component is null, inject is skipped and those fields
            // stay unset.
            if (application == null) {
                application = context.applicationContext as ApplicationWave
                val component = application!!.component
                component?.inject(this)
            }

            // If either system service is missing or of another type, the broadcast is dropped
            // without notifying the session at all.
            val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
                    ?: return

            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
                    ?: return

            val activeNetworkInfo = connectivityManager.activeNetworkInfo

            // Only a CONNECTED detailed state counts. A network that is still connecting goes to
            // the else branch and is reported as unavailable.
            if (isNetworkInfoConnected(activeNetworkInfo)) {
                // Stop any service that might be waiting for connectivity.
                context.stopService(Intent(context, AwaitingConnectivityService::class.java))

                // The relaunch also needs both checks below: no home activity and no visible
                // activity reference. So an app already on screen is never restarted.
                if (shouldAttemptToConnect(connectivityManager, telephonyManager)) {
                    if (application?.activityHome == null) {
                        if (application?.currentVisibleActivityReference == null) {
                            Log.i("application.getActivityHome() == null, load ActivityMain")
                            val activityMain = Intent(context, ActivityMain::class.java)
                            // CLEAR_TASK together with NEW_TASK throws away any existing task, and
                            // a receiver context needs NEW_TASK to start an activity at all.
                            activityMain.flags =
                                Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                            context.startActivity(activityMain)
                        }
                    }
                }

                // Set to true when network is available
                session.notifyNetworkAvailable(true)
            } else {
                // Set to false when network is not available
                session.notifyNetworkAvailable(false)
            }
        }
    }

    /**
     * Only attempt connect if some network information exists and the device is connected (not in the
     * process of connecting).
     *
     * @param networkInfo The network information to use. May be null.
     * @return true if the connection is usable, false otherwise. This method also writes to the log.
     */
    private fun isNetworkInfoConnected (networkInfo: NetworkInfo?): Boolean {
        // A null networkInfo or null detailed state short-circuits to false, so a device with no
        // active network reads as not connected.
        val isOk = (networkInfo != null
                && networkInfo.detailedState != null
                && networkInfo.detailedState == NetworkInfo.DetailedState.CONNECTED)

        // The log line repeats the null check so that a missing state prints as NULL rather than
        // failing.
        Log.i("isNetworkInfoConnected="
                + ("[networkInfo=" + networkInfo)
                + (", DetailedState="
                + if (networkInfo != null && networkInfo.detailedState != null)
                    networkInfo.detailedState.toString()
                else
                    "NULL")
                + "]")

        return isOk
    }

    /**
     * All four inputs are read and logged before the decision, so the log shows every factor even
     * when an early one is false. For example, wasLoggedInPreviously=true, SignedOut, Wi-Fi off
     * and cellular DATA_CONNECTED returns true.
     */
    private fun shouldAttemptToConnect(connectivityManager: ConnectivityManager, telephonyManager: TelephonyManager): Boolean {
        val wasLoggedInPreviously = preferences.wasLoggedInPreviously
        val userState = sessionManager.getState()
        val wiFiUsable = isWiFiConnected(connectivityManager)
        val cellularUsable = isCellularConnected(telephonyManager)
        Log.i("shouldAttemptToConnect=["
                + "wasLoggedInPreviously=" + wasLoggedInPreviously
                + ", isSignedOut=" + (userState is SignedOut)
                + ", isWiFiConnected=" + wiFiUsable
                + ", isCellularConnected=" + cellularUsable
                + "]")
        return wasLoggedInPreviously && userState is SignedOut && (wiFiUsable || cellularUsable)
    }

    private fun isCellularConnected(telephonyManager: TelephonyManager): Boolean {
        // Uses the telephony data state, not ConnectivityManager, so cellular counts only when its
        // data link is DATA_CONNECTED.
        val res = telephonyManager.dataState == TelephonyManager.DATA_CONNECTED
        Log.i("isCellularConnected()==$res")
        return res
    }

    private fun isWiFiConnected(connectivityManager: ConnectivityManager): Boolean {
        // A device without a Wi-Fi network entry gives null here, which is treated as not
        // connected.
        val networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
        val isWifiAvailable = networkInfo != null && networkInfo.isConnected
        Log.i("isWiFiConnected()==$isWifiAvailable")
        return isWifiAvailable
    }

}
