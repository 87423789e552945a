/*
 * Counts down a fixed span on a Handler and reports progress through a TimerCallback. start() sets
 * a deadline from the monotonic elapsedRealtime clock and posts the first message one interval
 * later. Each handled message then either calls onFinish and stops, or calls onTick with the
 * milliseconds left and schedules the next message. cancel() sets a flag and removes pending
 * messages. The handler checks that flag under the same lock as cancel() and start(), so a message
 * already being dispatched after cancel() does nothing.
 */
package com.zalvidor.wave512.emergency

import android.os.Handler
import android.os.Message
import android.os.SystemClock

class EmergencyTimer(
    private val millisInFuture: Long,
    private val countdownInterval: Long,
    val callback: TimerCallback
) {

    private var cancelled = false
    private var handler: Handler?
    private var stopTimeInFuture: Long = 0

    init {
        // A Handler built without a looper uses the looper of the thread that constructs the
        // timer, so every callback runs on that thread.
        handler = object : Handler() {

            override fun handleMessage(msg: Message) {
                synchronized(this@EmergencyTimer) {
                    if (cancelled) {
                        return
                    }

                    val millisLeft = stopTimeInFuture - SystemClock.elapsedRealtime()

                    if (millisLeft <= 0) {
                        cancelled = true
                        callback.onFinish()
                    } else {
                        val lastTickStart = SystemClock.elapsedRealtime()
                        callback.onTick(millisLeft)


                        // take into account user's onTick taking time to execute
                        var delay = lastTickStart + countdownInterval - SystemClock.elapsedRealtime()

                        // special case: user's onTick took more than interval to
                        // complete, skip to next interval
                        while (delay < 0) delay += countdownInterval

                        // Example with a 1000 ms interval where onTick took 2300 ms: delay starts
                        // at -1300, becomes -300, then 700, so the next tick lands back on the
                        // interval grid.
                        sendMessageDelayed(obtainMessage(MSG), delay)
                    }
                }
            }
        }
    }

    @Synchronized
    fun cancel() {
        cancelled = true
        handler?.removeMessages(MSG)
    }

    @Synchronized
    @Throws(IllegalArgumentException::class)
    fun start() {
        cancelled = false
        // Zero or negative spans throw IllegalArgumentException here, after cancelled has already
        // been reset.
        require(millisInFuture > 0)

        stopTimeInFuture = SystemClock.elapsedRealtime() + millisInFuture

        val handler = this.handler
        handler?.sendMessageDelayed(
            handler.obtainMessage(MSG),
            countdownInterval
        )
    }

    @Synchronized
    fun cancelled(): Boolean {
        return cancelled
    }


    companion object {
        private const val MSG = 1
    }
}
