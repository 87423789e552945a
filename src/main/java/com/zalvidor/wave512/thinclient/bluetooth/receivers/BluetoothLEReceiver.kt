package com.zalvidor.wave512.thinclient.bluetooth.receivers

import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult

import com.zalvidor.wave512.thinclient.bluetooth.interfaces.BluetoothScanCallbacks

/**
 * Passes scan results on as plain BluetoothDevice lists. RSSI, scan records and callbackType are
 * not passed on.
 */
class BluetoothLEReceiver : ScanCallback() {
    var scanCallbacks: BluetoothScanCallbacks? = null

    /**
     * Callback method for when a new BLE device is found during a scan.
     *
     * Forwards the found device to the scan callbacks.
     *
     * @param callbackType The type of callback indicating how this result was obtained.
     *                     For example, CALLBACK_TYPE_ALL_MATCHES or CALLBACK_TYPE_FIRST_MATCH.
     * @param result The result contains information about the scan result, including the
     *               BluetoothDevice object representing the remote device.
     */
    override fun onScanResult(
        callbackType: Int,
        result: ScanResult,
    ) {
        // Each result is sent as a one-element list, so the same device can be reported many times
        // during one scan.
        scanCallbacks?.onDevicesFound(listOf(result.device))
    }

    /**
     * Callback method that is called when a batch of BLE device scan results is available.
     *
     * Forwards the devices of all results in the batch to the scan callbacks.
     *
     * @param results A list of ScanResult objects, each representing a BLE device that was found.
     *                Each ScanResult contains information about the device, such as its BluetoothDevice object, address, and signal strength (RSSI).
     */
    override fun onBatchScanResults(results: MutableList<ScanResult>) {
        // The order of the batch is kept, and an empty batch is still sent on as an empty list.
        scanCallbacks?.onDevicesFound(results.map { it.device })
    }
}
