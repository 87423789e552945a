package com.zalvidor.wave512.thinclient.sdk.network;

import com.zalvidor.wave512.thinclient.sdk.protocol.Message;

/**
 * Sees every message that passes the connection. Interceptors are called in the order they were
 * added; one that returns true consumes the message, so later interceptors and the receiver (or the
 * socket, for outgoing messages) never see it.
 */
public interface Interceptor {

    /**
     * @return true to consume the received message
     */
    boolean interceptIncomingMessage(Message message);

    /**
     * @return true to consume the message instead of sending it
     */
    boolean interceptOutgoingMessage(Message message);

    /**
     * Called once the message has been written to the connection.
     */
    void messageSent(Message message);
}
