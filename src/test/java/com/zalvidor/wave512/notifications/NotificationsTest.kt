package com.zalvidor.wave512.notifications

import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import com.zalvidor.wave512.ApplicationWave
import com.zalvidor.wave512.R
import com.zalvidor.wave512.thinclient.notification.WSDKNotificationData
import com.zalvidor.wave512.thinclient.protocol.types.WtcpStringList
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId
import com.zalvidor.wave512.thinclient.textmessaging.WtcClientTextMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class NotificationsTest {
    private val app = RuntimeEnvironment.getApplication() as ApplicationWave

    /** Job 29: the connection-state service keeps an ongoing notification that opens the app. */
    @Test
    fun connectionStateServicePostsTheConnectionNotification() {
        val service = Robolectric.buildService(WaveConnectionStateNotificationManager.WaveConnectionStateNotificationService::class.java)
                .create().startCommand(0, 1).get()

        val notification = shadowOf(service).lastForegroundNotification
        assertEquals(app.getString(R.string.login_overlay_connecting_label), shadowOf(notification).contentText)
        val opens = shadowOf(notification.contentIntent).savedIntent
        assertTrue(WaveNotificationManager.isConnectionNotification(WaveNotificationManager.getNotificationIDFromIntent(opens)))
    }

    /** Job 30: a group text notification carries what the home screen needs to open that group. */
    @Test
    fun groupTextNotificationOpensItsGroup() {
        val session = app.component.exposeWaveSessionController()
        app.component.exposeWSDKPreferences().setTextMessageNotificationEnabled(true)
        app.component.exposeWaveNotificationManager()
        session.sendEmptyMessage(109)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

        val text = WtcClientTextMessage(WtcpStringList(), "ep-2", "bob", ChannelId.create(7), "Alpha", "hello", Date(), false)
        session.sendMessage(1001, 0, 0, WSDKNotificationData.createGroupTextNotification(text))
        shadowOf(Looper.getMainLooper()).idle()

        val posted = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications.single()
        val opens = shadowOf(posted.contentIntent).savedIntent
        assertTrue(WaveNotificationManager.isGroupTextNotification(WaveNotificationManager.getNotificationIDFromIntent(opens)))
        assertFalse(WaveNotificationManager.isNotificationFromMultipleGroups(opens))
        assertEquals(ChannelId.create(7), WaveNotificationManager.getGroupIDFromIntent(opens))
        assertEquals("Alpha", WaveNotificationManager.getGroupNameFromIntent(opens))
    }
}
