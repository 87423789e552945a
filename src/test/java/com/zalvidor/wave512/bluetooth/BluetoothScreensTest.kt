package com.zalvidor.wave512.bluetooth

import android.Manifest
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.os.Looper
import android.view.View
import android.widget.ExpandableListView
import android.widget.TextView
import com.zalvidor.wave512.R
import com.zalvidor.wave512.screens.StandInApp
import com.zalvidor.wave512.thinclient.bluetooth.receivers.BluetoothInfoReceiver
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The Bluetooth screens list the paired PTT button and open its device page. */
@RunWith(RobolectricTestRunner::class)
@Config(application = StandInApp::class)
class BluetoothScreensTest {
    private val app = RuntimeEnvironment.getApplication() as StandInApp

    @After
    fun stop() = app.server.stop()
    @Test
    fun pairedButtonIsListedAndItsDevicePageShowsItsAddress() {
        val activity = openPttButtonsDevicePage()

        // The address is the one passed to getRemoteDevice, so it shows that the page belongs to
        // that device.
        assertEquals("00:11:22:33:44:55", activity.findViewById<TextView>(R.id.bluetooth_details_address).text.toString())
    }

    @Test
    fun devicePageAsksForOneSignalReadingAfterEachReading() {
        openPttButtonsDevicePage()
        // single() relies on the one bonded device that openPttButtonsDevicePage sets up.
        val button = app.getSystemService(BluetoothManager::class.java).adapter.bondedDevices.single()
        // Picks the GATT connection whose callback is the app's BluetoothInfoReceiver and ignores
        // any other connection opened on the device.
        val gatt = shadowOf(button).bluetoothGatts.single { shadowOf(it).gattCallback is BluetoothInfoReceiver }
        val info = shadowOf(gatt).gattCallback
        var readings = 0
        // The counting wrapper forwards each reading to the real receiver, so the receiver's own
        // follow-up requests still happen.
        shadowOf(gatt).setGattCallback(object : BluetoothGattCallback() {
            override fun onReadRemoteRssi(gatt: BluetoothGatt?, rssi: Int, status: Int) {
                readings++
                info.onReadRemoteRssi(gatt, rssi, status)
            }
        })

        // Tells the real receiver that the connection is up, which starts its reading cycle.
        info.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED)
        // The count after seven simulated seconds depends on the receiver's reading interval, so
        // changing that interval changes the expected count of three.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7))

        assertEquals(3, readings)
    }

    private fun openPttButtonsDevicePage(): ActivityBluetooth {
        // Location, scan and connect permissions are granted up front so the screen's permission
        // checks pass without prompts.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        val adapter = app.getSystemService(BluetoothManager::class.java).adapter
        shadowOf(adapter).setEnabled(true)
        val button = adapter.getRemoteDevice("00:11:22:33:44:55")
        shadowOf(button).setName("PTT Button")
        shadowOf(button).setType(BluetoothDevice.DEVICE_TYPE_LE)
        shadowOf(adapter).setBondedDevices(setOf(button))
        app.component.exposeLoginFlow()
        app.signIn()

        val activity = Robolectric.buildActivity(ActivityBluetooth::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val list = activity.findViewById<ExpandableListView>(R.id.bluetooth_device_list)
        // Gives the list a size before its rows are built.
        list.layout(0, 0, 1080, 1920)
        val myDevices = list.expandableListAdapter
        // Group 0, child 0 is the first device in the first group, here the only bonded button.
        val row = myDevices.getChildView(0, 0, false, null, list)
        assertEquals("PTT Button", row.findViewById<TextView>(R.id.row_item_bluetooth_title).text.toString())

        row.findViewById<View>(R.id.row_item_bluetooth_info).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }
}
