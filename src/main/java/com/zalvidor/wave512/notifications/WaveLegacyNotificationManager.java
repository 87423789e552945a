/*
 * Turns session messages into system notifications. The constructor registers a weak-reference
 * handler with the session, so messages start arriving as soon as the manager exists. Messages
 * with what 711 are passed to showNotification. showNotification resolves the text, builds a
 * WaveNotification that opens ActivityLogin when tapped, and hands it to the platform manager.
 */
package com.zalvidor.wave512.Notifications;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Message;

import com.zalvidor.wave512.ActivityLogin;
import com.zalvidor.wave512.R;
import com.zalvidor.wave512.thinclient.logging.WtcLog;
import com.zalvidor.wave512.thinclient.media.WavePlatformManager;
import com.zalvidor.wave512.thinclient.notification.WaveNotification;
import com.zalvidor.wave512.thinclient.session.WaveSessionController;
import com.zalvidor.wave512.thinclient.session.WtcWeakReferenceHandler;

/** The notification manager type that deals with legacy notification requests */
public class WaveLegacyNotificationManager {

    /** Logging tag */
    private static final String TAG = WtcLog.TAG(WaveLegacyNotificationManager.class);

    /** Context reference */
    Context mContext;
    /** Platform manager reference */
    WavePlatformManager mPlatformManager;
    /** Wave session */
    WaveSessionController mSession;

    /** Message handler */
    private final WtcWeakReferenceHandler<WaveLegacyNotificationManager> mHandler;

    /**
     * The handler is attached to the session before the constructor returns, so messages can
     * arrive right after construction.
     */
    public WaveLegacyNotificationManager(Context context, WavePlatformManager platformManager, WaveSessionController sessionController) {
        mContext = context;
        mPlatformManager = platformManager;
        mSession = sessionController;

        // Forward session messages to this manager through a weak reference
        mHandler = new WtcWeakReferenceHandler<WaveLegacyNotificationManager>(this) {
            @Override
            protected void handleMessage(WaveLegacyNotificationManager reference, Message msg) {
                reference.handleMessage(msg);
            }
        };

        mSession.attach(mHandler);
    }

    private void handleMessage(Message msg) {
        // Only what 711 is handled and every other message is ignored. For 711, arg1 is the
        // notification id and obj is either the text itself or a string resource id.
        switch (msg.what) {
            // Show a notification
            case 711:
                Object obj = msg.obj;
                showNotification(msg.arg1, (obj instanceof String) ? (String) obj : (Integer) obj);
                break;
        }
    }

    /**
     * Post notification to system.
     */
    public boolean showNotification(int id, Object ticker) {

        // Set content title and text based on type of notification
        String title = mContext.getString(R.string.app_full_name);
        String text;
        // A String is used as-is for both the ticker and the content text. Anything else is
        // treated as an Integer string resource, so passing R.string.app_full_name shows that
        // string's text.
        if (ticker instanceof String)
            text = (String) ticker;
        else
            text = mContext.getResources().getString((Integer) ticker);
        int icon = R.drawable.ic_wave5k;

        // Other stuff for notifications
        switch (id)
        {
            case 301:
                icon = R.drawable.ic_wave5k;
                break;

            case 302:
                icon = R.drawable.ic_wave5k;
                break;

            default:
                icon = R.drawable.ic_wave5k;
                break;
        }

        Bitmap largeicon = null;
        // Only id 101 is ongoing. Every id, including 101, gets autoCancel true.
        boolean ongoing = (id == 101);
        boolean autoCancel = true;
        boolean indeterminate = false;
        long removeLaterMillis = -1L;
        boolean renotify = false;

        Intent resultintent = new Intent(mContext, ActivityLogin.class);

        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        // The notification id doubles as the request code, so each id keeps its own PendingIntent.
        // FLAG_UPDATE_CURRENT refreshes the one already stored for that id.
        PendingIntent resultpendingintent = PendingIntent.getActivity(mContext, id, resultintent, flags);
        PendingIntent deletependingintent = null;

        WaveNotification n = new WaveNotification(mContext, id, title, text, text, icon, largeicon, ongoing, autoCancel, indeterminate, removeLaterMillis, renotify, resultpendingintent, deletependingintent);
        mPlatformManager.showNotification(n);

        // Returns true unconditionally once the notification has been handed to the platform
        // manager.
        return true;
    }
}
