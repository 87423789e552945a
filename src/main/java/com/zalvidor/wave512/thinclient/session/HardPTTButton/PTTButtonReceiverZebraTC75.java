/*
 * Listens for the single L2 button broadcast on this device and hands the key event it carries to
 * the interpreter as hardware-button input. Press and release arrive under the same action, so
 * direction comes from the event itself.
 */
package com.zalvidor.wave512.thinclient.session.HardPTTButton;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.KeyEvent;

import com.zalvidor.wave512.thinclient.ptt.PTTManager;
import com.zalvidor.wave512.thinclient.ptt.PTTManager.InputSource;

public class PTTButtonReceiverZebraTC75 extends PTTButtonReceiver {

    private static final String INTENT_PTT = "com.symbol.button.L2";

    public PTTButtonReceiverZebraTC75() {
        if (sInterpreter == null) {
            sInterpreter = new PTTButtonEventInterpreter(this);
        }
    }

    public PTTButtonReceiverZebraTC75(PTTManager pttManager) {
        this();
        this.pttManager = pttManager;
    }

    @Override
    public IntentFilter getFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(INTENT_PTT);
        // set priority to 999 to ensure we receive the broadcast first
        filter.setPriority(999);
        return filter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Calling equals on the constant makes a broadcast with no action fail the test instead of
        // throwing.
        if (INTENT_PTT.equals(intent.getAction())) {
            if (sInterpreter != null) {
                // The extra is forwarded unchanged, keeping its own key code, action and times; no
                // fixed key code is substituted.
                KeyEvent keyEvent = intent.getParcelableExtra(
                        Intent.EXTRA_KEY_EVENT);
                sInterpreter.onEvent(keyEvent, InputSource.HW_BUTTON);
            }
        }
    }
}
