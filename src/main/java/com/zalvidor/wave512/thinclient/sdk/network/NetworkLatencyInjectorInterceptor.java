package com.zalvidor.wave512.thinclient.sdk.network;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Measures the round trip of control requests, keeps the average of the last
 * {@link #SAMPLE_COUNT} of them and writes (injects) that average into the latency field of every
 * outgoing control message. Listeners hear of each new average. The average falls back to 0 when
 * the connection is lost.
 */
public class NetworkLatencyInjectorInterceptor extends LatencyTrackingInterceptor {

  /**
   * Told of every change of the average latency, on the thread that received the response.
   */
  public interface LatencyListener {
    void onAverageLatencyUpdated(int averageLatencyMs);
  }

  private static final int SAMPLE_COUNT = 5;

  private final Deque<Long> samples = new ArrayDeque<>();
  private volatile int averageLatency;
  private volatile LatencyListener listener;

  public int getAverageLatency() {
    return averageLatency;
  }

  public LatencyListener getListener() {
    return listener;
  }

  public void setListener(LatencyListener listener) {
    this.listener = listener;
  }

  @Override
  public boolean interceptOutgoingMessage(Message message) {
    if (message.getType() == Message.Type.CONTROL) {
      // The header field holds 14 bits; ControlMessage masks the value.
      ((ControlMessage) message).setLatency(averageLatency);
    }
    return super.interceptOutgoingMessage(message);
  }

  @Override
  void determiningRequestLatency(ControlMessage message, long messageSent) {
  }

  @Override
  void requestLatencyDetermined(ControlMessage message, long messageSent, long messageResponse) {
    int average;
    synchronized (samples) {
      samples.addLast(messageResponse - messageSent);
      if (samples.size() > SAMPLE_COUNT) {
        samples.removeFirst();
      }
      long sum = 0;
      for (long sample : samples) {
        sum += sample;
      }
      average = (int) (sum / samples.size());
    }
    updateAverage(average);
  }

  @Override
  public void onConnectionStateChanged(ConnectionManager.State oldState, ConnectionManager.State state,
      ConnectionManager.Reason reason) {
    super.onConnectionStateChanged(oldState, state, reason);
    if (state != ConnectionManager.State.CONNECTED) {
      synchronized (samples) {
        samples.clear();
      }
      updateAverage(0);
    }
  }

  private void updateAverage(int average) {
    if (average == averageLatency) {
      return;
    }
    averageLatency = average;
    LatencyListener latencyListener = listener;
    if (latencyListener != null) {
      latencyListener.onAverageLatencyUpdated(average);
    }
  }
}
