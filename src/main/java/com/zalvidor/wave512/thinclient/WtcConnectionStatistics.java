/*
 * Collects connection statistics for a client: counters for locator and proxy connection attempts,
 * successes and disconnects, message and byte counts in both directions kept as a running total
 * and per message type, and two rolling-average trackers for round-trip samples. Callers feed it
 * through the inc methods and LatencyHistory.add or Jitter.add, and each incTxed or incRxed call
 * updates the total counter and the per-type counter together. The constructor registers per-type
 * counters for types 0 through 7 before calling reset(), which zeroes every counter and restarts
 * both trackers. toString() and log() render the counters, per-type totals and latency state for
 * debug logging.
 */
package com.zalvidor.wave512.thinclient;

import com.zalvidor.wave512.thinclient.logging.WtcLog;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.WtcpConstants;
import com.zalvidor.wave512.thinclient.util.WtcIntegerObjectMapPlatform;

import java.util.Arrays;
import java.util.Enumeration;

public class WtcConnectionStatistics
{
    /**
     * Compile-time switch for the per-sample debug traces in LatencyHistory.add and Jitter.add;
     * while it is false those branches never log.
     */
    private final static boolean VERBOSE_LOG = false;
    private static final String TAG = WtcLog.TAG(WtcConnectionStatistics.class);

    /**
     * Connection attempt and outcome counters; each is changed only by its inc method and zeroed
     * by reset().
     */
    private int locatorAttempts = 0;
    private int locatorSuccess = 0;
    private int proxyConnectAttempts = 0;
    private int proxyConnectSuccess = 0;
    private int proxyDisconnects = 0;;

    /**
     * Both trackers are final and created with the outer object, so reset() restarts them in place
     * and callers can keep references across resets.
     */
    public final LatencyHistory latency = new LatencyHistory();
    public final Jitter jitter = new Jitter();

    /**
     * Tracks round-trip latency samples and derives a request timeout from them, keeping a
     * lifetime average, a rolling average over the last HISTORY_SIZE samples, and the best and
     * worst values. reset, add and log lock on the instance, while the getters read the fields
     * without locking.
     */
    public  class LatencyHistory
    {
        private final String TAG = WtcLog.TAG(LatencyHistory.class);

        // History size
        public static final int HISTORY_SIZE = 10;

        // helper data
        private long count;
        private long sumMs;
        private int bestMs;
        private int worstMs;

        private int averageMs;
        private int averageMsLastX;
        private int sumMsLastX;

        /**
         * Ring buffer of the most recent samples, indexed by (count - 1) % HISTORY_SIZE; it is
         * zero-filled on reset, so the first wrap subtracts nothing.
         */
        private final int[] samplesMs = new int[HISTORY_SIZE];
        /**
         * Holds 30000 ms until the first sample arrives and is recomputed by every add.
         */
        private int requestTimeoutMs;

        public LatencyHistory()
        {
            reset();
        }

        public long getCount() { return count; }

        public long getSumMs() { return sumMs; }

        public int getBestMs() { return bestMs; }

        public int getWorstMs() { return worstMs; }

        public int getAverageMs() { return averageMs; }

        public int getAverageMsLastX() { return averageMsLastX; }

        public int getRequestTimeoutMs() { return requestTimeoutMs; }


        public synchronized void reset()
        {
            count = 0;
            sumMs = 0;

            // Sentinels so that the first sample replaces both; until a sample arrives, the
            // getters return these extremes.
            bestMs = Integer.MAX_VALUE;
            worstMs = Integer.MIN_VALUE;
            averageMs = 0;
            averageMsLastX = 0;
            sumMsLastX = 0;

            Arrays.fill(samplesMs, 0);

            requestTimeoutMs = 30 * 1000;
        }

        public synchronized void log()
        {
            WtcLog.debug(TAG, "$LATENCY: " + this, WtcLog.LOG_CATEGORIES.CONNECTING);
        }

        /**
         *
         * @param latencyMs Latency value
         * @return calculated Request Timeout, [ms]
         */
        public synchronized int add(int latencyMs)
        {
            // track best and workst
            if (latencyMs < bestMs)
                bestMs = latencyMs;

            if (latencyMs > worstMs)
                worstMs = latencyMs;

            // track average for entire duration
            count++;
            sumMs += latencyMs;
            // Integer division truncates, e.g. samples 10 and 15 give sumMs 25, count 2 and
            // averageMs 12.
            averageMs = (int) (sumMs / count);

            // track average for last X samples; this sample takes the ring slot of the one HISTORY_SIZE back
            int slot = (int) ((count - 1) % HISTORY_SIZE);
            // With HISTORY_SIZE 10, counts 1 to 9 use all samples so far; at count 10 slot 9 still
            // holds 0, so the subtraction leaves the sum of all ten; at count 11 slot 0 holds the
            // first sample, which drops out as the eleventh comes in.
            if (count >= HISTORY_SIZE)
            {
                // The window sum is kept incrementally, subtracting the outgoing slot rather than
                // re-adding the whole buffer, and is narrowed to int.
                sumMsLastX = (int) (sumMsLastX - samplesMs[slot] + latencyMs);
                averageMsLastX = (sumMsLastX / HISTORY_SIZE);
            }
            else
            {
                sumMsLastX = (int) sumMs;
                averageMsLastX = averageMs;
            }

            if (VERBOSE_LOG)
                WtcLog.debug(TAG, "$LATENCY: count = " + count + ", latencyMs = " + latencyMs +
                        ", sumMs = " + sumMs + ", avgMs = " + averageMs + ", sumMsLastX = " + sumMsLastX + ", avgMsLastX = " +
                        averageMsLastX,
                        WtcLog.LOG_CATEGORIES.CONNECTING);

            // The timeout is twice the larger of the two averages plus a fixed 10 s, e.g. averages
            // of 200 and 300 ms give 300 * 2 + 10000 = 10600 ms.
            requestTimeoutMs = (Math.max(averageMs, averageMsLastX) * 2) + (10 * 1000);

            if (VERBOSE_LOG)
                WtcLog.debug(TAG, "$LATENCY, timeout = " + requestTimeoutMs, WtcLog.LOG_CATEGORIES.CONNECTING);

            // Stored only after the window sum is updated, because that update reads the old value
            // in this slot.
            samplesMs[slot] = latencyMs;

            return requestTimeoutMs;
        }

        @Override
        public String toString()
        {
            // Dumps every field, including the sentinels when no sample has been added yet.
            StringBuffer result = new StringBuffer();
            result.append('{');
            result.append("count=").append(count).
                    append(", sumMs=").append(sumMs).
                    append(", bestMs=").append(bestMs).
                    append(", worstMs=").append(worstMs).
                    append(", averageMs=").append(averageMs).
                    append(", sumMsLastX=").append(sumMsLastX).
                    append(", averageMsLastX=").append(averageMsLastX).
                    append(", requestTimeoutMs=").append(requestTimeoutMs);

            result.append('}');

            return result.toString();
        }
    }

    /**
     *  Round Trip Time Transmission Jiter
     */
    public class Jitter
    {
        /**
         * Keeps the same lifetime and rolling statistics as LatencyHistory with identical window
         * math, but yields no timeout, and its log() prints only count and sumMs.
         */
        private final String TAG = WtcLog.TAG(Jitter.class);

        public static final int HISTORY_SIZE = 10;

        // helper data
        private long count;
        private long sumMs;
        private int bestMs;
        private int worstMs;

        private int averageMs;
        private int averageMsLastX;
        private int sumMsLastX;

        private final int[] samplesMs = new int[HISTORY_SIZE];

        public Jitter()
        {
            reset();
        }

        public long getCount() { return count; }

        public long getSumMs() { return  sumMs; }

        public int getBestMs() { return bestMs; }

        public int getWorstMs() { return worstMs; }

        public int getAverageMs() { return averageMs; }

        public int getAverageMsLastX() { return averageMsLastX; }

        public synchronized void reset()
        {
            count = 0;
            sumMs = 0;

            bestMs = Integer.MAX_VALUE;
            worstMs = Integer.MIN_VALUE;

            averageMs = 0;
            averageMsLastX = 0;
            sumMsLastX = 0;
            Arrays.fill(samplesMs, 0);
        }

        public synchronized void log()
        {
            WtcLog.debug(TAG, "$JITTER: count=" + count + ", sumMs=" + sumMs, WtcLog.LOG_CATEGORIES.CONNECTING);
        }

        public synchronized void add(int latencyMS)
        {
            // track best and workst
            if (latencyMS < bestMs)
                bestMs = latencyMS;

            if (latencyMS > worstMs)
                worstMs = latencyMS;

            // track average for entire duration
            count++;
            sumMs += latencyMS;
            averageMs = (int) (sumMs / count);

            // track average for last X samples; this sample takes the ring slot of the one HISTORY_SIZE back
            int slot = (int) ((count - 1) % HISTORY_SIZE);
            if (count >= HISTORY_SIZE)
            {
                sumMsLastX = (int) (sumMsLastX - samplesMs[slot] + latencyMS);
                averageMsLastX = (sumMsLastX / HISTORY_SIZE);
            }
            else
            {
                sumMsLastX = (int) sumMs;
                averageMsLastX = averageMs;
            }

            if (VERBOSE_LOG)
                WtcLog.debug(TAG, "$JITTER: count = " + count + ", latencyMS = " + latencyMS +
                    ", sumMs = " + sumMs + ", avgMs = " + averageMs + ", sumMsLastX = " + sumMsLastX + ", avgMsLastX = " +
                    averageMsLastX, WtcLog.LOG_CATEGORIES.CONNECTING);

            // As in LatencyHistory.add, the slot is overwritten last so the window update above
            // can subtract the sample it replaces.
            samplesMs[slot] = latencyMS;
        }
    }

    /**
     * Counts messages and bytes in each direction; incTxed and incRxed are package-private, so
     * only code in this package updates it, and none of its methods lock.
     */
    public class WtcMessageCounter
    {
        long txedMessages;
        long txedBytes;
        long rxedMessages;
        long rxedBytes;

        /**
         * Get Tx'ed (transmitted) messages
         *
         * @return number of transmitted messages
         */
        public long getTxedMessages() { return txedMessages; }

        /**
         * Get Tx'ed (transmitted) bytes
         *
         * @return number of tranmsitted bytes
         */
        public long getTxedBytes() { return txedBytes; }

        /**
         * Get Rx'ed (received) messages
         *
         * @return number of received messages
         */
        public long getRxedMessages() { return rxedMessages; }

        /**
         * Get Rx'ed (received) bytes
         *
         * @return number of received bytes
         */
        public long getRxedBytes() { return rxedBytes; }

        /**
         * Reset counters
         */
        public void reset()
        {
            txedMessages = 0;
            txedBytes = 0;
            rxedMessages = 0;
            rxedBytes = 0;
        }

        /**
         * Increment transmitted
         *
         * @param length number of transmitted bytes
         */
        void incTxed(long length)
        {
            txedMessages++;
            txedBytes += length;
        }

        /**
         * Increment received
         *
         * @param length number of received bytes
         */
        void incRxed(long length)
        {
            rxedMessages++;
            rxedBytes += length;
        }

        @Override
        public String toString()
        {
            StringBuffer result = new StringBuffer();
            result.append('{');
            result.append("TxedMessages=").append(txedMessages).
                    append(", TxedBytes=").append(txedBytes).
                    append(", RxedMessages=").append(rxedMessages).
                    append(", RxedBytes=").append(rxedBytes);

            result.append('}');

            return result.toString();
        };
    }

    /**
     * Aggregate over all message types; incTxed and incRxed update it whatever the type.
     */
    private final WtcMessageCounter messageCounterTotal = new WtcMessageCounter();

    /**
     * Maps each message type to its WtcMessageCounter; it is filled with types 0 to 7 in the
     * constructor and not changed afterwards by this class.
     */
    private final WtcIntegerObjectMapPlatform messageCounterByType = new WtcIntegerObjectMapPlatform();

    public WtcConnectionStatistics()
    {
        // Init all counters
        messageCounterByType.put(0, new WtcMessageCounter());
        messageCounterByType.put(1, new WtcMessageCounter());
        messageCounterByType.put(2, new WtcMessageCounter());
        messageCounterByType.put(3, new WtcMessageCounter());
        messageCounterByType.put(4, new WtcMessageCounter());
        messageCounterByType.put(5, new WtcMessageCounter());
        messageCounterByType.put(6, new WtcMessageCounter());
        messageCounterByType.put(7, new WtcMessageCounter());

        // reset() walks the map's keys, so it has to follow the puts to reach the per-type
        // counters.
        reset();
    }

    public void reset()
    {
        locatorAttempts = 0;
        locatorSuccess = 0;
        proxyConnectAttempts = 0;
        proxyConnectSuccess = 0;
        proxyDisconnects = 0;

        messageCounterTotal.reset();

        Enumeration keys = messageCounterByType.keys();
        while (keys.hasMoreElements())
        {
            // Keys are stored as Integer; narrowing to byte matches the lookup's parameter type
            // and loses nothing for keys 0 to 7.
            byte messageType = ((Integer) keys.nextElement()).byteValue();
            WtcMessageCounter messageCounter = getMessageCounterByType(messageType);
            messageCounter.reset();
        }

        latency.reset();
        jitter.reset();
    }

    @Override
    public String toString()
    {
        StringBuffer result = new StringBuffer();
        result.append('{');
        result.append("locatorAttempts=").append(locatorAttempts).
            append(", locatorSuccess=").append(locatorSuccess).
            append(", proxyConnectAttempts=").append(proxyConnectAttempts).
            append(", proxyConnectSuccess=").append(proxyConnectSuccess).
            append(", proxyDisconnects=").append(proxyDisconnects).
            append(", messageCounterTotal=").append(messageCounterTotal);

        result.append(", messageCounterByType={");

        Enumeration keys = messageCounterByType.keys();
        while (keys.hasMoreElements())
        {
            byte messageType = ((Integer) keys.nextElement()).byteValue();
            WtcMessageCounter messageCounter = getMessageCounterByType(messageType);
            // Each entry is labelled with the protocol name for the type, followed by ':' and the
            // counter's braced fields.
            result.append(WtcpConstants.WtcpMessageType.toString(messageType)).append(':').append(messageCounter);
            // The separator is written only when another key follows, so the list ends without a
            // trailing comma.
            if (keys.hasMoreElements())
                result.append(", ");
        }

        result.append('}');

        result.append(", Latency=").append(latency);

        result.append('}');

        return result.toString();
    }

    public void log()
    {
        WtcLog.debug(TAG, "$STATISTICS: " + this.toString(), WtcLog.LOG_CATEGORIES.CONNECTING);
        // Latency appears once inside the statistics string and once more through its own log().
        latency.log();
    }

    public void incLocatorAttempts() { locatorAttempts++; }

    public int getLocatorAttempts() { return locatorAttempts; }

    public void incLocatorSuccess() { locatorSuccess++; }

    public int getLocatorSuccess() { return locatorSuccess; }

    public void incProxyConnectAttempts() { proxyConnectAttempts++; }

    public int getProxyConnectAttempts() { return proxyConnectAttempts; }

    public void incProxyConnectSuccess() { proxyConnectSuccess++; }

    public int getProxyConnectSuccess() { return proxyConnectSuccess; }

    public void incProxyDisconnects() { proxyDisconnects++; }

    public int getProxyDisconnects() { return proxyDisconnects; }

    public void incTxed(byte messageType, long length)
    {
        messageCounterTotal.incTxed(length);
        // The per-type counter comes from the map, which holds counters only for types 0 to 7
        // registered in the constructor.
        WtcMessageCounter messageCounter = getMessageCounterByType(messageType);
        messageCounter.incTxed(length);
    }

    public void incRxed(byte messageType, long length)
    {
        messageCounterTotal.incRxed(length);
        WtcMessageCounter messageCounter = getMessageCounterByType(messageType);
        messageCounter.incRxed(length);
    }

    public WtcMessageCounter getMessageCounterTotal() { return messageCounterTotal; }

    public WtcMessageCounter getMessageCounterByType(byte messageType)
    {
        // Passes the byte type straight to the map lookup and casts the stored object back to
        // WtcMessageCounter.
        WtcMessageCounter result = (WtcMessageCounter) messageCounterByType.get(messageType);
        return result;
    }
}
