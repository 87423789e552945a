/*
 * Tracks whether a wired headset is plugged in from headset-plug broadcasts and reports each
 * change to a callbacks listener, flagging the broadcast replayed at registration as not user
 * initiated.
 */
package com.zalvidor.wave512.thinclient.session;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.zalvidor.wave512.thinclient.sdk.logging.Log;

/**
 * Listens for headset plug/unplug broadcasts and forwards them to the listener.
 *
 */
@SuppressWarnings("WeakerAccess")
public class WaveHeadsetPluggedReceiver extends BroadcastReceiver {


    private final WaveBroadcastReceiverManager.WaveBroadcastReceiverCallbacks listener;
    /**
     * Holds the state from the last broadcast received and stays false until the first one
     * arrives.
     */
    private boolean isHeadsetInserted;

    public WaveHeadsetPluggedReceiver(WaveBroadcastReceiverManager.WaveBroadcastReceiverCallbacks listener) {
        this.listener = listener;
    }


    public IntentFilter getFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        intentFilter.setPriority(1000);
        return intentFilter;
    }


    // Records the headset state and notifies the listener; sticky broadcasts are reported as not user initiated.
    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
            // Only a state of 1 counts as inserted, so a missing extra (default 0) or any other
            // value reports removal.
            int state = intent.getIntExtra("state", 0);
            this.isHeadsetInserted = state == 1;

            Log.v("Received ACTION_HEADSET_PLUG broadcast, state: " + this.isHeadsetInserted + ", sticky: " + isInitialStickyBroadcast());
            if (this.isHeadsetInserted) {
                // The sticky broadcast delivered on registration gives userInitiated false, so
                // startup state isn't treated as a user action.
                listener.onHeadsetInserted(!isInitialStickyBroadcast());

            } else {
                listener.onHeadsetRemoved(!isInitialStickyBroadcast());
            }
        }
    }

    public boolean isHeadsetInserted() {
        return isHeadsetInserted;
    }
}
