/*
 * Maps hardware button broadcasts on these devices to PTT key events and emergency presses. The
 * PTT up and down actions carry no key event, so onReceive builds one with a fixed key code and
 * the matching action. It then passes that event to the interpreter as hardware input. Both
 * emergency actions, the plain press and the long press, go through onEmergencyButtonPress to the
 * EmergencyButtonPressManager given at construction.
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
 * PTT button handling for ISafe devices
 */
public class PTTButtonReceiverISafe extends PTTButtonReceiver
        implements EmergencyButtonPressManager.EmergencyButtonPressedListener {

    private static final String INTENT_PTT_DOWN = "android.intent.action.PTT.down";
    private static final String INTENT_PTT_UP = "android.intent.action.PTT.up";
    private static final String INTENT_EMERGENCY_DOWN = "android.intent.action.SOS.down";
    private static final String INTENT_EMERGENCY_DOWN_LONGPRESS = "android.intent.action.SOS_BUTTON";

    /**
     * Set only by the public constructor; onEmergencyButtonPress calls it directly.
     */
    private EmergencyButtonPressManager emergencyButtonPressManager;

    /**
     * Private, so callers must supply both managers through the two-argument constructor.
     */
    private PTTButtonReceiverISafe() {
        if (sInterpreter == null) {
            sInterpreter = new PTTButtonEventInterpreter(this);
        }
    }

    public PTTButtonReceiverISafe(PTTManager pttManager, EmergencyButtonPressManager emergencyButtonPressManager) {
        this();
        this.pttManager = pttManager;
        this.emergencyButtonPressManager = emergencyButtonPressManager;
    }

    @Override
    public IntentFilter getFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(INTENT_PTT_UP);
        filter.addAction(INTENT_PTT_DOWN);
        filter.addAction(INTENT_EMERGENCY_DOWN);
        filter.addAction(INTENT_EMERGENCY_DOWN_LONGPRESS);
        // set priority to 999 to ensure we receive the broadcast first
        filter.setPriority(999);
        return filter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Switching on a null String would throw, so broadcasts without an action are skipped
        // here.
        if (intent.getAction() != null) {
            String action = intent.getAction();
            switch (action) {
                case INTENT_PTT_UP:
                case INTENT_PTT_DOWN:
                    if (sInterpreter != null) {
                        // The action name alone decides direction: PTT.down gives ACTION_DOWN and
                        // PTT.up gives ACTION_UP. The event has zero times, zero repeats and key
                        // code 223.
                        int keyAction = INTENT_PTT_DOWN.equals(action) ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP;

                        KeyEvent keyEvent =
                                new KeyEvent(0, 0, keyAction, 223, 0);

                        sInterpreter.onEvent(keyEvent, InputSource.HW_BUTTON);
                    }
                    break;
                case INTENT_EMERGENCY_DOWN:
                // The short SOS press and the long-press action trigger the same emergency
                // handling, and neither checks for a down or up state.
                case INTENT_EMERGENCY_DOWN_LONGPRESS:
                    onEmergencyButtonPress();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onEmergencyButtonPress() {
        // Reports every emergency press as hardware-button input, whichever SOS action caused it.
        emergencyButtonPressManager.onEmergencyPressed(InputSource.HW_BUTTON);
    }
}// PTTButtonReceiverISafe.java
