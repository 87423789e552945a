package com.zalvidor.wave512.thinclient.bluetooth.models

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import com.zalvidor.wave512.thinclient.bluetooth.constants.BluetoothLEConstants
import com.zalvidor.wave512.thinclient.bluetooth.managers.WAVEBluetoothLEManager
import com.zalvidor.wave512.thinclient.ptt.PTTManager
import com.zalvidor.wave512.thinclient.sdk.logging.Log

/**
 * Concrete class that inherits from [AbstractBTLEDevice] which defines the behavior for a PTT-Z
 * Bluetooth LE button: one PTT button characteristic that notifies its state.
 *
 * @param device a reference to the Bluetooth peripheral that this represents.
 */
class PTTZBTLEDevice(device: BluetoothDevice) : AbstractBTLEDevice(device) {

    companion object {
        private val BUTTONS_ID = BluetoothLEConstants.PTTZ_PTT_BUTTONS_UUID
        private val PTT_DESCRIPTOR = BluetoothLEConstants.PTTZ_PTT_DESCRIPTOR
    }

    /**
     * Setup chain: enable notifications of BUTTONS_ID and write PTT_DESCRIPTOR here, then report
     * connected after a successful descriptor write. Without the characteristic, its notify
     * property or the descriptor, the device never reports connected.
     */
    override fun onServiceDiscovered(
        gattManager: WAVEBluetoothLEManager,
        service: BluetoothGattService
    ) {
        val characteristic = service.getCharacteristic(BUTTONS_ID) ?: return
        if (getEnabledProperties(characteristic.properties)[INDEX_NOTIFY]) {
            gattManager.setCharacteristicNotification(characteristic, true)
            characteristic.getDescriptor(PTT_DESCRIPTOR)?.let {
                Log.d("PTT_DESCRIPTOR descriptor found, calling WAVEBluetoothLEManager.writeDescriptorForNotification(..)")
                gattManager.writeDescriptorForNotification(it)
            }
        }
    }

    override fun onCharacteristicRead(
        gattManager: WAVEBluetoothLEManager,
        gatt: BluetoothGatt,
        characteristic: BluetoothGattCharacteristic,
        status: Int
    ) {
        Log.d("Characteristic read ${characteristic.uuid}, status: $status")
    }

    override fun onCharacteristicChanged(
        gatt: BluetoothGatt,
        characteristic: BluetoothGattCharacteristic,
        pttManager: PTTManager
    ) {
        if (characteristic.uuid != BUTTONS_ID) {
            return
        }
        val state = characteristic.value?.firstOrNull()?.toInt()
        mainHandler.post {
            // Only the first byte is used: 1 means pressed, 0 means released, and any other value
            // is ignored.
            when (state) {
                1 -> pttManager.onButtonPress(PTTManager.InputSource.BLUETOOTH_BUTTON)
                0 -> pttManager.onButtonRelease(PTTManager.InputSource.BLUETOOTH_BUTTON)
            }
        }
    }

    override fun onDescriptorWrite(
        gattManager: WAVEBluetoothLEManager,
        gatt: BluetoothGatt,
        descriptor: BluetoothGattDescriptor,
        status: Int
    ) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            Log.d("onDeviceConnected(device=$device)")
            onDeviceConnected(gattManager, device)
        }
    }

    override fun doesHandleBluetoothAudio() = false
}
