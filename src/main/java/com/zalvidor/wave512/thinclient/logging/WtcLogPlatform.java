package com.zalvidor.wave512.thinclient.logging;

import android.util.Log;

import com.zalvidor.wave512.thinclient.util.WtcString;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A logging interface for Android devices.
 */
public class WtcLogPlatform
{
    /**
     * VERBOSE through ERROR use the same values as the android.util.Log priorities, so a level
     * passes straight to Log.println and Log.isLoggable without mapping.
     */
    public static final int FATAL = 0;
    public static final int VERBOSE = 2;
    public static final int DEBUG = 3;
    public static final int INFO = 4;
    public static final int WARN = 5;
    public static final int ERROR = 6;

    /**
     * Indexed directly by level value, so entry order must follow the constants above; a level
     * outside 0 to 6 throws in format, which println catches.
     */
    private static final String[] LEVEL_NAMES =
    { "F", "?", "T", "D", "I", "W", "E" };

    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("MM-dd HH:mm:ss.SSS");

    /**
     * Checks whether a tag is loggable.
     * See {@link Log#isLoggable}.
     *
     * @param tag
     *            the tag to check
     * @param toMatch
     *            the level (priority) minimum to check
     * @return true, if the tag is loggable, false otherwise
     */
    public static boolean isLoggable(final String tag, final int toMatch)
    {
        return Log.isLoggable(tag, toMatch);
    }

    /**
     * Provides a level (priority) for a tag.
     * Does nothing on this platform.
     *
     * @param tag
     *            the tag name
     * @param level
     *            the priority level
     */
    public static void setTagLevel(final String tag, final int level)
    {
        return;
    }

    /**
     * Formats a log entry as date and time, thread identifier (twice), level letter,
     * tag and text, followed by the stack trace of the exception, if any.
     *
     * <pre>
     * MM-dd HH:mm:ss.SSS tid tid LEVEL tag text
     * </pre>
     *
     * @param tag
     *            the tag
     * @param level
     *            the priority level
     * @param text
     *            the message
     * @param threadId
     *            the thread identifier
     * @param tx
     *            the exception or null
     * @return the formatted text
     */
    public static String format(final String tag, final int level, final String text, final long threadId, final Throwable tx)
    {
        Date now = new Date();
        StringBuffer sb = new StringBuffer();

        synchronized (DATE_FORMAT)
        {
            sb.append(DATE_FORMAT.format(now)).append(' ');
        }
        // The thread identifier is right-aligned in a five-character field, and the same value
        // fills both identifier columns.
        sb.append(WtcString.padNumber(threadId, ' ', 5)).append(' ');
        sb.append(WtcString.padNumber(threadId, ' ', 5)).append(' ');
        sb.append(LEVEL_NAMES[level]).append(' ');
        sb.append(tag).append(' ');
        sb.append(text);
        if (tx != null)
        {
        	sb.append(": throwable=").append(Log.getStackTraceString(tx));
        }
        return sb.toString();
    }

    /**
     * Performs a low-level println to the given tag with the given level.
     * Adorns the text with thread ID and exception text.
     * Appends any category tags.
     *
     * @param tag
     *            the tag
     * @param level
     *            the priority level
     * @param text
     *            the message
     * @param tx
     *            the exception or null
     * @param categories
     *            a list of categories to append
     * @return the formatted text, or the adorned text if formatting failed
     */
    public static String println(final String tag, final int level, String text, Throwable tx, WtcLog.LOG_CATEGORIES ... categories)
    {
        long threadId = 0;
        StringBuffer sb = new StringBuffer();

        try
        {
            // Tries the kernel thread id first; if the platform call throws a RuntimeException,
            // the Java thread id is used instead.
            threadId = android.os.Process.myTid();
        }
        catch (RuntimeException e2)
        {
            // Fall back to the Java thread identifier
            threadId = Thread.currentThread().getId();
        }

        sb.append('T').append(threadId).append(' ');
        sb.append(text);
        if (tx != null)
        {
            sb.append(": throwable=").append(Log.getStackTraceString(tx));
            // The stack trace is already in the text, so clearing tx stops format from appending
            // it a second time.
            tx = null;
        }

        String[] potentialCategories = WtcLog.LOG_CATEGORY_NAMES;
        // Each category name is followed by a space, so the text always ends with a space, even
        // with no categories.
        sb.append(" ");
        for (WtcLog.LOG_CATEGORIES category : categories)
        {
            final int categoryIndex = category.ordinal();
            // The enum ordinal is used as an index, so LOG_CATEGORY_NAMES must list names in the
            // same order the enum declares its values.
            sb.append(potentialCategories[categoryIndex]).append(" ");
        }

        text = sb.toString();

        try
        {
            // A failure in the platform log is swallowed so that logging never throws into the
            // caller.
            Log.println(level == FATAL ? Log.ASSERT : level, tag, text);
        }
        catch (RuntimeException e0)
        {
        }

        try
        {
            // If formatting throws, text keeps the adorned string built above and is returned as
            // it is.
            text = format(tag, level, text, threadId, tx);
        }
        catch (RuntimeException e1)
        {
        }

        return text;
    }

    /**
     * Returns a stack trace string from a throwable.
     *
     * @param o
     *            the object (caller)
     * @param tx
     *            the exception or null
     * @return the stack trace string
     */
    public static String getStackTraceString(Object o, Throwable tx)
    {
        return android.util.Log.getStackTraceString(tx);
    }
}
