/*
 * Runs the read loop on an open RFCOMM socket to a PTT accessory, turning each received chunk into
 * either a stored key mapping or data for the manager to check. On start it tells the platform
 * manager to cancel a notification and clear the speaker queue, then broadcasts that Bluetooth is
 * connected. Each read is trimmed and routed: a Kodiak PoC init message is answered and given a
 * fixed set of key values, a learned device's data goes to manager.verifyReceivedData, and an
 * unlearned device's messages are stored as press and release values. A read failure or end of
 * stream ends the loop and, unless cancel() ran first, stops all Bluetooth functions.
 */
package com.zalvidor.wave512.thinclient.bluetooth.threads

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothSocket
import com.zalvidor.wave512.thinclient.bluetooth.KodiakPoCAccessory
import com.zalvidor.wave512.thinclient.bluetooth.constants.BluetoothStatus
import com.zalvidor.wave512.thinclient.bluetooth.managers.WAVEBluetoothManager
import com.zalvidor.wave512.thinclient.bluetooth.models.WAVEBluetoothDevice
import com.zalvidor.wave512.thinclient.notification.WSDKNotificationBroadcaster
import com.zalvidor.wave512.thinclient.sdk.logging.Log
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

@SuppressLint("MissingPermission")
internal class BluetoothConnectedThread(
        val manager: WAVEBluetoothManager,
        val socket: BluetoothSocket,
        private val bluetoothDevice: WAVEBluetoothDevice
) : Thread() {
    private val device: BluetoothDevice = bluetoothDevice.device
    /**
     * Cleared by cancel() before it closes the streams, so the read failure caused by closing ends
     * the loop without calling stopAllWaveBluetoothRelatedFunction.
     */
    private var shouldWarnOnCancel = true
    private val inputStream: InputStream?
    private val outputStream: OutputStream?

    init {
        // A stream that cannot be opened stays null. run then treats a null input stream as end of
        // stream.
        inputStream = try {
            socket.inputStream
        } catch (e: IOException) {
            Log.w("Failed to get socket input stream: $e")
            manager.stopAllWaveBluetoothRelatedFunction()
            null
        }
        outputStream = try {
            socket.outputStream
        } catch (e: IOException) {
            Log.w("Failed to get socket output stream: $e")
            manager.stopAllWaveBluetoothRelatedFunction()
            null
        }
    }

    override fun run() {
        manager.platformManager.cancelNotification(601)
        manager.platformManager.clearSpeakerAudioQueue()

        WSDKNotificationBroadcaster.getInstance().sendNotificationBluetoothConnected()
        // Each read takes at most 1024 bytes, so a message split across reads, or two messages in
        // one read, is handled as whatever string that read returned.
        val buffer = ByteArray(1024)
        var bytes: Int

        while (true) {
            try {
                // -1 covers both end of stream and a missing input stream. Both go to the throw
                // below, so they leave the loop through the same catch as read errors.
                bytes = inputStream?.read(buffer) ?: -1
                if (bytes != -1) {
                    // Trimming drops leading and trailing spaces and control characters such as
                    // line endings.
                    val readMessage = String(buffer, 0, bytes).trim { it <= ' ' }
                    if (KodiakPoCAccessory.isInitMessage(readMessage)) {
                        Log.d("Kodiak PoC Accessory INIT message received")
                        KodiakPoCAccessory.sendInitConfirmation(outputStream!!, readMessage)
                        // Preference keys use the device name, or the address when the name is
                        // null, the same key writeDevice adds to the learned set.
                        manager.preferences.setBTPressValue(device.name ?: device.address, "ET=102;")
                        manager.preferences.setBTReleaseValue(device.name ?: device.address, "ET=103;")
                        manager.preferences.setBTEmergencyValue(device.name ?: device.address, "ET=116;")
                        manager.preferences.setChannelNextValue(device.name ?: device.address, "ET=106;")
                        manager.preferences.setChannelPreviousValue(device.name ?: device.address, "ET=107;")
                        writeDevice()
                    } else if (bluetoothDevice.isLearned) {
                        manager.verifyReceivedData(readMessage)
                    } else {
                        Log.d("Learning device PTT: $bluetoothDevice")

                        val name = device.name ?: device.address
                        // Example for an unlearned device with no press value: "+PTT=P" is saved
                        // as the press value. A following "+PTT=R" goes to the else branch, is
                        // saved as release and marks the device learned. A first message starting
                        // with "+PTT=R" is saved as release straight away.
                        val isPressEmpty = bluetoothDevice.pressValue?.isEmpty() ?: true

                        if (isPressEmpty && !readMessage.startsWith("+PTT=R")) {
                            manager.preferences.setBTPressValue(name, readMessage)
                        } else {
                            manager.preferences.setBTReleaseValue(name, readMessage)
                            writeDevice()
                        }
                    }
                } else {
                    throw Exception("End of Bluetooth Stream Reached")
                }
            } catch (e: Exception) {
                Log.d("Failed to read input stream: $e for: $device")
                if (shouldWarnOnCancel) {
                    manager.stopAllWaveBluetoothRelatedFunction()
                }
                break
            }
        }
    }

    fun cancel() {
        Log.i("Closing connected socket without warning for: $device")
        shouldWarnOnCancel = false
        try {
            inputStream?.close()
        } catch (e: IOException) {
            Log.e("Failed to close input stream: $e")
        }
        try {
            outputStream?.close()
        } catch (e: IOException) {
            Log.e("Failed to close output stream: $e")
        }
        try {
            socket.close()
        } catch (e: IOException) {
            Log.e("Failed to close socket: $e")
        }
    }

    private fun writeDevice() {
        // The set is modified and then assigned back through the property, so its setter runs with
        // the added key.
        manager.preferences.learnedBluetoothDevices = manager.preferences.learnedBluetoothDevices.apply {
            add(device.name ?: device.address)
        }

        Log.i("writeDevice(): sendMessage(BLUETOOTH_DEVICE_LEARNED)")
        // CONNECTED is reported for the device only after its key values are stored.
        manager.notifyOnStatusChanged(BluetoothStatus.CONNECTED, device)
        Log.i("Learned device values written")
    }
}
