/*
 * Serializes numbers and strings into one byte array and reads them back, with a single position
 * shared by reads and writes and a length marking how much of the array holds data. Every typed
 * write first makes room through ensureCapacity, stores its bytes at the position, then calls
 * advanceWrite, which moves the position and raises the length only when the write ended beyond
 * it. Typed reads call checkRead first and throw rather than read past the length, while the bulk
 * read returns fewer bytes instead. The unsigned accessors reuse the signed ones and widen the
 * result with a mask.
 */
package com.zalvidor.wave512.thinclient.sdk.router.legacy.util;

import java.nio.charset.StandardCharsets;

/**
 * Growable byte buffer behind a WtcpMessage. Numbers are stored in network order (big-endian),
 * strings as UTF-8 followed by a 0 byte. Reads and writes happen at the position and move it; a
 * write past the length extends the length. The length is the amount of data in the stream, the
 * capacity the size of the buffer behind it.
 */
public class WtcMemoryStream implements IWtcMemoryStream {

    /**
     * A whole WTCP message: the 4-byte main header plus the largest 16-bit payload length.
     */
    private static final int MAX_CAPACITY = 4 + 0xFFFF;

    /**
     * Starting array size; ensureCapacity at least doubles from here, so 256 becomes 512, then
     * 1024, and so on up to MAX_CAPACITY.
     */
    private static final int DEFAULT_CAPACITY = 256;

    /**
     * Replaced by a larger array when it grows, so an array obtained earlier from getBuffer may no
     * longer be the live one.
     */
    private byte[] buffer;
    private int position;
    /**
     * Bytes of valid data, which can be fewer than the array holds; reads, incPosition and
     * toDebugString stop here.
     */
    private int length;

    public WtcMemoryStream() {
        buffer = new byte[DEFAULT_CAPACITY];
    }

    @Override
    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public int getPosition() {
        return position;
    }

    @Override
    public int incPosition(int amt) {
        // Unlike setPosition, moving forward is bounded by the length: with length 10 and position
        // 8, incPosition(3) throws and the position stays 8.
        if (position + amt > length) {
            throw new AssertionError("position " + (position + amt) + " past the end of the stream (" + length + ")");
        }
        position += amt;
        return position;
    }

    @Override
    public int getLength() {
        return length;
    }

    /**
     * Grows the buffer when needed, which may replace it: callers holding getBuffer() must fetch it
     * again. A length above MAX_CAPACITY is not set.
     */
    @Override
    public void setLength(int length) {
        if (length > MAX_CAPACITY) {
            return;
        }
        ensureCapacity(length);
        this.length = length;
    }

    @Override
    public int incLength(int amt) {
        // Checked here so an oversize increment fails loudly, whereas setLength on its own would
        // leave the length unchanged.
        if (length + amt > MAX_CAPACITY) {
            throw new AssertionError("length " + (length + amt) + " past the maximum " + MAX_CAPACITY);
        }
        setLength(length + amt);
        return length;
    }

    @Override
    public void reset() {
        // Rewinds for reading only; the length and the bytes stay, unlike clear.
        position = 0;
    }

    @Override
    public void clear() {
        position = 0;
        // The bytes stay in the array, now outside the length, and later writes overwrite them.
        length = 0;
    }

    @Override
    public int getCapacity() {
        return buffer.length;
    }

    @Override
    public byte[] getBuffer() {
        return buffer;
    }

    @Override
    public void write(byte[] src, int offset, int length) {
        ensureCapacity(position + length);
        System.arraycopy(src, offset, buffer, position, length);
        advanceWrite(length);
    }

    @Override
    public int read(byte[] dest, int offset, int length) {
        // Clamped to what is left: asking for 10 with 4 remaining copies 4, and a position beyond
        // the length gives 0 rather than a negative count.
        int count = Math.max(0, Math.min(length, this.length - position));
        System.arraycopy(buffer, position, dest, offset, count);
        position += count;
        return count;
    }

    @Override
    public String toDebugString() {
        StringBuilder text = new StringBuilder("WtcMemoryStream{position=").append(position)
                .append(", length=").append(length).append(", data=");
        for (int i = 0; i < length; i++) {
            if (i != 0) {
                text.append(' ');
            }
            text.append(String.format("%02x", buffer[i] & 0xFF));
        }
        return text.append('}').toString();
    }

    @Override
    public void writeString(String string) {
        byte[] bytes = string.getBytes(StandardCharsets.UTF_8);
        write(bytes, 0, bytes.length);
        // The terminator readString scans for; "ab" takes three bytes, 61 62 00.
        writeInt8((byte) 0);
    }

    /**
     * Reads up to the 0 terminator and consumes it. Without a terminator the rest of the data is
     * read.
     */
    @Override
    public String readString() {
        int end = position;
        while (end < length && buffer[end] != 0) {
            end++;
        }
        String result = new String(buffer, position, end - position, StandardCharsets.UTF_8);
        // Steps over the 0 byte only when one was found, so the position never ends up beyond the
        // length.
        position = end < length ? end + 1 : end;
        return result;
    }

    @Override
    public void writeUInt32(long value) {
        writeInt32(value);
    }

    @Override
    public long readUInt32() {
        // The mask turns the sign-extended int into its unsigned value: bytes ff ff ff fe read as
        // -2 and come back as 4294967294.
        return readInt32() & 0xFFFFFFFFL;
    }

    @Override
    public void writeUInt16(int value) {
        writeInt16((short) value);
    }

    @Override
    public int readUInt16() {
        return readInt16() & 0xFFFF;
    }

    @Override
    public void writeUInt8(short value) {
        writeInt8((byte) value);
    }

    @Override
    public short readUInt8() {
        return (short) (readInt8() & 0xFF);
    }

    @Override
    public void writeInt32(long value) {
        ensureCapacity(position + 4);
        // Most significant byte first, so 0x01020304 is stored as 01 02 03 04; only the low 32
        // bits of the long are written.
        buffer[position] = (byte) (value >> 24);
        buffer[position + 1] = (byte) (value >> 16);
        buffer[position + 2] = (byte) (value >> 8);
        buffer[position + 3] = (byte) value;
        advanceWrite(4);
    }

    @Override
    public int readInt32() {
        checkRead(4);
        // Each byte is masked to 0..255 before shifting, so a negative byte cannot spread sign
        // bits into the higher bytes.
        int value = ((buffer[position] & 0xFF) << 24)
                | ((buffer[position + 1] & 0xFF) << 16)
                | ((buffer[position + 2] & 0xFF) << 8)
                | (buffer[position + 3] & 0xFF);
        position += 4;
        return value;
    }

    @Override
    public void writeInt16(short value) {
        ensureCapacity(position + 2);
        buffer[position] = (byte) (value >> 8);
        buffer[position + 1] = (byte) value;
        advanceWrite(2);
    }

    @Override
    public short readInt16() {
        checkRead(2);
        short value = (short) (((buffer[position] & 0xFF) << 8) | (buffer[position + 1] & 0xFF));
        position += 2;
        return value;
    }

    @Override
    public void writeInt8(byte value) {
        ensureCapacity(position + 1);
        buffer[position] = value;
        advanceWrite(1);
    }

    @Override
    public byte readInt8() {
        checkRead(1);
        return buffer[position++];
    }

    @Override
    public void write(short[] value) {
        for (short s : value) {
            writeInt16(s);
        }
    }

    private void ensureCapacity(int capacity) {
        if (capacity > buffer.length) {
            // New size is the larger of the request and double the old size, capped at
            // MAX_CAPACITY: from 256, a request for 300 gives 512 and a request for 1000 gives
            // 1000.
            byte[] grown = new byte[Math.min(MAX_CAPACITY, Math.max(capacity, buffer.length * 2))];
            System.arraycopy(buffer, 0, grown, 0, buffer.length);
            buffer = grown;
        }
    }

    private void advanceWrite(int count) {
        position += count;
        // An overwrite inside existing data leaves the length alone; only a write that ends past
        // it extends it.
        if (position > length) {
            length = position;
        }
    }

    private void checkRead(int count) {
        if (position + count > length) {
            throw new IllegalStateException("Reading " + count + " bytes at " + position + " past the end of the stream (" + length + ")");
        }
    }
}
