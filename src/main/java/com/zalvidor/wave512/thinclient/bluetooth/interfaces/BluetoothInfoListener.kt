/*
 * Declares the callbacks for changes in a Bluetooth device's signal strength and battery level.
 */
package com.zalvidor.wave512.thinclient.bluetooth.interfaces

import com.zalvidor.wave512.thinclient.bluetooth.constants.BluetoothSignalStrength

interface BluetoothInfoListener {
    fun onSignalStrengthChanged(strength: BluetoothSignalStrength)
    fun onBatteryLevelChanged(level: Int)
}
