/*
 * Takes a GATT peripheral that handles both PTT buttons and Bluetooth audio from service discovery
 * to button events. There is no bonding step, and nothing in this class calls onServiceDiscovered.
 * That call starts the chain: buttons read, notifications enabled, descriptor written, then the
 * queued version read in onDescriptorWrite. The version read ends setup by calling
 * onDeviceConnected and then notifying WAVEAudioManager. onCharacteristicChanged decodes byte 0
 * into press and release, a latched emergency, and channel select calls that are not latched.
 */
package com.zalvidor.wave512.thinclient.bluetooth.models

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService

import com.zalvidor.wave512.thinclient.bluetooth.constants.BluetoothLEConstants
import com.zalvidor.wave512.thinclient.bluetooth.managers.WAVEBluetoothLEManager
import com.zalvidor.wave512.thinclient.media.WAVEAudioManager
import com.zalvidor.wave512.thinclient.ptt.PTTManager
import com.zalvidor.wave512.thinclient.sdk.logging.Log

import kotlin.experimental.and

class AinaVoiceResponderBTLEDevice(device: BluetoothDevice,
                                   private val waveAudioManager: WAVEAudioManager,
                                   private val bluetoothLEManager: WAVEBluetoothLEManager
                                   ): AbstractBTLEDevice(device) {

    companion object {
        private val SERVICE_ID = BluetoothLEConstants.AINA_SERVICE_UUID
        private val BUTTONS_ID = BluetoothLEConstants.AINA_PTT_BUTTONS_UUID
        private val SOFTWARE_VER_ID = BluetoothLEConstants.AINA_SOFTWARE_VER_UUID
        private val PTT_DESCRIPTOR = BluetoothLEConstants.AINA_PTT_DESCRIPTOR

        /**
         * Masks for byte 0. PTT, PTTE, PTTB1 and PTTB2 drive events, while PTTS and MFB are only
         * logged. logPressValue prints labels that differ from these names, for example PTTB1 as
         * SOFT1.
         */
        private const val PTT: Byte = 0x01
        private const val PTTE: Byte = 0x02
        private const val PTTS: Byte = 0x04
        private const val PTTB1: Byte = 0x08
        private const val PTTB2: Byte = 0x10
        private const val MFB: Byte = 0x20
        private const val RESERVED: Byte = 0x40
        /**
         * Becomes -128 through toByte(), which is bit 0x80.
         */
        private const val HEARTBEAT: Short = 128
    }

    /**
     * isPressed and emergIsPressed latch held buttons. loggingPressed is set inside logPressValue
     * and cleared on release.
     */
    private var isPressed = false
    private var emergIsPressed = false
    private var loggingPressed = false

    /**
     * If the buttons characteristic is missing or unreadable, setup stops here, because only the
     * buttons path leads to the descriptor write that empties the queue.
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
                // Notifications are enabled before the notify property is checked, so they are
                // enabled even when no descriptor write follows.
                gattManager.setCharacteristicNotification(characteristic, true)
                val enabledProps = getEnabledProperties(characteristic.properties)
                // index 4: notify property enabled
                if (enabledProps[4]) {
                    val descriptor = characteristic.getDescriptor(PTT_DESCRIPTOR)
                    Log.d("PTT_DESCRIPTOR descriptor found, enabledProps[INDEX_NOTIFY] == true, calling WAVEBluetoothLEManager.writeDescriptorForNotification(..)")
                    gattManager.writeDescriptorForNotification(descriptor)
                }
            } else if (characteristic.uuid == SOFTWARE_VER_ID) {
                Log.d("SOFTWARE_VER_ID Characteristic read successfully")
                // Needs six bytes, printed as unpadded hex; for example, 0x10, 0x03, 0x0b gives
                // "103B".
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
                // Reached only after a successful version read, so the audio call always comes
                // after onDeviceConnected.
                onDeviceConnected(gattManager, device)
                waveAudioManager.bluetoothAudioDeviceConnected()
            }

        }
    }


    /**
     * Branches are tried in order and at most one fires. For example, 0x08 is not a press, fails
     * the release test because PTTB1 is set, and is not an emergency, so it selects channel with
     * false; 0x18 also gives false, because PTTB1 is tested first.
     */
    override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, pttManager: PTTManager) {
        val pressValue = characteristic.value[0]
        if (!loggingPressed) {
            logPressValue(pressValue.toInt())
        }

        if (pressValue and PTT != 0x00.toByte() && !isPressed) {
            loggingPressed = true
            isPressed = true
            mainHandler.post { pttManager.onButtonPress(PTTManager.InputSource.BLUETOOTH_BUTTON) }
        } else if (pressValue and PTT == 0x00.toByte() && pressValue and PTTE == 0x00.toByte() && pressValue and PTTB1 == 0x00.toByte() && pressValue and PTTB2 == 0x00.toByte() && HEARTBEAT.toByte() and pressValue == 0x00.toByte()) {
            isPressed = false
            emergIsPressed = false
            loggingPressed = false
            mainHandler.post { pttManager.onButtonRelease(PTTManager.InputSource.BLUETOOTH_BUTTON) }
        } else if (pressValue and PTTE != 0x00.toByte() && !emergIsPressed) {
            loggingPressed = true
            emergIsPressed = true
            bluetoothLEManager.onEmergencyButtonPress()
        } else if (pressValue and PTTB1 != 0x00.toByte()) {
            bluetoothLEManager.onChannelSelectButtonPress(false)
        } else if (pressValue and PTTB2 != 0x00.toByte()) {
            bluetoothLEManager.onChannelSelectButtonPress(true)
        }
    }


    /**
     * Because the flag is set here, only the first notification after each release is logged.
     * RESERVED and the heartbeat bit are never named.
     */
    private fun logPressValue(pressValue: Int) {
        loggingPressed = true
        val message = StringBuilder("GATT Characteristic value: ")

        if (pressValue and PTT.toInt() == PTT.toInt()) {
            message.append("APPT1 ")
        }

        if (pressValue and PTTE.toInt() == PTTE.toInt()) {
            message.append("EMERG ")
        }

        if (pressValue and PTTS.toInt() == PTTS.toInt()) {
            message.append("APPT2 ")
        }

        if (pressValue and PTTB1.toInt() == PTTB1.toInt()) {
            message.append("SOFT1 ")
        }

        if (pressValue and PTTB2.toInt() == PTTB2.toInt()) {
            message.append("SOFT2 ")
        }

        if (pressValue and MFB.toInt() == MFB.toInt()) {
            message.append("CALL ")
        }
        Log.d(message.toString())
    }

    /**
     * Runs whatever the status was, and reads the queued version characteristic if it is readable.
     * That read leads to onDeviceConnected in onCharacteristicRead.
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

    override fun doesHandleBluetoothAudio(): Boolean {
        return true
    }

}
