/*
 * Keeps a bearer connection checked by sending a ping request after pingTimeout ms pass with no
 * incoming message, and by answering ping requests from the peer at once. Every incoming message
 * goes through interceptIncomingMessage, which replaces the one pending ping task on a
 * single-thread executor, so the timer restarts with each arrival. The first timer only starts
 * once a message has arrived, and after a ping is sent nothing is scheduled again until another
 * message comes in. Ping requests and responses are consumed; all other traffic passes through.
 */
package com.zalvidor.wave512.thinclient.sdk.network;

import com.zalvidor.wave512.thinclient.sdk.logging.Log;
import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Sends and responds to ping requests to verify bearer connection liveness.
 *
 * <p>A {@link ControlMessage} ping request is sent when no message has been received within the
 * ping timeout. Received ping requests are answered immediately with a ping response.
 */
public class PingService implements Interceptor {

  /**
   * 15000 ms; it is also the idle time after which the executor's worker thread may end.
   */
  private static final long DEFAULT_PING_TIMEOUT =
      TimeUnit.SECONDS.toMillis(15);

  private final ScheduledThreadPoolExecutor threadPoolExecutor;
  private final ConnectionManager connectionManager;
  private final long pingTimeout;

  /**
   * Starts at 0 and is incremented before each send, so the first request carries 1; after 32767
   * it wraps to -32768. Only the timer task changes it.
   */
  private short lastTxPingId = 0;
  /**
   * The single pending ping task, replaced on every incoming message.
   */
  private ScheduledFuture scheduledPingFuture;

  /**
   * Package-private so the timeout can be shortened; the public constructor uses the default.
   */
  PingService(ConnectionManager connectionManager, long pingTimeout) {
    this.threadPoolExecutor = new ScheduledThreadPoolExecutor(1);
    this.connectionManager = connectionManager;
    this.pingTimeout = pingTimeout;

    // Cancelled tasks are dropped from the queue, so rescheduling on every message does not pile
    // up dead entries.
    threadPoolExecutor.setRemoveOnCancelPolicy(true);
    // Let the worker thread end once no ping is pending, so an unused instance holds no thread.
    threadPoolExecutor.setKeepAliveTime(DEFAULT_PING_TIMEOUT, TimeUnit.MILLISECONDS);
    threadPoolExecutor.allowCoreThreadTimeOut(true);
  }

  public PingService(ConnectionManager connectionManager) {
    this(connectionManager, DEFAULT_PING_TIMEOUT);
  }

  /**
   * cancel(false) lets a ping that is already running finish; only one future is kept, and a new
   * one is then scheduled a full pingTimeout from now.
   */
  private void schedulePing() {
    if (scheduledPingFuture != null && !scheduledPingFuture.isCancelled()) {
      scheduledPingFuture.cancel(false);
    }
    scheduledPingFuture = threadPoolExecutor.schedule(tXPingRunnable,
        pingTimeout, TimeUnit.MILLISECONDS);
  }

  private void sendPingResponse(short transactionId) {
    ControlMessage pingResponse = new ControlMessage(ControlMessage.OpType.RESPONSE,
        ControlMessage.OpCode.PING);
    // The response echoes the request's 16-bit transaction id so the peer can match it.
    pingResponse.writeInt16(transactionId);
    connectionManager.sendMessage(pingResponse);
  }

  private void sendPingRequest(short transactionId) {
    ControlMessage pingRequest = new ControlMessage(ControlMessage.OpType.REQUEST,
        ControlMessage.OpCode.PING);
    pingRequest.writeInt16(transactionId);
    connectionManager.sendMessage(pingRequest);
  }

  @Override
  public boolean interceptIncomingMessage(Message message) {
    // Only consume ping messages
    schedulePing();
    // The cast below relies on the CONTROL type, so non-control messages skip the ping check.
    if (message.getType() == Message.Type.CONTROL) {
      ControlMessage controlMessage = (ControlMessage) message;

      if (controlMessage.getOpCode() == ControlMessage.OpCode.PING) {
        ControlMessage.OpType opType = controlMessage.getOpType();
        if (opType == ControlMessage.OpType.REQUEST) {
          // The id is read from the payload and sent back unchanged.
          short transactionId = message.readInt16();
          Log.d("Received ping request: " + transactionId);
          sendPingResponse(transactionId);
          return true;
        } else if (opType == ControlMessage.OpType.RESPONSE) {
          short transactionId = message.readInt16();
          Log.d("Received ping response: " + transactionId);
          return true;
        }
      }
    }
    return false;
  }

  @Override
  public boolean interceptOutgoingMessage(Message message) {
    // Do not consume anything
    return false;
  }

  @Override
  public void messageSent(Message message) {
  }

  /**
   * Runs on the executor thread once a full timeout passes with no incoming message.
   */
  private final Runnable tXPingRunnable = new Runnable() {
    @Override
    public void run() {
      lastTxPingId++;
      Log.d("Sending periodic ping request: " + lastTxPingId);
      sendPingRequest(lastTxPingId);
    }
  };
}
