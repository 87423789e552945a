package com.zalvidor.wave512.thinclient.bluetooth.bluetoothLE;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import com.zalvidor.wave512.thinclient.session.ButtonInterpreterCallbacks;

import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Base for BLE accessories. It holds the device identity, the service UUID and a queue of
 * characteristics that subclasses read one at a time during setup.
 */
public abstract class AbstractBTLEDevice {
    // Indexes into the array returned by getEnabledProperties(..)
    protected static final int INDEX_BROADCAST = 0;
    protected static final int INDEX_READ = 1;
    protected static final int INDEX_WRITE_NO_RESPONSE = 2;
    protected static final int INDEX_WRITE = 3;
    protected static final int INDEX_NOTIFY = 4;
    protected static final int INDEX_INDICATE = 5;
    protected static final int INDEX_SIGNED_WRITE = 6;
    protected static final int INDEX_EXTENDED_PROPS = 7;

    // Device
    protected final String name;
    protected final String address;
    protected BluetoothDevice device;
    // Service
    protected UUID serviceUUID;

    /**
     * Concurrent because subclasses fill it during service discovery, which can run from a
     * broadcast receiver, and drain it from GATT callbacks.
     */
    protected ConcurrentLinkedQueue<BluetoothGattCharacteristic> characteristicsQueue;

    public AbstractBTLEDevice(BluetoothDevice device, UUID serviceUUID) {
        this.characteristicsQueue = new ConcurrentLinkedQueue<>();
        this.device = device;
        this.serviceUUID = serviceUUID;
        // The device must be non-null here. Name and address are captured once and are not
        // refreshed by setDevice.
        name = device.getName();
        address = device.getAddress();
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    /**
     * Replaces only the device reference. name and address keep their values from construction.
     */
    public void setDevice(BluetoothDevice device) {
        this.device = device;
    }

    public UUID getServiceUUID() {
        return serviceUUID;
    }

    public void setServiceUUID(UUID serviceID) {
        this.serviceUUID = serviceID;
    }

    /**
     * Splits a GATT property bitmask into eight flags read with the INDEX_ constants. For example,
     * props 0x12 gives READ and NOTIFY true and the rest false. Bits above 0x80 are ignored.
     */
    boolean[] getEnabledProperties(int props) {
        /*
            Signed Write           = 0x40
            Extended Properties    = 0x80
            indicate               = 0x20
            Write                  = 0x08
         */
        boolean[] propsEnabled = new boolean[8];
        propsEnabled[INDEX_BROADCAST] = (props & 0x01) == 0x01;
        propsEnabled[INDEX_READ] = (props & 0x02) == 0x02;
        propsEnabled[INDEX_WRITE_NO_RESPONSE] = (props & 0x04) == 0x04;
        propsEnabled[INDEX_WRITE] = (props & 0x08) == 0x08;
        propsEnabled[INDEX_NOTIFY] = (props & 0x10) == 0x10;
        propsEnabled[INDEX_INDICATE] = (props & 0x20) == 0x20;
        propsEnabled[INDEX_SIGNED_WRITE] = (props & 0x40) == 0x40;
        propsEnabled[INDEX_EXTENDED_PROPS] = (props & 0x80) == 0x80;
        return propsEnabled;
    }

    /**
     * Called when a GATT service of this device has been discovered.
     *
     * @param gattManager     the invoking source
     * @param service         the service that has been found
     */
    public abstract void onServiceDiscovered(WaveBluetoothLEManager gattManager, BluetoothGattService service);

    /**
     * Called when a given characteristic has been read.
     *
     * @param gattManager  the invoking source
     * @param gatt      the device
     * @param characteristic    the characteristic being read
     * @param status    the status as per the constants defined in {@link BluetoothGatt}
     */
    public abstract void onCharacteristicRead(WaveBluetoothLEManager gattManager, BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status);

    public abstract void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, ButtonInterpreterCallbacks listener);

	/**
     * Called when a given descriptor has been written.
     *
     * @param gattManager  the invoking source
     * @param gatt      the device
     * @param descriptor        the descriptor that was written
     * @param status    the status as per the constants defined in {@link BluetoothGatt}
     */
    public abstract void onDescriptorWrite(WaveBluetoothLEManager gattManager, BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status);

	/**
     * Cleans up the device.
     */
    public void resetDevice() {
        // The default does nothing. Subclasses that hold receivers or references override it.
        return;
    }

    /**
     * Specifies if the device is handling Bluetooth audio as well.
     *
     * @return  true if the device handles Bluetooth audio
     */
    public abstract boolean doesHandleBluetoothAudio();

    /**
     * Subclasses call this once the last characteristic read of their setup chain succeeds.
     */
    void onDeviceConnected(WaveBluetoothLEManager gattManager, BluetoothDevice connectedDevice) {
        gattManager.deviceConnected(connectedDevice);
    }
}
