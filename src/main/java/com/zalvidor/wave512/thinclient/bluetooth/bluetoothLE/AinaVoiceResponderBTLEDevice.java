/*
 * Drives an LE voice responder through a GATT chain that ends by routing call audio over Bluetooth
 * SCO, and turns its button notifications into push-to-talk press and release events. The
 * constructor only stores the device and audio manager; nothing starts until the manager calls
 * onServiceDiscovered. That call queues the version characteristic and reads the buttons
 * characteristic. The buttons read enables notifications and writes the descriptor, the descriptor
 * write pops the queue to read the version, and the version read reports the device connected and
 * switches audio to SCO.
 */
package com.zalvidor.wave512.thinclient.bluetooth.bluetoothLE;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.media.AudioManager;

import com.zalvidor.wave512.thinclient.logging.WtcLog;
import com.zalvidor.wave512.thinclient.session.ButtonInterpreterCallbacks;

import java.util.UUID;

public class AinaVoiceResponderBTLEDevice extends AbstractBTLEDevice {
    private final static String TAG = WtcLog.TAG(AinaVoiceResponderBTLEDevice.class);
    private static final UUID SERVICE_ID = UUID.fromString("127face1-cb21-11e5-93d0-0002a5d5c51b");
    private static final UUID BUTTONS_ID = UUID.fromString("127fbeef-cb21-11e5-93d0-0002a5d5c51b");
    private static final UUID SOFTWARE_VER_ID = UUID.fromString("127fc0ff-cb21-11e5-93d0-0002a5d5c51b");
    private static final UUID PTT_DESCRIPTOR = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    // Button code reported to the listener for the PTT button
    private static final int PTT = 4;

    /**
     * Used only once the version read completes, to route audio through this device.
     */
    private final AudioManager audioManager;

    /**
     * Set on a 1 value and cleared on 0, so holding the button down reports a single press.
     */
    private boolean isPressed;
    /**
     * Limits logging to the first value seen after each release.
     */
    private boolean loggingPressed;

    public AinaVoiceResponderBTLEDevice(BluetoothDevice device, AudioManager audioManager) {
        super(device, SERVICE_ID);
        this.audioManager = audioManager;
    }

    @Override
    public void onServiceDiscovered(WaveBluetoothLEManager gattManager, BluetoothGattService service) {
        // Firstly we need to make sure the service is broadcasting the characteristic else we cannot
        // even process it
        final BluetoothGattCharacteristic keysCharacteristic = service.getCharacteristic(BUTTONS_ID);
        BluetoothGattCharacteristic softwareCharacteristic = service.getCharacteristic(SOFTWARE_VER_ID);

        if (null != softwareCharacteristic) {
            WtcLog.debug(TAG, "SOFTWARE_VER_ID characteristic found, add to queue");
            characteristicsQueue.add(softwareCharacteristic);
        }

        if (null != keysCharacteristic && getEnabledProperties(keysCharacteristic.getProperties())[INDEX_READ]) {
            WtcLog.debug(TAG, "BUTTONS_ID characteristic found, enabledProps[INDEX_READ] == true, calling " +
                    "WaveBluetoothLEManager.readCharacteristic(..)");
            gattManager.readCharacteristic(keysCharacteristic);
        }
    }

    @Override
    public void onCharacteristicRead(WaveBluetoothLEManager gattManager, BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        if(status == BluetoothGatt.GATT_SUCCESS) {
            if (characteristic.getUuid().equals(BUTTONS_ID)) {
                WtcLog.debug(TAG, "BUTTONS_ID Characteristic read successfully");
                // Set characteristic notification
                gattManager.setCharacteristicNotification(characteristic, true);

                // Notification is enabled locally before the notify property is checked. The
                // descriptor write, and with it the rest of the chain, still needs both the notify
                // bit and the descriptor.
                final boolean[] enabledProps = getEnabledProperties(characteristic.getProperties());
                if(enabledProps[INDEX_NOTIFY]) {
                    // Set write value
                    BluetoothGattDescriptor pushToTalkDescriptor = characteristic.getDescriptor(PTT_DESCRIPTOR);
                    if (null != pushToTalkDescriptor) {
                        WtcLog.debug(TAG, "PTT_DESCRIPTOR descriptor found, enabledProps[INDEX_NOTIFY] == true, calling " +
                                "WaveBluetoothLEManager.writeDescriptorForNotification(..)");
                        gattManager.writeDescriptorForNotification(pushToTalkDescriptor);
                    }
                }
            }else if(characteristic.getUuid().equals(SOFTWARE_VER_ID)){
                WtcLog.debug(TAG, "SOFTWARE_VER_ID Characteristic read successfully");
                // Expects six value bytes, each shown as hex without a leading zero; for example,
                // bytes 01, 0A and 00 give "1a0".
                final String version = "BTC VER: " +
                        Integer.toHexString(characteristic.getValue()[0] & 0xFF) +
                        Integer.toHexString(characteristic.getValue()[1] & 0xFF) +
                        Integer.toHexString(characteristic.getValue()[2] & 0xFF).toUpperCase() +
                        "   -   BLE Ver: " +
                        Integer.toHexString(characteristic.getValue()[3] & 0xFF) +
                        Integer.toHexString(characteristic.getValue()[4] & 0xFF) +
                        Integer.toHexString(characteristic.getValue()[5] & 0xFF).toUpperCase();

                WtcLog.info(TAG, version);

                // Don't need to read any other characteristics, trigger reporting device connected
                WtcLog.debug(TAG, "onDeviceConnected(device=" + device + ")");
                // The connected report comes before audio routing, so the manager hears of the
                // device before SCO is requested.
                onDeviceConnected(gattManager, device);
                handleBluetoothAudio();
            }
        }
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, ButtonInterpreterCallbacks listener) {
        if (null != characteristic) {
            // Only exactly 1 presses and only 0 releases; a value such as 2 is logged but leaves
            // isPressed unchanged, so a held press stays held.
            final int press = characteristic.getValue()[0];

            if (!loggingPressed) {
                logPressValue(press);
            }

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
     * Labels each of the low six bits that is set; for example, 0x21 logs "APPT1 CALL".
     */
    private void logPressValue(int press){
        loggingPressed = true;
        StringBuilder sb = new StringBuilder("GATT Characteristic value: ");
        if ((press & 0x01) == 0x01) sb.append("APPT1 ");   //Bit 1
        if ((press & 0x02) == 0x02) sb.append("EMERG ");   //Bit 2
        if ((press & 0x04) == 0x04) sb.append("APPT2 ");   //Bit 3
        if ((press & 0x08) == 0x08) sb.append("SOFT1 ");   //Bit 4
        if ((press & 0x10) == 0x10) sb.append("SOFT2 ");   //Bit 5
        if ((press & 0x20) == 0x20) sb.append("CALL ");    //Bit 6
        WtcLog.debug(TAG, sb.toString());
    }

    @Override
    public void onDescriptorWrite(WaveBluetoothLEManager gattManager, BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        // The next thing we want to do, since this is the last of the chain to be resolved, is see
        // if there are anything in the characteristic queue to process

        if(status == BluetoothGatt.GATT_SUCCESS) {
            WtcLog.debug(TAG, "PTT_DESCRIPTOR descriptor written successfully");
        }

        // Runs after every descriptor write, whatever its status, and issues at most one queued
        // read.
        if (characteristicsQueue.size() > 0) {
            BluetoothGattCharacteristic characteristic = characteristicsQueue.remove();
            if (null != characteristic && getEnabledProperties(characteristic.getProperties())[INDEX_READ]) {
                WtcLog.debug(TAG, "SOFTWARE_VER_ID characteristic found, enabledProps[INDEX_READ] == true, calling " +
                        "WaveBluetoothLEManager.readCharacteristic(..)");
                gattManager.readCharacteristic(characteristic);
            }
        }
    }

    /**
     * Returns true because reading the version also starts Bluetooth SCO audio in
     * handleBluetoothAudio.
     */
    @Override
    public boolean doesHandleBluetoothAudio() {
        return true;
    }

    /**
     * Puts the audio manager into communication mode, turns the speakerphone off and starts SCO,
     * so call audio goes over the Bluetooth link instead of the phone speaker.
     */
    private void handleBluetoothAudio() {
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audioManager.setSpeakerphoneOn(false);
        audioManager.startBluetoothSco();
    }
}
