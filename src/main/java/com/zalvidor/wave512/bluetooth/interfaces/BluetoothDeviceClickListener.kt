/*
 * Receives two separate click events for a WAVEBluetoothDevice: the device itself or its info.
 */
package com.zalvidor.wave512.bluetooth.interfaces

import com.zalvidor.wave512.thinclient.bluetooth.models.WAVEBluetoothDevice

interface BluetoothDeviceClickListener {
  fun onDeviceClicked(device: WAVEBluetoothDevice)
  fun onInfoClicked(device: WAVEBluetoothDevice)
}
