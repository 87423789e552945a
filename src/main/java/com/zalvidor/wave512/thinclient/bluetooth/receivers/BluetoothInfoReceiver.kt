/*
 * Reports a GATT device's battery level and signal strength to a listener. Once the connection
 * reaches the connected state, it starts service discovery and an RSSI read through the stored
 * bluetoothGatt. Finding the battery service triggers a read of its level characteristic, and a
 * level is reported only when it differs from the last one. bluetoothGatt must be set before the
 * connection completes, because every call through a null field does nothing.
 */
package com.zalvidor.wave512.thinclient.bluetooth.receivers

import android.annotation.SuppressLint
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic

import com.zalvidor.wave512.thinclient.bluetooth.constants.BluetoothSignalStrength
import com.zalvidor.wave512.thinclient.bluetooth.interfaces.BluetoothInfoListener
import com.zalvidor.wave512.thinclient.sdk.logging.Log

import java.util.UUID

@SuppressLint("MissingPermission")
class BluetoothInfoReceiver : BluetoothGattCallback() {
    var callback: BluetoothInfoListener? = null

    var bluetoothGatt: BluetoothGatt? = null
    /**
     * -1 can never be a uint8 reading, so the first successful read is always reported.
     */
    private var batteryLevel = -1

    override fun onServicesDiscovered(
        gatt: BluetoothGatt?,
        status: Int,
    ) {
        super.onServicesDiscovered(gatt, status)
        if (gatt != null) {
            gatt.services.forEach { service ->
                if (service.uuid == BATTERY_UUID) {
                    val batteryLevelChar = service.getCharacteristic(BATTERY_LEVEL)
                    bluetoothGatt?.readCharacteristic(batteryLevelChar)
                }
            }
        }
    }

    override fun onCharacteristicRead(
        gatt: BluetoothGatt?,
        characteristic: BluetoothGattCharacteristic?,
        status: Int,
    ) {
        super.onCharacteristicRead(gatt, characteristic, status)
        if (BATTERY_LEVEL == characteristic?.uuid) {
            val format = BluetoothGattCharacteristic.FORMAT_UINT8
            // If no value can be parsed at offset 0, the same characteristic is read again, with
            // no limit on retries.
            characteristic!!.getIntValue(format, 0)?.let {
                if (batteryLevel != it) {
                    batteryLevel = it
                    callback?.onBatteryLevelChanged(batteryLevel)
                }
            } ?: gatt?.readCharacteristic(characteristic)
        }
    }

    override fun onConnectionStateChange(
        gatt: BluetoothGatt?,
        status: Int,
        newState: Int,
    ) {
        super.onConnectionStateChange(gatt, status, newState)
        // 2 is the connected state of BluetoothProfile.
        if (newState == 2) {
            bluetoothGatt?.discoverServices()
            readSignalStrength()
        }
    }

    override fun onReadRemoteRssi(
        gatt: BluetoothGatt?,
        rssi: Int,
        status: Int,
    ) {
        Log.d("Remote RSSI read: $rssi status: $status")

        // RSSI is normally negative dBm, so its magnitude grows as the signal weakens, and a zero
        // or positive reading counts as strongest. For example, -60 becomes 60, which is above 42
        // and at most 86, so it maps to MEDIUM; -130 maps to UNKNOWN.
        val normalizedValue = if (rssi < 0) Math.abs(rssi) else SIGNAL_HIGH_MAX_VALUE
        val bluetoothSignalStrength =
            when {
                normalizedValue <= SIGNAL_HIGH_MAX_VALUE -> BluetoothSignalStrength.HIGH
                normalizedValue <= SIGNAL_MEDIUM_MAX_VALUE -> BluetoothSignalStrength.MEDIUM
                normalizedValue <= SIGNAL_LOW_MAX_VALUE -> BluetoothSignalStrength.LOW
                else -> BluetoothSignalStrength.UNKNOWN
            }
        callback?.onSignalStrengthChanged(bluetoothSignalStrength)
    }

    /**
     * The result arrives asynchronously in onReadRemoteRssi, so calling this again refreshes the
     * reported strength.
     */
    fun readSignalStrength() {
        bluetoothGatt?.readRemoteRssi()
    }

    companion object {
        private const val SIGNAL_HIGH_MAX_VALUE = 42
        private const val SIGNAL_MEDIUM_MAX_VALUE = 86
        private const val SIGNAL_LOW_MAX_VALUE = 128

        private val BATTERY_UUID = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb")
        private val BATTERY_LEVEL = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb")
    }
}
