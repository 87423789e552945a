package com.zalvidor.wave512;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalvidor.wave512.thinclient.data.WSDKPreferences;
import com.zalvidor.wave512.thinclient.logging.WtcLog;

/**
 * This should be called when the device has finished booting.
 * <p/>
 * 1) Check whether this is the start up when rebooted
 * 2) Check whether the lifecycle state has been set to auto log in
 * 3) Auto log in if needed
 * 4) Disable the bluetooth PTT device
 * <p/>
 * <p/>
 */
public class WaveBootCompletedReceiver extends BroadcastReceiver {
    private static final String TAG = WtcLog.TAG(WaveBootCompletedReceiver.class);

    @Override
    public void onReceive(Context context, Intent intent) {
        WtcLog.debug(TAG, "+onReceive", WtcLog.LOG_CATEGORIES.DATA);

        // Preferences are built straight from the receiver's context, and nothing here depends on
        // a session object.
        WSDKPreferences preferences = new WSDKPreferences(context);
        WtcLog.debug(TAG, "getDesiredStartState() = " + preferences.getStartState(), WtcLog.LOG_CATEGORIES.DATA);

        // start states 2 and 3 are the auto log in states
        if (preferences.getStartState() == 2 ||
                preferences.getStartState() == 3) {

            WtcLog.debug(TAG, "restarting WAVE", WtcLog.LOG_CATEGORIES.DATA);
            Intent myIntent = new Intent(context, ActivityLogin.class);
            // NEW_TASK is required to start an activity from a non-activity context such as a
            // receiver.
            myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(myIntent);
        }

        // Bluetooth PTT settings are cleared on every boot, whatever the start state, so the
        // device has to be chosen again after a restart.
        preferences.setBluetoothPttDevice(null);
        preferences.setBluetoothPttDeviceAddress(null);
        preferences.setUseBluetoothPttEnabled(false);

        WtcLog.debug(TAG, "-onReceive", WtcLog.LOG_CATEGORIES.DATA);
    }
}
