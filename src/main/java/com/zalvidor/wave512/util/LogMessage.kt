package com.zalvidor.wave512.util

/**
 * A class used to store the log message to be written to the log files
 *
 * @property message The log message
 */
internal data class LogMessage(val message: String) : LogQueueItem()
