/*
 * Screen operations the connecting presenter calls: log visibility, closing with a result code,
 * the Wi-Fi dialog, and launch or reconnect queries.
 */
package com.zalvidor.wave512;

import android.os.Message;

public interface ActivityConnectingView {
    void setLogsVisibility(int visibility);
    void restartSignOutTimeoutWithInterval(Message msg, int timeout);
    void closeConnectingActivity(int result);
    boolean launchedFromActivityLogin();

    boolean getIsReconnect();

    void showAllowWifiDialog();
}
