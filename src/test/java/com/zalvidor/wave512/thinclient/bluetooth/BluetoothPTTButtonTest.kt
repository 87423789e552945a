/*
 * Drives the Bluetooth button path end to end on Robolectric. A shadow RFCOMM socket stands in for
 * the accessory: bytes written to its input feeder are read by the Bluetooth manager. The test
 * then checks four things: device learning, the PTT state, the PTT request sent for the opened
 * channel, and emergency presses. The manager reads on its own thread and posts to the main
 * looper, so every check after a write goes through waitFor, which idles that looper until the
 * condition holds.
 */
package com.zalvidor.wave512.thinclient.bluetooth

import android.Manifest
import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.os.Looper
import com.zalvidor.wave512.thinclient.ThinclientGraph
import com.zalvidor.wave512.thinclient.ptt.PTTManager
import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage.OpCode
import com.zalvidor.wave512.thinclient.sdk.router.protocol.PTTRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * A Bluetooth Classic PTT accessory (Kodiak PoC protocol) on its serial link, through
 * WAVEBluetoothManager: it introduces itself, then its PTT button keys the opened channel and its
 * emergency button raises an emergency press.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BluetoothPTTButtonTest {

    @Test
    fun accessoryButtonsDrivePttAndEmergency() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val graph = ThinclientGraph()
        val channel = graph.openChannel(11, "Dispatch")
        var sosPresses = 0
        // The final wait needs this count to be exactly 1 when it is checked.
        graph.emergencyButtonPressManager.addEmergencyPressListener { sosPresses++ }
        val device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55")
        val socket = device.createRfcommSocketToServiceRecord(SPP_UUID)
        // Bytes written to this feeder are what the socket's input stream yields, that is, what
        // the manager reads from the accessory.
        val accessory = shadowOf(socket).inputStreamFeeder

        // The manager is handed the already created socket, so no real connection is made; reading
        // starts here.
        graph.bluetoothManager.onDeviceConnected(socket, device)
        // The accessory's introduction: once the manager has parsed it, the device counts as
        // learned and Bluetooth PTT is switched on in preferences.
        accessory.write("ET=100;VI=1;SI=7;AT=2;MN=PoC;FC=0;FR=0;".toByteArray())
        waitFor { graph.bluetoothManager.getWAVEDevice(device).isLearned }
        assertTrue(graph.preferences.useBluetoothPttEnabled)

        accessory.write("ET=102;".toByteArray())
        waitFor { graph.pttManager.pttState == PTTManager.PTTState.Pressed }
        // The PTT request on the wire names only the channel opened above, 11.
        assertEquals(listOf(channel.channelId()), graph.lastSent(OpCode.PTT, PTTRequest::class.java).channels())

        accessory.write("ET=103;".toByteArray())
        waitFor { graph.pttManager.pttState == PTTManager.PTTState.NotPressed }

        // The emergency button, which must raise one press through the listener registered above.
        accessory.write("ET=116;".toByteArray())
        waitFor { sosPresses == 1 }
    }

    @Test
    fun plainSerialButtonIsLearnedFromItsFirstTwoMessages() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val graph = ThinclientGraph()
        graph.openChannel(11, "Dispatch")
        val device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:66")
        val socket = device.createRfcommSocketToServiceRecord(SPP_UUID)
        val button = shadowOf(socket).inputStreamFeeder

        graph.bluetoothManager.onDeviceConnected(socket, device)
        // This device sends no introduction, so its first message is stored as the press value.
        button.write("PTT_DOWN".toByteArray())
        waitFor { graph.bluetoothManager.getWAVEDevice(device).pressValue == "PTT_DOWN" }
        button.write("PTT_UP".toByteArray())
        // The second message completes learning, after which the same two strings key and unkey
        // PTT.
        waitFor { graph.bluetoothManager.getWAVEDevice(device).isLearned }

        button.write("PTT_DOWN".toByteArray())
        waitFor { graph.pttManager.pttState == PTTManager.PTTState.Pressed }
        button.write("PTT_UP".toByteArray())
        waitFor { graph.pttManager.pttState == PTTManager.PTTState.NotPressed }
    }

    /** The accessory's link is read on its own thread, which posts to the main looper. */
    private fun waitFor(condition: () -> Boolean) {
        // Gives up after 5 s. Each pass sleeps 10 ms to let the reader thread run, then runs
        // whatever that thread posted to the main looper.
        val end = System.currentTimeMillis() + 5000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }
}
