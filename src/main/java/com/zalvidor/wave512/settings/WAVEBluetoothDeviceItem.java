package com.zalvidor.wave512.settings;

import android.bluetooth.BluetoothDevice;

/**
 * Wrapper for bluetooth devices together with how they were found.
 */
public class WAVEBluetoothDeviceItem
{
    public BluetoothDevice device;
    public DeviceType type;

    public WAVEBluetoothDeviceItem(BluetoothDevice device, DeviceType type)
    {
        super();
        this.device = device;
        this.type = type;
    }

    /**
     * Records how the device was found: already paired, or found by a scan.
     */
    public static enum DeviceType
    {
        PAIRED, SCANNED,
    }
}
