package com.zalvidor.wave512.thinclient.bluetooth.constants

/**
 * Signal strength bands of a connected Bluetooth accessory, as handed to BluetoothInfoListener.
 */
enum class BluetoothSignalStrength {
    UNKNOWN,
    LOW,
    MEDIUM,
    HIGH
}
