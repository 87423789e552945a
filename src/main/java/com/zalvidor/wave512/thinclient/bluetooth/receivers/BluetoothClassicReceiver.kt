package com.zalvidor.wave512.thinclient.bluetooth.receivers

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.zalvidor.wave512.thinclient.bluetooth.interfaces.BluetoothScanCallbacks
import com.zalvidor.wave512.thinclient.bluetooth.managers.WAVEBluetoothManager
import com.zalvidor.wave512.thinclient.sdk.logging.Log

/**
 * Receives the Bluetooth Classic discovery broadcasts that WAVEBluetoothScanner registers it for:
 * found devices and bond changes of Classic devices go to the scan callbacks, and the end of
 * discovery ends the manager's Classic scan.
 */
class BluetoothClassicReceiver(private val manager: WAVEBluetoothManager) : BroadcastReceiver() {
    private var scanCallbacks: BluetoothScanCallbacks? = null

    fun setScanCallbacks(scanCallbacks: BluetoothScanCallbacks?) {
        this.scanCallbacks = scanCallbacks
    }

    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            BluetoothDevice.ACTION_FOUND -> {
                val device: BluetoothDevice? = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE)
                device?.let { scanCallbacks?.onDevicesFound(listOf(it)) }
            }
            BluetoothAdapter.ACTION_DISCOVERY_STARTED -> Log.i("Bluetooth Classic Scanning Started")
            BluetoothDevice.ACTION_BOND_STATE_CHANGED -> {
                // A missing bond state reads as 0. Bond changes of LE devices are not passed on.
                val bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, 0)
                val device: BluetoothDevice? = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE)
                if (device != null && device.type == BluetoothDevice.DEVICE_TYPE_CLASSIC) {
                    scanCallbacks?.onBondedStateChange(device, bondState)
                }
            }
            BluetoothAdapter.ACTION_DISCOVERY_FINISHED -> {
                Log.i("Bluetooth Classic Discovery Stopped")
                manager.stopBluetoothClassicScanning()
            }
        }
    }
}
