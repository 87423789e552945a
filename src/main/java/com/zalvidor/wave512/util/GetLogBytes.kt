package com.zalvidor.wave512.util

/**
 * A class used to retrieve the bytes of the log files
 *
 * @property maxSize The maximum size of the returned bytes.
 */
internal data class GetLogBytes(val maxSize: Long) : CompletableLogQueueItem<ByteArray>()
