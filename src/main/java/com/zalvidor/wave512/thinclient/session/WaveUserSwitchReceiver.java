package com.zalvidor.wave512.thinclient.session;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.zalvidor.wave512.thinclient.logging.WtcLog;

/**
 * This class is responsible for creating a broadcast receiver to check for user foregrounding and backgrounding.
 * When the user is backgrounded, the Wave session disconnects. When the user is foregrounded, the Wave session
 * reconnects
 */
public class WaveUserSwitchReceiver extends BroadcastReceiver
{
	/** class tag */
    private static final String TAG = WtcLog.TAG(WaveUserSwitchReceiver.class);
    private WaveBroadcastReceiverManager.WaveBroadcastReceiverCallbacks mListener;


    /**
     * Constructor
     * @param context is the application context
     * @param listener is the callback interface to handle the foreground and background events
     */
	public WaveUserSwitchReceiver( Context context, WaveBroadcastReceiverManager.WaveBroadcastReceiverCallbacks listener )
	{
        // Both arguments are checked before registration, so the receiver is never registered
        // without a listener.
        if(listener==null)
        {
            throw new IllegalArgumentException("Fail: Expected non-null listener. Who should be listening to these events?");
        }
        if(context==null)
        {
            throw new IllegalArgumentException("Fail: Expected non-null context from WaveSessionController.");
        }

        mListener = listener;

        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.USER_BACKGROUND");
        filter.addAction("android.intent.action.USER_FOREGROUND");
        
        // The receiver is live as soon as the constructor returns. Nothing in this class
        // unregisters it.
        context.registerReceiver(this, filter);
	}

	@Override
	public void onReceive(Context context, Intent intent) 
	{
		/* User has been backgrounded or foregrounded */
        if (intent != null && intent.getAction() != null && intent.getExtras() != null) {
            // Broadcasts without an action or without extras were already dropped, even though the
            // extras are only used for logging.
            boolean userSentBackground = intent.getAction().equals("android.intent.action.USER_BACKGROUND");
            boolean userSentForeground = intent.getAction().equals("android.intent.action.USER_FOREGROUND");
            // A Bundle returns 0 when the key is absent.
            int user = intent.getExtras().getInt("android.intent.extra.user_handle");
            WtcLog.info(TAG, "user=" + user, WtcLog.LOG_CATEGORIES.DATA);

            // Any action other than these two produces no callback.
            if (userSentBackground)
            {
                WtcLog.info(TAG, "Switch received. User sent background, disconnect.", WtcLog.LOG_CATEGORIES.DATA);
                mListener.onUserBackgrounded();
            }
            else if (userSentForeground)
            {
                WtcLog.info(TAG, "Switch received. User sent foreground, reconnect.", WtcLog.LOG_CATEGORIES.DATA);
                mListener.onUserForegrounded();
            }
        }
	}
	
}
