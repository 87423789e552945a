/*
 * Converts this device's PTT down and up broadcasts into synthetic key events with a fixed key
 * code. It feeds them to the interpreter as hardware-button input. Only the one-argument
 * constructor stores the PTT manager; the no-argument one just makes sure an interpreter exists.
 */
package com.zalvidor.wave512.thinclient.session.HardPTTButton;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.KeyEvent;

import com.zalvidor.wave512.thinclient.ptt.PTTManager;
import com.zalvidor.wave512.thinclient.ptt.PTTManager.InputSource;

public class PTTButtonReceiverLex10 extends PTTButtonReceiver {

    private static final String INTENT_PTT_DOWN = "android.intent.action.ACTION_PTT_BUTTON_DOWN";
    private static final String INTENT_PTT_UP = "android.intent.action.ACTION_PTT_BUTTON_UP";

    public PTTButtonReceiverLex10() {
        if (sInterpreter == null) {
            sInterpreter = new PTTButtonEventInterpreter(this);
        }
    }

    public PTTButtonReceiverLex10(PTTManager pttManager) {
        this();
        this.pttManager = pttManager;
    }

    @Override
    public IntentFilter getFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(INTENT_PTT_UP);
        filter.addAction(INTENT_PTT_DOWN);
        // set priority to 999 to ensure we receive the broadcast first
        filter.setPriority(999);
        return filter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Calling equals on the constants makes a null action fail the test, which is why
        // action.equals on the next line cannot throw.
        if ((INTENT_PTT_DOWN.equals(action) || INTENT_PTT_UP.equals(action)) && sInterpreter != null) {
            int keyAction = action.equals(INTENT_PTT_DOWN) ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP;
            // Times and repeat count are zero, so press and release differ only in their action.
            KeyEvent keyEvent =
                    new KeyEvent(0, 0, keyAction, 223, 0);

            sInterpreter.onEvent(keyEvent, InputSource.HW_BUTTON);
        }
    }
}
