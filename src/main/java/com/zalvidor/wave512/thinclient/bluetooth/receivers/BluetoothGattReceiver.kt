package com.zalvidor.wave512.thinclient.bluetooth.receivers

import android.annotation.SuppressLint
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.os.Handler
import android.os.Looper

import com.zalvidor.wave512.thinclient.bluetooth.constants.BluetoothLEConstants
import com.zalvidor.wave512.thinclient.bluetooth.managers.WAVEBluetoothLEManager
import com.zalvidor.wave512.thinclient.bluetooth.managers.WAVEBluetoothManager
import com.zalvidor.wave512.thinclient.bluetooth.models.AinaSmartButtonBTLEDevice
import com.zalvidor.wave512.thinclient.bluetooth.models.AinaVoiceResponderBTLEDevice
import com.zalvidor.wave512.thinclient.bluetooth.models.MSIBTLEDevice
import com.zalvidor.wave512.thinclient.bluetooth.models.OCWEarpieceBTLEDevice
import com.zalvidor.wave512.thinclient.bluetooth.models.PTTZBTLEDevice
import com.zalvidor.wave512.thinclient.sdk.logging.Log

/**
 * Handles GATT events for the LE device being paired. It picks the device model from the first
 * supported service UUIDs it discovers and forwards reads, notifications and descriptor writes to
 * leManager.currentBTLEDevice.
 */
@SuppressLint("MissingPermission")
class BluetoothGattReceiver(private val manager: WAVEBluetoothManager, private val leManager: WAVEBluetoothLEManager) :
    BluetoothGattCallback() {
    /**
     * Only services with these UUIDs create a device model. If none of them is present, the GATT
     * cache is refreshed once.
     */
    private val supportedBTLEServices =
        listOf(
            BluetoothLEConstants.PTTZ_SERVICE_UUID,
            BluetoothLEConstants.AINA_SERVICE_UUID,
            BluetoothLEConstants.OCW_EARPIECE_SERVICE_UUID,
            BluetoothLEConstants.MSI_SERVICE_UUID,
        )
    /**
     * Set to false when an ASB smart button model is created, because that model receives its
     * service through its constructor. Nothing in this class sets it back to true, so later
     * services on this receiver skip onServiceDiscovered.
     */
    private var shouldCallOnServiceDiscovered = true
    /**
     * Holds the address that was refreshed most recently. A refresh of a different address
     * replaces it, which allows the first address to be refreshed again.
     */
    private var previouslyRefreshedDeviceAddress: String? = null

    /**
     *
     * This method handles the connection state change events for GATT.
     * It is called when the connection to a GATT server changes state, such as connecting, disconnecting, or authenticating.
     * The method takes three parameters: the GATT instance, the status of the operation, and the new state of the connection
     * @param gatt The instance of the BluetoothGatt corresponding to the GATT server that this event is related to.
     * @param status The status of the GATT operation that caused this event.
     * GATT_SUCCESS means the operation was successful.
     * @param newState The new state of the connection.
     * STATE_CONNECTED means the connection is established. STATE_DISCONNECTED means the connection is lost.
     */
    override fun onConnectionStateChange(
        gatt: BluetoothGatt,
        status: Int,
        newState: Int,
    ) {
        Log.d("onConnectionStateChange: status: $status, newState: $newState, gatt: $gatt")

        // The first matching branch wins. A connected state always starts discovery, whatever the
        // status. A disconnect with one of the error statuses below retries or bonds instead of
        // calling onDisconnected.
        when {
            newState == BluetoothGatt.STATE_CONNECTED -> gatt.discoverServices()

            // Treats a generic error or a local-host termination as transient: drops this link and
            // asks leManager to connect to the same address again.
            status == GATT_ERROR || status == GATT_CONN_TERMINATE_LOCAL_HOST -> {
                gatt.disconnect()
                leManager.connect(gatt.device.address)
            }

            // Insufficient authorization starts bonding. No disconnect is reported for this
            // status.
            status == GATT_INSUF_AUTHORIZATION -> gatt.device?.createBond()

            newState == BluetoothGatt.STATE_DISCONNECTED -> leManager.onDisconnected()
        }
    }

    /**
     * Callback triggered when service discovery completes.
     *
     * This method is called after a service discovery operation on the Bluetooth GATT server. It provides a list
     * of discovered services. Once services are discovered, further operations like reading or writing
     * characteristics can be performed.
     *
     * @param gatt The BluetoothGatt instance corresponding to the remote device, providing methods to interact
     *             with the Bluetooth GATT server.
     * @param status The status of the service discovery operation. Returns BluetoothGatt.GATT_SUCCESS if the
     *               operation was successful, or another code indicating a failure.
     */
    override fun onServicesDiscovered(
        gatt: BluetoothGatt,
        status: Int,
    ) {
        // device.uuids can be null when no service UUIDs are cached, so the safe call keeps
        // logging from throwing.
        Log.d("onServicesDiscovered: status: $status, gatt: ${gatt.device.address}, uuids: ${gatt.device.uuids?.joinToString()}")

        gatt.services.forEach { service ->
            Log.d("Service: ${service.uuid} characteristics: ${service.characteristics?.map { it.uuid }?.joinToString()}")

            // Check if the discovered service is one of the supported BTLE services.
            if (supportedBTLEServices.contains(service.uuid)) {
                // Create the appropriate BTLE device based on the service type
                manager.pairingDevice?.device?.let {
                    // Runs only when manager.pairingDevice has a device. Otherwise the existing
                    // currentBTLEDevice, if any, still receives onServiceDiscovered below.
                    when (service.uuid) {
                        BluetoothLEConstants.AINA_SERVICE_UUID -> {
                            // The model is chosen by name prefix. A null name or any other prefix
                            // leaves currentBTLEDevice unchanged.
                            when {
                                it.name?.startsWith("ASB") == true -> {
                                    // The smart button model is built with the service itself, so
                                    // the generic onServiceDiscovered call is suppressed.
                                    shouldCallOnServiceDiscovered = false
                                    leManager.currentBTLEDevice =
                                        AinaSmartButtonBTLEDevice(
                                            context = manager.context,
                                            device = it,
                                            bluetoothLEManager = leManager,
                                            service = service,
                                        )
                                }
                                it.name?.startsWith("APT") == true -> {
                                    leManager.currentBTLEDevice =
                                        AinaVoiceResponderBTLEDevice(
                                            device = it,
                                            waveAudioManager = manager.waveAudioManager,
                                            bluetoothLEManager = leManager,
                                        )
                                }
                            }
                        }
                        BluetoothLEConstants.PTTZ_SERVICE_UUID -> leManager.currentBTLEDevice = PTTZBTLEDevice(device = it)
                        BluetoothLEConstants.OCW_EARPIECE_SERVICE_UUID -> leManager.currentBTLEDevice = OCWEarpieceBTLEDevice(device = it)
                        BluetoothLEConstants.MSI_SERVICE_UUID ->
                            leManager.currentBTLEDevice =
                                MSIBTLEDevice(
                                    device = it,
                                    bluetoothLEManager = leManager,
                                )
                    }
                }

                // With several supported services, the model is replaced for each one in turn.
                // Each new model gets onServiceDiscovered for the service that created it, and the
                // last model is the one kept.
                if (shouldCallOnServiceDiscovered) {
                    leManager.currentBTLEDevice?.onServiceDiscovered(leManager, service)
                }
            }
        }

        // No supported service was found, so the cached GATT services may be stale.
        if (gatt.services.none { it.uuid in supportedBTLEServices }) {
            val address: String = gatt.device.address
            // Refreshing the GATT leads to another `gatt.discoverServices()` => `onServicesDiscovered()`.
            // To avoid an infinite loop the GATT is refreshed only once per device address.
            if (previouslyRefreshedDeviceAddress == address) {
                Log.d("GATT already refreshed for device $address, giving up")
            } else {
                // The refresh, close and reconnect are posted to the main looper, so they run
                // after this callback returns instead of inside it.
                Handler(Looper.getMainLooper()).post {
                    previouslyRefreshedDeviceAddress = address

                    // We need to refresh the GATT entry so the next discovery doesnt get the cached one.
                    Log.d("Refreshing GATT")
                    // Since this is a hidden API we need to access via Java reflection
                    try {
                        // getMethod throws when refresh is absent instead of returning null. The
                        // catch below handles that, and disconnect and close still run.
                        val method = gatt.javaClass.getMethod("refresh")
                        if (method != null) {
                            method.invoke(gatt)
                        }
                    } catch (e: Exception) {
                        Log.w(e, "Failed to refresh GATT")
                    }

                    // The link is closed even if the refresh failed. A closed BluetoothGatt cannot
                    // be reused, so the reconnect goes through leManager with the saved address.
                    gatt.disconnect()
                    gatt.close()

                    // And now wait for the disconnect to process before attempting to reconnect.
                    Handler(Looper.getMainLooper())
                        .postDelayed(
                            {
                                Log.d("Reconnecting to LE device: $address")
                                // Runs 200 ms after close and opens a new GATT connection, which
                                // runs service discovery again.
                                leManager.connect(address)
                            },
                            GATT_REFRESH_RECONNECT_DELAY_MS,
                        )
                }
            }
        }
    }

    /**
     * Callback method that is invoked when a characteristic read operation is completed.
     * Reading a characteristic is often one of the first operations after service discovery,
     * providing the application with current state or data from the BTLE device.
     *
     * @param gatt The BluetoothGatt instance corresponding to the remote device, providing methods to interact with the Bluetooth GATT server.
     * @param characteristic The BluetoothGattCharacteristic that was read.
     * @param status The status of the read operation. Returns BluetoothGatt.GATT_SUCCESS if the operation was successful, or another code indicating a failure.
     *
     */
    override fun onCharacteristicRead(
        gatt: BluetoothGatt,
        characteristic: BluetoothGattCharacteristic,
        status: Int,
    ) {
        // Failed reads are dropped, and the device model is not told about them.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            leManager.currentBTLEDevice?.onCharacteristicRead(
                gattManager = leManager,
                gatt = gatt,
                characteristic = characteristic,
                status = status,
            )
        }
    }

    /**
     * This method handles changes to the values of characteristics on a remote Bluetooth GATT server.
     * It is called when a remote device sends a notification to a characteristic that has been
     * subscribed to. Notifications do not require confirmation from the client.
     *
     * @param gatt The GATT instance (BluetoothGatt) that the characteristic change is related to.
     * @param characteristic The characteristic whose value has changed.
     */
    override fun onCharacteristicChanged(
        gatt: BluetoothGatt,
        characteristic: BluetoothGattCharacteristic,
    ) {
        // Every notification is forwarded. With no current device model it is ignored.
        leManager.currentBTLEDevice?.onCharacteristicChanged(
            gatt,
            characteristic,
            manager.pttManager,
        )
    }

    /**
     * This method is called as a callback when a descriptor write operation has been completed.
     *
     * @param gatt The BluetoothGatt instance corresponding to the remote device where the descriptor was written.
     *             This provides an interaction point for the Bluetooth GATT server.
     * @param descriptor The BluetoothGattDescriptor that was written.
     *                   This is used to configure notifications or indications.
     * @param status The status of the descriptor write operation.
     *               Returns BluetoothGatt.GATT_SUCCESS if the operation was successful, or another code indicating a failure.
     */
    override fun onDescriptorWrite(
        gatt: BluetoothGatt,
        descriptor: BluetoothGattDescriptor,
        status: Int,
    ) {
        // Forwarded with its status, including failures, so the device model decides how to handle
        // a failed subscription.
        leManager.currentBTLEDevice?.onDescriptorWrite(
            gattManager = leManager,
            gatt = gatt,
            descriptor = descriptor,
            status = status,
        )
    }
}

// GATT status reported when authorization is insufficient; bonding is requested.
private const val GATT_INSUF_AUTHORIZATION = 8

// Generic GATT error status.
private const val GATT_ERROR = 133

// Connection terminated by the local host.
private const val GATT_CONN_TERMINATE_LOCAL_HOST = 22

// Delay before reconnecting after the GATT has been refreshed and closed.
private const val GATT_REFRESH_RECONNECT_DELAY_MS = 200L
