/*
 * Reads WTCP messages from a byte source and writes them back, owning the payload buffer and its
 * typed read and write helpers. from() checks the 4-byte header, reads exactly the payload and
 * hands it to ControlMessage or MediaMessage, whose constructors strip their own sub-header. The
 * read helpers then consume the remaining fields in wire order. For sending, fields are appended
 * with the write helpers, and writeTo() emits the header followed by the subclass payload.
 */
package com.zalvidor.wave512.thinclient.sdk.protocol;

import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;

/**
 * Every WTCP message starts with 4 bytes header containing the following fields:
 *
 * <pre>
 * 0                   1                   2                   3
 * 0 1 2 3 4 5 6 7 8 9 0 1 2 3 4 5 6 7 8 9 0 1 2 3 4 5 6 7 8 9 0 1
 * +-----+-----+-------------------+-------------------------------+
 * | Ver | Typ |  Sequence number  |            Length             |
 * +-----+-----+-------------------+-------------------------------+
 * </pre>
 *
 * where
 * <ul>
 * <li><code>Version</code> of this protocol is always 1. A message MUST always have a protocol version and MUST
 * be the high-order bits of the first byte.
 * <li><code>Message Type</code> determines how the message MUST be decoded.
 * <li><code>Sequence number</code> is a 10 bits wrapping sequence number.
 * <li><code>Message Length</code> is a 16 bits field containing the byte length of the message, not
 * including the message header itself. The maximum accepted payload size is 65531 bytes.
 * </ul>
 */
public abstract class Message {

    private static final boolean DEBUG = false;

    /**
     * The first header short splits into 3 version bits, 3 type bits and 10 sequence bits; for
     * example, 0x3005 gives version 1, type 4 (CONTROL) and sequence number 5.
     */
    private static final int MASK_VERSION  = 0xE000;
    private static final int MASK_TYPE = 0x1C00;
    private static final int MASK_SEQUENCE_NUMBER = 0x03FF;

    private static final int CURRENT_VERSION = 1;

    private static final int SEQUENCE_NUMBER_NUMBER_BITS = 10;
    /**
     * Equals 1023, the largest 10-bit value; setSequenceNumber wraps by it.
     */
    private static final int SEQUENCE_NUMBER_MAX = (1 << SEQUENCE_NUMBER_NUMBER_BITS) - 1;

    private static final int MAX_PAYLOAD_SIZE = 65531;

    private static final int HEADER_SIZE = 4;

    private int sequenceNumber;
    /**
     * Read helpers consume from its front and write helpers append to its end, so fields must be
     * read and written in wire order.
     */
    final Buffer payload;
    StringBuilder payloadLog = null;

    Message() {
        this.payload = new Buffer();
    }

    public Message(int sequenceNumber, Buffer payload) {
        this.sequenceNumber = sequenceNumber;
        this.payload = payload;
    }

    /**
     * Reads a WTCP message from the source.
     */
    public static Message from(BufferedSource buffer) throws IOException {

        byte[] header = new byte[HEADER_SIZE];
        buffer.readFully(header);
        // Combines bytes 0 and 1 into an unsigned 16-bit value; masking byte 1 with 0xFF keeps
        // sign extension from setting the high bits.
        int version = ((header[0] << 8) | (header[1] & 0xFF)) & 0xFFFF;
        int length = ((header[2] << 8) | (header[3] & 0xFF)) & 0xFFFF;

        int verActual = (version & MASK_VERSION) >> 13;
        // A wrong version raises MessageParsingException, which callers can tell apart from the
        // other IOExceptions thrown below.
        if (verActual != CURRENT_VERSION) {
            throw new MessageParsingException("Unsupported protocol version: " + verActual + " (supported: 1)");
        }

        int type = (version & MASK_TYPE) >> 10;
        int sequenceNumber = version & MASK_SEQUENCE_NUMBER;

        if (type != Type.CONTROL.getTypeValue() && type != Type.MEDIA.getTypeValue()) {
            throw new IOException("Unknown message type: " + type);
        }

        // The 16-bit length can reach 65535; anything above 65531 is rejected before any payload
        // bytes are read.
        if (length > MAX_PAYLOAD_SIZE) {
            throw new IOException("Message payload too big: " + length);
        }

        Buffer payload = new Buffer();
        // Blocks until length bytes arrive; okio throws EOFException if the source ends first.
        buffer.readFully(payload, length);

        // The subclass constructor then checks and strips its own sub-header, so a payload too
        // short for it fails there.
        if (type == Type.CONTROL.getTypeValue()) {
            return new ControlMessage(sequenceNumber, payload);
        } else {
            return new MediaMessage(sequenceNumber, payload);
        }
    }

    public void setSequenceNumber(long sequenceNumber) {
        // Taken modulo 1023, so the stored value fits the 10-bit field: 1023 becomes 0 and 1500
        // becomes 477.
        this.sequenceNumber = (int) (sequenceNumber % SEQUENCE_NUMBER_MAX);
    }

    public abstract Type getType();

    /**
     * The header goes first and its length comes from the payload size, so all fields must be
     * appended before this call. The subclasses shown drain the payload with writeAll, so its
     * bytes go out only once.
     */
    public void writeTo(BufferedSink bufferedSink) throws IOException {
        writeMessageHeaderTo(bufferedSink);
        writeMessagePayloadTo(bufferedSink);
    }

    private void writeMessageHeaderTo(BufferedSink bufferedSink) throws IOException {
        // Packs version, type and sequence number into one short; with MEDIA and sequence 7 this
        // is 0x2000 | 0x1400 | 7 = 0x3407.
        bufferedSink.writeShort((CURRENT_VERSION << 13) | (getType().getTypeValue() << 10) | sequenceNumber);
        // The length counts the subclass sub-header plus payload but not this 4-byte header.
        bufferedSink.writeShort(getLength());
    }

    abstract void writeMessagePayloadTo(BufferedSink bufferedSink) throws IOException;

    abstract int getLength();

    /**
     * The read helpers turn okio's EOFException on a short payload into an unchecked
     * IllegalStateException.
     */
    public byte readInt8() {
        try {
            return payload.readByte();
        } catch (EOFException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /**
     * Masks to 0..255, so byte 0xFF yields 255 rather than -1.
     */
    public short readUInt8() {
        try {
            byte b = payload.readByte();
            return (short) (b & 0xFF);
        } catch (EOFException ex) {
            throw new IllegalStateException(ex);
        }
    }

    public short readInt16() {
        try {
            return payload.readShort();
        } catch (EOFException ex) {
            throw new IllegalStateException(ex);
        }
    }

    public int readUInt16() {
        try {
            short s = payload.readShort();
            return (s & 0xFFFF);
        } catch (EOFException ex) {
            throw new IllegalStateException(ex);
        }
    }

    public int readInt32() {
        try {
            return payload.readInt();
        } catch (EOFException ex) {
            throw new IllegalStateException(ex);
        }
    }

    public String readString() {
        // The first zero byte ends a UTF-8 string; with no terminator, nothing is consumed and a
        // RuntimeException is raised.
        long index = payload.indexOf((byte) 0);

        if (index == -1) {
            throw new RuntimeException("Trying to read a string but 0-terminator not found");
        }

        if (index == 0) {
            try {
                // It is an empty string. Read the terminating zero byte
                payload.skip(1);
                return "";
            } catch (EOFException e) {
                throw new AssertionError("readString failed, string terminator index: 0 but can't skip a byte");
            }
        }

        try {
            // Reads index bytes, then skips the terminator; for bytes 'h', 'i', 0 the index is 2,
            // "hi" is returned and 3 bytes are consumed.
            String s = payload.readString(index, StandardCharsets.UTF_8);
            payload.skip(1);
            return s;
        } catch (EOFException e) {
            throw new AssertionError("readString failed, string terminator index: " + index +
                    ", remaining payload: " + payload.toString(), e);
        }
    }

    /**
     * Asking for more bytes than remain raises an AssertionError that shows the remaining payload.
     */
    public byte[] readByteArray(long size) {
        try {
            return payload.readByteArray(size);
        } catch (EOFException e) {
            throw new AssertionError("readByteArray failed, remaining payload: " + payload.toString(), e);
        }
    }

    /**
     * Appends the UTF-8 bytes plus a zero terminator, the format readString expects.
     */
    public void writeString(String str) {
        payload.writeString(str, StandardCharsets.UTF_8);
        payload.writeByte(0);
    }

    public void writeByteArray(byte[] bytes) {
        payload.write(bytes);
    }

    public void writeByteArray(byte[] bytes, int size) {
        payload.write(bytes, 0, size);
    }

    public void writeInt32(int i32) {
        payload.writeInt(i32);
    }

    public void writeUInt16(int ui16) {
        payload.writeShort(ui16);
    }

    public void writeInt16(short i16) {
        payload.writeShort(i16);
    }

    public void writeUInt8(short ui8) {
        payload.writeByte(ui8);
    }

    public void writeInt8(byte i8) {
        payload.writeByte(i8);
    }

    private void payloadLogAppendTypeSeparator() {
        if (payloadLog != null && payloadLog.length() > 0) {
            if (payloadLog.charAt(payloadLog.length() - 1) != '{') {
                payloadLog.append(", ");
            }
        }
    }

    public enum Type {
        CONTROL(0x4), MEDIA(0x05);

        private final int typeValue;

        Type(int typeValue) {
            this.typeValue = typeValue;
        }

        public int getTypeValue() {
            return typeValue;
        }
    }
}
