/*
 * Bridges Message and the legacy WtcpMessage through two in-memory Okio pipes, reusing each side's
 * stream serializers. Inbound, media Messages pass straight through, and any other Message is
 * pushed into one pipe and parsed as a WtcpMessage, then parsed again as a Message after
 * rewinding. Outbound, convert stamps sequence and transaction numbers on a WtcpMessage, writes it
 * into the second pipe and reads a Message back. The counters persist across calls for the life of
 * the instance.
 */
package com.zalvidor.wave512.thinclient.sdk.router;

import com.zalvidor.wave512.thinclient.sdk.logging.Log;
import com.zalvidor.wave512.thinclient.sdk.network.ConnectionManager;
import com.zalvidor.wave512.thinclient.sdk.network.io.WtcpMessageSink;
import com.zalvidor.wave512.thinclient.sdk.network.io.WtcpMessageSource;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.WtcpMessage;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.WtcpMessageFactory;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.WtcpMessageInputStream;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.WtcpMessageOutputStream;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.headers.WtcpControlHeader;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.headers.WtcpHeader;

import java.io.BufferedInputStream;
import java.io.IOException;

import okio.Okio;
import okio.Pipe;

/**
 * This class is accountable for swapping WTCP messages and Messages received from a client-server connection and 
 * adding transaction and sequence ids.
 */
public class WtcpMessageConverter implements ConnectionManager.MessageListener {


    /**
     * Receives the raw WTCP messages converted from received non-media Messages.
     */
    public interface WtcpMessageListener {
        void onMessageReceived(WtcpMessage message);
    }

    /**
     * Sets both the pipe buffer capacity and the mark limit, 0xFFFF bytes. The same call writes
     * and then reads each pipe, so one serialized message is expected to fit.
     */
    private static final long MAX_MESSAGE_SIZE = 0xFFFF;

    private final WtcpMessageFactory messageFactory = new WtcpMessageFactory();
    /*    WtcpMessage  -->        Message              --> WtcpMessage     imagined connections between fields
     *---------------------               -----------------------            this             ----------------
     *messageSink    -->   messageSource  -->    messageSink     -->       messageSource -->    onMessageReceived
     */
    private final Pipe messageToWtcpMessagePipe = new Pipe(MAX_MESSAGE_SIZE);
    private final WtcpMessageSink messageToWtcpMessageSink =
            new WtcpMessageSink(Okio.buffer(messageToWtcpMessagePipe.sink()));
    private final WtcpMessageInputStream wtcpMessageInputStream =
            new WtcpMessageInputStream(new BufferedInputStream(Okio.buffer(messageToWtcpMessagePipe.source()).inputStream()));

    private final Pipe wtcpMessageToMessagePipe = new Pipe(MAX_MESSAGE_SIZE);
    private final WtcpMessageSource wtcpMessageToMessageSource =
            new WtcpMessageSource(Okio.buffer(wtcpMessageToMessagePipe.source()));
    private final WtcpMessageOutputStream wtcpMessageOutputStream =
            new WtcpMessageOutputStream(Okio.buffer(wtcpMessageToMessagePipe.sink()).outputStream());

    private final WtcpMessageListener listener;
    /**
     * Optional downstream for inbound Messages, and null drops them. Non-media messages still
     * reach the WtcpMessageListener.
     */
    private ConnectionManager.MessageListener messageListener;

    /**
     * These counters start at 0 and are pre-incremented, so the first stamped message carries 1
     * before normalization.
     */
    private long messageSequenceNumber;
    private long messageControlSequenceNumber;
    private int messageTransactionId = 0;

    @SuppressWarnings("WeakerAccess")
    public WtcpMessageConverter(WtcpMessageListener listener) {
        this.listener = listener;
    }

    @Override
    public void onMessageReceived(Message message) {
        try {
            if (message.getType() == Message.Type.MEDIA) {
                if (messageListener != null) {
                    messageListener.onMessageReceived(message);
                }
            } else {
                messageToWtcpMessageSink.write(message);

                WtcpMessage wtcpMessage = messageFactory.get();
                // Marking before the WTCP parse and resetting after it lets the same bytes be read
                // a second time as a Message below; the mark limit matches the pipe size.
                wtcpMessageInputStream.mark((int) MAX_MESSAGE_SIZE);
                wtcpMessageInputStream.readMessage(wtcpMessage);
                wtcpMessageInputStream.reset();

                Message convertedMessage = Message.from(Okio.buffer(Okio.source(wtcpMessageInputStream)));
                if (messageListener != null) {
                    messageListener.onMessageReceived(convertedMessage);
                }

                listener.onMessageReceived(wtcpMessage);
            }
        } catch (IOException e) {
            // The IOException is logged and rethrown unchecked, so it propagates to whoever called
            // onMessageReceived.
            Log.e(e, "Failed to convert message: " + message);
            throw new RuntimeException(e);
        }
    }

    /**
     * Synchronized so the counters and the outbound pipe serve one caller at a time. Stamping must
     * come before the write, because the headers are re-dumped into the message stream.
     */
    public synchronized Message convert(WtcpMessage wtcpMessage) {
        try {
            addTransactionIdSequenceNumber(wtcpMessage);

            wtcpMessageOutputStream.write(wtcpMessage);

            // Reads the bytes just written back as one Message, and an IllegalStateException is
            // wrapped the same way as an IOException.
            return wtcpMessageToMessageSource.readMessage();
        } catch (IOException | IllegalStateException e) {
            Log.e(e, "Failed to convert message: " + wtcpMessage);
            throw new RuntimeException(e);
        }
    }

    @SuppressWarnings("WeakerAccess")
    public void setMessageListener(ConnectionManager.MessageListener messageListener) {
        this.messageListener = messageListener;
    }

    private synchronized void addTransactionIdSequenceNumber(WtcpMessage wtcpMessage) {
        WtcpHeader header = wtcpMessage.getHeader();

        header.setSequenceNumber(header.normalizeSequenceNumber(++messageSequenceNumber));
        // Payload length is the stream length minus the header size, clamped at 0: a 40-byte
        // stream with a 12-byte header gives 28.
        header.setPayloadLength(Math.max(0, wtcpMessage.stream.getLength() - header.getSize()));

            /* WTCP control messages (type 4) require a sequence number incremented by one for each new message
             * as well as a transaction id.
             */
        if (wtcpMessage.getHeader().getMessageType() == 4) {
            // Transaction ids advance only for type 4 messages, and the control sequence counter
            // is numbered separately from the main one.
            messageTransactionId = WtcpControlHeader.getNextTransactionId(messageTransactionId);

            WtcpControlHeader subHeader = (WtcpControlHeader) wtcpMessage.getSubHeader();

            if (subHeader != null) {
                subHeader.reservedAndLatencyBits.setReservedBits(0);
                subHeader.transactionIDAndContinuationBit.setTransactionId(messageTransactionId);
                subHeader.transactionIDAndContinuationBit.setContinuationBit(0);
                subHeader.sequenceNumber = subHeader.normalizeSequenceNumber(++messageControlSequenceNumber);

                // Writes the sub-header into the message stream in network order, so the later
                // pipe write carries the new values.
                subHeader.dumpHostToNetworkOrder(wtcpMessage.stream);

                wtcpMessage.setSubHeader(subHeader);
            }
        }

        // Re-writes header fields that may have changed
        wtcpMessage.dumpHeaderHostToNetworkOrder();
    }
}
