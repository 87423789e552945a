/*
 * WaveConnectionStateNotificationManager starts or stops a foreground service that shows the
 * session's connection state and link latency. Both actions go through startForegroundService, and
 * stopping is signalled with the EXTRA_STOP_SELF extra. On each start the service builds its
 * notification from the session state and network type, then subscribes to connectionQoS.latency.
 * It re-posts the notification when latency reaches 1000 ms, or while a latency icon is showing,
 * so the icon can be cleared again. The flag latencyIndicatorDisplayed links the notification
 * getter, which sets it, to that subscription, which reads it.
 */
package com.zalvidor.wave512.notifications

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.IBinder
import androidx.core.content.ContextCompat
import com.zalvidor.wave512.ApplicationWave
import com.zalvidor.wave512.R
import com.zalvidor.wave512.activities.ActivityHome
import com.zalvidor.wave512.thinclient.sdk.logging.Log
import com.zalvidor.wave512.thinclient.sdk.router.ConnectionQoS
import com.zalvidor.wave512.thinclient.sdk.router.legacy.datatypes.WtcString
import com.zalvidor.wave512.thinclient.sdk.session.SessionManager
import com.zalvidor.wave512.thinclient.sdk.session.SigningIn
import com.zalvidor.wave512.thinclient.session.WaveSessionController
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import javax.inject.Inject

class WaveConnectionStateNotificationManager(private val context: Context) {

    /**
     * Create a connection state notification representing latency of said connection.
     */
    fun postConnectionStateNotification() {
        val intent = Intent(context, WaveConnectionStateNotificationService::class.java)
        ContextCompat.startForegroundService(context, intent)
    }

    fun stopConnectionNotificationService() {
        val intent = Intent(context, WaveConnectionStateNotificationService::class.java)
        // Stopping also uses startForegroundService, so the service still calls startForeground
        // before stopSelf. The platform expects that call after every startForegroundService.
        intent.putExtra(WaveConnectionStateNotificationService.EXTRA_STOP_SELF, true)
        ContextCompat.startForegroundService(context, intent)
    }

    /**
     * Simple foreground service that gets spawned by the [WaveConnectionStateNotificationManager] to post and
     * maintain its own lifecycle while waiting for WAVE connectivity.
     */
    class WaveConnectionStateNotificationService : Service() {

        companion object {
            const val EXTRA_STOP_SELF = "EXTRA_STOP_SELF"
        }

        @Inject
        lateinit var connectionQoS: ConnectionQoS

        @Inject
        lateinit var session: WaveSessionController

        @Inject
        lateinit var sessionManager: SessionManager

        @Inject
        lateinit var waveNotificationManager: WaveNotificationManager

        private var latencyDisposable: Disposable? = null
        /**
         * This flag is true while the posted notification carries the medium or high latency icon.
         * It lets the subscription re-post once latency falls below 1000 ms, which restores the
         * default icon.
         */
        private var latencyIndicatorDisplayed = false

        override fun onCreate() {
            super.onCreate()
            // All four injected fields must be set here, because onStartCommand reads them at once
            // through the notification getters.
            ApplicationWave.getInstance().component.inject(this)
        }

        override fun onBind(intent: Intent): IBinder? {
            return null
        }

        override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
            val notification = connectionStateNotification
            // Id 1000 is shared with the notify call in updateNotification, so each update
            // replaces this foreground notification rather than adding a new one.
            startForeground(1000, notification)

            // A null intent, which a restart after START_STICKY can deliver, is not a stop request
            // and falls into the subscription branch.
            if (intent != null && intent.getBooleanExtra(EXTRA_STOP_SELF, false)) {
                stopSelf()
            } else {
                // Each start disposes the previous subscription first, so repeated starts never
                // leave two latency streams updating the notification.
                disposeLatencyDisposable()
                latencyDisposable = connectionQoS.latency
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnNext { latencyMs ->
                            if (latencyIndicatorDisplayed || latencyMs >= 1_000) {
                                updateNotification()
                            }
                        }
                        .subscribe()
            }
            return START_STICKY
        }

        override fun onDestroy() {
            // Resetting and disposing here stops any later latency value from re-posting the
            // notification after the service is gone. stopForeground(true) also removes the
            // notification.
            latencyIndicatorDisplayed = false
            disposeLatencyDisposable()
            stopForeground(true)
            super.onDestroy()
        }

        private val connectionStateNotification: Notification
            get() {
                val notificationId = 1000
                val intent = Intent(this, ActivityHome::class.java)
                intent.putExtra("com.zalvidor.wave512.notification_id", notificationId)
                // The request code equals the notification id. FLAG_UPDATE_CURRENT makes
                // rebuilding this notification replace the extras of the existing PendingIntent
                // instead of creating a new one.
                val pendingIntent = PendingIntent.getActivity(this, notificationId,
                        intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

                // blockingFirst waits on the calling thread until the latency stream yields a
                // value. Both callers run on the main thread.
                val latencyMs = connectionQoS.latency.blockingFirst()
                val notificationText = connectionProgressText
                val notificationBuilder = waveNotificationManager
                        .getBaseNotificationBuilder(this, waveNotificationManager.connectivityChannel)
                        .setContentText(notificationText)
                        .setContentIntent(pendingIntent)

                // Below 1000 ms the base builder's icon stays. From 1000 to 1499 ms the medium
                // icon is used, and from 1500 ms up the high icon. For example, 1499 gives medium
                // and 1500 gives high.
                if (latencyMs >= 1_000) {
                    latencyIndicatorDisplayed = true
                    notificationBuilder.setSmallIcon(if (latencyMs < 1_500) {
                        R.drawable.ic_latency_medium
                    } else {
                        R.drawable.ic_latency_high
                    })
                } else {
                    latencyIndicatorDisplayed = false
                }

                return notificationBuilder.build()
            }

        private fun updateNotification() {
            val notification = connectionStateNotification
            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.notify(1000, notification)
        }

        private fun disposeLatencyDisposable() {
            if (latencyDisposable != null && latencyDisposable?.isDisposed == false) {
                latencyDisposable?.dispose()
            }
        }

        /**
         * The checks run in a fixed order. A connected session is reported with its network type
         * first, then signing in, then connecting. Anything else falls back to the connecting
         * label.
         */
        private val connectionProgressText: String
            get() {
                var connectionState = ""
                if (session.isConnected) {
                    val resString = this.getString(R.string.NOTIFICATION_connected_over_formatted)
                    val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
                    // If there is no active connected network, the name stays empty and the
                    // formatted string gets an empty argument.
                    var networkName = ""
                    if (cm != null) {
                        val netInfo = cm.activeNetworkInfo
                        if (netInfo != null && netInfo.isConnectedOrConnecting) {
                            // Any network type other than Wi-Fi or Ethernet is labelled as
                            // cellular.
                            networkName = when (netInfo.type) {
                                ConnectivityManager.TYPE_WIFI -> this.getString(R.string.network_source_WIFI)
                                ConnectivityManager.TYPE_ETHERNET ->
                                    this.getString(R.string.network_source_Ethernet)
                                else -> this.getString(R.string.network_source_cellular)
                            }
                        }
                    }
                    connectionState = String.format(resString, networkName)
                } else if (sessionManager.getState() is SigningIn) {
                    connectionState = this.getString(R.string.NOTIFICATION_signing_in)
                } else if (session.isConnecting) {
                    val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager


                    // If the ConnectivityManager is missing while connecting, connectionState
                    // stays blank and is filled in by the fallback below.
                    if (cm != null) {
                        connectionState = if (cm.activeNetworkInfo != null) {
                            this.getString(R.string.login_overlay_connecting_label)
                        } else {
                            this.getString(R.string.awaiting_connectivity)
                        }
                    }

                }
                // This fallback covers a session that is not connected, not signing in and not
                // connecting.
                if (connectionState.isBlank()) {
                    connectionState = this.getString(R.string.login_overlay_connecting_label)
                }

                Log.i("getConnectionProgressText: progressText=" + WtcString.quote
                (connectionState))

                return connectionState
            }
    }
}
