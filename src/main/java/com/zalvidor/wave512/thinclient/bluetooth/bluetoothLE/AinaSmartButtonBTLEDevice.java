/*
 * Drives an LE push-to-talk button through a fixed GATT chain and turns its button notifications
 * into press and release events for a listener. The constructor either starts the chain at once
 * or, for an unbonded device, requests bonding and lets the bond receiver start it later. Each
 * step is issued from the previous step's callback: read buttons, write the notification
 * descriptor, read the queued version, then report the device connected. resetDevice clears the
 * context, manager, service and receiver, so it must be the last call made on the device.
 */
package com.zalvidor.wave512.thinclient.bluetooth.bluetoothLE;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.zalvidor.wave512.thinclient.logging.WtcLog;
import com.zalvidor.wave512.thinclient.session.ButtonInterpreterCallbacks;

import java.util.UUID;

public class AinaSmartButtonBTLEDevice extends AbstractBTLEDevice {
    private final static String TAG = WtcLog.TAG(AinaSmartButtonBTLEDevice.class);
    private static final UUID SERVICE_ID = UUID.fromString("127face1-cb21-11e5-93d0-0002a5d5c51b");
    private static final UUID BUTTONS_ID = UUID.fromString("127fbeef-cb21-11e5-93d0-0002a5d5c51b");
    private static final UUID SOFTWARE_VER_ID = UUID.fromString("127fc0ff-cb21-11e5-93d0-0002a5d5c51b");
    private static final UUID PTT_DESCRIPTOR = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    // Button code reported to the listener for the PTT button
    private static final int PTT = 4;

    /**
     * Context, manager and service are kept so the bond receiver can resume the chain after
     * pairing; resetDevice sets all three to null.
     */
    private Context context;
    private WaveBluetoothLEManager bluetoothLEManager;
    private BluetoothGattService service;

    /**
     * Set on a reported press and cleared by the next zero value, so repeated 1 notifications
     * report only one press.
     */
    private boolean isPressed;
    /**
     * Set when a value is logged and cleared on release, so only the first value after each
     * release is logged.
     */
    private boolean loggingPressed;

    public AinaSmartButtonBTLEDevice(Context context, BluetoothDevice device, WaveBluetoothLEManager manager, BluetoothGattService service) {
        super(device, SERVICE_ID);
        this.context = context;
        this.bluetoothLEManager = manager;
        this.service = service;

        // A bonded device can be read now; otherwise the chain waits until the bond-state receiver
        // sees this address become bonded.
        if(null == device || device.getBondState() == BluetoothDevice.BOND_BONDED) {
            onServiceDiscovered(manager, service);
        } else {
            // Field initializers run before the constructor body, so the receiver declared at the
            // end of the class already exists here.
            context.registerReceiver(classicBondedStateReceiever, new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED));
            // Calling createBond() with the associated device should initiate a pairing request
            // if the Blue Classic device has not previously been bonded before
            //noinspection ResultOfMethodCallIgnored
            device.createBond();
        }
    }

    @Override
    public void onServiceDiscovered(WaveBluetoothLEManager gattManager, BluetoothGattService service) {
        // Firstly we need to make sure the service is broadcasting the characteristic else we cannot
        // even process it
        BluetoothGattCharacteristic keysCharacteristic = service.getCharacteristic(BUTTONS_ID);

        // The version characteristic is only queued here; it is read after the descriptor write
        // completes, so only one GATT request is outstanding at a time.
        BluetoothGattCharacteristic softwareCharacteristic = service.getCharacteristic(SOFTWARE_VER_ID);
        if (null != softwareCharacteristic) {
            WtcLog.debug(TAG, "SOFTWARE_VER_ID characteristic found, add to queue");
            characteristicsQueue.add(softwareCharacteristic);
        }

        // If the buttons characteristic is missing or not readable, the chain stops here and the
        // device is never reported connected.
        if (null != keysCharacteristic && getEnabledProperties(keysCharacteristic.getProperties())[INDEX_READ]) {
            WtcLog.debug(TAG, "BUTTONS_ID characteristic found, enabledProps[INDEX_READ] == true, calling " +
                    "WaveBluetoothLEManager.readCharacteristic(..)");
            gattManager.readCharacteristic(keysCharacteristic);
        }
    }

    @Override
    public void onCharacteristicRead(WaveBluetoothLEManager gattManager, BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        if(status == BluetoothGatt.GATT_SUCCESS) {
            if(characteristic.getUuid().equals(BUTTONS_ID)){
                WtcLog.debug(TAG, "BUTTONS_ID Characteristic read successfully");
                boolean[] enabledProps = getEnabledProperties(characteristic.getProperties());

                // Without the notify property, or without the descriptor, nothing is written, so
                // onDescriptorWrite never runs and the queued version read is never issued.
                if(enabledProps[INDEX_NOTIFY]) {
                    // Set characteristic notification
                    gattManager.setCharacteristicNotification(characteristic, true);
                    // Set write value
                    BluetoothGattDescriptor pushToTalkDescriptor = characteristic.getDescriptor(PTT_DESCRIPTOR);

                    if (null != pushToTalkDescriptor) {
                        WtcLog.debug(TAG, "PTT_DESCRIPTOR descriptor found, enabledProps[INDEX_NOTIFY] == true, " +
                                "calling WaveBluetoothLEManager.writeDescriptorForNotification(..)");
                        gattManager.writeDescriptorForNotification(pushToTalkDescriptor);
                    }
                }
            } else if(characteristic.getUuid().equals(SOFTWARE_VER_ID)){
                WtcLog.debug(TAG, "SOFTWARE_VER_ID Characteristic read successfully");
                // Needs at least six value bytes. Each byte becomes hex without a leading zero,
                // and each group of three is joined without separators; for example, bytes 02, 10
                // and 05 give "BTC VER: 2105".
                final String version = "BTC VER: " +
                        Integer.toHexString(characteristic.getValue()[0] & 0xFF) +
                        Integer.toHexString(characteristic.getValue()[1] & 0xFF) +
                        Integer.toHexString(characteristic.getValue()[2] & 0xFF).toUpperCase() +
                        "   -   BLE Ver: " +
                        Integer.toHexString(characteristic.getValue()[3] & 0xFF) +
                        Integer.toHexString(characteristic.getValue()[4] & 0xFF) +
                        Integer.toHexString(characteristic.getValue()[5] & 0xFF).toUpperCase();

                WtcLog.debug(TAG, version);

                // Don't need to read any other characteristics, trigger reporting device connected
                WtcLog.debug(TAG, "onDeviceConnected(device=" + device + ")");
                // This is the end of the chain. Only a successful version read reports the device
                // as connected.
                onDeviceConnected(gattManager, device);
            }
        }
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, ButtonInterpreterCallbacks listener) {
        if (null != characteristic) {
            // The first byte is sign-extended, so values from 0x80 up become negative ints; the
            // low six bits tested in logPressValue are unaffected.
            final int press = characteristic.getValue()[0];

            if (!loggingPressed) {
                logPressValue(press);
            }

            // Only the exact value 1 counts as a press and only 0 as a release; any other value,
            // such as 3 with two bits set, is logged but changes no state. For example, the
            // sequence 1, 1, 0 reports one press, ignores the second 1, then reports a release.
            if (press == 1 && !isPressed) {
                isPressed = true;
                listener.onButtonPress(PTT);
            } else if (press == 0) {
                isPressed = false;
                loggingPressed = false;
                listener.onButtonRelease(PTT);
            }
        }
    }

    /**
     * Names each of the low six bits set in the value, so 0x03 logs "APPT1 EMERG"; bits 0x40 and
     * 0x80 have no label.
     */
    private void logPressValue(int press){
        loggingPressed = true;
        StringBuilder pressValue = new StringBuilder("GATT Characteristic value: ");
        if ((press & 0x01) == 0x01) pressValue.append("APPT1 ");   //Bit 1
        if ((press & 0x02) == 0x02) pressValue.append("EMERG ");   //Bit 2
        if ((press & 0x04) == 0x04) pressValue.append("APPT2 ");   //Bit 3
        if ((press & 0x08) == 0x08) pressValue.append("SOFT1 ");   //Bit 4
        if ((press & 0x10) == 0x10) pressValue.append("SOFT2 ");   //Bit 5
        if ((press & 0x20) == 0x20) pressValue.append("CALL ");    //Bit 6
        WtcLog.debug(TAG, pressValue.toString());
    }

    @Override
    public void onDescriptorWrite(WaveBluetoothLEManager gattManager, BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        // The next thing we want to do, since this is the last of the chain to be resolved, is see
        // if there are anything in the characteristic queue to process

        if(status == BluetoothGatt.GATT_SUCCESS) {
            WtcLog.debug(TAG, "PTT_DESCRIPTOR descriptor written successfully");
        }

        // Runs after every descriptor write, whether it succeeded or not, and issues the next
        // queued read; with the queue empty, nothing further happens.
        if (characteristicsQueue.size() > 0) {
            BluetoothGattCharacteristic characteristic = characteristicsQueue.remove();
            if (null != characteristic && getEnabledProperties(characteristic.getProperties())[INDEX_READ]) {
                WtcLog.debug(TAG, "SOFTWARE_VER_ID characteristic found, enabledProps[INDEX_READ] == true, calling " +
                        "WaveBluetoothLEManager.readCharacteristic(..)");
                gattManager.readCharacteristic(characteristic);
            }
        }
    }

    @Override
    public void resetDevice() {
        // Clears the references the bond receiver relies on. Because context also becomes null,
        // the device must not be used after this call.
        bluetoothLEManager = null;
        service = null;

        try {
            // The receiver is registered only for a device that was unbonded at construction, so
            // for a device that was already bonded this throws and the error is logged.
            context.unregisterReceiver(classicBondedStateReceiever);
        } catch (IllegalArgumentException e) {
            WtcLog.error(TAG, "IllegalArgumentException e: " + ((null == e.getMessage()) ? "null" : e.getMessage()));
        }

        classicBondedStateReceiever = null;
        context = null;
    }

    @Override
    public boolean doesHandleBluetoothAudio() {
        return false;
    }

    /**
     * Listener used for LE device monitoring the classic Bluetooth bonding state.
     * <p>
     * Once the device is bonded, service processing resumes.
     */
    private BroadcastReceiver classicBondedStateReceiever = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing bond-state extra defaults to 0, which never equals BOND_BONDED.
            final int btBondcurrState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, 0);
            // The receiver hears bond changes for every device, so only a match on this device's
            // address resumes the chain.
            final BluetoothDevice remoteBluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

            // Make sure this is the same device address we are expecting to bond with
            if(btBondcurrState == BluetoothDevice.BOND_BONDED && getDevice().getAddress().equals(remoteBluetoothDevice.getAddress())) {
                // Resume the execution in onServiceDiscovered(..) after the device is bonded
                onServiceDiscovered(bluetoothLEManager, service);
            }
        }
    };
}
