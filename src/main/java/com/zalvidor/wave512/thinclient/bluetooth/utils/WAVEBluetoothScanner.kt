/*
 * Wraps the platform default Bluetooth adapter to start and stop device discovery, and registers a
 * caller's receiver for discovery, found-device and bond-state broadcasts. Scanning calls do
 * nothing when the device has no adapter. Unregistering keeps the receiver subscribed to
 * bond-state changes.
 */
package com.zalvidor.wave512.thinclient.bluetooth.utils

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter

import com.zalvidor.wave512.thinclient.sdk.logging.Log

class WAVEBluetoothScanner(private val context: Context) {
    /**
     * Null on devices without Bluetooth.
     */
    private val adapter: BluetoothAdapter?

    init {
        adapter = BluetoothAdapter.getDefaultAdapter()
    }

    fun doBluetoothScanning() {
        adapter?.let {
            // Cancels any running discovery first so the scan starts fresh.
            stopBluetoothScanning()
            it.startDiscovery()
        }
    }

    fun stopBluetoothScanning() {
        if (adapter != null && adapter.isDiscovering) {
            adapter.cancelDiscovery()
        }
    }

    fun setFilters(receiver: BroadcastReceiver) {
        val filter = IntentFilter()
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED)
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)
        filter.addAction(BluetoothDevice.ACTION_FOUND)
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
        registerFilter(filter, receiver)
    }

    private fun registerFilter(filter: IntentFilter, receiver: BroadcastReceiver) {
        context.registerReceiver(receiver, filter)
    }

    fun unregisterFilters(receiver: BroadcastReceiver) {
        try {
            context.unregisterReceiver(receiver)
        } catch (e: IllegalArgumentException) {
            Log.e("Bluetooth Scan Broadcast Receiver: " + e.message)
        }
        // Runs even when unregistering failed, so the receiver stays registered for bond-state
        // broadcasts after this call.
        context.registerReceiver(receiver, IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED))
    }
}
