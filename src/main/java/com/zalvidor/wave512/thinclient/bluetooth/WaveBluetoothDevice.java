package com.zalvidor.wave512.thinclient.bluetooth;

import android.bluetooth.BluetoothDevice;

import com.zalvidor.wave512.thinclient.logging.WtcLog;

/**
 * Wraps a raw BluetoothDevice with its display name, press and release values, and audio flags.
 */
public class WaveBluetoothDevice {
    private final static String TAG = WtcLog.TAG(WaveBluetoothDevice.class);
    private String mDeviceName;
    private BluetoothDevice mRawDevice;
    private boolean mIsAudioDevice;
    private String mPressValue;
    private String mReleaseValue;
    private boolean isSavoxType;
    private boolean isOSAudioDevice;

    public WaveBluetoothDevice(final String deviceName, final BluetoothDevice rawDevice, final String pressValue, final String releaseValue, boolean isSavoxDevice, boolean isOSAudioDevice) {
        mRawDevice = rawDevice;
        mDeviceName = deviceName;
        mPressValue = pressValue;
        mReleaseValue = releaseValue;
        isSavoxType = isSavoxDevice;
        this.isOSAudioDevice = isOSAudioDevice;
    }

    /**
     * Copy constructor. It shares the same raw BluetoothDevice reference. mIsAudioDevice is not
     * passed on, so the copy starts with it false.
     */
    public WaveBluetoothDevice(WaveBluetoothDevice bluetoothDevice) {
        this(bluetoothDevice.mDeviceName, bluetoothDevice.getRawDevice(), bluetoothDevice.getPressValue(), bluetoothDevice.getReleaseValue(), bluetoothDevice.isSavoxType(), bluetoothDevice.isOSAudioDevice());
    }

    /**
     * @return true if the device is a Savox product
     */
    public boolean isSavoxType() {
        // Each of these getters logs on every call.
        WtcLog.info(TAG, "isSavoxType()=" + this.isSavoxType, WtcLog.LOG_CATEGORIES.BLUETOOTH);
        return isSavoxType;
    }

    /**
     * This will return true if we believe the device is connected via OS, it does not test the Savox boolean
     * @return true if connected via OS
     */
    public boolean isAudioDevice() {
        return mIsAudioDevice;
    }

    /**
     * Sets whether we believe the device is connected via OS; clearing it also clears the OS audio flag.
     * @param isOSConnected true if connected via OS
     */
    public void setAudioDevice(final boolean isOSConnected) {
        mIsAudioDevice = isOSConnected;
        if(!isOSConnected){
            isOSAudioDevice = false;
        }
    }

    public BluetoothDevice getRawDevice() {
        WtcLog.info(TAG, "getRawDevice()=" + mRawDevice, WtcLog.LOG_CATEGORIES.BLUETOOTH);
        return mRawDevice;
    }

    public String getPressValue() {
        WtcLog.info(TAG, "getPressValue()=" + mPressValue, WtcLog.LOG_CATEGORIES.BLUETOOTH);
        return mPressValue;
    }

    public String getReleaseValue() {
        WtcLog.info(TAG, "getReleaseValue()=" + mReleaseValue, WtcLog.LOG_CATEGORIES.BLUETOOTH);
        return mReleaseValue;
    }

    /**
     * Only the constructor can set this true. setAudioDevice(false) clears it.
     */
    public boolean isOSAudioDevice() {
        return isOSAudioDevice;
    }
}
