/*
 * Sends hardware PTT and SOS broadcasts to the receiver that PTTButtonReceiverFactory registers.
 * It then checks the PTTManager state, the PTT request that ThinclientGraph last recorded and a
 * count of emergency presses. After each broadcast, idle() runs the main looper so the broadcast
 * is delivered before the assertions read any state. The receiver is unregistered at the end.
 */
package com.zalvidor.wave512.thinclient.session.HardPTTButton

import android.Manifest
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import com.zalvidor.wave512.thinclient.ThinclientGraph
import com.zalvidor.wave512.thinclient.ptt.PTTManager
import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage.OpCode
import com.zalvidor.wave512.thinclient.sdk.router.protocol.PTTRequest
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The hardware PTT and SOS keys, as the device broadcasts them, through the receiver that
 * ActivityHome registers: PTT keys the opened channel, SOS raises an emergency press.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PTTKeyReceiverTest {

    @Test
    fun pttKeyKeysTheOpenedChannelAndSosKeyRaisesAnEmergency() {
        val context = RuntimeEnvironment.getApplication()
        // Granted before the receiver is registered and before any key broadcast is sent.
        shadowOf(context).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val graph = ThinclientGraph()
        val channel = graph.openChannel(11, "Dispatch")
        var sosPresses = 0
        // Counts every emergency press, so the final check expects exactly one from the single SOS
        // broadcast.
        graph.emergencyButtonPressManager.addEmergencyPressListener { sosPresses++ }
        PTTButtonReceiverFactory.registerHardPTTReceiver(ComponentName(context, "WaveService"), context,
            graph.pttManager, graph.emergencyButtonPressManager)

        context.sendBroadcast(Intent("android.intent.action.PTT.down"))
        idle()
        assertEquals(PTTManager.PTTState.Pressed, graph.pttManager.pttState)
        // The request must list exactly the one channel the test opened, with id 11.
        assertEquals(listOf(channel.channelId()), graph.lastSent(OpCode.PTT, PTTRequest::class.java).channels())

        context.sendBroadcast(Intent("android.intent.action.PTT.up"))
        idle()
        assertEquals(PTTManager.PTTState.NotPressed, graph.pttManager.pttState)

        context.sendBroadcast(Intent("android.intent.action.SOS_BUTTON"))
        idle()
        assertEquals(1, sosPresses)
        PTTButtonReceiverFactory.unregisterHardPTTReceiver(context)
    }

    /**
     * Runs the tasks queued on the paused main looper, which includes delivering the broadcast
     * just sent.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
}
