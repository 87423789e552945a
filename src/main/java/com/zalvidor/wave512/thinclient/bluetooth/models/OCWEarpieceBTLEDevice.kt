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
import java.util.UUID

/**
 * Concrete class that inherits from [AbstractBTLEDevice] which defines the behavior for
 * an OCW Bluetooth Earpiece.
 *
 * @param device a reference to the Bluetooth peripheral that this represents.
 */
class OCWEarpieceBTLEDevice(device: BluetoothDevice) : AbstractBTLEDevice(device) {

    companion object {
        private val SERVICE_ID = BluetoothLEConstants.OCW_EARPIECE_SERVICE_UUID
        private val BUTTONS_ID = BluetoothLEConstants.OCW_EARPIECE_BUTTONS_UUID
        private val PTT_DESCRIPTOR = BluetoothLEConstants.OCW_EARPIECE_DESCRIPTOR_UUID
    }

    /**
     * Setup chain: read BUTTONS_ID here, then after a successful read enable notifications and
     * write PTT_DESCRIPTOR, then report connected after a successful descriptor write. If the
     * characteristic is missing or not readable, the chain stops here and onDeviceConnected is
     * never called.
     */
    override fun onServiceDiscovered(
        gattManager: WAVEBluetoothLEManager,
        service: BluetoothGattService
    ) {
        val characteristic = service.getCharacteristic(BUTTONS_ID)
        if (characteristic != null) {
            val enabledProps = getEnabledProperties(characteristic.properties)
            // index 1: read property
            val readValue = enabledProps[1]
            if (readValue) {
                Log.d("BUTTONS_ID characteristic found, enabledProps[INDEX_READ] == true, calling WAVEBluetoothLEManager.readCharacteristic(..)")
                gattManager.readCharacteristic(characteristic)
            }
        }
    }

    override fun onCharacteristicRead(
        gattManager: WAVEBluetoothLEManager,
        gatt: BluetoothGatt,
        characteristic: BluetoothGattCharacteristic,
        status: Int
    ) {
        //if this a successful read attempt
        if (status == BluetoothGatt.GATT_SUCCESS) {
            if (characteristic.uuid == BUTTONS_ID) {
                Log.d("BUTTONS_ID Characteristic read successfully")
                val properties = getEnabledProperties(characteristic.properties)
                // index 4: notify property
                val notify = properties[4]
                // Without the notify property nothing further happens, so the device never reports
                // connected.
                if (notify) {
                    //Enable notification of buttons characteristic
                    gattManager.setCharacteristicNotification(characteristic, true)
                    //Retrieve the PTT_DESCRIPTOR
                    val descriptor = characteristic.getDescriptor(PTT_DESCRIPTOR)
                    Log.d("PTT_DESCRIPTOR descriptor found, enabledProps[INDEX_NOTIFY] == true, calling WAVEBluetoothLEManager.writeDescriptorForNotification(..)")
                    gattManager.writeDescriptorForNotification(descriptor)
                }
            }
        }
    }

    override fun onCharacteristicChanged(
        gatt: BluetoothGatt,
        characteristic: BluetoothGattCharacteristic,
        pttManager: PTTManager
    ) {
        //Listen for characteristic changes so we can handle button state changes
        // Only the first byte is used: 1 means pressed, 0 means released, and any other value
        // is ignored.
        val byte = characteristic.value[0]
        mainHandler.post {
            //the button was just pressed, call the input Source API method
            if (byte.toInt() == 1) {
                pttManager.onButtonPress(PTTManager.InputSource.BLUETOOTH_BUTTON)
            }
            //the button was just released, call the input Source API method
            else if (byte.toInt() == 0) {
                pttManager.onButtonRelease(PTTManager.InputSource.BLUETOOTH_BUTTON)
            }
        }
    }

    override fun onDescriptorWrite(
        gattManager: WAVEBluetoothLEManager,
        gatt: BluetoothGatt,
        descriptor: BluetoothGattDescriptor,
        status: Int
    ) {
        //we have just successfully sent the descriptor to the Bluetooth Earpiece
        if (status == BluetoothGatt.GATT_SUCCESS) {
            //a signal that the OCWEarpieceBTLEDevice is successfully connected
            Log.d("onDeviceConnected(device=$device)")
            // A failed descriptor write leaves the device unconnected; there is no retry in this
            // class.
            onDeviceConnected(gattManager, device)
        }
    }

    override fun doesHandleBluetoothAudio() = false
}
