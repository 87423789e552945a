/*
 * Keeps one client connection alive as a state machine over DISCONNECTED, CONNECTING, CONNECTED,
 * RECONNECTING and DISCONNECTING. connect() builds a Connector whose callbacks onConnected or
 * onConnectionError move the state on; once connected, a MessageProcessor carries traffic and
 * reports back through onMessageReceived, onMessageSent and onProcessingStopped. Lost connections
 * are retried on a single-thread scheduler with growing delays, paused while the network is
 * reported unavailable. Messages pass through the interceptor list in both directions, and
 * listener callbacks are posted to the supplied callback executor; methods that read or change the
 * state synchronize on the manager.
 */
package com.zalvidor.wave512.thinclient.sdk.network;

import com.zalvidor.wave512.thinclient.sdk.logging.Log;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okio.Sink;
import okio.Source;

public class ConnectionManagerImpl implements ConnectionManager, MessageProcessor.MessageProcessorListener, Connector.ConnectorListener {

    /**
     * Delay before each reconnect attempt, indexed by attempt number minus one: attempt 1 runs at
     * once, attempt 2 after 2 s, up to attempt 7 after 60 s.
     */
    private static final long[] RECONNECT_PATTERN = new long[] {
            0,
            TimeUnit.SECONDS.toMillis(2),
            TimeUnit.SECONDS.toMillis(4),
            TimeUnit.SECONDS.toMillis(8),
            TimeUnit.SECONDS.toMillis(16),
            TimeUnit.SECONDS.toMillis(32),
            TimeUnit.SECONDS.toMillis(60)
    };

    /**
     * Delay for attempt 8 onward, once RECONNECT_PATTERN is exhausted.
     */
    private static final long MAX_RECONNECT_INTERVAL = TimeUnit.SECONDS.toMillis(60);

    private final MessageProcessor messageProcessor;
    private Connector.Factory connectionFactory;
    private final ExecutorService callbackExecutor;
    /**
     * One thread runs the scheduled reconnects one at a time; each task takes the manager lock
     * before creating a connector.
     */
    private final ScheduledThreadPoolExecutor reconnectExecutor = new ScheduledThreadPoolExecutor(1);

    /**
     * Non-null only while a connect attempt is in flight; cleared when the attempt succeeds, fails
     * or is cancelled, and when the state becomes DISCONNECTED.
     */
    private Connector connector;

    private MessageListener messageListener;
    /**
     * Being a synchronized list, setState's dispatch locks it while iterating, so listeners added
     * or removed during a dispatch wait for it to finish.
     */
    private final List<ConnectionStateChangeListener> stateChangeListeners = Collections.synchronizedList(new ArrayList<>());

    private State connectionState = State.DISCONNECTED;

    /**
     * Starts true; scheduleReconnect queues nothing while it is false.
     */
    private boolean networkConnectivityAvailable = true;

    /**
     * Pending reconnect task, cancelled by disconnect() or when the network goes away.
     */
    private ScheduledFuture scheduledReconnectFuture;

    /**
     * Counts attempts since the last CONNECTED state or network restore; scheduleReconnect
     * increments it before use, so the delay lookup sees at least 1.
     */
    private int reconnectAttempt = 0;

    /**
     * Copy-on-write, so the unsynchronized message callbacks iterate a snapshot and an interceptor
     * added meanwhile does not break the loop.
     */
    private final List<Interceptor> interceptors = new CopyOnWriteArrayList<>();

    /**
     * Kept for reconnects; set by connect() and cleared whenever the state becomes DISCONNECTED.
     */
    private String serverAddress;

    public ConnectionManagerImpl(MessageProcessor.Factory messageProcessorFactory, Connector.Factory connectionFactory, ExecutorService callbackExecutor) {
        // The processor reports back into this manager, so it is created with this as its
        // listener.
        messageProcessor = messageProcessorFactory.create(this);
        this.connectionFactory = connectionFactory;
        this.callbackExecutor = callbackExecutor;
        // Cancelled reconnect tasks leave the executor queue at once instead of sitting there
        // until their delay expires.
        reconnectExecutor.setRemoveOnCancelPolicy(true);

        // Added first, so it sees each message before any interceptor registered later.
        addInterceptor(new MessageMetadataInterceptor());
    }

    @Override
    public synchronized void connect(String serverAddress) {
        // Only a fully disconnected manager can start a connection; calls in any other state are
        // logged and ignored.
        if (connectionState != State.DISCONNECTED) {
            Log.w("connect() called in wrong state: %s", connectionState);
            return;
        }

        Log.d("connect() called");
        this.serverAddress = serverAddress;

        // The state becomes CONNECTING before the connector exists, so onConnected later picks
        // CONNECT_CALLED as its reason.
        setState(State.CONNECTING, new ReasonImpl(Reason.Code.CONNECT_CALLED));

        connector = connectionFactory.createConnector(this, serverAddress);
        connector.connect();
    }

    @Override
    public synchronized void disconnect() {
        if (connectionState == State.DISCONNECTED
                || connectionState == State.DISCONNECTING) {
            Log.w("disconnect() called in wrong state: %s", connectionState);
            return;
        }

        Log.d("disconnect() called");

        // Captured before the move to DISCONNECTING, to tell a waiting reconnect from a live
        // connection below.
        final State previousState = connectionState;
        setState(State.DISCONNECTING, new ReasonImpl(Reason.Code.DISCONNECT_CALLED));

        // Stops a queued reconnect so it cannot create a new connector after this disconnect.
        if (scheduledReconnectFuture != null) {
            scheduledReconnectFuture.cancel(true);
            scheduledReconnectFuture = null;
        }

        // A non-null connector means an attempt is under way; once it is cancelled nothing else
        // will report back, so DISCONNECTED is set at once.
        if (connector != null) {
            // Connector active disconnect it
            connector.cancel();
            connector = null;
            setState(State.DISCONNECTED, new ReasonImpl(Reason.Code.DISCONNECT_CALLED));
        } else if (previousState == State.RECONNECTING) {
            setState(State.DISCONNECTED, new ReasonImpl(Reason.Code.DISCONNECT_CALLED));
        } else {
            // Connection is established so stop processing. Final state will be set
            // when call to onProcessingStopped() is received.
            messageProcessor.stopProcessing(MessageProcessor.StopReason.DISCONNECT_CALLED);
        }

    }

    @Override
    public synchronized void reconnect() {
        if (connectionState == State.CONNECTED) {
            Log.d("reconnect() called");
            // Stopping with CONNECTION_EXCEPTION leads onProcessingStopped, seeing CONNECTED, to
            // schedule the reconnect.
            messageProcessor.stopProcessing(MessageProcessor.StopReason.CONNECTION_EXCEPTION);
        } else {
            Log.w("reconnect() called in wrong state: " + connectionState);
        }
    }

    @Override
    public synchronized State getConnectionState() {
        return connectionState;
    }

    @Override
    public void addInterceptor(Interceptor interceptor) {
        interceptors.add(interceptor);
    }

    @Override
    public void addConnectionStateListener(ConnectionStateChangeListener stateChangeListener) {
        stateChangeListeners.add(stateChangeListener);
    }

    @Override
    public void removeConnectionStateListener(ConnectionStateChangeListener stateChangeListener) {
        stateChangeListeners.remove(stateChangeListener);
    }

    @Override
    public synchronized void setMessageListener(MessageListener messageListener) {
        this.messageListener = messageListener;
    }

    @Override
    public synchronized boolean sendMessage(Message message) {
        boolean messageSent = false;

        // Keep a local reference
        final State connectionState = this.connectionState;
        // Messages are passed on only while CONNECTED; any other state returns false.
        if (connectionState != State.CONNECTED) {
            Log.w("sendMessage() called in wrong state: " + this.connectionState + " (" + message + ")");
            return false;
        }

        // Iterate through interceptors to see if we should send the message
        boolean interceptorSuppliedFalse = false;
        // The first interceptor returning true takes the message: later interceptors are skipped,
        // the processor never sees it, and false is returned.
        for (Interceptor interceptor : interceptors) {
            interceptorSuppliedFalse = interceptor.interceptOutgoingMessage(message);
            if (interceptorSuppliedFalse) {
                break;
            }
        }

        // If no interceptor consumed the message, send it
        if (!interceptorSuppliedFalse) {
            messageSent = messageProcessor.sendMessage(message);
        }

        return messageSent;
    }

    @Override
    public synchronized void notifyNetworkAvailable(boolean networkConnectivityAvailable) {
        Log.i("notifyNetworkAvailable: " + networkConnectivityAvailable);

        // True only on a change from unavailable to available, so repeated true notifications do
        // not restart the backoff.
        final boolean networkRestored = (!this.networkConnectivityAvailable) && networkConnectivityAvailable;
        this.networkConnectivityAvailable = networkConnectivityAvailable;

        // Losing the network drops any queued attempt; it is scheduled again when the network
        // returns.
        if (!networkConnectivityAvailable && scheduledReconnectFuture != null) {
            scheduledReconnectFuture.cancel(true);
            scheduledReconnectFuture = null;
        }

        // Restoring the network restarts the backoff: after attempts up to 5, the reset and
        // increment give attempt 1 with zero delay.
        if (networkRestored && getConnectionState() == State.RECONNECTING) {
            reconnectAttempt = 0;
            scheduleReconnect();
        } else if (!networkConnectivityAvailable && getConnectionState() == State.CONNECTED) {
            reconnect();
        }
    }

    private synchronized void setState(State connectionState, Reason reason) {
        Log.d("Connection state changed from %s to %s (%s)", this.connectionState, connectionState, reason);

        // Reaching DISCONNECTED forgets the address and connector, so a new connect() is needed;
        // reaching CONNECTED resets the backoff.
        if (connectionState == State.DISCONNECTED) {
            serverAddress = null;
            connector = null;
        } else if (connectionState == State.CONNECTED) {
            reconnectAttempt = 0;
        }

        final State previousState = this.connectionState;
        this.connectionState = connectionState;
        // Listeners hear only real transitions, so setting RECONNECTING again on each retry
        // notifies nobody.
        if (previousState != connectionState) {
            // Old state, new state and reason are captured now, so the callback reports this
            // transition even if the state moves again before the executor runs it.
            callbackExecutor.execute(() -> {
                synchronized (stateChangeListeners) {
                    for (ConnectionStateChangeListener listener : stateChangeListeners) {
                        listener.onConnectionStateChanged(previousState, connectionState, reason);
                    }
                }
            });
        }
    }

    private synchronized void scheduleReconnect() {
        // Incremented even when the attempt is postponed below.
        reconnectAttempt++;
        Log.d("Scheduling reconnect attempt " + reconnectAttempt);

        setState(State.RECONNECTING, new ReasonImpl(Reason.Code.CONNECTION_LOST));

        // Without network no task is queued; notifyNetworkAvailable(true) resumes from
        // RECONNECTING.
        if(!networkConnectivityAvailable) {
            Log.d("Postponing reconnection attempt, network connectivity not available.");
            return;
        }

        long delay = getReconnectDelay(reconnectAttempt);

        // Runs later on the reconnect thread under the manager lock, the same lock the public
        // methods hold.
        scheduledReconnectFuture = reconnectExecutor.schedule(() -> {
            synchronized (ConnectionManagerImpl.this) {
                // The address is null only after DISCONNECTED was set; the exception is then held
                // by the future and reaches no caller.
                if (serverAddress == null) {
                    throw new IllegalStateException("Trying to reconnect without serverAddress");
                }
                connector = connectionFactory.createConnector(ConnectionManagerImpl.this, serverAddress);
                connector.connect();
            }
        }, delay, TimeUnit.MILLISECONDS);
    }

    /**
     * Attempts 1 to 7 read RECONNECT_PATTERN at index attempt - 1, so attempt 3 gives 4000 ms, and
     * attempt 8 and above give 60000 ms.
     */
    private long getReconnectDelay(int reconnectAttempt) {
        if (reconnectAttempt <= RECONNECT_PATTERN.length) {
            return RECONNECT_PATTERN[reconnectAttempt - 1];
        }
        return MAX_RECONNECT_INTERVAL;
    }

    @Override
    public void onMessageReceived(Message message) {

        // Runs without the manager lock; the same first-true rule as sendMessage decides whether
        // the listener gets the message.
        boolean interceptorSuppliedFalse = false;
        // Iterate through interceptors to see if we should forward the message
        for (Interceptor interceptor : interceptors) {
            interceptorSuppliedFalse = interceptor.interceptIncomingMessage(message);
            if (interceptorSuppliedFalse) {
                break;
            }
        }

        // If no interceptor consumed the message, forward it
        if (!interceptorSuppliedFalse) {
            // Read once, so the posted callback uses the listener current at receipt even if
            // setMessageListener replaces it.
            final MessageListener messageListener = this.messageListener;
            if (messageListener != null) {
                callbackExecutor.execute(() -> {
                    messageListener.onMessageReceived(message);
                });
            }
        }
    }

    @Override
    public void onMessageSent(Message message) {
        // Iterate through interceptors and tell them that a message has been sent
        for (Interceptor interceptor : interceptors) {
            // Every interceptor is told, with no early exit.
            interceptor.messageSent(message);
        }
    }

    @Override
    public synchronized void onProcessingStopped(MessageProcessor.StopReason reason, Exception e) {
        // A requested disconnect is expected, so it logs at debug level; any other stop logs as an
        // error.
        if (reason == MessageProcessor.StopReason.DISCONNECT_CALLED) {
            Log.d(e, "Processing stopped: " + reason);
        } else {
            Log.e(e, "Processing stopped: " + reason);
        }

        if (reason == MessageProcessor.StopReason.DISCONNECT_CALLED) {
            setState(State.DISCONNECTED, new ReasonImpl(Reason.Code.DISCONNECT_CALLED, e));
        } else if (reason == MessageProcessor.StopReason.CONNECTION_EXCEPTION) {
            // A connection exception reconnects only from CONNECTED or RECONNECTING; during
            // DISCONNECTING it completes the disconnect, and from any other state it ends in
            // DISCONNECTED with CONNECTION_LOST.
            final State connectionState = getConnectionState();
            if (connectionState == State.CONNECTED
                || connectionState == State.RECONNECTING) {
                scheduleReconnect();
            } else if (connectionState == State.DISCONNECTING) {
                setState(State.DISCONNECTED, new ReasonImpl(Reason.Code.DISCONNECT_CALLED, e));
            } else {
                setState(State.DISCONNECTED, new ReasonImpl(Reason.Code.CONNECTION_LOST, e));
            }
        } else if (reason == MessageProcessor.StopReason.MESSAGE_PARSING_FAILED) {
            // A parse failure disconnects without retrying.
            setState(State.DISCONNECTED, new ReasonImpl(Reason.Code.CONNECTION_LOST, e));
        }
    }

    @Override
    public synchronized void onConnected(Closeable socket, Source in, Sink out) {
        Log.d("Connection to proxy successful");
        // The attempt is finished; the socket and streams go to the message processor.
        connector = null;
        messageProcessor.startProcessing(socket, in, out);

        // Chosen from the state before it changes: CONNECTING gives CONNECT_CALLED, any other
        // state gives RECONNECTED.
        final Reason.Code reason = connectionState == State.CONNECTING
                                    ? Reason.Code.CONNECT_CALLED : Reason.Code.RECONNECTED;

        setState(State.CONNECTED, new ReasonImpl(reason));
    }

    @Override
    public synchronized void onConnectionError(Reason reason) {
        Log.e(reason.getException(), "Failed to connect: " + reason.getCode());
        connector = null;
        // A failed first connect ends in DISCONNECTED with the connector's reason, a failed
        // reconnect schedules the next, longer-delayed attempt, and other states only clear the
        // connector.
        switch (connectionState) {
            case CONNECTING:
                setState(State.DISCONNECTED, reason);
                break;
            case RECONNECTING:
                scheduleReconnect();
                break;
        }
    }

    @Override
    public synchronized void connectionStale() {
        Log.e("Connection stale. Killing connection");
        // Handled like an explicit reconnect, so it acts only while CONNECTED.
        reconnect();
    }

    /**
     * Pairs a code with an optional cause; the one-argument constructor leaves the exception null.
     */
    static class ReasonImpl implements Reason {

        private Code code;
        private Exception exception;

        ReasonImpl(Code code) {
            this.code = code;
        }

        ReasonImpl(Code code, Exception exception) {
            this.code = code;
            this.exception = exception;
        }

        @Override
        public Code getCode() {
            return code;
        }

        @Override
        public Exception getException() {
            return exception;
        }

        @Override
        public String toString() {
            return "ReasonImpl{" +
                    "code=" + code +
                    ", exception=" + exception +
                    '}';
        }
    }

}
