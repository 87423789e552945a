/*
 * Takes one smart-button GATT peripheral from bonding through notification setup to button events.
 * If the device is not yet bonded, construction starts bonding and the broadcast receiver calls
 * onServiceDiscovered once the bond completes; if it is already bonded, onServiceDiscovered runs
 * at once. Setup then runs as a chain of callbacks: the buttons characteristic is read, its
 * notification descriptor is written, onDescriptorWrite reads the queued version characteristic,
 * and that read calls onDeviceConnected. After that, onCharacteristicChanged turns the first byte
 * of each notification into press, release and emergency calls, using three flags kept between
 * notifications.
 */
package com.zalvidor.wave512.thinclient.bluetooth.models

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import com.zalvidor.wave512.thinclient.bluetooth.constants.BluetoothLEConstants
import com.zalvidor.wave512.thinclient.bluetooth.managers.WAVEBluetoothLEManager
import com.zalvidor.wave512.thinclient.ptt.PTTManager
import com.zalvidor.wave512.thinclient.sdk.logging.Log

import kotlin.experimental.and

class AinaSmartButtonBTLEDevice(private var context: Context,
                                device: BluetoothDevice,
                                private var bluetoothLEManager: WAVEBluetoothLEManager,
                                private var service: BluetoothGattService): AbstractBTLEDevice(device) {

    companion object {
        private val SERVICE_ID = BluetoothLEConstants.AINA_SERVICE_UUID
        private val BUTTONS_ID = BluetoothLEConstants.AINA_PTT_BUTTONS_UUID
        private val SOFTWARE_VER_ID = BluetoothLEConstants.AINA_SOFTWARE_VER_UUID
        private val PTT_DESCRIPTOR = BluetoothLEConstants.AINA_PTT_DESCRIPTOR

        /**
         * Bit masks for byte 0 of a notification. Only PTT1 and EMERG drive events; PTT2, DOWN, UP
         * and LEFT are only logged.
         */
        private const val PTT1: Byte = 0x01
        private const val EMERG: Byte = 0x02
        private const val PTT2: Byte = 0x04

        private const val RIGHT: Byte = 0x40
        /**
         * Declared as a Short, 128 becomes -128 through toByte(), which has the bit pattern 0x80
         * (the byte's top bit).
         */
        private const val HEARTBEAT: Short = 128
        private const val LEFT: Byte = 0x20
        private const val UP: Byte = 0x10
        private const val DOWN: Byte = 0x08
    }

    /**
     * isPressed and emergIsPressed stop a held button from firing again. loggingPressed suppresses
     * logging while a press or emergency is active. The release branch clears all three.
     */
    private var isPressed = false
    private var loggingPressed = false
    private var emergIsPressed = false

    // Starts reading the services once pairing with the device has completed
    private var classicBondedStateReceiever: BroadcastReceiver ? = object: BroadcastReceiver() {
        // Reacts only when this device, matched by address, reaches the bonded state. A missing
        // state extra defaults to 0 and is ignored.
        override fun onReceive(context: Context, intent: Intent) {
            val state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, 0)
            val callbackDevice = intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
            if (state == BluetoothDevice.BOND_BONDED && callbackDevice?.address == device.address) {
                onServiceDiscovered(this@AinaSmartButtonBTLEDevice.bluetoothLEManager, this@AinaSmartButtonBTLEDevice.service)
            }
        }
    }



    init {

        // The receiver is registered before createBond, so the bonded broadcast arrives at a
        // listener that is already in place.
        if (device.bondState != BluetoothDevice.BOND_BONDED) {
            context.registerReceiver(classicBondedStateReceiever, IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED))
            device.createBond()
        } else {
            onServiceDiscovered(bluetoothLEManager, service)
        }
    }


    /**
     * Only the buttons read starts here; the version characteristic waits in the queue until
     * onDescriptorWrite.
     */
    override fun onServiceDiscovered(gattManager: WAVEBluetoothLEManager, service: BluetoothGattService) {
        val buttonsCharacteristic = service.getCharacteristic(BUTTONS_ID)
        val verCharacteristic = service.getCharacteristic(SOFTWARE_VER_ID)


        if (verCharacteristic != null) {
            Log.d("SOFTWARE_VER_ID characteristic found, add to queue")
            characteristicsQueue.add(verCharacteristic)
        }

        // index 1: read property enabled
        if (buttonsCharacteristic != null && getEnabledProperties(buttonsCharacteristic.properties)[1]) {
            Log.d("BUTTONS_ID characteristic found, enabledProps[INDEX_READ] == true, calling WAVEBluetoothLEManager.readCharacteristic(..)")
            gattManager.readCharacteristic(buttonsCharacteristic)
        }

    }

    override fun onCharacteristicRead(gattManager: WAVEBluetoothLEManager, gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            if (characteristic.uuid == BUTTONS_ID) {
                Log.d("BUTTONS_ID Characteristic read successfully")
                val enabledProps = getEnabledProperties(characteristic.properties)
                // index 4: notify property enabled
                if (enabledProps[4]) {
                    gattManager.setCharacteristicNotification(characteristic, true)
                    val descriptor = characteristic.getDescriptor(PTT_DESCRIPTOR)
                    Log.d("PTT_DESCRIPTOR descriptor found, enabledProps[INDEX_NOTIFY] == true, calling WAVEBluetoothLEManager.writeDescriptorForNotification(..)")
                    gattManager.writeDescriptorForNotification(descriptor)
                }

            } else if (characteristic.uuid == SOFTWARE_VER_ID) {
                Log.d("SOFTWARE_VER_ID Characteristic read successfully")
                // Needs at least six bytes. Each byte is printed as unpadded hex, so 0x01, 0x02,
                // 0x0a gives "12A"; only the last part of each triple is upper-cased.
                val byteArray = characteristic.getValue()
                val btcBaseVer = Integer.toHexString(0xFF and byteArray[0].toInt())
                val btcMinorHigh = Integer.toHexString(0xFF and byteArray[1].toInt())
                val btcMinorLow = Integer.toHexString(0xFF and byteArray[2].toInt()).uppercase()
                val bleBaseVer = Integer.toHexString(0xFF and byteArray[3].toInt())
                val bleMinorHigh = Integer.toHexString(0xFF and byteArray[4].toInt())
                val bleMinorLow = Integer.toHexString(0xFF and byteArray[5].toInt()).uppercase()
                val debStr = "BTC VER: $btcBaseVer$btcMinorHigh$btcMinorLow   -   BLE Ver: $bleBaseVer$bleMinorHigh$bleMinorLow"
                Log.i(debStr)

                Log.d("onDeviceConnected(device=$device)")
                onDeviceConnected(gattManager, device)
            }

        }
    }


    override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, pttManager: PTTManager) {
        val pressValue = characteristic.value[0]

        if (!loggingPressed) {
            logPressValue(pressValue.toInt())
        }

        // Branches are tried in order and at most one fires. For example, 0x03 while idle fires
        // only the press; the next 0x03 then reaches the emergency branch, because isPressed is
        // already true.
        if (pressValue and PTT1 != 0x00.toByte() && !isPressed) {
            loggingPressed = true
            isPressed = true
            mainHandler.post { pttManager.onButtonPress(PTTManager.InputSource.BLUETOOTH_BUTTON) }
        } else if (pressValue and PTT1 == 0x00.toByte() && pressValue and EMERG == 0x00.toByte() && HEARTBEAT.toByte() and pressValue == 0x00.toByte()) {
            // released only when neither PTT, emergency nor heartbeat bit is set
            isPressed = false
            // Fires on any notification with those three bits clear, even if no press came first;
            // for example, 0x04 alone posts a release.
            emergIsPressed = false
            loggingPressed = false
            mainHandler.post { pttManager.onButtonRelease(PTTManager.InputSource.BLUETOOTH_BUTTON) }
        } else if (pressValue and EMERG != 0x00.toByte() && !emergIsPressed) {
            // Only the release branch clears this latch, so a held emergency is reported once.
            loggingPressed = true
            emergIsPressed = true
            bluetoothLEManager.onEmergencyButtonPress()
        }
    }


    /**
     * Builds one line naming each set bit it knows. RIGHT and the heartbeat bit are never named,
     * and 0 logs only the prefix.
     */
    private fun logPressValue(pressValue: Int) {
        val message = StringBuilder("GATT Characteristic value: ")

        if (pressValue and PTT1.toInt() == PTT1.toInt()) {
            message.append("APPT1 ")
        }

        if (pressValue and EMERG.toInt() == EMERG.toInt()) {
            message.append("EMERG ")
        }

        if (pressValue and PTT2.toInt() == PTT2.toInt()) {
            message.append("APPT2 ")
        }

        if (pressValue and DOWN.toInt() == DOWN.toInt()) {
            message.append("SOFT1 ")
        }

        if (pressValue and UP.toInt() == UP.toInt()) {
            message.append("SOFT2 ")
        }

        if (pressValue and LEFT.toInt() == LEFT.toInt()) {
            message.append("CALL ")
        }
        Log.d(message.toString())
    }

    /**
     * Runs whatever the write status was. It pops the queued version characteristic and reads it
     * if index 1 (read) is set; with an empty queue, nothing follows.
     */
    override fun onDescriptorWrite(gattManager: WAVEBluetoothLEManager, gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            Log.d("PTT_DESCRIPTOR descriptor written successfully")
        }
        if (characteristicsQueue.size > 0) {
            val verCharacteristic = characteristicsQueue.remove()
            if (verCharacteristic != null && getEnabledProperties(verCharacteristic.properties)[1]) {
                Log.d("SOFTWARE_VER_ID characteristic found, enabledProps[INDEX_READ] == true, calling WAVEBluetoothLEManager.readCharacteristic(..)")
                gattManager.readCharacteristic(verCharacteristic)
            }
        }
    }

    /**
     * If the receiver was never registered, as when the device was already bonded at construction,
     * the call throws; the exception is logged and the field is still cleared.
     */
    override fun resetDevice() {
        try {
            context.unregisterReceiver(classicBondedStateReceiever)
        } catch (e: IllegalArgumentException) {
            Log.e("IllegalArgumentException e: ${e.message ?: "null"}" )
        }

        classicBondedStateReceiever = null
    }

    override fun doesHandleBluetoothAudio(): Boolean {
        return false
    }

}
