package com.zalvidor.wave512.notifications

import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import com.zalvidor.wave512.R
import com.zalvidor.wave512.activities.ActivityHome
import com.zalvidor.wave512.fragments.FragmentEventGroup
import com.zalvidor.wave512.screens.StandInApp
import com.zalvidor.wave512.thinclient.sdk.router.protocol.CallMakeRequest
import com.zalvidor.wave512.thinclient.sdk.router.protocol.CallMakeResponse
import com.zalvidor.wave512.thinclient.sdk.router.protocol.TxtmsgRequest
import com.zalvidor.wave512.thinclient.sdk.router.protocol.TxtmsgResponse
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.CallType
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/**
 * Each test runs against StandInApp, whose server and other clients supply the incoming traffic.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StandInApp::class)
class NotificationsTest {
    private val app = RuntimeEnvironment.getApplication() as StandInApp

    @After
    fun stop() = app.server.stop()

    /** The connection-state service keeps an ongoing notification that opens the app. */
    @Test
    fun connectionStateServicePostsTheConnectionNotification() {
        // The service is started without a sign-in, so its notification shows the connecting
        // label.
        val service = Robolectric.buildService(WaveConnectionStateNotificationManager.WaveConnectionStateNotificationService::class.java)
                .create().startCommand(0, 1).get()

        val notification = shadowOf(service).lastForegroundNotification
        assertEquals(app.getString(R.string.login_overlay_connecting_label), shadowOf(notification).contentText)
        val opens = shadowOf(notification.contentIntent).savedIntent
        // The notification id carried in the content intent marks it as the connection
        // notification.
        assertTrue(WaveNotificationManager.isConnectionNotification(WaveNotificationManager.getNotificationIDFromIntent(opens)))
    }

    /** Bob's text to a group ann is not viewing posts a notification that opens that group. */
    @Test
    fun groupTextNotificationOpensItsGroup() {
        app.signIn()
        val bob = app.otherClient("bob")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        bob.sendRequest(TxtmsgRequest.builder().destinationChannel(ChannelId.create(102)).message("hello").build(),
            TxtmsgResponse::class.java, Any::class.java).subscribe { _, _ -> }

        val posted = opened(WaveNotificationManager::isGroupTextNotification)
        val group = posted.supportFragmentManager.findFragmentByTag("EVENT_GROUP") as FragmentEventGroup
        // Group 102 is the one the text was sent to, and it is not open on screen.
        assertEquals(ChannelId.create(102), group.groupId)
    }

    /** With Dispatch's feed open, bob's text to Dispatch posts no notification and his text to Yard posts one. */
    @Test
    fun groupTextOnTheOpenFeedPostsNoNotification() {
        // Opening Dispatch's feed from the home screen makes it the group being viewed.
        app.openGroup(app.home(), "Dispatch")
        val bob = app.otherClient("bob")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // One text goes to group 101, whose feed is open, and one to 102, which is not.
        for (group in listOf(101, 102)) bob.sendRequest(TxtmsgRequest.builder().destinationChannel(ChannelId.create(group)).message("hello").build(),
            TxtmsgResponse::class.java, Any::class.java).subscribe { _, _ -> }

        val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        fun titles() = notifications.allNotifications.map { shadowOf(it).contentTitle.toString() }
        // Waits for Yard's notification; the following assertion then proves that Dispatch's text
        // posted nothing.
        app.idleUntil { "Yard" in titles() }
        assertEquals(listOf("Yard"), titles())
    }

    /** Jobs 14, 16: bob's private call to ann posts a notification that opens bob's screen. */
    @Test
    fun privateCallNotificationOpensTheCaller() {
        app.signIn()
        val bob = app.otherClient("bob")
        // The other client places a direct call from its number to the signed-in user's number.
        bob.sendRequest(CallMakeRequest.builder().type(CallType.E164_NUMBER).source("5551002").destination("5551001").build(),
            CallMakeResponse::class.java, Any::class.java).subscribe { _, _ -> }

        // The opened home screen must show the caller's endpoint page.
        assertTrue(opened(WaveNotificationManager::isPrivateCallNotification).isOnEndpointFragment("bob"))
    }

    /** Waits for the notification of the kind, sends its content intent and starts the home screen it names. */
    private fun opened(kind: (Int) -> Boolean): ActivityHome {
        // Notifications are matched by the id stored in each one's content intent, since that id
        // carries the kind.
        val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        fun posted() = notifications.allNotifications.firstOrNull { kind(WaveNotificationManager.getNotificationIDFromIntent(shadowOf(it.contentIntent).savedIntent)) }
        app.idleUntil { posted() != null }
        // Clearing previously started activities means the next started activity is the one the
        // content intent launches.
        shadowOf(app).clearNextStartedActivities()
        posted()!!.contentIntent.send()
        // The home screen is built from the intent the notification launched, so it opens on the
        // group or caller that intent names.
        val home = Robolectric.buildActivity(ActivityHome::class.java, shadowOf(app).nextStartedActivity).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return home
    }
}
