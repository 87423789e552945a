/*
 * Opens an RFCOMM connection to one Bluetooth device off the main thread and hands the socket to
 * the manager on success. The socket is built at construction. Savox-named devices get a
 * reflective channel-1 socket, MSI-named devices use the Serial Port Profile UUID, and all others
 * use the device's first advertised UUID. run tries once, then attemptDelayedReconnect retries by
 * recursion with a fixed delay, rebuilding the socket each time. Every outcome first checks
 * isPairingCanceled, so after cancel(), or once the manager is no longer pairing with this device,
 * the thread reports neither success nor failure.
 */
package com.zalvidor.wave512.thinclient.bluetooth.threads

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothSocket
import android.os.Looper
import com.zalvidor.wave512.thinclient.bluetooth.constants.BluetoothConstants
import com.zalvidor.wave512.thinclient.bluetooth.constants.BluetoothStatus
import com.zalvidor.wave512.thinclient.bluetooth.managers.WAVEBluetoothManager
import com.zalvidor.wave512.thinclient.sdk.logging.Log
import java.io.IOException
import java.util.UUID
import java.util.concurrent.TimeUnit

@SuppressLint("MissingPermission")
internal class BluetoothConnectingThread(
        val manager: WAVEBluetoothManager,
        private val device: BluetoothDevice
) : Thread() {
    companion object {
        private const val UNKNOWN_BT_DEVICE = "Unknown"

        private const val BT_CONNECT_MAX_TRY_COUNT = 3
        private val BT_CONNECT_DELAY_MS = TimeUnit.SECONDS.toMillis(3)
        /**
         * The well-known Serial Port Profile UUID, used instead of the device's advertised UUIDs
         * for MSI-named devices.
         */
        private val MSI_UUID_INSECURE: UUID = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb")
    }

    /**
     * Built during construction, so socket creation, and any failure report from it, runs on the
     * constructing thread rather than in run.
     */
    private var socket: BluetoothSocket? = createSocket()
    private var tryCount = 0
    private var isCanceled = false

    override fun run() {
        // Gives this thread a Looper, which is needed if code called from it creates a Handler
        // without passing one.
        Looper.prepare()

        // An ongoing discovery scan slows RFCOMM connects, so it is stopped first.
        BluetoothAdapter.getDefaultAdapter().cancelDiscovery()

        try {
            Log.i("Attempting to connect socket for: $device")
            // connect() returns Unit, so the elvis throws only when the socket is null. That sends
            // a null socket into the retry path as well.
            socket?.connect() ?: throw IOException("Bluetooth Socket is null")
            connectSuccess(socket!!)
        } catch (e: Exception) {
            if (isPairingCanceled()) {
                return
            }

            Log.w("Socket connection failed: $e for: $device")
            attemptDelayedReconnect()
        }
    }

    fun cancel() {
        Log.i("Closing connecting socket without warning for: $device")
        isCanceled = true

        close(socket)
    }

    private fun close(socket: BluetoothSocket?) {
        try {
            socket?.close()
        } catch (e: IOException) {
            Log.e("Failed to close socket: $e")
        }
    }

    private fun createSocket(): BluetoothSocket? {
        var socket: BluetoothSocket? = null

        if (isSavoxType()) {
            try {
                // createRfcommSocket is a hidden BluetoothDevice method reached by reflection. It
                // opens RFCOMM channel 1 directly, with no service lookup. Failure here only logs
                // and leaves the socket null.
                socket = device.javaClass
                        .getMethod("createRfcommSocket", Int::class.java)
                        .invoke(device, 1) as BluetoothSocket
            } catch (e: Exception) {
                Log.e("Failed to connect to Savox Bluetooth Socket: $e")
            }
        } else {
            try {
                val deviceName = device.name
                val uuid: UUID? = if (isMSIBluetoothDevice(deviceName)) {
                    MSI_UUID_INSECURE
                } else {
                    // With no MSI name match, the first UUID the device advertises is used. uuids
                    // may be null or empty, which gives a null uuid.
                    device.uuids?.getOrNull(0)?.uuid
                }
                socket = device.createInsecureRfcommSocketToServiceRecord(uuid)
            } catch (e: IOException) {
                Log.w("Failed to connect Bluetooth Socket: $e")
                // In this branch a failed socket creation also reports failure, unlike the Savox
                // branch.
                stopBluetoothFunctions()
            }
        }

        Log.d("Socket created for: $device")
        return socket
    }

    private fun attemptDelayedReconnect() {
        if (isPairingCanceled()) {
            return
        }

        try {
            // Delay before trying to reconnect
            try {
                Thread.sleep(BT_CONNECT_DELAY_MS)
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }

            Log.i("Attempting delay to connect to socket for: $device")
            close(socket)
            socket = createSocket()
            socket?.connect()
            // A null socket fails at socket!! and counts as a failed attempt, just like a connect
            // error.
            connectSuccess(socket!!)
        } catch (e: Exception) {
            Log.e("Socket connection failed: $e for: $device")

            // The check reads tryCount before the increment. With a maximum of 3, retries continue
            // while it is 0 to 3, so attemptDelayedReconnect runs up to five times. That gives six
            // connect attempts and about 15 seconds of delays before failure is reported.
            if (tryCount++ <= BT_CONNECT_MAX_TRY_COUNT) {
                attemptDelayedReconnect()
            } else {
                stopBluetoothFunctions()
            }
        }
    }

    private fun connectSuccess(socket: BluetoothSocket) {
        // A late success is dropped if cancel() ran or the manager is now pairing with another
        // device, and its socket is closed.
        if (isPairingCanceled()) {
            close(socket)
            return
        }

        Log.i("Connection successful: $device")
        manager.analyticsManager.sendBluetoothDevice(device.name ?: UNKNOWN_BT_DEVICE)
        manager.onDeviceConnected(socket, device)
    }

    private fun stopBluetoothFunctions() {
        if (isPairingCanceled()) {
            return
        }

        manager.analyticsManager.sendBluetoothDeviceFailure(device.name ?: UNKNOWN_BT_DEVICE)

        // When the manager reports a device as connected, only a DISCONNECTED status is sent for
        // this device, instead of stopping all Bluetooth functions.
        if (manager.isBluetoothDeviceConnected) {
            manager.notifyOnStatusChanged(BluetoothStatus.DISCONNECTED, device)
        } else {
            manager.stopAllWaveBluetoothRelatedFunction()
        }
    }

    private fun isPairingCanceled(): Boolean {
        // True after cancel(), or when the manager is no longer pairing with this device.
        return isCanceled || !manager.isPairingWith(device)
    }

    private fun isMSIBluetoothDevice(deviceName: String?): Boolean {
        deviceName?.let {
            for (deviceType in BluetoothConstants.DEVICES_MSI_DEVICES) {
                // Each entry must match the whole name, so a match on only part of the name does
                // not count.
                if (deviceType.matches(it)) {
                    return true
                }
            }
        }
        return false
    }

    private fun isSavoxType(): Boolean {
        device.name?.let {
            for (deviceType in BluetoothConstants.DEVICES_SAVOX_DEVICES) {
                if (deviceType.matches(it)) {
                    return true
                }
            }
        }
        return false
    }
}
