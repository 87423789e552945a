/*
 * Translates this device's PTT key down and up broadcasts into synthetic key events. It passes
 * them to the interpreter as hardware-button input. Each accepted broadcast is logged before
 * conversion, and only the one-argument constructor stores the PTT manager.
 */
package com.zalvidor.wave512.thinclient.session.HardPTTButton;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.KeyEvent;

import com.zalvidor.wave512.thinclient.ptt.PTTManager;
import com.zalvidor.wave512.thinclient.ptt.PTTManager.InputSource;
import com.zalvidor.wave512.thinclient.sdk.logging.Log;

public class PTTButtonReceiverSonim extends PTTButtonReceiver {

    private static final String INTENT_PTT_DOWN = "com.sonim.intent.action.PTT_KEY_DOWN";
    private static final String INTENT_PTT_UP = "com.sonim.intent.action.PTT_KEY_UP";

    public PTTButtonReceiverSonim() {
        if (sInterpreter == null) {
            sInterpreter = new PTTButtonEventInterpreter(this);
        }
    }

    public PTTButtonReceiverSonim(PTTManager pttManager) {
        this();
        this.pttManager = pttManager;
    }

    @Override
    public IntentFilter getFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(INTENT_PTT_DOWN);
        filter.addAction(INTENT_PTT_UP);
        // set priority to 999 to ensure we receive the broadcast first
        filter.setPriority(999);
        return filter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // A null or unrelated action is ignored without logging.
        if (action != null && (INTENT_PTT_DOWN.equals(action) || INTENT_PTT_UP.equals(action))) {
            Log.i("Received Intent for action " + action);
            // The broadcast is logged even when no interpreter is set; in that case nothing else
            // happens.
            if (sInterpreter != null) {
                // KEY_DOWN maps to ACTION_DOWN and KEY_UP to ACTION_UP. The event uses zero times,
                // zero repeats and the fixed code 223.
                int keyAction = INTENT_PTT_DOWN.equals(action) ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP;

                KeyEvent keyEvent =
                        new KeyEvent(0, 0, keyAction, 223, 0);

                sInterpreter.onEvent(keyEvent, InputSource.HW_BUTTON);
            }
        }
    }
}
