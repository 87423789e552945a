/*
 * A foreground service that waits for the network: every start posts a notification with the
 * awaiting-connectivity text, then reads the active network. It keeps running while that network
 * is missing or not connected. It stops itself once the network is connected, or when no
 * ConnectivityManager is available. Injection in onCreate has to happen before onStartCommand,
 * because the notification getter reads waveNotificationManager.
 */
package com.zalvidor.wave512.notifications

import android.app.Notification
import android.app.Service
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.IBinder
import com.zalvidor.wave512.ApplicationWave
import com.zalvidor.wave512.R
import javax.inject.Inject

/**
 * Foreground service that waits for connectivity to return before this service kills itself.
 */
class AwaitingConnectivityService : Service() {

    @Inject
    lateinit var waveNotificationManager: WaveNotificationManager

    override fun onCreate() {
        super.onCreate()
        ApplicationWave.getInstance().component.inject(this)
    }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val notification = notification

        // The notification is posted before the network check, so it appears even on the path that
        // stops the service right away.
        startForeground(1001, notification)

        val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        if (cm != null) {
            val netInfo = cm.activeNetworkInfo
            // Only a DetailedState of exactly CONNECTED counts as online. A null netInfo, or any
            // other state such as CONNECTING, returns START_STICKY and keeps the service running.
            if (!(netInfo != null && netInfo.detailedState != null &&
                            netInfo.detailedState == NetworkInfo.DetailedState.CONNECTED)) {
                return START_STICKY
            }
        }
        stopSelf()
        return START_NOT_STICKY
    }

    private val notification: Notification
        get() {
            return waveNotificationManager
                    .getBaseNotificationBuilder(this, waveNotificationManager.connectivityChannel)
                    .setContentText(getString(R.string.awaiting_connectivity))
                    .build()
        }
}
