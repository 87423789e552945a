package com.zalvidor.wave512.thinclient.logging;

/**
 * An interface for listeners of log entries.
 */
public interface IWtcLogListener
{
    /**
     * Presents a line of log text.
     * Called by {@link WtcLog}.
     *
     * @param text
     *            a text string containing a log entry
     */
    public void println(String text);

    /**
     * Presents a line of log text and handles an exception.
     * Called by {@link WtcLog}.
     *
     * @param text
     *            a text string containing a log entry
     * @param prioritynum
     * 			  the priority of the log entry
     * @param tag
     *            the tag associated with the log entry
     * @param tx
     *           the exception object
     */
    public void println(String text, int prioritynum, String tag, Throwable tx);
}
