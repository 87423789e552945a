package com.zalvidor.wave512.receivers

import android.content.Intent
import android.os.Looper
import com.zalvidor.wave512.screens.StandInApp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf

/** Job 10: the channel-step broadcast (rocker key, Bluetooth button) walks the talk groups. */
@RunWith(RobolectricTestRunner::class)
@Config(application = StandInApp::class)
class ChannelStepTest {
    private val app = RuntimeEnvironment.getApplication() as StandInApp

    @After
    fun stop() = app.server.stop()
    @Test
    fun nextChannelBroadcastSelectsTheNextGroup() {
        app.component.exposeLoginFlow()
        app.signIn()
        app.component.exposeWSDKPreferences().setChannelSelectEnabled(true)
        val groups = app.component.exposeWSDKDataController().groups
        app.idleUntil { groups.size >= 2 }
        val channels = app.component.exposeChannelManager()

        repeat(2) {
            app.sendOrderedBroadcast(Intent("com.zalvidor.wave512.ACTION_SELECT_NEXT_CHANNEL").setPackage(app.packageName),
                    "com.zalvidor.wave512.permission.SELECT_CHANNEL")
            shadowOf(Looper.getMainLooper()).idle()
        }

        // nothing selected: the first step takes the first group, the second the next one
        val selected = channels.getAndObserveSelectedChannel().blockingFirst().get()
        assertEquals(channels.getChannel(groups[1].identifier), selected)
    }
}
