package com.zalvidor.wave512.thinclient.sdk.network;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Times control requests: each sent request is kept in {@link #inFlightRequests} until the
 * response (or error) with its transaction id arrives. Subclasses are told when a request goes out
 * and when its round trip is known. It consumes nothing.
 */
public abstract class LatencyTrackingInterceptor implements Interceptor,
    ConnectionManager.ConnectionStateChangeListener {

  /**
   * Transaction id to send time (System.currentTimeMillis()) of every request still waiting, in
   * the order they were sent. Lock on the map itself when using it.
   */
  protected final Map<Integer, Long> inFlightRequests = new LinkedHashMap<>();

  /**
   * A request has been sent; it is already in {@link #inFlightRequests}.
   */
  abstract void determiningRequestLatency(ControlMessage message, long messageSent);

  /**
   * The response to a request has arrived; the request is no longer in {@link #inFlightRequests}.
   */
  abstract void requestLatencyDetermined(ControlMessage message, long messageSent,
      long messageResponse);

  @Override
  public boolean interceptIncomingMessage(Message message) {
    if (message.getType() == Message.Type.CONTROL) {
      ControlMessage controlMessage = (ControlMessage) message;
      ControlMessage.OpType opType = controlMessage.getOpType();
      if (opType == ControlMessage.OpType.RESPONSE || opType == ControlMessage.OpType.ERROR) {
        Long messageSent;
        synchronized (inFlightRequests) {
          messageSent = inFlightRequests.remove(controlMessage.getTransactionId());
        }
        if (messageSent != null) {
          requestLatencyDetermined(controlMessage, messageSent, System.currentTimeMillis());
        }
      }
    }
    return false;
  }

  @Override
  public boolean interceptOutgoingMessage(Message message) {
    return false;
  }

  /**
   * Requests are timed from when they were written, with the transaction id they went out with.
   */
  @Override
  public void messageSent(Message message) {
    if (message.getType() == Message.Type.CONTROL) {
      ControlMessage controlMessage = (ControlMessage) message;
      if (controlMessage.getOpType() == ControlMessage.OpType.REQUEST) {
        long messageSent = System.currentTimeMillis();
        synchronized (inFlightRequests) {
          inFlightRequests.put(controlMessage.getTransactionId(), messageSent);
        }
        determiningRequestLatency(controlMessage, messageSent);
      }
    }
  }

  /**
   * Requests sent over a connection that is gone will never be answered: they are forgotten
   * whenever the state changes.
   */
  @Override
  public void onConnectionStateChanged(ConnectionManager.State oldState,
      ConnectionManager.State state, ConnectionManager.Reason reason) {
    synchronized (inFlightRequests) {
      inFlightRequests.clear();
    }
  }
}
