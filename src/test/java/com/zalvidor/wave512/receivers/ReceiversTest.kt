package com.zalvidor.wave512.receivers

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import com.zalvidor.wave512.ApplicationWave
import com.zalvidor.wave512.notifications.AwaitingConnectivityService
import com.zalvidor.wave512.notifications.WaveNotificationManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ReceiversTest {
    private val app = RuntimeEnvironment.getApplication() as ApplicationWave

    /** Job 4: after a reboot with no network, the "waiting" service holds the app in the foreground. */
    @Test
    fun bootWithoutNetworkStartsTheAwaitingConnectivityService() {
        app.component.exposeWSDKPreferences().setWasLoggedInPreviously(true)
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)

        WaveBootCompletedReceiver().onReceive(app, Intent(Intent.ACTION_BOOT_COMPLETED))
        shadowOf(Looper.getMainLooper()).idle()

        val started = generateSequence { shadowOf(app).nextStartedService }
                .first { it.component?.className == AwaitingConnectivityService::class.java.name }
        val service = Robolectric.buildService(AwaitingConnectivityService::class.java, started).create().startCommand(0, 1).get()
        val text = shadowOf(shadowOf(service).lastForegroundNotification).contentText
        assertEquals(app.getString(com.zalvidor.wave512.R.string.awaiting_connectivity), text)
    }

    /** Job 19: the cancel action of the emergency countdown notification stops the countdown. */
    @Test
    fun cancelActionOfTheEmergencyCountdownRemovesIt() {
        val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        app.component.exposeWaveNotificationManager().showEmergencyCountdown("Emergency in 5 seconds")
        val countdown = notifications.getNotification(WaveNotificationManager.EMERGENCY_COUNTDOWN_NOTIFICATION_ID)
        assertNotNull(countdown)

        val cancel = shadowOf(countdown.actions[0].actionIntent).savedIntent
        assertEquals(EmergencyBroadcastReceiver.ACTION_CANCEL_EMERGENCY_COUNTDOWN, cancel.action)
        EmergencyBroadcastReceiver().onReceive(app, cancel)
        shadowOf(Looper.getMainLooper()).idle()

        assertNull(notifications.getNotification(WaveNotificationManager.EMERGENCY_COUNTDOWN_NOTIFICATION_ID))
    }
}
