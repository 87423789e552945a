/*
 * Holds one Bluetooth LE GATT connection and the LE scanner on behalf of a WAVEBluetoothManager,
 * and passes connection and button events back to it. connect opens the link with a
 * BluetoothGattReceiver as the callback. The descriptor, characteristic and notification methods
 * all act on that one stored BluetoothGatt, so they do nothing or return false until connect has
 * run. onDisconnected resets and clears currentBTLEDevice. Scan results go through a single
 * BluetoothLEReceiver whose scanCallbacks are set when scanning starts and cleared by
 * removeCallbacks.
 */
package com.zalvidor.wave512.thinclient.bluetooth.managers

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.BluetoothLeScanner
import android.content.Context

import com.zalvidor.wave512.thinclient.bluetooth.interfaces.BluetoothScanCallbacks
import com.zalvidor.wave512.thinclient.bluetooth.models.AbstractBTLEDevice
import com.zalvidor.wave512.thinclient.bluetooth.receivers.BluetoothGattReceiver
import com.zalvidor.wave512.thinclient.bluetooth.receivers.BluetoothLEReceiver
import com.zalvidor.wave512.thinclient.emergency.EmergencyButtonPressManager
import com.zalvidor.wave512.thinclient.sdk.logging.Log

@SuppressLint("MissingPermission")
class WAVEBluetoothLEManager internal constructor(private val manager: WAVEBluetoothManager, private val context: Context) : EmergencyButtonPressManager.EmergencyButtonPressedListener {

    /**
     * Replaced on each connect and used by every read, write and notification call.
     */
    private var bluetoothGatt: BluetoothGatt? = null

    /**
     * Builds a new set on each access. It is empty when the system Bluetooth service or its device
     * list is null. The local manager shadows the constructor's manager.
     */
    val getConnectedLEDevices: Set<BluetoothDevice>
        get() {
            val devices = HashSet<BluetoothDevice>()

            val manager = context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager?
            val btDevices = manager?.getConnectedDevices(BluetoothProfile.GATT)
            if (btDevices != null) {
                devices.addAll(btDevices)
            }

            return devices
        }

    var currentBTLEDevice: AbstractBTLEDevice? = null

    private val gattCallback = BluetoothGattReceiver(manager, this)
    private val bluetoothLEReceiver = BluetoothLEReceiver()

    /**
     * Null on hardware without Bluetooth, which also leaves the scanner null and makes the scan
     * calls no-ops.
     */
    private var bluetoothAdapter: BluetoothAdapter? = BluetoothAdapter.getDefaultAdapter()
    private var bluetoothLEScanner: BluetoothLeScanner? = bluetoothAdapter?.bluetoothLeScanner

    fun connect(address: String) {
        if (!manager.isBluetoothAvailable)
            return

        bluetoothAdapter?.let { adapter ->
            val device = adapter.getRemoteDevice(address)
            device?.let {
                if (bluetoothGatt != null) {
                    // Closes the previous client before opening another, so repeated connects do
                    // not keep old connections alive.
                    bluetoothGatt?.close()
                }

                Log.d("Connecting to LE device: $device")
                // autoConnect false asks for a direct attempt, and TRANSPORT_LE forces LE on
                // dual-mode devices.
                bluetoothGatt = device.connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE)
            }
        }
    }

    fun disconnect() {
        bluetoothAdapter?.let {
            // Only requests a disconnect. bluetoothGatt is kept, not closed, until the next
            // connect.
            bluetoothGatt?.disconnect()
        }
    }

    fun writeDescriptorForNotification(descriptor: BluetoothGattDescriptor) {
        // The value is set on the descriptor even when there is no connection. The write's result
        // is ignored.
        descriptor.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
        bluetoothGatt?.writeDescriptor(descriptor)
    }

    /**
     * Returns false without a connection, otherwise whether the platform accepted the write
     * request.
     */
    fun writeDescriptorForIndication(descriptor: BluetoothGattDescriptor): Boolean {
        bluetoothGatt?.let {
            descriptor.value = BluetoothGattDescriptor.ENABLE_INDICATION_VALUE
            return it.writeDescriptor(descriptor)
        }

        return false
    }

    fun readCharacteristic(characteristic: BluetoothGattCharacteristic): Boolean {
        bluetoothAdapter?.let {
            return bluetoothGatt?.readCharacteristic(characteristic) ?: false
        }

        return false
    }

    /**
     * Changes only local delivery of notifications. The remote side still needs a descriptor
     * write.
     */
    fun setCharacteristicNotification(characteristic: BluetoothGattCharacteristic, enabled: Boolean): Boolean {
        bluetoothAdapter?.let {
            return bluetoothGatt?.setCharacteristicNotification(characteristic, enabled) ?: false
        }

        return false
    }

    fun deviceConnected(device: BluetoothDevice) {
        manager.onDeviceConnected(device)
    }

    fun onDisconnected() {
        // With no current device this does nothing, so repeated disconnect events run cleanup only
        // once.
        currentBTLEDevice?.let {
            Log.d("LE device disconnected: ${it.device}")

            it.resetDevice()
            currentBTLEDevice = null

            manager.stopAllWaveBluetoothRelatedFunction()
        }
    }

    fun onChannelSelectButtonPress(nextChannel: Boolean) {
        manager.onChannelSelectButtonPress(nextChannel)
    }

    override fun onEmergencyButtonPress() {
        manager.onEmergencyButtonPress()
    }

    fun startBluetoothLEScanning(scanCallbacks: BluetoothScanCallbacks) {
        try {
            Log.i("Bluetooth LE Scanning Started")
            // Set before startScan so the first results have somewhere to go. A later call
            // replaces the earlier callbacks.
            bluetoothLEReceiver.scanCallbacks = scanCallbacks
            bluetoothLEScanner?.startScan(bluetoothLEReceiver)
        } catch (ex: IllegalStateException) {
            // Thrown if Bluetooth is not turned on; ignored
        }
    }

    fun stopBluetoothLEScanning() {
        try {
            Log.i("Bluetooth LE Scanning Stopped")
            bluetoothLEScanner?.stopScan(bluetoothLEReceiver)
        } catch (ex: IllegalStateException) {
            // Thrown if Bluetooth is not turned on; ignored
        }
    }

    fun removeCallbacks() {
        // Detaches the callbacks without stopping the scan.
        bluetoothLEReceiver.scanCallbacks = null
    }
}
