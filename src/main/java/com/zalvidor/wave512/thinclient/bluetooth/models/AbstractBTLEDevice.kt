package com.zalvidor.wave512.thinclient.bluetooth.models

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.os.Handler
import android.os.Looper

import com.zalvidor.wave512.thinclient.bluetooth.managers.WAVEBluetoothLEManager
import com.zalvidor.wave512.thinclient.ptt.PTTManager

import java.util.concurrent.ConcurrentLinkedQueue

/**
 * Represents an abstract bluetooth LE device to be used by the bluetooth manager.
 * Specific implementations can be made to handle different devices or different bluetooth act.
 */
abstract class AbstractBTLEDevice(var device: BluetoothDevice) {

    /**
     * Positions in the array returned by getEnabledProperties. Each index equals the bit number in
     * the GATT characteristic properties field.
     */
    companion object {
        const val INDEX_BROADCAST = 0
        const val INDEX_READ = 1
        const val INDEX_WRITE_NO_RESPONSE = 2
        const val INDEX_WRITE = 3
        const val INDEX_NOTIFY = 4
        const val INDEX_INDICATE = 5
        const val INDEX_SIGNED_WRITE = 6
        const val INDEX_EXTENDED_PROPS = 7
    }

    /**
     * Returns the enabled properties of the given bitfield.
     * Bit 0 = broadcast, 1 = read, 2 = write-no-response, 3 = write, 4 = notify, 5 = indicate, 6 = signed-write, 7 = extended props
     */
    internal fun getEnabledProperties(props: Int): BooleanArray {
        // Only the low eight bits are tested, and higher bits are ignored. For example, props 0x12
        // gives read and notify true and all other entries false.
        val enabled = BooleanArray(8)

        enabled[INDEX_BROADCAST] = (props and 0x01) == 0x01
        enabled[INDEX_READ] = (props and 0x02) == 0x02
        enabled[INDEX_WRITE_NO_RESPONSE] = (props and 0x04) == 0x04
        enabled[INDEX_WRITE] = (props and 0x08) == 0x08
        enabled[INDEX_NOTIFY] = (props and 0x10) == 0x10
        enabled[INDEX_INDICATE] = (props and 0x20) == 0x20
        enabled[INDEX_SIGNED_WRITE] = (props and 0x40) == 0x40
        enabled[INDEX_EXTENDED_PROPS] = (props and 0x80) == 0x80

        return enabled
    }

    /**
     * Subclasses call this to report a connected device. The manager then passes it on to its
     * WAVEBluetoothManager.
     */
    internal fun onDeviceConnected(gattManager: WAVEBluetoothLEManager, device: BluetoothDevice) {
        gattManager.deviceConnected(device)
    }

    /**
     * Called when this device should reset its state.
     */
    open fun resetDevice() {}

    /**
     * Returns true if this device should attempt to connect audio over bluetooth.
     * @return True if should handle audio, else false.
     */
    abstract fun doesHandleBluetoothAudio(): Boolean

    /**
     * Called when this device connects and has identified services on the gatt server.
     * @param gattManager The gatt manager associated with the current connection.
     * @param service The found service.
     */
    abstract fun onServiceDiscovered(gattManager: WAVEBluetoothLEManager, service: BluetoothGattService)

    /**
     * Called when this device connects and has completed a write to a descriptor on the gatt server.
     * @param gattManager The gatt manager associated with the current connection.
     * @param gatt The gatt connection for the gatt server.
     * @param descriptor The descriptor that was written.
     * @param status Whether the server responded with "STATUS_SUCCESS" or "STATUS_FAILURE"
     */
    abstract fun onDescriptorWrite(gattManager: WAVEBluetoothLEManager, gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int)

    /**
     * Called when this device connects and has completed a read from a characteristic on the gatt server.
     * @param gattManager The gatt manager associated with the current connection.
     * @param gatt The gatt connection for the gatt server.
     * @param characteristic The characteristic that was read.
     * @param status Whether the server responded with "STATUS_SUCCESS" or "STATUS_FAILURE"
     */
    abstract fun onCharacteristicRead(gattManager: WAVEBluetoothLEManager, gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int)

    /**
     * Called when this device connects and has received a notification of a changed characteristic on the gatt server.
     * @param gatt The gatt connection for the gatt server.
     * @param characteristic The characteristic that was read.
     * @param pttManager The ptt manager used to handle ptt events.
     */
    abstract fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, pttManager: PTTManager)

    /**
     * Non-blocking and thread-safe, so characteristics can be queued from GATT callback threads
     * and polled from work posted to mainHandler. It is a var, so a subclass may replace the whole
     * queue.
     */
    protected var characteristicsQueue: ConcurrentLinkedQueue<BluetoothGattCharacteristic> = ConcurrentLinkedQueue() // Used as a FIFO
    /**
     * Bound to the main looper when the object is constructed. GATT callbacks arrive on binder
     * threads, so work that must run on the main thread is posted here.
     */
    protected val mainHandler = Handler(Looper.getMainLooper()) // Posts to the main thread
}
