/*
 * Declares the callbacks for Bluetooth scan start and stop, found device lists and bond-state
 * changes.
 */
package com.zalvidor.wave512.thinclient.bluetooth.interfaces

import android.bluetooth.BluetoothDevice

interface BluetoothScanCallbacks {
    fun onScanningStarted()
    fun onScanningStopped()
    fun onDevicesFound(deviceList: List<BluetoothDevice>)
    fun onBondedStateChange(device: BluetoothDevice, bondState: Int)
}
