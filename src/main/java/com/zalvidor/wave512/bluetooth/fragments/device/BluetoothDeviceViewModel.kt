package com.zalvidor.wave512.bluetooth.fragments.device

import androidx.lifecycle.ViewModel

import com.zalvidor.wave512.thinclient.bluetooth.models.WAVEBluetoothDevice

/**
 * View model for Bluetooth Device fragment. Holds a WAVEBluetoothDevice.
 */
class BluetoothDeviceViewModel : ViewModel() {
    /**
     * Null until assigned; being a ViewModel, it survives configuration changes.
     */
    var device: WAVEBluetoothDevice? = null
}
