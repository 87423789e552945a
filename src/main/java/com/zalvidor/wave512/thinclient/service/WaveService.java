/*
 * An Android service with no bind interface that can promote itself to the foreground when started
 * with a notification. onStartCommand reads a WaveNotification parcelable from the intent extras
 * under EXTRA_NOTIFICATION and passes its request code and notification to startForeground.
 * onDestroy removes that foreground notification. Each lifecycle callback logs its entry and exit.
 */
package com.zalvidor.wave512.thinclient.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.zalvidor.wave512.thinclient.notification.WaveNotification;
import com.zalvidor.wave512.thinclient.sdk.logging.Log;
import com.zalvidor.wave512.thinclient.util.WtcUtilsPlatform;

/**
 * The Default WaveService that can be launched by the application.
 */
public class WaveService extends Service {
    /**
     * Key for {@link WaveNotification} within the data bundle.
     */
    public static final String EXTRA_NOTIFICATION = "notification";

    public WaveService() {
    }

    @Override
    public void onCreate() {
        Log.d("+onCreate()");
        super.onCreate();
        Log.d("-onCreate()");
    }

    @Override
    public IBinder onBind(Intent intent) {
        try {
            Log.d("+onBind(intent="+WtcUtilsPlatform.toString(intent)+")");
            // Returning null means clients cannot bind, so the service is only ever started, never
            // bound.
            return null; //no binders here
        } finally {
            Log.d("-onBind(intent="+WtcUtilsPlatform.toString(intent)+")");
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            Log.i("+onStartCommand(intent="+ WtcUtilsPlatform.toString(intent)+", flags="+flags+", startId="+startId+")");
            // After a START_STICKY restart the system may call this with a null intent, so every
            // step is null-checked.
            if( intent != null) {
                Bundle bundle = intent.getExtras();
                if(bundle != null && bundle.containsKey(EXTRA_NOTIFICATION)) {
                    WaveNotification waveNotification = bundle.getParcelable(WaveService.EXTRA_NOTIFICATION);
                    if (waveNotification != null) {
                        // The request code serves as the notification id, so it must be non-zero
                        // for startForeground to accept it.
                        startForeground(waveNotification.requestCode, waveNotification.notification);
                    }
                }
            }
            // START_STICKY asks the system to recreate the service after it is killed; the
            // redelivered intent is then null.
            return START_STICKY;
        } finally {
            Log.i("-onStartCommand(intent="+ WtcUtilsPlatform.toString(intent)+", flags="+flags+", startId="+startId+")");
        }
    }

    @Override
    public void onDestroy() {
        Log.i("+onDestroy()");
        super.onDestroy();
        // Passing true also removes the notification that startForeground posted.
        stopForeground(true);
        Log.i("-onDestroy()");
    }
}
