/*
 * Runs as a started Android service with no binding; a start intent carrying a WaveNotification
 * puts it in the foreground under that notification. START_STICKY makes the system recreate it
 * after it is killed, and onDestroy takes the notification down.
 */
package com.zalvidor.wave512.thinclient;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.zalvidor.wave512.thinclient.logging.WtcLog;
import com.zalvidor.wave512.thinclient.util.WtcUtilsPlatform;

public class WaveService extends Service {

    private static final String TAG = WtcLog.TAG(WaveService.class);

    public static final String EXTRA_NOTIFICATION = "notification";

    @Override
    public void onCreate() {
        WtcLog.debug(TAG, "+onCreate()");
        super.onCreate();

        WtcLog.debug(TAG, "-onCreate()");
    }

    @Override
    public IBinder onBind(final Intent intent) {
        try {
            WtcLog.debug(TAG, "+onBind(intent="+WtcUtilsPlatform.toString(intent)+")");

            // We don't support any kind of binding at this time.
        } finally {
            WtcLog.debug(TAG, "-onBind(intent="+WtcUtilsPlatform.toString(intent)+")");
        }
        return null;
    }


    /**
     * Moves the service to the foreground when the start intent carries a
     * {@link WaveNotification} under {@link #EXTRA_NOTIFICATION}.
     *
     * @return {@link #START_STICKY}
     */
    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        try {
            WtcLog.info(TAG, "+onStartCommand(intent=" + WtcUtilsPlatform.toString(intent) + ", flags=" + flags
                    + ", startId=" + startId + ")");
            // The system can restart a sticky service with a null intent, in which case the
            // foreground step is skipped.
            if (intent != null) {
                final Bundle extras = intent.getExtras();
                if ((extras != null) && extras.containsKey(EXTRA_NOTIFICATION)) {
                    final WaveNotification note = extras.getParcelable(EXTRA_NOTIFICATION);
                    // The notification's request code serves as the foreground notification id, so
                    // it must not be 0.
                    startForeground(note.getRequestCode(), note.getNotification());
                }
            }
        } finally {
            WtcLog.info(TAG, "-onStartCommand(intent=" + WtcUtilsPlatform.toString(intent) + ", flags=" + flags
                    + ", startId=" + startId + ")");
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        WtcLog.info(TAG, "+onDestroy()");

        super.onDestroy();

        // Passing true also removes the foreground notification from the status bar.
        stopForeground(true);
        WtcLog.info(TAG, "-onDestroy()");
    }

}
