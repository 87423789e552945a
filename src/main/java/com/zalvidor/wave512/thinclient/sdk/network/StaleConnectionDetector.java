/*
 * Detects a stalled bearer by timing the requests that LatencyTrackingInterceptor tracks in
 * inFlightRequests, which maps transaction ids to send times. The timer is armed when the first
 * request goes in flight. When a response arrives, it is moved to the first remaining entry's send
 * time plus responseTimeout, or cancelled if none remain. If the timer fires, the map is cleared
 * and the listener is told the connection is stale. Leaving the CONNECTED state cancels the timer.
 * The one future is guarded by this and the map by its own lock.
 */
package com.zalvidor.wave512.thinclient.sdk.network;

import com.zalvidor.wave512.thinclient.sdk.logging.Log;
import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;

import java.util.Iterator;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * After a request is sent over a bearer, a response is expected within the provided
 * {@link #responseTimeout} timeout. If no response is received, the connection is considered
 * stalled, and the {@link StaleConnectionListener#connectionStale()} method is called.
 */
public class StaleConnectionDetector extends LatencyTrackingInterceptor {

  private final StaleConnectionListener staleConnectionListener;
  private final long responseTimeout;
  private final ScheduledExecutorService disconnectExecutor;

  /**
   * The single pending disconnect; it is read and replaced only while holding this.
   */
  private ScheduledFuture scheduledDisconnectFuture;

  public StaleConnectionDetector(StaleConnectionListener staleConnectionListener,
      long responseTimeout, ScheduledExecutorService disconnectExecutor) {
    this.staleConnectionListener = staleConnectionListener;
    this.responseTimeout = responseTimeout;
    this.disconnectExecutor = disconnectExecutor;
  }

  /**
   * The delay is counted from now: a request sent at 1000 with a 5000 ms timeout, checked at 4000,
   * gets a delay of 2000; a deadline already passed gives a negative delay, which the executor
   * runs at once.
   */
  private void scheduleDisconnect(long nextDueTime) {
    cancelScheduledDisconnect();
    Log.v("Scheduling new reconnect in " + (nextDueTime - System.currentTimeMillis()) + "ms");
    synchronized (this) {
      scheduledDisconnectFuture = disconnectExecutor.schedule(disconnectRunnable,
          nextDueTime - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
    }
  }

  /**
   * cancel(false) does not interrupt a disconnect task that has already started.
   */
  private void cancelScheduledDisconnect() {
    synchronized (this) {
      if (scheduledDisconnectFuture != null && !scheduledDisconnectFuture.isCancelled()) {
        scheduledDisconnectFuture.cancel(false);
      }
    }
  }

  @Override
  public void onConnectionStateChanged(ConnectionManager.State state, ConnectionManager.State stateCode,
      ConnectionManager.Reason reason) {

    // The base class handles the state change first, then the timer is stopped for any state other
    // than CONNECTED.
    super.onConnectionStateChanged(state, stateCode, reason);

    if (stateCode != ConnectionManager.State.CONNECTED) {
      Log.v("Cancelling stale connection timer, connection state: " + stateCode);
      cancelScheduledDisconnect();
    }
  }

  @Override
  void requestLatencyDetermined(ControlMessage message, long messageSent, long messageResponse) {
    long tempNextTransmission;
    // A send time of 0 marks an empty map, and the timer is cancelled.
    synchronized (inFlightRequests) {
      Iterator<Long> it = inFlightRequests.values().iterator();
      tempNextTransmission = it.hasNext() ? it.next() : 0;
    }

    if (tempNextTransmission == 0) {
      Log.v("Transaction response received: " + message.getTransactionId()
          + ", " + (messageResponse - messageSent) + "ms round-trip. Nothing else waiting, "
          + "cancelling runnable");
      cancelScheduledDisconnect();
    } else {
      Log.v("Transaction response received: " + message.getTransactionId()
          + ", " + (messageResponse - messageSent) + "ms round-trip");
      // The deadline comes from the next waiting request's send time, not from now: sent at 2000
      // with a 3000 ms timeout gives 5000.
      scheduleDisconnect(tempNextTransmission + this.responseTimeout);
    }
  }

  @Override
  void determiningRequestLatency(ControlMessage message, long messageSent) {
    Log.v("Transaction sent: " + message.getTransactionId());
    // If this is the only message waiting for a response, schedule it.
    synchronized (inFlightRequests) {
      // Later requests never move the deadline; it is only re-armed when a response arrives.
      if (inFlightRequests.size() == 1) {
        scheduleDisconnect(messageSent + this.responseTimeout);
      }
    }
  }

  /**
   * Runs on disconnectExecutor; it logs transaction id 0 if the map is already empty.
   */
  private final Runnable disconnectRunnable = new Runnable() {
    @Override
    public void run() {
      int transactionId;
      synchronized (inFlightRequests) {
        Iterator<Integer> iteratorTemp = inFlightRequests.keySet().iterator();
        transactionId = iteratorTemp.hasNext() ? iteratorTemp.next() : 0;
      }

      Log.w("Response to message with transaction ID " + transactionId
          + " not received within " + StaleConnectionDetector.this.responseTimeout + "ms");
      synchronized (inFlightRequests) {
        // Clearing the map keeps the dropped requests from re-arming the timer on a later
        // response.
        inFlightRequests.clear();
      }
      staleConnectionListener.connectionStale();
    }
  };
}
