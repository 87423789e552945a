package com.zalvidor.wave512.thinclient.sdk.protocol;

import java.io.IOException;

import okio.Buffer;
import okio.BufferedSink;

/**
 * Represents a "media" type of WTCP message. Media messages have a header consisting of the following fields:
 *
 * <pre>
 * 0                   1                   2                   3
 * 0 1 2 3 4 5 6 7 8 9 0 1 2 3 4 5 6 7 8 9 0 1 2 3 4 5 6 7 8 9 0 1
 * +---------------+---------------+---------------+---------------+
 * |         Message header (4 bytes) defined above                |
 * +-+-+---------------------------+-------------------------------+
 * |T|C|   Media sequence number   |
 * +-+-+---------------------------+-------------------------------+
 * .                        Media payload                          .
 * .                                                               .
 * +---------------------------------------------------------------+
 * </pre>
 *
 * where
 * <ul>
 * <li><code>T</code> field indicates the type of media message;
 * <li><code>C</code> bit is set when CRC algorithm must be applied to the media payload;
 * <li><code>Media sequence number</code> is used to identify each WTCP-Media message in the range 0 to 16383;
 * <li><code>Payload</code> is the media payload.
 * </ul>
 */
public class MediaMessage extends Message {

    private static final int TYP_AUDIO = 0;

    private static final int MEDIA_HEADER_LENGTH = 2;

    private static final int MEDIA_SEQUENCE_NUMBER_BIT_COUNT = 14;
    private static final int MEDIA_SEQUENCE_NUMBER_MAX = (1 << MEDIA_SEQUENCE_NUMBER_BIT_COUNT) - 1;

    private static final int MASK_SEQUENCE = 0x3FFF;
    private static final int MASK_CRC = 0x4000;

    private int mediaSequenceNumber;

    /**
     * Parses the 2-byte media header; the rest of the buffer is the media payload.
     */
    MediaMessage(int sequenceNumber, Buffer payload) throws IOException {
        super(sequenceNumber, payload);
        if (!payload.request(MEDIA_HEADER_LENGTH)) {
            throw new IOException("WTCP-Media header must be at least " + MEDIA_HEADER_LENGTH + " bytes");
        }

        this.mediaSequenceNumber = payload.readShort();
        // readShort sign-extends, so the & 0x1 keeps only bit 15, the T field.
        int typ = (this.mediaSequenceNumber >>> 15) & 0x1;
        int crc = (this.mediaSequenceNumber & MASK_CRC) >>> 14;
        if (typ != TYP_AUDIO) {
            throw new IOException("Unknown media message TYP: " + typ);
        }

        // Only audio without CRC is accepted; any other T or C value fails the whole message.
        int SUPPORT_CRC = 0;
        if (crc != SUPPORT_CRC) {
            throw new IOException("CRC not supported for media messages");
        }

        // Strips the T and C bits, leaving a sequence number in 0..16383.
        this.mediaSequenceNumber = this.mediaSequenceNumber & MASK_SEQUENCE;
    }

    /**
     * Outgoing message with an empty payload and media sequence number 0.
     */
    public MediaMessage() {
    }

    @Override
    public Type getType() {
        return Type.MEDIA;
    }

    @Override
    void writeMessagePayloadTo(BufferedSink bufferedSink) throws IOException {
        bufferedSink.writeShort(mediaSequenceNumber);
        bufferedSink.writeAll(payload);
    }

    @Override
    int getLength() {
        return (int) (MEDIA_HEADER_LENGTH + payload.size());
    }

    /**
     * Drains the payload, so a second call returns an empty array and getLength drops back to 2.
     */
    public byte[] getPayload() {
        return payload.readByteArray();
    }

    public void setMediaSequenceNumber(long mediaSequenceNumber) {
        // Wraps modulo 16383, giving 0..16382 for non-negative inputs, so T and C stay 0 when
        // written.
        this.mediaSequenceNumber = (int) (mediaSequenceNumber % MEDIA_SEQUENCE_NUMBER_MAX);
    }
}
