package com.zalvidor.wave512.thinclient.sdk.network;

import com.zalvidor.wave512.thinclient.sdk.logging.Log;
import com.zalvidor.wave512.thinclient.sdk.network.io.WtcpMessageSink;
import com.zalvidor.wave512.thinclient.sdk.network.io.WtcpMessageSource;
import com.zalvidor.wave512.thinclient.sdk.network.util.IOUtils;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.MessageParsingException;

import java.io.Closeable;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import okio.Okio;
import okio.Sink;
import okio.Source;

/**
 * Moves messages over an established connection: a reader thread parses the incoming stream into
 * messages, a writer thread sends queued messages in the order they were queued. Both end when
 * processing is stopped or the connection fails, and the listener is told once, with the reason.
 * One processor serves one connection at a time and can be started again after it stopped.
 */
public class MessageProcessor {

    public interface MessageProcessorListener {
        /**
         * Called on the reader thread.
         */
        void onMessageReceived(Message message);

        /**
         * Called on the writer thread once the message has been written.
         */
        void onMessageSent(Message message);

        /**
         * Called once per started connection, after both streams are closed.
         */
        void onProcessingStopped(StopReason reason, Exception e);
    }

    public enum StopReason {
        DISCONNECT_CALLED,
        CONNECTION_EXCEPTION,
        MESSAGE_PARSING_FAILED
    }

    public static class Factory {
        public MessageProcessor create(MessageProcessorListener listener) {
            return new MessageProcessor(listener);
        }
    }

    private final MessageProcessorListener listener;

    private Connection connection;

    MessageProcessor(MessageProcessorListener listener) {
        this.listener = listener;
    }

    /**
     * Takes over the socket and its streams. A connection still being processed is stopped first.
     */
    public synchronized void startProcessing(Closeable socket, Source in, Sink out) {
        if (connection != null) {
            connection.stop(StopReason.DISCONNECT_CALLED, null);
        }
        connection = new Connection(socket, in, out);
        connection.start();
    }

    /**
     * Queues the message for the writer thread.
     *
     * @return false if no connection is being processed
     */
    public synchronized boolean sendMessage(Message message) {
        if (connection == null) {
            return false;
        }
        return connection.send(message);
    }

    /**
     * Closes the connection. The listener's onProcessingStopped() follows with this reason, from
     * the reader thread.
     */
    public synchronized void stopProcessing(StopReason reason) {
        if (connection != null) {
            connection.stop(reason, null);
        }
    }

    private synchronized void stopped(Connection stoppedConnection) {
        if (connection == stoppedConnection) {
            connection = null;
        }
    }

    /**
     * One processed connection and its two threads.
     */
    private class Connection {
        private final Closeable socket;
        private final WtcpMessageSource source;
        private final WtcpMessageSink sink;
        private final BlockingQueue<Message> outgoing = new LinkedBlockingQueue<>();
        private final Thread reader = new Thread(this::read, "WtcpMessageReader");
        private final Thread writer = new Thread(this::write, "WtcpMessageWriter");

        // Set by the first stop; later stops change nothing
        private StopReason stopReason;
        private Exception stopException;

        Connection(Closeable socket, Source in, Sink out) {
            this.socket = socket;
            this.source = new WtcpMessageSource(Okio.buffer(in));
            this.sink = new WtcpMessageSink(Okio.buffer(out));
        }

        void start() {
            reader.setDaemon(true);
            writer.setDaemon(true);
            reader.start();
            writer.start();
        }

        synchronized boolean send(Message message) {
            return stopReason == null && outgoing.offer(message);
        }

        /**
         * Closing the socket and streams makes the blocked reader fail, and the reader reports.
         */
        void stop(StopReason reason, Exception e) {
            synchronized (this) {
                if (stopReason != null) {
                    return;
                }
                stopReason = reason;
                stopException = e;
            }
            writer.interrupt();
            IOUtils.closeQuietly(socket);
            source.close();
            sink.close();
        }

        private void read() {
            try {
                //noinspection InfiniteLoopStatement
                while (true) {
                    Message message = source.readMessage();
                    listener.onMessageReceived(message);
                }
            } catch (MessageParsingException e) {
                stop(StopReason.MESSAGE_PARSING_FAILED, e);
            } catch (Exception e) {
                stop(StopReason.CONNECTION_EXCEPTION, e);
            }
            StopReason reason;
            Exception exception;
            synchronized (this) {
                reason = stopReason;
                exception = stopException;
            }
            stopped(this);
            listener.onProcessingStopped(reason, exception);
        }

        private void write() {
            try {
                while (true) {
                    Message message = outgoing.take();
                    sink.write(message);
                    listener.onMessageSent(message);
                }
            } catch (InterruptedException e) {
                // Stopped
            } catch (Exception e) {
                Log.w("Failed to write message: " + e);
                stop(StopReason.CONNECTION_EXCEPTION, e);
            }
        }
    }
}
