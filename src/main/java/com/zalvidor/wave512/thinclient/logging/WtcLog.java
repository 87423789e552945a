package com.zalvidor.wave512.thinclient.logging;

import com.zalvidor.wave512.thinclient.sdk.logging.Log;

/**
 * The old logging calls, handed on to the app's logger ({@link Log}),
 * with the names of the entry's categories after its text.
 */
public class WtcLog
{
    /**
     * The categories a log entry can be filed under.
     */
    public enum LOG_CATEGORIES
    {
        CONNECTING, DATA, LOCATION
    }

    /**
     * Provides the tag for a class.
     *
     * @param c
     *            the class
     * @return the class's simple name
     */
    public static String TAG(Class<?> c)
    {
        return c.getSimpleName();
    }

    public static void debug(String tag, String text, LOG_CATEGORIES ... categories)
    {
        Log.tag(tag).d(text(text, categories));
    }

    public static void info(String tag, String text, LOG_CATEGORIES ... categories)
    {
        Log.tag(tag).i(text(text, categories));
    }

    public static void warn(String tag, String text, LOG_CATEGORIES ... categories)
    {
        Log.tag(tag).w(text(text, categories));
    }

    public static void error(String tag, String text, LOG_CATEGORIES ... categories)
    {
        Log.tag(tag).e(text(text, categories));
    }

    public static void error(String tag, String text, Throwable tx, LOG_CATEGORIES ... categories)
    {
        Log.tag(tag).e(tx, text(text, categories));
    }

    private static String text(String text, LOG_CATEGORIES ... categories)
    {
        StringBuilder sb = new StringBuilder(text);
        for (LOG_CATEGORIES category : categories)
        {
            sb.append(' ').append(category);
        }
        return sb.toString();
    }
}
