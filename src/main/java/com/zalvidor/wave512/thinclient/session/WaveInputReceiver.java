package com.zalvidor.wave512.thinclient.session;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.zalvidor.wave512.thinclient.sdk.logging.Log;
import com.zalvidor.wave512.thinclient.util.WtcUtilsPlatform;

/**
 * Receives Motorola button input and forwards it to the WaveBroadcastReceiverCallbacks.
 */
public class WaveInputReceiver extends BroadcastReceiver {

    // The listener that receives the button updates.
    private WaveBroadcastReceiverManager.WaveBroadcastReceiverCallbacks mListener;

    // Construct our broadcaster and pass along any updates to WaveBroadcastReceiverCallbacks (sessionController)
    public WaveInputReceiver(WaveBroadcastReceiverManager.WaveBroadcastReceiverCallbacks callback) {
        if (callback == null) {
            throw new IllegalArgumentException("Fail: Expected non-null listener. Who should be listening to these events?");
        }
        mListener = callback;
    }

    /**
     * Reads the key event from the intent and reports R2 button down/up to the listener.
     *
     * @param context The Context in which the receiver is running.
     * @param intent  The Intent being received.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Log.i("+onReceive(..., intent=" + WtcUtilsPlatform.toString(intent) + ")");
            Bundle bundle = intent.getExtras();
            if (bundle == null) {
                return;
            }
            KeyEvent event = (KeyEvent) bundle.get(Intent.EXTRA_KEY_EVENT);
            if (event == null) {
                return;
            }
            Log.i("Received keyEvent event:" + event);

            switch (event.getAction()) {
                case KeyEvent.ACTION_DOWN:
                    mListener.onMotorolaButtonR2(true);
                    break;

                case KeyEvent.ACTION_UP:
                    mListener.onMotorolaButtonR2(false);
                    break;
            }
        } finally {
            Log.i("-onReceive(...)");
        }
    }
}
