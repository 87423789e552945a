package com.zalvidor.wave512;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalvidor.wave512.thinclient.WaveStartStates;
import com.zalvidor.wave512.thinclient.data.WSDKPreferences;
import com.zalvidor.wave512.thinclient.logging.WtcLog;
import com.zalvidor.wave512.thinclient.session.WaveSessionController;

import javax.inject.Inject;

/**
 * This should be called on a power down event.
 * <p/>
 * 1) If Logged Out already, it ensures the start state is set to go to the login activity.
 * 2) If Logged In, it changes the lifecycle state to auto log in states.
 * <p/>
 * <p/>
 */
public class WavePowerDownReceiver extends BroadcastReceiver {
    private static final String TAG = WtcLog.TAG(WavePowerDownReceiver.class);

    @Inject
    WaveSessionController session;
    @Inject
    WSDKPreferences preferences;

    boolean isInjected=false;

    private ApplicationWave application;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Injection happens once per receiver instance, on its first onReceive, through the
        // application's component.
        if(!isInjected) {
            isInjected = true;
            application = (ApplicationWave) context.getApplicationContext();
            application.getComponent().inject(this);
        }

        String connectionStates = "session.isConnected()=" +session.isConnected()+ ", wereChannelsAndEndpointsEverReady=" +session.wereChannelsAndEndpointsEverReady();
        // A non-null current activity is labelled BACKGROUNDED here, and it selects start state 2
        // below. A null activity selects 3.
        String backgrounded = (application.getCurrentActivity() != null)? "BACKGROUNDED":"FOREGROUNDED";
        WtcLog.debug(TAG, "+onReceive: States[" +connectionStates+ ", " +backgrounded+ "]", WtcLog.LOG_CATEGORIES.DATA);

        // start state 1 awaits the user sign in, 2 and 3 are the auto log in states
        if(!session.isConnected() && !session.wereChannelsAndEndpointsEverReady()) {
            WtcLog.debug(TAG, "Logged Out: Set State to AWAIT_USER_SIGN_IN");
            preferences.setStartState(1);

        } else if(session.wereChannelsAndEndpointsEverReady()) {
            WtcLog.debug(TAG, "Logged In: Set State to AUTOLOGIN_" + backgrounded);
            preferences.setStartState((application.getCurrentActivity() != null) ?
                    2 : 3);
            session.requestSignout();

        } else {
            WtcLog.error(TAG, "Unknown Login State: Set State to AWAIT_USER_SIGN_IN");
            preferences.setStartState(1);
        }

        // Bluetooth functions are stopped in every branch.
        session.stopAllWaveBluetoothRelatedFunction();
        WtcLog.debug(TAG, "setDesiredStartState("+ WaveStartStates.toString(preferences.getStartState())+")",WtcLog.LOG_CATEGORIES.DATA);

        WtcLog.debug(TAG, "-onReceive", WtcLog.LOG_CATEGORIES.DATA);
    }
}
