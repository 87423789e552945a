/*
 * Wraps TelephonyManager call state listening. start registers this listener; onCallStateChanged
 * records the latest state and forwards it to the callback as a connection event; isRinging and
 * isOffHook answer from the recorded state. The callback and the call state are fields shared
 * between start and the telephony callbacks.
 */
package com.zalvidor.wave512.thinclient.session;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.zalvidor.wave512.thinclient.sdk.logging.Log;

/**
 * Follows the cellular call state and tells its callback when a call rings, goes off hook or
 * ends (ConnectionCallbackTypes CELLULAR_RINGING, CELLULAR_OFF_HOOK, CELLULAR_IDLE).
 */
public class WaveCellularStateListener extends PhoneStateListener {

    /**
     * Null when the telephony service is unavailable; start then only stores the callback, and
     * mStarted stays false.
     */
    private final TelephonyManager mTelephonyManager;
    private WaveConnectionCallback mCallback;
    private boolean mStarted;
    /**
     * Starts as idle, so before the first change both isRinging and isOffHook report false.
     */
    private int mCallState = TelephonyManager.CALL_STATE_IDLE;

    public WaveCellularStateListener(Context context) {
        mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public boolean isStarted() {
        return mStarted;
    }

    /**
     * Starts listening to call state changes; each change goes to the callback.
     */
    public void start(WaveConnectionCallback callback) {
        // The callback is stored before the null and permission checks, so it is set even when
        // listening never begins.
        mCallback = callback;
        if (mTelephonyManager == null) {
            return;
        }
        try {
            mTelephonyManager.listen(this, PhoneStateListener.LISTEN_CALL_STATE);
            mStarted = true;
        } catch (SecurityException e) {
            Log.w("WaveCellularStateListener.start(): no permission to read the call state");
        }
    }

    public boolean isRinging() {
        return mCallState == TelephonyManager.CALL_STATE_RINGING;
    }

    public boolean isOffHook() {
        return mCallState == TelephonyManager.CALL_STATE_OFFHOOK;
    }

    @Override
    public void onCallStateChanged(int state, String phoneNumber) {
        // The state is recorded before the callback check, so isRinging and isOffHook stay current
        // even when there is no callback.
        mCallState = state;
        if (mCallback == null) {
            return;
        }
        // Any other state value is recorded but not forwarded.
        switch (state) {
            case TelephonyManager.CALL_STATE_OFFHOOK:
                mCallback.onConnectionCallback(ConnectionCallbackTypes.ConnectionType.CELLULAR_OFF_HOOK);
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                mCallback.onConnectionCallback(ConnectionCallbackTypes.ConnectionType.CELLULAR_RINGING);
                break;
            case TelephonyManager.CALL_STATE_IDLE:
                mCallback.onConnectionCallback(ConnectionCallbackTypes.ConnectionType.CELLULAR_IDLE);
                break;
        }
    }

    @Override
    public String toString() {
        return "WaveCellularStateListener=[started=" + mStarted + ", callState=" + mCallState + "]";
    }
}
