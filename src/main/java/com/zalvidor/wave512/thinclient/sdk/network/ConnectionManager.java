/*
 * Defines the contract for a client connection to a server: callers connect, reconnect, disconnect
 * and send messages, while state listeners learn of each transition along with a Reason that
 * carries a code and an exception, and a MessageListener receives incoming messages. Extending
 * StaleConnectionListener means implementations are also told when a connection goes stale.
 */
package com.zalvidor.wave512.thinclient.sdk.network;

import com.zalvidor.wave512.thinclient.sdk.protocol.Message;

import java.util.concurrent.TimeUnit;

public interface ConnectionManager extends StaleConnectionListener {

    /**
     * Fifteen seconds expressed in milliseconds, that is 15000.
     */
    long CONNECTION_TIMEOUT = TimeUnit.SECONDS.toMillis(15);

    enum State {
        DISCONNECTED,
        CONNECTING,
        CONNECTED,
        RECONNECTING,
        DISCONNECTING
    }

    interface Reason {
        enum Code {
            UNKNOWN_HOST,
            SECURE_CONNECTION_FAILED,
            CONNECTION_TIMEOUT,
            CONNECTION_FAILED_GENERIC,
            NO_PROXIES_AVAILABLE,
            MAX_USERS,
            CONNECT_CALLED,
            RECONNECTED,
            DISCONNECT_CALLED,
            CONNECTION_LOST
        }
        Code getCode();
        Exception getException();
    }

    void addInterceptor(Interceptor interceptor);
    State getConnectionState();
    void addConnectionStateListener(ConnectionStateChangeListener stateChangeListener);
    void removeConnectionStateListener(ConnectionStateChangeListener stateChangeListener);
    void setMessageListener(MessageListener messageListener);
    boolean sendMessage(Message message);
    void connect(String serverAddress);
    void reconnect();
    void disconnect();
    void notifyNetworkAvailable(boolean connected);

    interface ConnectionStateChangeListener {
        void onConnectionStateChanged(State oldState, State state, Reason reason);
    }

    interface MessageListener {
        void onMessageReceived(Message message);
    }
}
