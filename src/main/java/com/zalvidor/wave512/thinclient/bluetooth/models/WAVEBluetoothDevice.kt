package com.zalvidor.wave512.thinclient.bluetooth.models

import android.bluetooth.BluetoothClass
import android.bluetooth.BluetoothDevice
import com.zalvidor.wave512.thinclient.bluetooth.constants.BluetoothConstants
import com.zalvidor.wave512.thinclient.data.WSDKPreferences

/**
 * Wraps a raw BluetoothDevice for the Bluetooth PTT screens and the Bluetooth manager. The button
 * values (press, release, emergency, channel previous/next) are read from preferences on every
 * access, keyed by the device name, or the address while the name is unknown, so values learned
 * while connected show at once. Only the connecting flag is held here.
 */
class WAVEBluetoothDevice(device: BluetoothDevice, private val preferences: WSDKPreferences) {

    /**
     * The raw device; a later scan result for the same address replaces it through [update].
     */
    var device: BluetoothDevice = device
        private set

    /**
     * Set while a connection or bond is being made from the device list.
     */
    var isConnecting: Boolean = false

    /**
     * Copy constructor. It shares the raw device and preferences; the copy is not connecting.
     */
    constructor(bluetoothDevice: WAVEBluetoothDevice) : this(bluetoothDevice.device, bluetoothDevice.preferences)

    val name: String?
        get() = device.name

    val address: String
        get() = device.address

    /**
     * The device is the Bluetooth PTT device in use: the one the manager stored as connected.
     */
    val isConnected: Boolean
        get() = preferences.useBluetoothPttEnabled && address == preferences.bluetoothPttDeviceAddress

    val isDeviceLE: Boolean
        get() = device.type == BluetoothDevice.DEVICE_TYPE_LE

    val isDeviceBonded: Boolean
        get() = device.bondState == BluetoothDevice.BOND_BONDED

    /**
     * The device is reconnected automatically after the next sign-in.
     */
    val isAutoPair: Boolean
        get() = address == preferences.autoPairBTDeviceAddress

    /**
     * A device counts as audio if its name is one of the classic audio devices or its class
     * advertises the AUDIO service. Either one is enough.
     */
    val isAudioDevice: Boolean
        get() = name?.let { name -> BluetoothConstants.DEVICES_AUDIO_BLUETOOTH_CLASSIC.any { it.matches(name) } } == true
                || device.bluetoothClass?.hasService(BluetoothClass.Service.AUDIO) == true

    private val valueKey: String
        get() = name ?: address

    val pressValue: String?
        get() = preferences.getBTPressValue(valueKey)

    val releaseValue: String?
        get() = preferences.getBTReleaseValue(valueKey)

    val emergencyValue: String?
        get() = preferences.getBTEmergencyValue(valueKey)

    val channelPreviousValue: String?
        get() = preferences.getChannelPreviousValue(valueKey)

    val channelNextValue: String?
        get() = preferences.getChannelNextValue(valueKey)

    /**
     * Both the press and the release value are known, either preset for the model or learned from
     * the device's first two messages.
     */
    val isLearned: Boolean
        get() = !pressValue.isNullOrEmpty() && !releaseValue.isNullOrEmpty()

    val isChannelSelectSupported: Boolean
        get() = !channelPreviousValue.isNullOrEmpty() && !channelNextValue.isNullOrEmpty()

    fun update(device: BluetoothDevice) {
        this.device = device
    }

    override fun toString(): String {
        return "WAVEBluetoothDevice(name=$name, address=$address, connecting=$isConnecting)"
    }
}
