package com.zalvidor.wave512.thinclient.sdk.router.legacy.util;

public interface IWtcMemoryStream {

    /**
     * Set the read position into the stream.
     *
     * @param position The desired read position into the stream.
     */
    void setPosition(int position);

    /**
     * Get the current read position into the stream.
     * @return The current read position.
     */
    int getPosition();

    /**
     * Increments the position in the byte stream.
     *
     * @return the new position
     *
     * @exception AssertionError If the position is advanced past the end of the stream length
     */
    int incPosition(int amt);

    /**
     * Get the length of data in the stream.
     *
     * @return The length of data.  This may or may not be equal to the total allocated space behind the stream.
     */
    int getLength();

    /**
     * You can adjust the length, however it is not recommended that you do this externally.  This should change only
     * after adding or consuming data from the stream.
     * @param length The new length.  If larger than maximum length, it will not be set.
     */
    void setLength(int length);

    /**
     * Increments the length of data in the stream.
     *
     * @return the new length.
     *
     * @exception AssertionError If the length is advanced past the end of the stream length
     */
    int incLength(int amt);

    /**
     * Resets the stream position to 0 and complete data length.  This will not reset the data in the stream.
     */
    void reset();

    /**
     * Resets the stream position to 0 and length to 0.
     */
    void clear();

    /**
     * Returns the maximum amount of data that this stream can hold.
     */
    int getCapacity();

    /**
     * Returns the underlying byte buffer.  This is function is unsafe and should be used with caution.
     *
     * @return The underlying buffer.
     */
    byte[] getBuffer();

    /**
     * This method writes to the byte array
     * @param src The source bytes to write into the buffer.
     * @param offset The offset into the source the data is read from.
     * @param length The length of the data to copy into the buffer.
     */
    void write(byte[] src, int offset, int length);

    /**
     * This method reads from the byte array.  If the length is longer than the data in length, only length will be
     * copied else only what is available.
     *
     * @param dest The destination bytes that will contain the data read from the buffer.
     * @param offset The offset into the destination that the data is written to.
     * @param length The length of the data to copy into the destination
     * @return The actual count of bytes copied
     */
    int read(byte[] dest, int offset, int length);

    /**
     * Converts his bytestream into a String for debugging purposes.  This function does NOT advance the position for
     * you.
     * @return The debug string
     */
    String toDebugString();

    /**
     * Write a string to memory stream in UTF8 encoding.
     * @param string The string that is written to stream.
     */
    void writeString(String string);

    /**
     * Read a string from memory stream in UTF8 encoding.
     * @return The string read from the memory stream.
     */
    String readString();

    /**
     * Write a 32-bit unsigned integer value to stream.
     * Note: Java does not have unsigned 32-bit integer type.
     * You should ensure that the value is less than Integer.MAX_VALUE here.
     *
     * @param value The value that is written to stream.
     */
    void writeUInt32(long value);

    /**
     * Read a 32-bit unsigned integer value from stream.
     * @return The value read from stream.
     */
    long readUInt32();

    /**
     * Write a 16-bit unsigned integer value to stream.
     * Note: Java does not have unsigned types.
     * You should ensure that the value is less than Short.MAX_VALUE here.
     *
     * @param value The value that is written to stream.
     */
    void writeUInt16(int value);

    /**
     * Read a 16-bit unsigned integer from stream.
     * @return The value read from stream.
     */
    int readUInt16();

    /**
     * Write a 8-bit unsigned integer value to stream.
     * Note: Java does not have unsigned types.
     * You should ensure that the value is less than Byte.MAX_VALUE here.
     *
     * @param value The value that is written to stream.
     */
    void writeUInt8(short value);

    /**
     * Read a 8-bit unsigned integer from stream.
     * @return The value read from stream.
     */
    short readUInt8();

    /**
     * Write a 32-bit integer value to stream.
     *
     * @param value The value that is written to stream.
     */
    void writeInt32(long value);

    /**
     * Read a 32-bit integer value from stream.
     * @return The value read from stream.
     */
    int readInt32();

    /**
     * Write a 16-bit integer value to stream.
     *
     * @param value The value that is written to stream.
     */
    void writeInt16(short value);

    /**
     * Read a 16-bit integer from stream.
     * @return The value read from stream.
     */
    short readInt16();

    /**
     * Write a 8-bit integer value to stream.
     *
     * @param value The value that is written to stream.
     */
    void writeInt8(byte value);

    /**
     * Read a 8-bit integer from stream.
     * @return The value read from stream.
     */
    byte readInt8();

    /**
     * Appends short values to stream.
     *
     * @param value The values that is written to stream.
     */
    void write(short[] value);
}
