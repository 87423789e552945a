package com.zalvidor.wave512.thinclient.sdk.network.io;

import com.zalvidor.wave512.thinclient.sdk.logging.Log;
import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;

import java.io.IOException;

import okio.BufferedSource;

/**
 * Uses a {@link BufferedSource} to parse streaming data on an existing TCP connection into
 * {@link Message} objects.
 */
public class WtcpMessageSource implements AutoCloseable {

  private final BufferedSource source;

  private ControlMessage partialMessage;

  public WtcpMessageSource(BufferedSource source) {
    this.source = source;
  }

  /**
   * Blocks until a complete message is read. Multi-part control parts are held in partialMessage
   * and never returned. Each part recurses once more until a part that is not multi-part completes
   * the message.
   */
  public Message readMessage() throws IOException {
    Message message = Message.from(source);
    if (message.getType() == Message.Type.CONTROL) {
      if (partialMessage != null) {
        // If we've got a partial message in progress, continue assembling it.
        if (partialMessage.assemble((ControlMessage) message)) {
          // The assembled message goes through the multi-part check below, so it keeps collecting
          // while the combined message still reports multi-part.
          message = partialMessage;
        } else {
          Log.e("Failed to assemble messages " + partialMessage + " and " + message);
          // A new multi-part message replaces the partial one; anything else is returned as is.
          if (((ControlMessage)message).isMultiPart()) {
            partialMessage = (ControlMessage) message;
          } else {
            return message;
          }
        }
      }
      if (((ControlMessage)message).isMultiPart()) {
        partialMessage = (ControlMessage) message;
        return readMessage();
      } else {
        // A completed or single-part control message ends any assembly in progress.
        partialMessage = null;
      }
    }
    if (message.getType() != Message.Type.MEDIA) {
      Log.v("Received message: " + message);
    }
    return message;
  }

  @Override
  public void close() {
    try {
      source.close();
    } catch (IOException e) {
      // Silently ignored
    }
  }
}
