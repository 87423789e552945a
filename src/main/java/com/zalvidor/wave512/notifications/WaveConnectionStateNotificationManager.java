/*
 * Keeps an ongoing "connecting" notification on screen by running it in a foreground service.
 * postConnectionStateNotification starts the nested service and passes a sign-in flag as an extra.
 * The service's onStartCommand gets the notification from the application's
 * WaveNotificationManager and calls startForeground with id 1000.
 * createConnectionStateNotification builds that notification, and its subtitle is either the
 * signing-in text or "connected over" Wi-Fi or cellular. stopConnectionNotificationService stops
 * the service and cancels id 1000. The notification id and the pending-intent request code both
 * use 1000.
 */
package com.zalvidor.wave512.Notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.zalvidor.wave512.ActivityHome;
import com.zalvidor.wave512.ApplicationWave;
import com.zalvidor.wave512.R;
import com.zalvidor.wave512.thinclient.logging.WtcLog;
import com.zalvidor.wave512.thinclient.model.WSDKResponseModel;
import com.zalvidor.wave512.thinclient.notification.WSDKNotificationData;
import com.zalvidor.wave512.thinclient.session.WaveSessionController;
import com.zalvidor.wave512.thinclient.util.WtcString;

/**
 * This class contains all of the data and services necessary for producing a notification to show the user that the
 * device is attempting a connection to the wave server.
 */
public class WaveConnectionStateNotificationManager {

    public static final String TAG = WtcLog.TAG(WaveConnectionStateNotificationManager.class);
    /**
     * All three fields are set once in the constructor and never reassigned.
     */
    private WaveSessionController mSession;
    private Context mContext;
    private NotificationManager mNotificationManager;


    /**
     * Package-private, so only classes in this package can create it. The system
     * NotificationManager is looked up once here.
     */
    WaveConnectionStateNotificationManager(WaveSessionController session, Context context)
    {
        mSession = session;
        mContext = context;
        mNotificationManager = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Nothing is posted directly. Starting the service triggers onStartCommand, which posts
     * through startForeground. Only the isRequestSignIn flag is taken from the data.
     */
    void postConnectionStateNotification(WSDKNotificationData.WSDKConnectionStateNotificationData connectionStateNotificationData)
    {
        final Intent waveServiceIntent = new Intent(mContext, WaveConnectionStateNotificationService.class);
        waveServiceIntent.putExtra(WaveConnectionStateNotificationService.EXTRA_IS_REQUEST_SIGN_IN, connectionStateNotificationData.isRequestSignIn());
        // If the service is already running, the new intent goes to onStartCommand again. Calling
        // startForeground with the same id 1000 then replaces the visible notification, for
        // example switching from signing in to connected.
        mContext.startService(waveServiceIntent);
    }

    Notification createConnectionStateNotification(boolean isRequestSignIn)
    {
        final Intent intent = new Intent(mContext, ActivityHome.class);
        // Request code 1000 with FLAG_UPDATE_CURRENT reuses one PendingIntent for this
        // notification. Tapping it opens ActivityHome.
        final PendingIntent notificationPendingIntent = PendingIntent.getActivity(mContext,
                1000, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        String notificationSubtitle;
        // When a sign-in request is under way the subtitle is the fixed signing-in string.
        // Otherwise it names the transport of the latest connection.
        if (isRequestSignIn)
        {
            notificationSubtitle = mContext.getString(R.string.NOTIFICATION_signing_in);
        } else {
            notificationSubtitle = getConnectionProgressText();
        }
        // Ongoing and not auto-cancelled, so the notification stays until the service stops
        // foreground or id 1000 is cancelled.
        final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext) //
                .setSmallIcon(R.drawable.ic_wave5k) //
                .setColor(mContext.getResources().getColor(R.color.notification_icon_color)) //
                .setContentTitle(mContext.getString(R.string.app_full_name)) //
                .setContentText(notificationSubtitle) //
                .setGroup("com.zalvidor.wave512.notification_connection_state") //
                .setVibrate(new long[0]) //
                .setAutoCancel(false) //
                .setOngoing(true)
                .setContentIntent(notificationPendingIntent);
        return mBuilder.build();
    }

    private String getConnectionProgressText() {
        final String format = mContext.getString(R.string.NOTIFICATION_connected_over_formatted);
        final String connectionTypeText;
        // Example: if the latest connection is over Wi-Fi, the network_source_WIFI string fills
        // the single slot in the format.
        if (mSession.isLatestConnectionOverWiFi()) {
            connectionTypeText = mContext.getString(R.string.network_source_WIFI);
        } else {
            connectionTypeText = mContext.getString(R.string.network_source_cellular);
        }
        final String progressText = String.format(format, connectionTypeText);
        WtcLog.info(TAG, "getConnectionProgressText: progressText=" + WtcString.quote(progressText), WtcLog.LOG_CATEGORIES.CONNECTING);
        return progressText;
    }

    /**
     * Stopping the service runs its onDestroy, which removes the foreground notification.
     * Cancelling id 1000 here also clears it directly.
     */
    void stopConnectionNotificationService()
    {
        Intent connectionServiceIntent = new Intent(mContext, WaveConnectionStateNotificationService.class);
        mContext.stopService(connectionServiceIntent);
        mNotificationManager.cancel(1000);
    }

    private String getSignInFailureMessage(WSDKResponseModel.ResponseErrorCode errorCode)
    {
        String response = null;
        switch (errorCode)
        {
            // Report cell call in progress
            case CELL_CALL:
                response = mContext.getResources().getString(R.string.login_error_cell);
                break;

            // Report configuration failure
            case FAIL_DATA:
                response = mContext.getResources().getString(R.string.login_error_no_servers);
                break;

            // Report incorrect credentials.
            case FAIL_CREDENTIALS:
            case FAIL_CREDENTIALS_SERVER:
                response = mContext.getResources().getString(R.string.login_error_bad_username_password);
                break;

            case FAIL_CLOUD_LOCATOR_TIMEOUT:
                response = mContext.getResources().getString(R.string.login_error_no_servers);
                break;

            case FAIL_CLOUD_LOCATOR_NO_VOICESTACK_ACCESS:
                response = mContext.getResources().getString(R.string.login_error_no_voicestack_access);
                break;

            case FAIL_CLOUD_LOCATOR_NO_VOICESTACK_DEFINED:
                response = mContext.getResources().getString(R.string.login_error_no_voicestack_defined);
                break;

            default:
                WtcLog.info(TAG, "RESPONSE_SIGN_IN - received unhandled ResponseErrorCode: " + errorCode.name());
                if( errorCode != WSDKResponseModel.ResponseErrorCode.SUCCESS && errorCode != WSDKResponseModel.ResponseErrorCode.CONNECTING )
                {
                    response = mContext.getResources().getString(R.string.login_error_no_servers);
                }
        }
        return response;
    }

    /**
     *   Foreground service that keeps the connection state notification posted.
     */
    public static class WaveConnectionStateNotificationService extends Service {

        public static final String EXTRA_IS_REQUEST_SIGN_IN = "com.zalvidor.wave512.is_request_sign_in";

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }


        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            // Android can call this with a null intent when it restarts a sticky service. In that
            // case startForeground is not called.
            if (intent != null) {
                final WaveNotificationManager waveNotificationManager = ApplicationWave.getInstance().getNotificationManager();
                boolean isRequestSignIn = false;
                // A missing extra or missing extras bundle means false, which gives the
                // connection-type subtitle.
                if (intent.getExtras() != null) {
                    isRequestSignIn = intent.getExtras().getBoolean(EXTRA_IS_REQUEST_SIGN_IN, false);
                }
                startForeground(1000, waveNotificationManager.createConnectionStateNotification(isRequestSignIn));
            }
            return START_STICKY; // restart the service if the system kills it
        }


        @Override
        public void onDestroy() {
            // If the notification supporting the service has been posted, remove it
            stopForeground(true);
            super.onDestroy();
        }
    }
}
