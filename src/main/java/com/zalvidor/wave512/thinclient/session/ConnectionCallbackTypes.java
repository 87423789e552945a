/*
 * Gives the connection and phone states reported to connection callbacks as int constants checked
 * by lint, and maps each one to a readable name for logging.
 */
package com.zalvidor.wave512.thinclient.session;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ConnectionCallbackTypes {
    /**
     * Returns the constant's name, for example 5 gives "AIRPLANE_MODE_CHANGED".
     */
    public static String typeToString(@ConnectionCallbackTypes.ConnectionType int network) {
        String networkName;
        switch (network) {
        case ConnectionCallbackTypes.ConnectionType.CELLULAR_OFF_HOOK:
            networkName = "CELLULAR_OFF_HOOK";
            break;
        case ConnectionCallbackTypes.ConnectionType.CELLULAR_IDLE:
            networkName = "CELLULAR_IDLE";
            break;
        case ConnectionCallbackTypes.ConnectionType.CELLULAR_RINGING:
            networkName = "CELLULAR_RINGING";
            break;
        case ConnectionCallbackTypes.ConnectionType.WIFI_DATA_CONNECTED:
            networkName = "WIFI_DATA_CONNECTED";
            break;
        case ConnectionCallbackTypes.ConnectionType.MOBILE_DATA_CONNECTED:
            networkName = "MOBILE_DATA_CONNECTED";
            break;
        case ConnectionCallbackTypes.ConnectionType.AIRPLANE_MODE_CHANGED:
            networkName = "AIRPLANE_MODE_CHANGED";
            break;
        case ConnectionCallbackTypes.ConnectionType.WIFI_MODE_CHANGED:
            networkName = "WIFI_MODE_CHANGED";
            break;

        // The IntDef check exists only in source, so any int can still arrive at runtime; values
        // outside 0 to 6, such as 7 or -1, give "UNKNOWN".
        default:
            networkName = "UNKNOWN";
            break;
        }
        return networkName;
    }

    /**
     * SOURCE retention means lint checks callers against this list at compile time, but nothing is
     * enforced at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
        @IntDef(value={
                ConnectionCallbackTypes.ConnectionType.CELLULAR_OFF_HOOK,
                ConnectionCallbackTypes.ConnectionType.CELLULAR_IDLE,
                ConnectionCallbackTypes.ConnectionType.CELLULAR_RINGING,
                ConnectionCallbackTypes.ConnectionType.WIFI_DATA_CONNECTED,
                ConnectionCallbackTypes.ConnectionType.MOBILE_DATA_CONNECTED,
                ConnectionCallbackTypes.ConnectionType.AIRPLANE_MODE_CHANGED,
                ConnectionCallbackTypes.ConnectionType.WIFI_MODE_CHANGED
        })
        public @interface ConnectionType {
        // The values run 0 to 6 without gaps, and each must stay unique for the switch in
        // typeToString to compile.
        int CELLULAR_OFF_HOOK = 0;
        int CELLULAR_IDLE = 1;
        int CELLULAR_RINGING = 2;
        int WIFI_DATA_CONNECTED = 3;
        int MOBILE_DATA_CONNECTED = 4;
        int AIRPLANE_MODE_CHANGED = 5;
        int WIFI_MODE_CHANGED = 6;

    }
}
