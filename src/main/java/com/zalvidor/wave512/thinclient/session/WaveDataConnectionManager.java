package com.zalvidor.wave512.thinclient.session;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.zalvidor.wave512.thinclient.data.WSDKPreferences;
import com.zalvidor.wave512.thinclient.sdk.logging.Log;
import com.zalvidor.wave512.thinclient.threading.ThreadPoolManager;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Manages and provides information about the applications network connectivity status.
 *
 */
public class WaveDataConnectionManager implements WaveConnectionCallback {

    final private Context mContext;
    private final WaveCellularStateListener mCellularStateListener;
    private final WSDKPreferences mPreferences;

    // used to post callback functions to the correct thread context
    private Handler dataConnectedCallbackHandler;

    /** Set of listeners to be informed of connection state changes */
    private final Set<WaveConnectionCallback> mCallbacks = Collections.synchronizedSet(new LinkedHashSet<>());

    TelephonyManager mTelephonyManager;
    ConnectivityManager mConnectivityManager;

    /**
     * Constructor.
     *
     * @param context   - Used to register and receive broadcast events.
     * @throws IllegalArgumentException - If context is null.
     */
    public WaveDataConnectionManager(Context context, WSDKPreferences wsdkPreferences) {
        if (context == null) {
            throw new IllegalArgumentException("context cannot be null");
        }
        mContext = context;
        mPreferences = wsdkPreferences;
        mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        mCellularStateListener = new WaveCellularStateListener(context);

        dataConnectedCallbackHandler = ThreadPoolManager.createNewBackgroundHandler("DataConnectedThread");

        if (!mCellularStateListener.isStarted()) {
            Log.d("mCellularStateListener.start()");
            mCellularStateListener.start(this);
        }

        startListeningWifiAirplaneMode();
    }

    /**
     * Adds a connection callback to be called whenever connectivity state changes.
     *
     * @param connectionCallback - connection Callback to add
     */
    public void addListener(WaveConnectionCallback connectionCallback) {
        this.mCallbacks.add(connectionCallback);
    }

    /**
     * Removes a connection callback from being called when connectivity state changes.
     *
     * @param connectionCallback - connection Callback to remove
     */
    public void removeListener(WaveConnectionCallback connectionCallback) {
        this.mCallbacks.remove(connectionCallback);
    }

    public boolean isCellularOffHook(){
        TelephonyManager mTelephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        return (mTelephonyManager != null && mTelephonyManager.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK);
    }

    @Override
    public void onConnectionCallback(int type) {
        Log.i("WaveDataConnectionManager.onConnectionCallback(type=" + ConnectionCallbackTypes.typeToString(type) + ")");
        switch (type) {
            case 0: // cellular off hook
                processCellularOffHook();
                break;

            case 2: // cellular ringing
                processCellularRinging();
                break;

            case 1: // cellular idle
                processCellularIdle();
                break;
        }
    }

    /**
     * Process Cellular Off hook state change.
     */
    private void processCellularOffHook() {
        Log.i("processCellularOffHook()");

        mPreferences.setCellularOffHook(true);

        synchronized (mCallbacks) {
            for (WaveConnectionCallback callback : mCallbacks) {
                callback.onConnectionCallback(0);
            }
        }
    }

    /**
     * Process Cellular Idle state change.
     */
    private void processCellularIdle() {
        Log.i("processCellularIdle()");

        mPreferences.setCellularOffHook(false);

        synchronized (mCallbacks) {
            for (WaveConnectionCallback callback : mCallbacks) {
                callback.onConnectionCallback(1);
            }
        }
    }

    /**
     * Process Cellular Ringing state change.
     */
    private void processCellularRinging() {
        Log.i("processCellularRinging()");

        mPreferences.setCellularOffHook(false);

        synchronized (mCallbacks) {
            for (WaveConnectionCallback callback : mCallbacks) {
                callback.onConnectionCallback(2);
            }
        }
    }


    /**
     * String representation of the StateListener.
     */
    @Override
    public String toString() {
        return "WaveDataConnectionManager=[" + "mCellularStateListener=" + mCellularStateListener + "]";
    }

    /**
     * Returns true when we detect that we have cellular data connectivity.
     */
    boolean isCellularConnected() {
        boolean isCellularConnected = mTelephonyManager.getDataState() == TelephonyManager.DATA_CONNECTED;

        Log.i("isCellularConnected() = " + isCellularConnected);
        return isCellularConnected;
    }

    /**
     * Returns true when we detect that we have WiFi data connectivity.
     */
    public boolean isWiFiConnected() {
        NetworkInfo info = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        boolean isWifiConnected = info != null && info.isConnected();

        Log.i("isWiFiConnected() = " + isWifiConnected);
        return isWifiConnected;
    }

    /**
     * Returns true when we detect that we have Ethernet data connectivity.
     */
    public boolean isEthernetConnected() {
        NetworkInfo info = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
        boolean isEthernetConnected = info != null && info.isConnected();

        Log.i("isEthernetConnected() = " + isEthernetConnected);
        return isEthernetConnected;
    }

    /**
     * Lastly tell our callback context that the wifi state changed.
     */
    private Runnable wiFiStateChangedRunnable = () -> {
        Log.i("callback.onConnectionCallback(ConnectionCallbackTypes.WIFI_MODE_CHANGED)");
        synchronized (mCallbacks) {
            for (WaveConnectionCallback callback : mCallbacks) {
                callback.onConnectionCallback(6);
            }
        }
    };

    /**
     * Lastly tell our callback context that the air plane state changed
     */
    private Runnable airplaneModeModeChangedRunnable = () -> {
        Log.i("callback.onConnectionCallback(ConnectionCallbackTypes.AIRPLANE_MODE_CHANGED)");
        synchronized (mCallbacks) {
            for (WaveConnectionCallback callback : mCallbacks) {
                callback.onConnectionCallback(5);
            }
        }
    };


    /**
     * Simple helper function to have listeners fire their callback logic from the same thread.
     */
    private void informListenersOfWiFiStateChanged() {
        // Clear older and post last.
        dataConnectedCallbackHandler.removeCallbacks(wiFiStateChangedRunnable);
        dataConnectedCallbackHandler.post(wiFiStateChangedRunnable);
    }

    /**
     * Lastly tell our callback context that the air plane state changed.
     */
    private void informListenersOfAirplaneModeChanged() {
        // Clear older and post last.
        dataConnectedCallbackHandler.removeCallbacks(airplaneModeModeChangedRunnable);
        dataConnectedCallbackHandler.post(airplaneModeModeChangedRunnable);
    }

    /**
     * Registers for WiFi state, data connectivity and airplane mode changes.
     */
    private void startListeningWifiAirplaneMode() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        mContext.registerReceiver(wifiAirplaneStateChangeReceiver, filter);
    }

    private BroadcastReceiver wifiAirplaneStateChangeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action == null) {
                return;
            }
            switch (action) {
                case WifiManager.WIFI_STATE_CHANGED_ACTION:
                    if (isWiFiStateOn(context)) {
                        Log.i("WiFi state turned on");
                    } else {
                        Log.i("WiFi state turned off");
                    }
                    informListenersOfWiFiStateChanged();
                    break;

                case Intent.ACTION_AIRPLANE_MODE_CHANGED:
                    // airplane mode toggled
                    Log.i("Airplane mode toggled = " + isAirplaneModeOn(context));
                    informListenersOfAirplaneModeChanged();
                    break;

                case ConnectivityManager.CONNECTIVITY_ACTION:
                    // data is back: listeners hear 3 over WiFi, 4 over mobile data
                    boolean wifi = isWiFiConnected();
                    if (wifi || isCellularConnected()) {
                        synchronized (mCallbacks) {
                            for (WaveConnectionCallback callback : mCallbacks) {
                                callback.onConnectionCallback(wifi ? 3 : 4);
                            }
                        }
                    }
                    break;

            }
        }
    };


    public WaveCellularStateListener getCellularStateListener(){
        return mCellularStateListener;
    }

    public static boolean isAirplaneModeOn(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    public static boolean isWiFiStateOn(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager != null && wifiManager.isWifiEnabled();
    }

}
