package com.zalvidor.wave512.thinclient.sdk.network;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.MediaMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;

/**
 * Numbers every outgoing message: the header sequence number, and for control messages the
 * control sequence number and a new transaction id, for media messages the media sequence number.
 * The message fields wrap these counters into their bit widths. Callers read the transaction id
 * from the message after sending it, so replies are matched on the number that went out. It
 * consumes nothing.
 */
public class MessageMetadataInterceptor implements Interceptor {

    private long sequenceNumber;
    private long controlSequenceNumber;
    private long transactionId;
    private long mediaSequenceNumber;

    @Override
    public boolean interceptIncomingMessage(Message message) {
        return false;
    }

    @Override
    public synchronized boolean interceptOutgoingMessage(Message message) {
        message.setSequenceNumber(++sequenceNumber);
        if (message.getType() == Message.Type.CONTROL) {
            ControlMessage controlMessage = (ControlMessage) message;
            controlMessage.setControlSequenceNumber(++controlSequenceNumber);
            controlMessage.setTransactionId(++transactionId);
        } else if (message.getType() == Message.Type.MEDIA) {
            ((MediaMessage) message).setMediaSequenceNumber(++mediaSequenceNumber);
        }
        return false;
    }

    @Override
    public void messageSent(Message message) {
    }
}
