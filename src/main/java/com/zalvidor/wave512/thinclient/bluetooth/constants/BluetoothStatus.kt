package com.zalvidor.wave512.thinclient.bluetooth.constants

/**
 * Connection states of a Bluetooth PTT accessory, as handed to BluetoothStatusListener.
 */
enum class BluetoothStatus {
    CONNECTING,
    CONNECTED,
    LEARNING,
    DISCONNECTED
}
