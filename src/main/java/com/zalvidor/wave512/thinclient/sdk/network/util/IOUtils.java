/*
 * Reads a buffered stream's whole contents into bytes or a UTF-8 string without using it up, by
 * marking before the read and resetting after. It also closes a resource and swallows any
 * IOException.
 */
package com.zalvidor.wave512.thinclient.sdk.network.util;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class IOUtils {

    /**
     * Input buffer size of 50 KiB; streamToBytes marks without a limit so reset() can rewind any
     * length read since mark().
     */
    private static final int MAX_INPUT_BUFFER_SIZE = 50 * 1024;

    public static String streamToString(BufferedInputStream inputStream) throws IOException {
        return new String(streamToBytes(inputStream), StandardCharsets.UTF_8.name());
    }

    public static byte[] streamToBytes(BufferedInputStream inputStream) throws IOException {
        // A mark limit of Integer.MAX_VALUE lets reset() succeed however many bytes are read. An
        // empty stream yields an empty array.
        inputStream.mark(Integer.MAX_VALUE);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] data = new byte[1 << 10];
        int length;
        while ((length = inputStream.read(data)) > -1) {
            byteArrayOutputStream.write(data, 0, length);
        }
        // Rewinding to the mark leaves the stream readable again from where this call began.
        inputStream.reset();

        return byteArrayOutputStream.toByteArray();
    }

    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException ignored) {
        }
    }
}
