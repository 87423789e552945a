/*
 * Passes each log call on to every wrapped logger in the order they were given.
 */
package com.zalvidor.wave512.util

import com.zalvidor.wave512.thinclient.sdk.logging.Log

class CompositeLogger(vararg loggers: Log.Logger): Log.Logger {
    private val loggers = loggers.asList()
    /**
     * This is computed once at construction. It is true if any wrapped logger wants metadata, and
     * false when there are no loggers.
     */
    private val shouldIncludeMetadata = loggers.any { it.shouldIncludeMetadata() }

    override fun shouldIncludeMetadata(): Boolean = shouldIncludeMetadata

    override fun log(
        priority: Int,
        clazz: String?,
        fileName: String?,
        lineNumber: Int,
        tag: String?,
        message: String?,
        t: Throwable?
    ) {
        loggers.forEach {
            it.log(priority, clazz, fileName, lineNumber, tag, message, t)
        }
    }
}
