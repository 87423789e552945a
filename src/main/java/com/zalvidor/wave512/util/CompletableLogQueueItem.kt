/*
 * Carries an answer back from the queue's worker: set stores the value once, and get blocks until
 * it is there.
 */
package com.zalvidor.wave512.util

import java.util.concurrent.CountDownLatch

internal open class CompletableLogQueueItem<out T : Any> : LogQueueItem() {
    private lateinit var data: T
    private val latch = CountDownLatch(1)

    fun set(logs: @UnsafeVariance T) {
        data = logs
        latch.countDown()
    }

    fun get(): T {
        // The latch makes sure data is assigned and visible before it is read.
        latch.await()
        return data
    }
}
