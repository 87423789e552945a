package com.zalvidor.wave512.thinclient.session;

import android.os.Handler;

import com.zalvidor.wave512.thinclient.logging.WtcLog;

/**
 * Repeatedly asks the Session Controller to sign in again while it is disconnected,
 * with a growing delay between attempts.
 */
public class WaveReconnectTimer
{
    /**
     * Every message from this class is logged under this tag.
     */
    private static final String TAG = WtcLog.TAG(WaveReconnectTimer.class);
    private static final int RECONNECT_DELAY_MIN_MILLIS = 3000;  
    private static final int RECONNECT_DELAY_MAX_MILLIS = 60000;
    private static final int RECONNECT_SCALING_FACTOR = 2;
    
    /**
     * A Handler built with no Looper argument binds to the Looper of the constructing thread,
     * which must have one. All runs of the runnable happen on that thread.
     */
    private Handler mReconnectHandler = new Handler();
    private int mReconnectDelay;
    private int mReconnectAttempts;
    WaveSessionController mSession;
    private boolean isReconnectTimerStarted = false;
    private boolean canStartReconnectTimer = true;

    /**
     * The reconnect runnable that handles the logic in deciding if and when to reconnect
     */
    private Runnable mReconnectRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            // Clears any queued copy so at most one run is pending. If the session is connected or
            // unset, nothing is reposted and the loop ends. start() is then ignored until stop()
            // is called, because canStartReconnectTimer stays false.
            mReconnectHandler.removeCallbacks(mReconnectRunnable);
            // perform any reconnect if we are not connected
            if(mSession!=null && !mSession.isConnected())
            {
                if (!isReconnectTimerStarted)
                {
                    isReconnectTimerStarted = true;
                    mReconnectAttempts = 0;
                    mReconnectDelay = RECONNECT_DELAY_MIN_MILLIS;
                    // The next run is queued before sign-in is requested, so the retry is already
                    // scheduled when disconnectedRequestSignIn() is called.
                    synchronized(mReconnectHandler) {
                        if (canStartReconnectTimer) {
                            return;
                        }
                        mReconnectHandler.postDelayed(mReconnectRunnable, mReconnectDelay);
                    }
                    mSession.disconnectedRequestSignIn();
                }
                else if (isReconnectTimerStarted)
                {
                    // increment retry attempt and increase delay before next retry
                    mReconnectAttempts++;
                    // Doubling from 3000 ms gives 6000, 12000, 24000 and 48000. The next value,
                    // 96000, is capped to 60000, and every later run stays at 60000.
                    mReconnectDelay = mReconnectDelay * RECONNECT_SCALING_FACTOR;

                    if (mReconnectDelay > RECONNECT_DELAY_MAX_MILLIS)
                    {
                        mReconnectDelay = RECONNECT_DELAY_MAX_MILLIS;
                    }

                    synchronized(mReconnectHandler) {
                        if (canStartReconnectTimer) {
                            return;
                        }
                        mReconnectHandler.postDelayed(mReconnectRunnable, mReconnectDelay);
                    }
                    mSession.disconnectedRequestSignIn();
                }
                WtcLog.info(TAG, "ReconnectTimer: mReconnectAttempts=" + mReconnectAttempts, WtcLog.LOG_CATEGORIES.CONNECTING);
                WtcLog.info(TAG, "mReconnectHandler.postDelayed(mReconnectRunnable, " + mReconnectDelay + ");", WtcLog.LOG_CATEGORIES.CONNECTING);
            }
        }
    };

    /**
     * Helper method that sets the session controller
     * @param sessionController the session controller to reconnect
     */
    public void setSessionController( WaveSessionController sessionController )
    {
        this.mSession = sessionController;
    }

    /**
     * Start the reconnect timer
     */
    public void start()
    {
        WtcLog.info(TAG, "start()");
        // The lock makes checking and clearing canStartReconnectTimer one step, so two concurrent
        // start() calls post the runnable only once.
        synchronized(mReconnectHandler) {
            if (canStartReconnectTimer) {
                // Only allow the ReconnectHandler to be started once.
                canStartReconnectTimer = false;
                mReconnectHandler.removeCallbacks(mReconnectRunnable);
                mReconnectHandler.post(mReconnectRunnable);
            } else {
                WtcLog.info(TAG, "WaveReconnectTimer already started: ignoring call.", WtcLog.LOG_CATEGORIES.CONNECTING);
            }
        }
    }

    /**
     * Stop the reconnect timer. This will remove all callbacks. The reconnect timer can be started again.
     */
    public void stop()
    {
        WtcLog.info(TAG, "stop()");
        // Allow restart of timer.
        canStartReconnectTimer = true;
        // The next run after start() begins a new sequence, with 0 attempts and a 3000 ms delay.
        isReconnectTimerStarted = false;
        synchronized(mReconnectHandler) {
            mReconnectHandler.removeCallbacks(mReconnectRunnable);
        }
    }

    /**
     * Get the number of reconnect attempts made thus far
     * @return -the number of reconnect attempts made thus far
     */
    public int getReconnectAttempts() 
    {
        // Only a new sequence resets this count. stop() leaves it unchanged.
        return mReconnectAttempts;
    }
}
