/*
 * Wraps the default BluetoothAdapter to start and stop classic discovery, and registers a caller's
 * BroadcastReceiver through the stored context for the discovery, device-found and bond-state
 * broadcasts. The expected order is setFilters, then doBluetoothScanning, then
 * stopBluetoothScanning and unregisterFilters. The last of these replaces the broad registration
 * with one that hears only bond-state changes, so the receiver stays registered after scanning
 * ends.
 */
package com.zalvidor.wave512.thinclient.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import com.zalvidor.wave512.thinclient.logging.WtcLog;

class WaveBluetoothScanner{
    private final static String TAG = WtcLog.TAG(WaveBluetoothManager.class);
    private Context context;
    private BluetoothAdapter adapter;

    WaveBluetoothScanner(Context applicationContext) {
        context = applicationContext;
        adapter = BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * Cancels any discovery already in progress first, so each call starts a fresh discovery pass
     * instead of leaving the old one running.
     */
    void doBluetoothScanning() {
        if (adapter.isDiscovering()) {
            adapter.cancelDiscovery();
        }
        adapter.startDiscovery();
    }

    void stopBluetoothScanning() {
        if (adapter.isDiscovering()) {
            adapter.cancelDiscovery();
        }
    }

    public void setFilters(BroadcastReceiver broadcastReceiver) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);

        registerFilter(filter, broadcastReceiver);
    }

    private void registerFilter(IntentFilter filter, BroadcastReceiver broadcastReceiver) {
        context.registerReceiver(broadcastReceiver, filter);
    }

    /**
     * A receiver that was never registered makes unregisterReceiver throw
     * IllegalArgumentException; that is logged, and the bond-state registration below still
     * happens.
     */
    void unregisterFilters(BroadcastReceiver broadcastReceiver) {
        try {
            context.unregisterReceiver(broadcastReceiver);
        } catch (IllegalArgumentException e) {
            WtcLog.error(TAG, "Bluetooth Scan Broadcast Receiver: " + e.getMessage(), WtcLog.LOG_CATEGORIES.BLUETOOTH);
        }
        // Keep listening for bonding state changes after the scan filters are removed
        context.registerReceiver(broadcastReceiver, new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED));
    }
}
