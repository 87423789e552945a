package com.zalvidor.wave512.thinclient.stack;

import com.zalvidor.wave512.thinclient.WtcConnectionStatistics;
import com.zalvidor.wave512.thinclient.logging.WtcLog;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Helper class used internally to handle ping request response receive timeouts
 */
public class WtcPingRequestRxTimeout {

    /**
     * The tag is computed once from the class, so every log line of this class shares it.
     */
    private static final String TAG = WtcLog.TAG(WtcPingRequestRxTimeout.class);

    @SuppressWarnings("all")
    private static final boolean VERBOSE_LOG = false;

    /**
     * Listener implemented internally by {@code WtcStack} to handle ping request notifications
     */
    public interface IPingRequestRxTimeoutListener {

        /**
         * Called after a ping request timeout expires
         * 
         * @param timeoutMs is how long we waited to receive a ping request response before declaring a receive timeout
         * @param elapsedMs is how much time actually elapsed since the timer was started
         * @param pingRequestTxId is the internally calculated message id from the last ping request txed to the server
         * @return a new internally calculated message id as a result of notifying the client that the last ping request timed out
         */
        public abstract short onPingRequestRxTimeout(long timeoutMs, long elapsedMs, short pingRequestTxId);

    }

    /**
     * The maximum time in milliseconds between pings sent by client to server
     */
    private final int INTERVAL_PING_MS_MAX = 2 * 60 * 1000;

    /**
     * The minimum time in milliseconds between pings sent by client to server
     */
    private final int INTERVAL_PING_MS_MIN = 5 * 1000;

    /**
     * Internally calculated message id from the last ping request txed to the server
     */
    private short lastPingRequestTxId;

    /**
     * How much time there is in milliseconds between pings sent by client to server; calculated from the time elapsed since
     * the timer was last started
     */
    private long timePingInterval;

    /**
     * Lock that prevents multiple threads from processing timer expirations at once
     */
    private final Object syncCancel = new Object();

    /**
     * Connection statistics of {@code WtcStack}
     */
    private final WtcConnectionStatistics connectionStatistics;

    /**
     * Our timer which allows us to detect ping response receives that timeout
     */
    private Timer timer;

    /**
     * Our timer task used in conjunction with our timer
     */
    private TimerTask timerTask;

    /**
     * Time in milliseconds at which the current timing was started
     */
    private long timeStarted;

    /**
     * After {@link #close()} is called, we ignore all calls to {@link #cancel()}, {@link #reset(boolean)} and {@link #schedule(int)}
     */
    private boolean closed;

    /**
     * Our client-defined callback
     */
    private final IPingRequestRxTimeoutListener listener;

    /**
     * Ctor
     * 
     * @param listener
     * @param connectionStatistics
     */
    public WtcPingRequestRxTimeout(IPingRequestRxTimeoutListener listener, WtcConnectionStatistics connectionStatistics) {
        this.listener = listener;
        this.connectionStatistics = connectionStatistics;
        // Each instance owns one timer thread, which close() discards. A canceled Timer cannot be
        // reused, so close() is final.
        this.timer = new Timer();
        this.lastPingRequestTxId = 0;
        // Starting at the maximum means a reset(false) before any interval has been measured waits
        // the request timeout plus 120000 ms.
        this.timePingInterval = INTERVAL_PING_MS_MAX;
    }

    /**
     * Called by client to discontinue future timer expirations
     */
    public void close() {
        try {
            WtcLog.debug(TAG, "+close()");
            synchronized (this.syncCancel) {
                // The pending task is canceled while still open. Once closed is set, cancel()
                // returns -1 without touching timerTask.
                this.cancel();

                this.closed = true;
                if (this.timer != null) {
                    WtcLog.debug(TAG, "timer.cancel()");
                    // Timer.cancel discards all scheduled tasks and ends the timer thread after
                    // any running task finishes. The null field keeps later code from using it.
                    this.timer.cancel();
                    this.timer = null;
                }
            }
        }

        finally {
            WtcLog.debug(TAG, "-close()");
        }
    }

    /**
     * Used internally to discontinue the next client notification
     * 
     * @return how long we waited for the ping response before the timer was canceled, -1 if we were already closed
     */
    public long cancel() {
        synchronized (this.syncCancel) {
            long elapsedMs;

            // A result of -1 means closed. reset() and schedule() test for it and then do nothing.
            if (this.closed) {
                elapsedMs = -1;
            }

            else {
                if (this.timer != null && this.timerTask != null) {
                    this.timerTask.cancel();
                    this.timerTask = null;

                    final long now = System.currentTimeMillis();
                    // This only has meaning while a task is pending, because schedule() sets
                    // timeStarted together with timerTask.
                    elapsedMs = now - this.timeStarted;
                    WtcLog.debug(TAG, "now=" + now + ", timeStarted=" + this.timeStarted + ": elapsedMs=" + elapsedMs, WtcLog.LOG_CATEGORIES.DATA);
                }

                else {
                    // Nice try for a cancel, but they didn't start it to begin with; assume the worst
                    WtcLog.debug(TAG, "timer == null; defaulting to INTERVAL_PING_MS_MAX", WtcLog.LOG_CATEGORIES.DATA);
                    // With no pending task the elapsed value is the maximum ping interval, so
                    // callers never get 0 for an unstarted timer.
                    elapsedMs = INTERVAL_PING_MS_MAX;
                }

                WtcLog.debug(TAG, "cancel(): elapsedMs=" + elapsedMs, WtcLog.LOG_CATEGORIES.DATA);
            }

            return elapsedMs;
        }
    }

    /**
     * Called by client to reset a new expiration timer
     * 
     * @param markTimePingInterval {@code true} if the current interval between server ping responses should be re-marked
     */
    public void reset(boolean markTimePingInterval) {
        synchronized (this.syncCancel) {
            // This clears any pending task first. Once closed, nothing is re-marked or scheduled.
            if (this.cancel() >= 0) {
                // When the next ping request expires we will call the listener
                if (markTimePingInterval) {
                    final long now = System.currentTimeMillis();
                    // cancel() does not clear timeStarted, so this is the time since the previous
                    // schedule(). If nothing was ever scheduled, timeStarted is 0 and the value is
                    // the current epoch time, which the clamp below cuts to 120000.
                    this.timePingInterval = now - this.timeStarted;
                    WtcLog.debug(TAG, "now=" + now + ", timeStarted=" + this.timeStarted + ": timePingInterval=" + this.timePingInterval, WtcLog.LOG_CATEGORIES.DATA);
                }

                // The expected receive timeout is defined as the request timeout plus an arbitrary interval between
                // pings sent to server because the server can respond to ping requests at a non-steady rate
                final long requestTimeoutMs = this.connectionStatistics.latency.getRequestTimeoutMs();
                // The interval is clamped to 5000..120000 ms, then added to the request timeout.
                // With a 10000 ms timeout, a measured 300000 gives 130000 and a measured 2000
                // gives 15000.
                final int expectedIntervalToRxPingRequestMs = (int) (requestTimeoutMs + Math.max(INTERVAL_PING_MS_MIN, Math.min(this.timePingInterval, INTERVAL_PING_MS_MAX)));
                this.schedule(expectedIntervalToRxPingRequestMs);
            }
        }
    }

    /**
     * Used internally to mark the start time of the next expiration
     * 
     * @param timeoutMs
     */
    protected void schedule(final int timeoutMs) {
        synchronized (this.syncCancel) {
            // Cancelling first keeps at most one pending task per instance.
            if (this.cancel() >= 0) {
                this.timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        // timeoutMs is captured, so the listener is told the timeout this
                        // particular task was scheduled with.
                        synchronized (WtcPingRequestRxTimeout.this.syncCancel) {
                            if (WtcPingRequestRxTimeout.this.timerTask == this) {
                                WtcPingRequestRxTimeout.this.run(timeoutMs);
                            }
                        }
                    }
                };

                // This is set just before scheduling, so cancel() and run() measure elapsed time
                // from this point.
                this.timeStarted = System.currentTimeMillis();
                this.timer.schedule(this.timerTask, timeoutMs);
            }
        }
    }

    /**
     * The action taken on expiration of the timer
     * 
     * @param timeoutMs
     */
    protected void run(final int timeoutMs) {
        try {
            WtcLog.warn(TAG, "+run(timeoutMs=" + timeoutMs + ")", WtcLog.LOG_CATEGORIES.DATA);

            synchronized (this.syncCancel) {
                // Apparently we were canceled but still managed to fire anyway...
                if (this.timerTask == null) {
                    return;
                }

                final long elapsedMs = System.currentTimeMillis() - this.timeStarted;
                // The listener's return value becomes the id passed on the next expiry. The id
                // starts at 0.
                this.lastPingRequestTxId = this.listener.onPingRequestRxTimeout(timeoutMs, elapsedMs, this.lastPingRequestTxId);

                // This clears timerTask so one expiry notifies the listener once. Another timeout
                // needs reset() or schedule().
                this.cancel();
            }
        }

        catch (Exception ex) {
            // Catching here keeps the exception off the Timer thread. An uncaught exception would
            // end that thread, and later scheduling would throw IllegalStateException.
            WtcLog.error(TAG, "EXCEPTION run(timeoutMs=" + timeoutMs + ")", ex, WtcLog.LOG_CATEGORIES.DATA);
        }

        finally {
            WtcLog.warn(TAG, "-run(timeoutMs=" + timeoutMs + ")", WtcLog.LOG_CATEGORIES.DATA);
        }
    }

}
