/*
 * Runs work on the main thread. Both the executor and runOnUiThread run a task inline when already
 * on the main looper's thread, and otherwise post it to a Handler, so it runs later in queue
 * order.
 */
package com.zalvidor.wave512.common

import android.os.Handler
import android.os.Looper

import java.util.concurrent.Executor

object HandlerUtils {
    private val mainHandler = Handler(Looper.getMainLooper())

    val mainLooperExecutor = Executor { command ->
        if (Thread.currentThread() == mainHandler.looper.thread) {
            command.run()
        }
        else {
            mainHandler.post(command)
        }
    }

    fun runOnUiThread(runnable: () -> Unit) {
        if (Thread.currentThread() == mainHandler.looper.thread) {
            runnable()
        } else {
            mainHandler.post { runnable() }
        }
    }
}
