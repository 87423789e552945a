/*
 * Describes one Bluetooth Low Energy button: its name, the byte values it sends on press and
 * release, the service, characteristic and descriptor UUIDs to use, and the platform device. Every
 * field is set only by a constructor and has no setter.
 */
package com.zalvidor.wave512.thinclient.bluetooth;

import android.bluetooth.BluetoothDevice;

import java.util.UUID;

public class WaveLowEnergyDevice {

    private String mDeviceName;
    private byte[] mPressValue;
    private byte[] mReleaseValue;
    private UUID mServiceId;
    private UUID mCharacterisiticId;
    private UUID mDescriptorId;
    private BluetoothDevice mRawDevice;

    public WaveLowEnergyDevice(String deviceName, byte[] pressValue,
                               byte[] releaseValue, UUID serviceId, UUID characterisiticId,
                               UUID descriptorId, BluetoothDevice bluetoothDevice) {
        mDeviceName = deviceName;
        mPressValue = pressValue;
        mReleaseValue = releaseValue;
        mServiceId = serviceId;
        mCharacterisiticId = characterisiticId;
        mDescriptorId = descriptorId;
        mRawDevice = bluetoothDevice;
    }

    /**
     * Copies the references only, so the copy shares the same byte arrays and BluetoothDevice as
     * the original.
     */
    public WaveLowEnergyDevice(WaveLowEnergyDevice originalDevice){
        this(originalDevice.getName(), originalDevice.getPressValue(), originalDevice.getReleaseValue(), originalDevice.getServiceId(), originalDevice.getCharacterisiticId(), originalDevice.getDescriptorId(), originalDevice.getRawDevice());
    }

    /**
     * Returns the stored array itself, so a caller's changes to it affect this object and any
     * copy.
     */
    public byte[] getPressValue() {
        return mPressValue;
    }

    public byte[] getReleaseValue() {
        return mReleaseValue;
    }

    public String getName() {
        return mDeviceName;
    }

    public BluetoothDevice getRawDevice() {
        return mRawDevice;
    }

    public UUID getServiceId() {
        return mServiceId;
    }

    public UUID getCharacterisiticId() {
            return mCharacterisiticId;
            }

    public UUID getDescriptorId() {
            return mDescriptorId;
            }
}
