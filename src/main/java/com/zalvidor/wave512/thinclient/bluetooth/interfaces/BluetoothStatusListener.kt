/*
 * Declares one callback that reports a Bluetooth status change together with the affected device.
 */
package com.zalvidor.wave512.thinclient.bluetooth.interfaces

import android.bluetooth.BluetoothDevice

import com.zalvidor.wave512.thinclient.bluetooth.constants.BluetoothStatus

interface BluetoothStatusListener {
    fun onStatusChanged(type: BluetoothStatus, device: BluetoothDevice)
}
