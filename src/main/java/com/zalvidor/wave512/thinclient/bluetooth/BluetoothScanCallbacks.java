/*
 * Declares the callbacks through which a listener hears of classic Bluetooth discovery starting,
 * finishing and finding devices, of bond-state changes, and of Bluetooth LE scans starting,
 * stopping, reporting results or failing.
 */
package com.zalvidor.wave512.thinclient.bluetooth;

import android.bluetooth.BluetoothDevice;

import java.util.List;

public interface BluetoothScanCallbacks {

    void onBluetoothClassicDiscoveryStarted();

    void onBluetoothClassicDiscoveryFinished();

    void onBluetoothClassicFound(BluetoothDevice device);

    void onBluetoothClassicBondedStateChange(BluetoothDevice device, int bondState);

    void onBTLEBatchScanResults(List<BluetoothDevice> results);

    void onBTLEScanFailed(int errorCode);

    void onBTLEScanningStarted();

    void onBTLEScanningStopped();

    void onBTLEScanResult(int callbackType, BluetoothDevice result);

}
