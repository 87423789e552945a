/*
 * Listens for one RFCOMM client under the SPP service record and passes the accepted socket to a
 * BluetoothConnectedThread, which reads from it. start() closes any earlier listening socket,
 * opens a new one and blocks in accept on a background thread, so the caller is not held up.
 * stop() closes both the listening socket and the connected socket, either of which may still be
 * null.
 */
package com.zalvidor.wave512.thinclient.bluetooth

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothServerSocket
import android.bluetooth.BluetoothSocket
import com.zalvidor.wave512.thinclient.bluetooth.managers.WAVEBluetoothManager
import com.zalvidor.wave512.thinclient.bluetooth.threads.BluetoothConnectedThread
import com.zalvidor.wave512.thinclient.sdk.logging.Log
import java.io.IOException

class BluetoothServer(private val waveBluetoothManager: WAVEBluetoothManager, private val bluetoothAdapter: BluetoothAdapter) {

    private var serverSocket: BluetoothServerSocket? = null
    /**
     * Volatile because the accept thread writes this field while stop() reads it from another
     * thread.
     */
    @Volatile
    private var socket: BluetoothSocket? = null

    fun start() {
        try {
            this.serverSocket?.close()
        } catch (_: Exception) { }
        try {
            val serverSocket = bluetoothAdapter.listenUsingRfcommWithServiceRecord("WAVE PTT Service", SPP_UUID)
            Thread({
                try {
                    Log.d("Accepting new Bluetooth RFCOMM connections")
                    // accept blocks until a client connects and runs only once, so each start()
                    // call serves a single connection.
                    this.socket = serverSocket.accept().also {
                        Log.d("RFCOMM client connected (${it.remoteDevice.address})")
                        startReading(it)
                    }
                } catch (e: IOException) {
                    // Closing the listening socket from stop() aborts a pending accept, which ends
                    // up here as an IOException.
                    Log.w(e, "Failed to accept Bluetooth RFCOMM connections")
                }
            }, "WAVE Bluetooth Server Thread").start()
            this.serverSocket = serverSocket
        } catch (e: IOException) {
            Log.w(e, "Failed to create a BluetoothServerSocket")
        }
    }

    fun stop() {
        try {
            serverSocket?.close()
        } catch (_: Exception) { }
        try {
            socket?.close()
        } catch (_: Exception) { }
    }

    private fun startReading(socket: BluetoothSocket) {
        val device = waveBluetoothManager.getWAVEDevice(socket.remoteDevice)
        BluetoothConnectedThread(waveBluetoothManager, socket, device)
                .start()
    }
}
