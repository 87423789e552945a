/*
 * Forwards log calls to Android logcat. Each message is prefixed with its source file, line and
 * calling thread, and the logcat level is picked from the priority.
 */
package com.zalvidor.wave512.util

import com.zalvidor.wave512.thinclient.sdk.logging.Log

class AndroidLogger: Log.Logger {
    override fun shouldIncludeMetadata(): Boolean = true

    override fun log(
        priority: Int,
        clazz: String?,
        fileName: String?,
        lineNumber: Int,
        tag: String?,
        message: String?,
        t: Throwable?
    ) {
        val thread = Thread.currentThread()
        val logMessage = "($fileName:$lineNumber) T${thread.id}|${thread.name}: $message"
        // An explicit tag wins, and the class name is used only when tag is null.
        val logTag = tag ?: clazz
        // A priority outside logcat's six levels matches no branch, so nothing is logged for it.
        when (priority) {
            android.util.Log.VERBOSE -> android.util.Log.v(logTag, logMessage, t)
            android.util.Log.DEBUG -> android.util.Log.d(logTag, logMessage, t)
            android.util.Log.INFO -> android.util.Log.i(logTag, logMessage, t)
            android.util.Log.WARN -> android.util.Log.w(logTag, logMessage, t)
            android.util.Log.ERROR -> android.util.Log.e(logTag, logMessage, t)
            android.util.Log.ASSERT -> android.util.Log.wtf(logTag, logMessage, t)
        }
    }
}
