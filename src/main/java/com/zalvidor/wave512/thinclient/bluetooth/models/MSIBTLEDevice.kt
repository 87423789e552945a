/*
 * Turns presses on four Bluetooth LE buttons into push-to-talk, emergency and channel-select
 * actions. When a service is discovered, each matching characteristic that has a configuration
 * descriptor gets two queued actions: a descriptor write and a notification enable. The descriptor
 * writes run one per main-handler post, and each write callback starts the next one. When the
 * write queue is empty, all the notification enables run in one pass and the device is reported
 * connected.
 */
package com.zalvidor.wave512.thinclient.bluetooth.models

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import com.zalvidor.wave512.thinclient.bluetooth.managers.WAVEBluetoothLEManager
import com.zalvidor.wave512.thinclient.ptt.PTTManager
import com.zalvidor.wave512.thinclient.sdk.logging.Log
import java.util.UUID

/**
 * Any first-byte value other than these two matches neither branch in onCharacteristicChanged and
 * is ignored.
 */
private const val BUTTON_PRESSED = 1
private const val BUTTON_RELEASED = 0

internal val CHARACTERISTICS_PTT_STATE = UUID.fromString("0002fd8e-0000-1000-8000-00805f9b34fb")
internal val CHARACTERISTICS_ORANGE_BUTTON_STATE = UUID.fromString("0004fd8e-0000-1000-8000-00805f9b34fb")
internal val CHARACTERISTICS_FRONT_LEFT_BUTTON_STATE = UUID.fromString("0006fd8e-0000-1000-8000-00805f9b34fb")
internal val CHARACTERISTICS_FRONT_RIGHT_BUTTON_STATE = UUID.fromString("0007fd8e-0000-1000-8000-00805f9b34fb")
/**
 * This is the standard 0x2902 client characteristic configuration descriptor, which a client
 * writes to turn on indications or notifications.
 */
internal val CHARACTERISTICS_DESCRIPTOR = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")

class MSIBTLEDevice(
    device: BluetoothDevice,
    private var bluetoothLEManager: WAVEBluetoothLEManager
) : AbstractBTLEDevice(device) {
    // Both queues are fields, so actions queued by several discovered services drain through one
    // shared chain.
    private val descriptorWriteQueue = mutableListOf<() -> Unit>()
    // These are held back until no descriptor write is left in the queue.
    private val enableCharacteristicNotificationQueue = mutableListOf<() -> Unit>()

    override fun onServiceDiscovered(
        gattManager: WAVEBluetoothLEManager,
        service: BluetoothGattService
    ) {
        service.characteristics.filter {
            it.uuid == CHARACTERISTICS_PTT_STATE
                    || it.uuid == CHARACTERISTICS_ORANGE_BUTTON_STATE
                    || it.uuid == CHARACTERISTICS_FRONT_LEFT_BUTTON_STATE
                    || it.uuid == CHARACTERISTICS_FRONT_RIGHT_BUTTON_STATE
        }.mapNotNull {
            // A characteristic without the descriptor is dropped here, so it gets neither a write
            // nor a notification enable.
            it.getDescriptor(CHARACTERISTICS_DESCRIPTOR)
        }.forEach { descriptor ->
            // Descriptor writes run one at a time; notifications are enabled once all of them are written

            descriptorWriteQueue += {
                Log.d("Enabling indication for descriptor: ${descriptor.uuid}")
                val success = gattManager.writeDescriptorForIndication(descriptor)
                Log.d("writeDescriptorForIndication success: $success")
            }

            enableCharacteristicNotificationQueue += {
                val characteristic = descriptor.characteristic
                Log.d("Enabling notifications for characteristic: ${characteristic.uuid}")
                val success = gattManager.setCharacteristicNotification(descriptor.characteristic, true)
                Log.d("setCharacteristicNotification success: $success")
            }
        }
        // If nothing matched, the first post finds the queue empty and goes straight to reporting
        // the device connected.
        processDescriptorWriteQueue()
    }

    private fun processDescriptorWriteQueue() {
        mainHandler.post {
            // invoke() returns Unit, which is never null, so run only executes once the queue is
            // empty. For example, with descriptors A and B, post 1 writes A, and its callback
            // posts a write of B. The callback for B then posts a third step that enables both
            // notifications and connects.
            descriptorWriteQueue.removeFirstOrNull()?.invoke() ?: run {
                enableCharacteristicNotificationQueue.forEach {
                    it()
                }
                // Clearing stops a later drain from enabling these notifications again.
                enableCharacteristicNotificationQueue.clear()

                onDeviceConnected(bluetoothLEManager, device)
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
        Log.v("Characteristic changed for UUID ${characteristic.uuid}: ${characteristic.value?.joinToString()}")

        // The value is read before posting, so the posted block uses the state at callback time.
        val buttonState = characteristic.getButtonState()
        mainHandler.post {
            when (buttonState) {
                BUTTON_PRESSED -> {
                    when (characteristic.uuid) {
                        CHARACTERISTICS_PTT_STATE -> pttManager.onButtonPress(PTTManager.InputSource.BLUETOOTH_BUTTON)
                        CHARACTERISTICS_ORANGE_BUTTON_STATE -> bluetoothLEManager.onEmergencyButtonPress()
                        // false means the left front button and true means the right one.
                        CHARACTERISTICS_FRONT_LEFT_BUTTON_STATE -> bluetoothLEManager.onChannelSelectButtonPress(false)
                        CHARACTERISTICS_FRONT_RIGHT_BUTTON_STATE -> bluetoothLEManager.onChannelSelectButtonPress(true)
                    }
                }
                // Only the push-to-talk button reacts to release; the other buttons act on press
                // alone.
                BUTTON_RELEASED -> {
                    if (characteristic.uuid == CHARACTERISTICS_PTT_STATE) {
                        pttManager.onButtonRelease(PTTManager.InputSource.BLUETOOTH_BUTTON)
                    }
                }
            }
        }
    }

    override fun onDescriptorWrite(
        gattManager: WAVEBluetoothLEManager,
        gatt: BluetoothGatt,
        descriptor: BluetoothGattDescriptor,
        status: Int
    ) {
        Log.v("Descriptor written for characteristic: ${descriptor.characteristic.uuid}, descriptor: ${descriptor.uuid}, status: $status")

        // This advances the chain whatever the write status is, so a failed write does not stall
        // it.
        processDescriptorWriteQueue()
    }

    // This reads the first byte as an unsigned value from 0 to 255. It is null if there is no
    // byte, and null matches neither state.
    private fun BluetoothGattCharacteristic.getButtonState() =
        getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0)

    override fun doesHandleBluetoothAudio() = false
}
