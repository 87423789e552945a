package com.zalvidor.wave512.receivers

import android.content.Intent
import android.os.Looper
import com.zalvidor.wave512.ApplicationWave
import com.zalvidor.wave512.StandInSession
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Job 10: the channel-step broadcast (rocker key, Bluetooth button) walks the talk groups. */
@RunWith(RobolectricTestRunner::class)
class ChannelStepTest {
    companion object {
        @BeforeClass @JvmStatic fun startServer() = StandInSession.start()
        @AfterClass @JvmStatic fun stopServer() = StandInSession.stop()
    }

    @Test
    fun nextChannelBroadcastSelectsTheNextGroup() {
        val app = RuntimeEnvironment.getApplication() as ApplicationWave
        StandInSession.signIn(app)
        app.component.exposeWSDKPreferences().setChannelSelectEnabled(true)
        val groups = app.component.exposeWSDKDataController().groups
        StandInSession.waitFor("ann's groups") { groups.size >= 2 }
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
