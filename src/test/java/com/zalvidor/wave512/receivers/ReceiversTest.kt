/*
 * Drives three broadcast receivers by calling onReceive directly and idling the main looper: the
 * boot receiver, the power-down receiver and the emergency receiver. The boot and emergency tests
 * run on the plain ApplicationWave with no server. The test that needs a real sign-in switches to
 * StandInApp with a method-level @Config. Each test then checks the visible outcome: a foreground
 * service notification, the session state, or a notification being removed.
 */
package com.zalvidor.wave512.receivers

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.os.PowerManager
import com.zalvidor.wave512.ActivityMain
import com.zalvidor.wave512.ApplicationWave
import com.zalvidor.wave512.notifications.AwaitingConnectivityService
import com.zalvidor.wave512.notifications.WaveNotificationManager
import com.zalvidor.wave512.screens.StandInApp
import com.zalvidor.wave512.thinclient.sdk.session.SignedIn
import com.zalvidor.wave512.thinclient.sdk.session.SignedOut
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkInfo

@RunWith(RobolectricTestRunner::class)
class ReceiversTest {
    /**
     * The cast holds for both configurations, since StandInApp extends ApplicationWave.
     */
    private val app = RuntimeEnvironment.getApplication() as ApplicationWave

    /** After a reboot with no network, the "waiting" service holds the app in the foreground. */
    @Test
    fun bootWithoutNetworkStartsTheAwaitingConnectivityService() {
        // A previous sign-in and no active network are the state the boot receiver is handed in
        // this test.
        app.component.exposeWSDKPreferences().setWasLoggedInPreviously(true)
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)

        WaveBootCompletedReceiver().onReceive(app, Intent(Intent.ACTION_BOOT_COMPLETED))
        shadowOf(Looper.getMainLooper()).idle()

        // generateSequence drains started services until one targets AwaitingConnectivityService;
        // it ends at the first null, so first() throws if that service was never started.
        val started = generateSequence { shadowOf(app).nextStartedService }
                .first { it.component?.className == AwaitingConnectivityService::class.java.name }
        // Builds the service from the captured intent and runs onStartCommand, which is where it
        // posts its foreground notification.
        val service = Robolectric.buildService(AwaitingConnectivityService::class.java, started).create().startCommand(0, 1).get()
        val text = shadowOf(shadowOf(service).lastForegroundNotification).contentText
        assertEquals(app.getString(com.zalvidor.wave512.R.string.awaiting_connectivity), text)
    }

    /** After a shutdown and a boot with no network, the app signs in by itself when the network returns. */
    @Test
    @Config(application = StandInApp::class)
    fun networkBackAfterABootWithoutNetworkSignsIn() {
        val standIn = app as StandInApp
        // Battery optimisations are marked ignored, as signInThroughForm also does before signing
        // in.
        shadowOf(app.getSystemService(PowerManager::class.java)).setIgnoringBatteryOptimizations(app.packageName, true)
        // Signed in with the values the sign-in form keeps.
        app.component.exposeWSDKPreferences().username = "ann"
        app.component.exposeWSDKPreferences().password = "ann-pw"
        // runBlocking lets this non-coroutine test call the provider's setter.
        runBlocking { app.component.exposePreferenceProvider().setServerAddress(standIn.address) }
        standIn.signIn()
        // The power-down receiver runs while the session is still signed in.
        WavePowerDownReceiver().onReceive(app, Intent(Intent.ACTION_SHUTDOWN))
        // The boot starts a new process, signed out.
        app.component.exposeSessionManager().signOut()
        val connectivity = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        connectivity.setActiveNetworkInfo(null)
        WaveBootCompletedReceiver().onReceive(app, Intent(Intent.ACTION_BOOT_COMPLETED))
        // last() takes the most recently started activity, and ActivityMain is built from that
        // intent; last() throws if none was started.
        Robolectric.buildActivity(ActivityMain::class.java, generateSequence { shadowOf(app).nextStartedActivity }.last()).setup()
        // With no network, the session must settle signed out before connectivity returns.
        standIn.idleUntil { app.component.exposeSessionManager().getState() is SignedOut }

        // Both the active network and the Wi-Fi type entry are set, so lookups by either route see
        // a connected Wi-Fi network.
        val wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
        connectivity.setActiveNetworkInfo(wifi)
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi)
        // The connectivity broadcast is what tells the app that the network is back; the wait
        // allows the default 30 seconds for the sign-in.
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        standIn.idleUntil { app.component.exposeSessionManager().getState() is SignedIn }
    }

    /** The cancel action of the emergency countdown notification stops the countdown. */
    @Test
    fun cancelActionOfTheEmergencyCountdownRemovesIt() {
        val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        // The countdown is posted under a fixed notification ID, which is read back below.
        app.component.exposeWaveNotificationManager().showEmergencyCountdown("Emergency in 5 seconds")
        val countdown = notifications.getNotification(WaveNotificationManager.EMERGENCY_COUNTDOWN_NOTIFICATION_ID)
        assertNotNull(countdown)

        // The first action is the cancel action; savedIntent is the intent wrapped in its
        // PendingIntent.
        val cancel = shadowOf(countdown.actions[0].actionIntent).savedIntent
        assertEquals(EmergencyBroadcastReceiver.ACTION_CANCEL_EMERGENCY_COUNTDOWN, cancel.action)
        // The intent is delivered straight to a new receiver rather than by firing the
        // PendingIntent.
        EmergencyBroadcastReceiver().onReceive(app, cancel)
        shadowOf(Looper.getMainLooper()).idle()

        assertNull(notifications.getNotification(WaveNotificationManager.EMERGENCY_COUNTDOWN_NOTIFICATION_ID))
    }
}
