/*
 * Listens for session messages through a weak-reference handler and cancels its notification when
 * the service is destroyed. On a start command or a bind, setupApplicationData caches the
 * notification manager. When the application has a session, it also attaches the handler and
 * caches the session's preferences. onDestroy detaches the handler again. Incoming text messages
 * (what 128) reach onTextMessageReceived, which checks the session state and the notification
 * preference and then returns.
 */
package com.zalvidor.wave512;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.zalvidor.wave512.thinclient.data.WSDKPreferences;
import com.zalvidor.wave512.thinclient.model.WSDKGroupModel;
import com.zalvidor.wave512.thinclient.session.WaveSessionController;
import com.zalvidor.wave512.thinclient.session.WtcWeakReferenceHandler;
import com.zalvidor.wave512.thinclient.textmessaging.WtcClientTextMessage;

import java.util.ArrayList;

public class WaveTextNotificationService extends Service {

    public static final int NOTIFICATION_ID = 1;

    private WSDKPreferences mPreferences;

    private NotificationManager nManager;

    private WaveSessionController mSession;

    /**
     * The handler holds the service through a weak reference; arg1 of each message is passed on as
     * the channel id, boxed to Integer.
     */
    private final WtcWeakReferenceHandler<WaveTextNotificationService> mHandler = new WtcWeakReferenceHandler<WaveTextNotificationService>(this) {
        @Override
        protected void handleMessage(WaveTextNotificationService reference, Message msg) {
            switch (msg.what) {
                // Incoming text message
                case 128:
                    onTextMessageReceived((WtcClientTextMessage) msg.obj, msg.arg1);
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs on every start command, so repeated starts call attach again. START_NOT_STICKY
        // keeps the system from recreating the service after it is killed.
        setupApplicationData();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        setupApplicationData();
        // Binding sets up the same state but returns null, so clients get no binder interface.
        return null;
    }

    private void setupApplicationData() {
        ApplicationWave APP = (ApplicationWave) getApplication();

        this.nManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);

        mSession = APP.getSession();
        // Without a session, mSession and mPreferences stay null; getUnreadCountForAllGroups and
        // onTextMessageReceived check for that before use.
        if (mSession != null) {
            mSession.attach(mHandler);
            mPreferences = mSession.getPreferences();
        }
    }

    /**
     * Returns the total number of unviewed events across all of the groups.
     */
    private int getUnreadCountForAllGroups() {
        int unreadCount = 0;

        if (mSession != null && mSession.getDataController() != null) {
            ArrayList<WSDKGroupModel> groups = mSession.getDataController().getGroups();
            if (groups != null) {
                for (WSDKGroupModel group : groups) {
                    // Example: two groups with 3 and 0 unviewed events give 3. A missing session,
                    // data controller or group list gives 0.
                    unreadCount+= mSession.getDataController().getUnviewedEventsForGroup(group.getIdentifier());
                }
            }
        }

        return unreadCount;
    }

    /**
     * Checks the conditions for a text message notification; no notification is posted.
     *
     * @param textMessage Incoming text message.
     * @param channelId The channel id passed with the incoming text message event.
     */
    private void onTextMessageReceived(WtcClientTextMessage textMessage, Integer channelId) {
        // A missing session part, missing preferences, a null message or a message sent by self
        // ends the handling here.
        if (mSession == null
                || mSession.getDataController() == null
                || mPreferences == null
                || textMessage == null
                || textMessage.isSelf()
                || mSession.getDataController() == null
                || mSession.getPushToTalkManager() == null
                || mSession.getChannelManager() == null)
            return;

        if (!mPreferences.getTextMessageNotificationEnabled())
            return;
    }

    private void removeNotificationAfter1500MSWhenForegrounded() {
        if (!mPreferences.getAppIsBackgrounded()) {
            // new Handler() binds to the calling thread's looper, so the cancel runs on that
            // thread 1500 ms later, and only if the preferences report that the app is in the
            // foreground.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    removeUnreadTextNotification();
                }
            }, 1500);

        }
    }

    /**
     * Used to remove notifications when the app is in the foreground i.e. notifications unneeded.
     */
    private void removeUnreadTextNotification() {
        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
        // Cancels only the notification with NOTIFICATION_ID, the same id that onDestroy cancels.
        notificationManager.cancel(NOTIFICATION_ID);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaching stops session messages from reaching this handler once the service is gone.
        if (mSession != null)
            mSession.detach(mHandler);

        if (this.nManager != null) {
            this.nManager.cancel(NOTIFICATION_ID);
        }
    }
}
