/*
 * Records on shutdown or quick-boot power-off how the app should start next time, based on the
 * current session state. The first matching broadcast injects dependencies from the application
 * component. The session state then picks the start state stored in preferences. A signed-in or
 * restoring session also sets wasLoggedInPreviously, which the connectivity receiver later reads
 * to decide on relaunching. Finally all Bluetooth work is stopped.
 */
package com.zalvidor.wave512.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.zalvidor.wave512.ApplicationWave
import com.zalvidor.wave512.thinclient.WaveStartStates
import com.zalvidor.wave512.thinclient.bluetooth.managers.WAVEBluetoothManager
import com.zalvidor.wave512.thinclient.data.WSDKPreferences
import com.zalvidor.wave512.thinclient.sdk.logging.Log
import com.zalvidor.wave512.thinclient.sdk.session.RestoringSession
import com.zalvidor.wave512.thinclient.sdk.session.SessionManager
import com.zalvidor.wave512.thinclient.sdk.session.SignedIn
import com.zalvidor.wave512.thinclient.sdk.session.SignedOut
import com.zalvidor.wave512.thinclient.sdk.session.SigningIn
import com.zalvidor.wave512.thinclient.sdk.session.SigningOut
import com.zalvidor.wave512.thinclient.session.WaveSessionController
import javax.inject.Inject

class WavePowerDownReceiver : BroadcastReceiver() {

    companion object {
        /**
         * Both quick-boot actions are vendor power-off broadcasts handled the same way as
         * ACTION_SHUTDOWN.
         */
        private const val HTC_QUICKBOOT_POWEROFF = "com.htc.intent.action.QUICKBOOT_POWEROFF"
        private const val QUICKBOOT_POWEROFF = "android.intent.action.QUICKBOOT_POWEROFF"
    }

    @Inject
    lateinit var session: WaveSessionController

    @Inject
    lateinit var preferences: WSDKPreferences

    @Inject
    lateinit var sessionManager: SessionManager

    @Inject
    lateinit var bluetoothManager: WAVEBluetoothManager

    private var application: ApplicationWave? = null

    /**
     * Set before inject runs, so injection is attempted only once per instance, even if the
     * component was null.
     */
    private var isInjected: Boolean = false

    override fun onReceive(context: Context, intent: Intent) {

        if (Intent.ACTION_SHUTDOWN == intent.action ||
            QUICKBOOT_POWEROFF == intent.action ||
            HTC_QUICKBOOT_POWEROFF == intent.action) {

            if(!isInjected) {
                isInjected = true
                application = context.applicationContext as ApplicationWave
                val component = application!!.component
                component?.inject(this)
            }

            // Read once, so the log and the when branch below see the same state.
            val sessionState = sessionManager.getState()
            val states = ("session.isConnected()=" + session.isConnected
                    + ", wereChannelsAndEndpointsEverReady=" + sessionState)
            // The label depends only on whether a visible activity reference is null. The same
            // test chooses 3 or 2 below, so the log and the stored value agree.
            val foreBackGrounded = if (application?.currentVisibleActivityReference == null) "FOREGROUNDED" else "BACKGROUNDED"
            Log.d("+onReceive: States[" + states + ", " + foreBackGrounded + "]");
            // Sessions that are signed out or still signing in or out store 1. Signed-in and
            // restoring sessions store 2 or 3. Any other state also stores 1.
            when (sessionState) {
                is SignedOut,
                is SigningOut,
                is SigningIn -> {
                    Log.d("Logged Out: Set State to AWAIT_USER_SIGN_IN")
                    preferences.startState = 1
                }
                is SignedIn,
                is RestoringSession -> {
                    Log.d("Logged In: Set State to AUTOLOGIN_$foreBackGrounded")
                    preferences.startState = if (application?.currentVisibleActivityReference == null) {
                        3
                    } else {
                        2
                    }
                    // Only set to true here, never reset. This keeps the flag sticky for
                    // shouldAttemptToConnect in WaveConnectivityReceiver.
                    preferences.wasLoggedInPreviously = true
                }
                else -> {
                    Log.e("Unknown Login State: Set State to AWAIT_USER_SIGN_IN")
                    preferences.startState = 1
                }
            }

            // Runs after the start state is saved, for every matching broadcast regardless of
            // session state.
            bluetoothManager.stopAllWaveBluetoothRelatedFunction()

            // Reads the start state back from preferences, so the log reflects the value just
            // stored.
            Log.d("setDesiredStartState(" + WaveStartStates.toString(preferences.startState) + ")")
            Log.d("-onReceive")
        }
    }
}
