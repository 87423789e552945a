package com.zalvidor.wave512.thinclient.stack;

import com.zalvidor.wave512.thinclient.WtcConnectionStatistics;
import com.zalvidor.wave512.thinclient.logging.WtcLog;
import com.zalvidor.wave512.thinclient.protocol.WtcpConstants;
import com.zalvidor.wave512.thinclient.protocol.WtcpMessage;
import com.zalvidor.wave512.thinclient.protocol.headers.WtcpControlHeader;
import com.zalvidor.wave512.thinclient.protocol.headers.WtcpMediaHeader;
import com.zalvidor.wave512.thinclient.util.IntegerPlatform;
import com.zalvidor.wave512.thinclient.util.WtcString;

import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Handles message timeouts (requests that do not receive responses fast enough)
 * and flags responses to requests that are no longer current.
 */
public class WtcMessageFilter {
    private static final String TAG = WtcLog.TAG(WtcMessageFilter.class);
    private static final boolean REQUEST_TIMEOUT_DISABLED = false;
    private static final boolean VERBOSE_LOG = false;
    
    /**
     * The default timeout period for a request transmission to receive a response reception.
     */
    private static final int REQUEST_TIME_TO_RESPONSE_TIMEOUT_MS = 1000 * 30;
    /**
     * The most recent Request transaction ID per opCode;
     * (used to ignore old Responses and their Indications, where appropriate.)
     * NOTE: There are a small subset of opCodes that need to be filtered.
     */
    private final Hashtable latestOpCodeRequestTransactionId;
    /**
     * Tasks for outstanding control Requests.
     * NOTE: 
     *  1. The key is a Integer and value is a RequestTxResponseRxTimeoutTask;
     *     1.1 Key: transactionId
     *     1.2 Value: RequestTxResponseRxTimeoutTask
     *  2. Accessed thread-safely (via synchronization).
     */
    private final Hashtable tasksControl;
    /**
     * The tracker for PING message timeouts.
     * NOTE: This is a specialized case; it is reset as messages are received.
     */
    private WtcPingRequestRxTimeout timeoutPingRequestRx;
    /**
     * KEX Task.
     * NOTE: Accessed thread-safely (via synchronization on this filter).
     */
    private RequestTxResponseRxTimeoutTask taskKex;
    /**
     * the underlying Java timer (to operate Timer Tasks);
     * NOTE: Accessed thread-safely (via synchronization on this filter).
     */
    private Timer timer;
    /** current request timeout, updated from the measured latency */
    private int requestTxResponseRxTimeoutMs = REQUEST_TIME_TO_RESPONSE_TIMEOUT_MS;
    /** stack listener */
    private final IRequestTxResponseRxTimeoutListener listenerRequestTxResponseRxTimeout;
    /** WTC connection statistics reference */
    private final WtcConnectionStatistics connectionStatistics;
    

    /**
     * defines the interface for Listener of Request Transmit Or Response Receive timeouts
     */
    public interface IRequestTxResponseRxTimeoutListener {

        /**
         * indicates an Application Timeout is observed (no matching Response is Rx'ed within the  Request Tx timeout period)
         */
        public void onRequestTxResponseRxTimeout(long timeoutMs, long elapsedMs, byte messageType, int opCode, int transactionId);
    }

    /**
     * the task to handle the requests timeout
     */
    private class RequestTxResponseRxTimeoutTask extends TimerTask {
        /** class tag */
        private final String TAG = WtcLog.TAG(RequestTxResponseRxTimeoutTask.class);
        /** the initiation time - used for latency calculations */
        public final long timeCreated;
        /** the start timeout */
        public final int timeoutMs;
        /** the Message Type */
        public final byte messageType;
        /** the Operational Code */
        public final int opCode;
        /** the Transaction Identifier */
        public final int transactionId;
        
        /**
         * constructor
         * @param timeoutMs the timeout value in milli seconds
         * @param messageType the message type
         * @param opCode the opcode
         * @param transactionId the transaction Id
         */
        public RequestTxResponseRxTimeoutTask(final int timeoutMs, final byte messageType, final int opCode, final int transactionId) {
            super();
            this.timeCreated = System.currentTimeMillis();
            this.timeoutMs = timeoutMs;
            this.messageType = messageType;
            this.opCode = opCode;
            this.transactionId = transactionId;
        }

        /**
         * get the string value of the object
         * @return this object in a string form
         */
        @Override
        public String toString() {
            StringBuffer sb = new StringBuffer();
            sb.append("timeCreated=").append(timeCreated);
            sb.append(", timeoutMs=").append(timeoutMs);
            sb.append(", messageType=").append(WtcpConstants.WtcpMessageType.toString(messageType));
            // control message
            if (messageType == 4) {
                sb.append('{');
                sb.append("opCode=").append(WtcpConstants.WtcpOpCode.toString(opCode));
                sb.append(", transactionId=0x").append(WtcString.toHexString(transactionId, 2/*bytes*/));
                sb.append('}');
            }
            return sb.toString();
        }

        /**
         * Retrieves elapsed milliseconds since request transmitted
         * @return number of milliseconds
         */
        public int getElapsedMs() {
            return (int) (System.currentTimeMillis() - timeCreated);
        }

        /**
         * Runs the request timeout task
         */
        @Override
        public void run() {
            // A java.util.Timer thread dies on an uncaught exception, and later schedule() calls
            // then fail. The catch keeps the timer alive.
            try {
                WtcLog.info(TAG, "+run()");
                
                int latencyMs = this.getElapsedMs();
                
                // close() nulls the timer under this same lock, so no timeout is reported once
                // close() has finished. The listener runs while this lock is held, so start() and
                // close() on other threads wait until it returns.
                synchronized (WtcMessageFilter.this) {
                    // the filter has been closed
                    if (timer == null) {
                        return;
                    }
                    
                    // A task that has fired stays in tasksControl. A late Response still removes
                    // it, and its latency is still added to the statistics.
                    listenerRequestTxResponseRxTimeout.onRequestTxResponseRxTimeout(this.timeoutMs, latencyMs, this.messageType, this.opCode, this.transactionId);
                }

            } catch (Exception e) {
                WtcLog.error(TAG, "run()", e);
            } finally {
                WtcLog.info(TAG, "-run()");
            }
        }
    }

    /**
     * constructor
     */
    public WtcMessageFilter(
            final IRequestTxResponseRxTimeoutListener listenerRequestTxResponseRxTimeout,
            final WtcPingRequestRxTimeout.IPingRequestRxTimeoutListener listenerPingRequestRxTimeout,
            final WtcConnectionStatistics connectionStatistics) {
        super();

        this.listenerRequestTxResponseRxTimeout = listenerRequestTxResponseRxTimeout;
        this.connectionStatistics = connectionStatistics;
        this.latestOpCodeRequestTransactionId = new Hashtable();
        this.tasksControl = new Hashtable();

        // NOTE: The Java Timer runs its tasks on its own worker thread.
        this.timer = new Timer();
        
        this.timeoutPingRequestRx = new WtcPingRequestRxTimeout(listenerPingRequestRxTimeout, connectionStatistics);
        // Ping monitoring starts when the filter is constructed, not on the first message.
        this.timeoutPingRequestRx.reset(REQUEST_TIMEOUT_DISABLED);
    }

    /**
     * closes the filter
     */
    public void close() {
        try {
            WtcLog.info(TAG, "+close()");
            
            // The ping tracker is closed outside the filter lock.
            if (this.timeoutPingRequestRx != null) {
                WtcLog.info(TAG, "timeoutPingRequestRx.close()", WtcLog.LOG_CATEGORIES.CONNECTING);
                this.timeoutPingRequestRx.close();
                this.timeoutPingRequestRx = null;
            }

            synchronized (this /*WtcMessageFilter*/) {
                if (timer != null) {
                    // A cancelled Timer drops its scheduled tasks and cannot be reused. The null
                    // value is what start() and the tasks check for.
                    timer.cancel();
                    timer = null;
                }
                taskKex = null;
                
                // The maps are locked inside the filter lock here. Nowhere is the filter lock
                // taken while a map lock is held, so keep that order.
                synchronized (tasksControl) {
                    tasksControl.clear();
                }

                synchronized (latestOpCodeRequestTransactionId) {
                    latestOpCodeRequestTransactionId.clear();
                }
            }
        } finally {
            WtcLog.info(TAG, "-close()");
        }
    }

    /**
     * starts the message timeout
     * @param message the message to start watching
     */
    public void start(WtcpMessage message) {
        
        // Read once so that the task's recorded timeout matches its scheduled delay. The value
        // starts at 30000 ms and afterwards follows the latency statistics.
        int elapsedTimeoutMs = this.requestTxResponseRxTimeoutMs;
        
        RequestTxResponseRxTimeoutTask task = null;

        // NOTE: SEMANTICS - Whenever a Request is Tx'ed, its task is created.
        //                 - The task is used for latency statistics and to indicate whether a timeout has occurred.
        switch (message.getMessageType()) {
            // control message
            case 4: {
                WtcpControlHeader controlHeader = (WtcpControlHeader) message.getSubHeader();
                switch (controlHeader.verOpCode.getOpType()) {
                    // request
                    case 1: {
                        Integer opCode = IntegerPlatform.valueOf(controlHeader.verOpCode.getOpCode());
                        Integer transactionId = IntegerPlatform.valueOf(controlHeader.transactionIDAndContinuationBit.getTransactionId());
                        
                        synchronized (latestOpCodeRequestTransactionId) {
                            // A newer Request with the same opCode overwrites this entry, which
                            // makes Responses to earlier transactions no longer the latest.
                            latestOpCodeRequestTransactionId.put(opCode, transactionId);
                        }
                        
                        task = new RequestTxResponseRxTimeoutTask(elapsedTimeoutMs, message.getMessageType(), opCode.intValue(), transactionId.intValue());
                        
                        synchronized (tasksControl) {
                            // Entries are keyed only by transaction id, so a repeated id replaces
                            // the earlier entry.
                            tasksControl.put(transactionId, task);
                        }
                        break;
                    }
                    
                    // Outgoing Responses and Indications are not tracked.
                    case 2:
                    case 4: {
                        break;
                    }
                }
                break;
            }
            
            // KEX message
            case 3: {
                synchronized (this /* WtcMessageFilter */) {
                    if (taskKex != null) {
                        // Only one KEX may be outstanding. A second one before its response
                        // throws.
                        throw new IllegalStateException("KEX message already in progress");
                    }
                    
                    // A KEX has no opCode or transaction id, so -1 marks both.
                    task = new RequestTxResponseRxTimeoutTask(elapsedTimeoutMs, message.getMessageType(), -1, -1);
                    taskKex = task;
                }
                break;
            }
        }
        
        if (task != null) {
            synchronized (this /* WtcMessageFilter */) {
                // After close() the request is still recorded in the maps but never scheduled.
                if (timer == null) {
                    return;
                }
                try {
                    timer.schedule(task, elapsedTimeoutMs);
                } catch (IllegalStateException e) {
                    // the request was answered and its task cancelled before it was scheduled
                }
            }
        }
    }

    /**
     * cancels the message timeout
     * @param wtcMessageRx the incoming WTC message
     * @return true if the message answers a request that is no longer the latest one and should be ignored
     * @throws WtcStackException.WtcStackMessageReceiveResponseUnexpectedException for unknown response ids
     */
    public boolean cancel(WtcpMessage wtcMessageRx) throws WtcStackException.WtcStackMessageReceiveResponseUnexpectedException {
        boolean suppressIndication = false;

        // EVALUATE: whether the response is for an older/not current opCode/transaction;
        final byte messageType = wtcMessageRx.getMessageType();
        RequestTxResponseRxTimeoutTask task = null;

        switch (messageType) {
            // KEX message
            case 3: {
                synchronized (this /* WtcMessageFilter */) {
                    // Taking and clearing under the lock lets only one message consume the pending
                    // KEX task. With none pending, task stays null.
                    task = taskKex;
                    taskKex = null;
                }
                break;
            }
            // control message
            case 4: {
                WtcpControlHeader controlHeader = (WtcpControlHeader) wtcMessageRx.getSubHeader();
                final int opType = controlHeader.verOpCode.getOpType();
                final int opCode = controlHeader.verOpCode.getOpCode();
                
                switch (opType) {
                    // request
                    case 1: {
                        final WtcPingRequestRxTimeout pingTimeout = timeoutPingRequestRx;
                        if (pingTimeout != null) {
                            pingTimeout.reset(true);
                        }
                        break;
                    }
                    
                    // response / indication
                    case 2:
                    case 4: {
                        final int transactionId = controlHeader.transactionIDAndContinuationBit.getTransactionId();

                        synchronized (tasksControl) {
                            // Removal happens before any opCode check, so an Indication carrying a
                            // matching transaction id also stops that request's timeout.
                            task = (RequestTxResponseRxTimeoutTask) tasksControl.remove(IntegerPlatform.valueOf(transactionId));
                        }

                        // Every Response goes through the latest-transaction check. Indications do
                        // so only for opCodes 38 and 39, and all other Indications are never
                        // suppressed.
                        if ((opType == 2) | ((opType == 4) && (opCode == 38 || opCode == 39))) {
                            // Reset Ping RX Timeout, Since Response or Ping Response
                            final WtcPingRequestRxTimeout pingTimeout = timeoutPingRequestRx;
                            if (pingTimeout != null) {
                                pingTimeout.reset(false);
                            }

                            Integer latestTransactionId;
                            synchronized (latestOpCodeRequestTransactionId) {
                                Integer opCodeInteger = IntegerPlatform.valueOf(opCode);
                                // For opCodes 39, 23 and 6 with no tracked Request, the default id
                                // is 1. Opcodes 23 and 6 are never suppressed. An untracked 39
                                // carrying id 2, however, is suppressed.
                                latestTransactionId = (Integer) latestOpCodeRequestTransactionId.get(opCodeInteger);
                                
                                // No tracked Request for these opCodes: use a default transaction id
                                if ((latestTransactionId == null) && (opCode == 39) ) {
                                    WtcLog.info(TAG, "Creating TransactionId for CallPushToTalkOff", WtcLog.LOG_CATEGORIES.DATA);
                                    latestTransactionId = Integer.valueOf(1);
                                } else
                                if ((latestTransactionId == null) && (opCode == 23)  ) {
                                    WtcLog.info(TAG, "Creating TransactionId for EndpointPropertyFilterSet", WtcLog.LOG_CATEGORIES.DATA);
                                    latestTransactionId = Integer.valueOf(1);
                                } else
                                if ((latestTransactionId == null) && (opCode == 6) ) {
                                    WtcLog.info(TAG, "Creating TransactionId for SessionClose", WtcLog.LOG_CATEGORIES.DATA);
                                    latestTransactionId = Integer.valueOf(1);
                                }
                                
                                // Call PTT ON
                                if (opCode == 38) {
                                    // EVALUATE: whether any Call PTT OFF is in-progress
                                    Integer latestTransactionIdCallPushToTalkOff = (Integer) latestOpCodeRequestTransactionId.get(IntegerPlatform.valueOf(39));
                                    // While a Call PTT OFF is outstanding, a Call PTT ON reply is
                                    // compared with the OFF's id. It is therefore suppressed
                                    // unless the two ids are equal.
                                    if (latestTransactionIdCallPushToTalkOff != null) {
                                        WtcLog.info(TAG, "Call PTT OFF is in transit; ignoring Call PTT ON response", WtcLog.LOG_CATEGORIES.DATA);
                                        latestTransactionId = latestTransactionIdCallPushToTalkOff;
                                    }
                                } else if (opCode == 39) {
                                    // The OFF entry is removed when its reply arrives, even if
                                    // that reply is suppressed, and this ends the in-transit state
                                    // for later Call PTT ON replies.
                                    latestOpCodeRequestTransactionId.remove(opCodeInteger);
                                }
                            }

                            if (latestTransactionId == null) {
                                WtcLog.error(TAG, "UNEXPECTED: RXed Response for non-tracked Request"
                                        + "; opCode=" + WtcpConstants.WtcpOpCode.toString(opCode)
                                        + "; transactionId=" + transactionId
                                        , WtcLog.LOG_CATEGORIES.DATA);
                                // Any other opCode with no tracked Request throws. The latency
                                // update below is then skipped.
                                throw new WtcStackException.WtcStackMessageReceiveResponseUnexpectedException(opCode, transactionId);
                            }

                            // only the latest transaction of these opCodes is handled
                            switch (opCode) {
                                case 10:
                                case 13:
                                case 14:
                                case 32:
                                case 35:
                                case 38:
                                case 39:
                                    // Example: opCode 13 is sent with id 5 and then with id 6. A
                                    // reply carrying id 5 is suppressed, and a reply carrying id 6
                                    // is not.
                                    if (latestTransactionId.intValue() != transactionId) {
                                        suppressIndication = true;
                                    }
                                    // NO break here;
                                default:
                                    break;
                            }
                        }
                        break;
                    }
                }
                break;
            }

            case 5: {
                break;
            }

            default: {
                break;
            }
        }

        if (task != null) {
            // Cancelling a task that has already run has no effect, but its latency is still
            // measured below.
            task.cancel();
            // The statistics' result becomes the timeout for later start() calls. Tasks already
            // scheduled keep their own timeout.
            int latencyMs = task.getElapsedMs();

            // Print Latency Times
            switch (task.messageType) {
                // control message
                case 4:
                    switch(task.opCode) {
                        case 13:
                            WtcLog.warn(TAG, "$LATENCY: PTT = " + latencyMs + "ms", WtcLog.LOG_CATEGORIES.DATA);
                            break;
                    }
                    break;
                
                // KEX message
                case 3:
                    WtcLog.warn(TAG, "$LATENCY: KEX = " + latencyMs + "ms", WtcLog.LOG_CATEGORIES.DATA);
                    break;
            }
            
            // Update statistical latency; the timeout follows it
            this.requestTxResponseRxTimeoutMs = connectionStatistics.latency.add(latencyMs);
        }

        return suppressIndication;
    }

    /**
     * message filter for media messages
     *
     */
    public class WtcpMediaMessageFilter {

        /**
         * adds a media header to the filter
         * @param mediaHeader the media header
         */
        public void add(WtcpMediaHeader mediaHeader) {
        }
    }
}
