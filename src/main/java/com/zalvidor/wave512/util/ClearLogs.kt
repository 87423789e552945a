package com.zalvidor.wave512.util

/**
 * A class used to clear the log files
 */
internal object ClearLogs : LogQueueItem()
