package com.zalvidor.wave512.util

/**
 * Base class for all items that can be put on the log queue
 */
internal sealed class LogQueueItem
