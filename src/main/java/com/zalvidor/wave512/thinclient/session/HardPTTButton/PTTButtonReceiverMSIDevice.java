/*
 * Handles PTT and SOS broadcasts on these devices. PTT down and up actions become synthetic key
 * events with a fixed key code and go to the interpreter as hardware input. The SOS action carries
 * its own key event in the extras, and only its press triggers the emergency path. That path
 * forwards to the EmergencyButtonPressManager passed to the two-argument constructor.
 */
package com.zalvidor.wave512.thinclient.session.HardPTTButton;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.KeyEvent;

import com.zalvidor.wave512.thinclient.emergency.EmergencyButtonPressManager;
import com.zalvidor.wave512.thinclient.ptt.PTTManager;
import com.zalvidor.wave512.thinclient.ptt.PTTManager.InputSource;

/**
 * PTT button handling for MSI devices
 */
public class PTTButtonReceiverMSIDevice extends PTTButtonReceiver
        implements EmergencyButtonPressManager.EmergencyButtonPressedListener {

    private static final String INTENT_PTT_DOWN = "com.zalvidor.intent.action.ACTION_PTT_BUTTON_DOWN";
    private static final String INTENT_PTT_UP = "com.zalvidor.intent.action.ACTION_PTT_BUTTON_UP";
    private static final String INTENT_EMERGENCY = "com.kodiak.intent.action.KEYCODE_SOS";

    /**
     * Assigned only by the two-argument constructor; the no-argument constructor leaves it unset.
     */
    private EmergencyButtonPressManager emergencyButtonPressManager;

    public PTTButtonReceiverMSIDevice() {
        if (sInterpreter == null) {
            sInterpreter = new PTTButtonEventInterpreter(this);
        }
    }

    public PTTButtonReceiverMSIDevice(PTTManager pttManager, EmergencyButtonPressManager emergencyButtonPressManager) {
        this();
        this.pttManager = pttManager;
        this.emergencyButtonPressManager = emergencyButtonPressManager;
    }

    @Override
    public IntentFilter getFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(INTENT_PTT_DOWN);
        filter.addAction(INTENT_PTT_UP);
        filter.addAction(INTENT_EMERGENCY);
        // set priority to 999 to ensure we receive the broadcast first
        filter.setPriority(999);
        return filter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Switching on a null String throws, so broadcasts without an action are dropped first.
        if (intent.getAction() != null) {
            String action = intent.getAction();
            switch (action) {
                case INTENT_PTT_UP: // fallthrough
                case INTENT_PTT_DOWN:
                    if (sInterpreter != null) {
                        // Direction comes only from the action name; the resulting event has zero
                        // times, zero repeats and key code 223.
                        int keyAction = INTENT_PTT_DOWN.equals(action) ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP;

                        KeyEvent keyEvent =
                                new KeyEvent(0, 0, keyAction, 223, 0);

                        sInterpreter.onEvent(keyEvent, InputSource.HW_BUTTON);
                    }
                    break;
                // emergency button
                case INTENT_EMERGENCY:
                    // A broadcast with no extras is ignored, and a missing key event extra leaves
                    // keyEvent null.
                    if (intent.getExtras() != null) {
                        KeyEvent keyEvent = intent.getExtras().getParcelable(Intent.EXTRA_KEY_EVENT);
                        // Only ACTION_DOWN fires the emergency, so one press and release of the
                        // SOS key raises it once rather than twice.
                        if (keyEvent != null && (keyEvent.getAction() == KeyEvent.ACTION_DOWN)) {
                            onEmergencyButtonPress();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onEmergencyButtonPress() {
        // Reports the press as hardware-button input.
        emergencyButtonPressManager.onEmergencyPressed(InputSource.HW_BUTTON);
    }
}// PTTButtonReceiverMSIDevice.java
