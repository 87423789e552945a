/*
 * Turns hardware push-to-talk broadcasts on these devices into key events for the PTT interpreter.
 * The full constructor makes sure an interpreter exists and stores the PTT manager. On models
 * listed as MDM-capable, it also asks MdmPolicyManager to route the PTT button to the given
 * component with the MDM action. getFilter lists the three accepted actions. onReceive rebuilds
 * each incoming key event with a fixed key code before handing it to the interpreter as
 * hardware-button input.
 */
package com.zalvidor.wave512.thinclient.session.HardPTTButton;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;

import com.galmerio.mdm.MdmPolicyManager;
import com.zalvidor.wave512.thinclient.ptt.PTTManager;
import com.zalvidor.wave512.thinclient.ptt.PTTManager.InputSource;
import com.zalvidor.wave512.thinclient.sdk.logging.Log;
import com.zalvidor.wave512.thinclient.util.DeviceConstants;

/**
 * PTT button handling for Galmerio devices
 */

public class PTTButtonReceiverGalmerio extends PTTButtonReceiver {

    private static final String INTENT_PTT_MDM = "com.galmerio.DMDM.android.intent.action.PTT_BUTTON";
    private static final String INTENT_PTT_TORQUE = "com.galmerio.android.intent.action.PHONE_PTT_KEY";
    private static final String INTENT_PTT_BRIGADIER = "com.kodiak.intent.action.PTT_BUTTON";

    public PTTButtonReceiverGalmerio() {
        // An interpreter is created only when none is set yet, so an existing sInterpreter is
        // kept; a new one is bound to this receiver.
        if (sInterpreter == null) {
            sInterpreter = new PTTButtonEventInterpreter(this);
        }
    }

    public PTTButtonReceiverGalmerio(ComponentName componentName, String packageName, PTTManager pttManager) {
        this();
        this.pttManager = pttManager;
        // Only models in the supported MDM list get the policy call; other models skip it and rely
        // only on the actions in getFilter.
        if (supportsMdmPolicyManager()) {
            try {
                MdmPolicyManager mdm = new MdmPolicyManager();
                mdm.setAssignePttApp(componentName, packageName, INTENT_PTT_MDM);
            } catch (SecurityException | NoSuchMethodError ex) {
                // A missing permission or missing method is only printed, so construction still
                // completes and the receiver can still be registered.
                ex.printStackTrace();
            }
        }
    }

    private boolean supportsMdmPolicyManager() {
        // Matches Build.MODEL against the list of models in DeviceConstants.
        return DeviceConstants.getSupportedGalmerioMDMDevices().contains(Build.MODEL);
    }

    @Override
    public IntentFilter getFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(INTENT_PTT_TORQUE);
        filter.addAction(INTENT_PTT_BRIGADIER);
        filter.addAction(INTENT_PTT_MDM);
        // set priority to 999 to ensure we receive the broadcast first
        filter.setPriority(999);

        return filter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("onReceive() - " + intent);
        String action = intent.getAction();

        // A broadcast with no action, or with any action other than these three, is ignored.
        if ((action != null) && (INTENT_PTT_TORQUE.equals(action)
            || INTENT_PTT_BRIGADIER.equals(action) || INTENT_PTT_MDM.equals(action))) {
            Bundle extras = intent.getExtras();
            if (sInterpreter != null && extras != null) {
                // Broadcasts that lack extras or a key event extra are dropped silently.
                Object keyEventObj = extras.get(Intent.EXTRA_KEY_EVENT);
                if (keyEventObj != null) {
                    KeyEvent keyEvent = (KeyEvent) keyEventObj;
                    // Only the action (down or up) of the device's event is kept. The times are
                    // zeroed and the key code is forced to 223, so the interpreter sees the same
                    // key whichever of the three actions delivered it.
                    KeyEvent keyEventInterpreObj
                            = new KeyEvent(0, 0, keyEvent.getAction(), 223, 0);

                    sInterpreter.onEvent(keyEventInterpreObj, InputSource.HW_BUTTON);
                }
            }
        }
    }

}// PTTButtonReceiverGalmerio.java
