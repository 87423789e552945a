package com.zalvidor.wave512.thinclient.sdk.network.io;

import com.zalvidor.wave512.thinclient.sdk.logging.Log;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;

import java.io.IOException;

import okio.BufferedSink;

/**
 * Uses a {@link BufferedSink} to stream {@link Message} objects out over an existing TCP
 * connection.
 */
public class WtcpMessageSink implements AutoCloseable {

  private final BufferedSink sink;

  public WtcpMessageSink(BufferedSink sink) {
    this.sink = sink;
  }

  /**
   * Flushed after every message so it goes out at once rather than waiting in the buffer. Media
   * messages are left out of the log.
   */
  public void write(Message message) throws IOException {
    if (message.getType() != Message.Type.MEDIA) {
      Log.v("Sending message: " + message);
    }
    message.writeTo(sink);
    sink.flush();
  }

  @Override
  public void close() {
    try {
      sink.close();
    } catch (IOException | ArrayIndexOutOfBoundsException e) {
      // Errors while closing are ignored
    }
  }
}
