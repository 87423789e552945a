package com.zalvidor.wave512.thinclient.util;

import com.zalvidor.wave512.thinclient.sdk.logging.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads and clears this app's system log (logcat) for the debug screen. The text is in logcat's
 * "threadtime" layout, e.g. "01-06 14:04:58.135  5038  5928 I Tag: message", the layout the debug
 * screen colours by level.
 */
public final class WaveLogCat {

    private WaveLogCat() {
    }

    /**
     * Loads the log.
     *
     * @param maxBytes the most bytes returned; when the log is longer, its newest maxBytes bytes
     *                 are kept.
     * @return the log text, or "" when the log cannot be read.
     */
    public static String load(int maxBytes) {
        try {
            java.lang.Process process = Runtime.getRuntime().exec(new String[]{"logcat", "-d", "-v", "threadtime"});
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = process.getInputStream()) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
            process.waitFor();
            byte[] bytes = out.toByteArray();
            int start = Math.max(0, bytes.length - Math.max(0, maxBytes));
            return new String(bytes, start, bytes.length - start, StandardCharsets.UTF_8);
        } catch (Exception e) {
            Log.w(e, "Cannot read logcat");
            return "";
        }
    }

    /**
     * Clears the log.
     */
    public static void clear() {
        try {
            Runtime.getRuntime().exec(new String[]{"logcat", "-c"}).waitFor();
        } catch (Exception e) {
            Log.w(e, "Cannot clear logcat");
        }
    }
}
