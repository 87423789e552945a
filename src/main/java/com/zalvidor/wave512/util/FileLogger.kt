package com.zalvidor.wave512.util

import android.os.Process
import com.zalvidor.wave512.thinclient.sdk.logging.Log
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.LinkedBlockingQueue

private const val MAX_FILE_SIZE = 2_000_000

private const val FILE_NAME_PREFIX = "WAVE_log_"

private const val FILE_NAME_EXTENSION = ".txt"

/**
 * Total cap equals 50 files of MAX_FILE_SIZE: 50 × 2,000,000 = 100,000,000.
 */
private const val MAX_TOTAL_SIZE = 100_000_000

private const val MAX_LOG_FILES = 50

/**
 * Writes log lines to numbered text files in [logDirectory] while file logging is enabled.
 *
 * All file work happens on one worker thread that takes [LogQueueItem]s off a queue, so callers
 * never wait for the disk, except the getters that ask for files or bytes and wait for the worker
 * to answer. Lines use logcat's threadtime layout ("MM-dd HH:mm:ss.SSS pid tid L tag: message").
 * A failure while writing goes to [onError] and the line is dropped.
 */
class FileLogger(private val logDirectory: File, private val onError: (Exception) -> Unit) : Log.Logger {

    private val queue = LinkedBlockingQueue<LogQueueItem>()
    private val dateFormat = SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US)

    init {
        instance = this
        Thread({
            while (true) {
                process(queue.take())
            }
        }, "FileLogger").apply {
            isDaemon = true
            start()
        }
    }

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
        if (!isEnabled) {
            return
        }
        val thread = Thread.currentThread()
        val line = "${synchronized(dateFormat) { dateFormat.format(Date()) }} ${Process.myPid()} ${thread.id} ${levelLetter(priority)} " +
                "${tag ?: clazz}: ($fileName:$lineNumber) ${thread.name}: $message\n" +
                (t?.stackTraceToString() ?: "")
        queue.put(LogMessage(line))
    }

    private fun levelLetter(priority: Int): Char = when (priority) {
        Log.VERBOSE -> 'V'
        Log.DEBUG -> 'D'
        Log.INFO -> 'I'
        Log.WARN -> 'W'
        Log.ERROR -> 'E'
        else -> 'A'
    }

    private fun process(item: LogQueueItem) {
        try {
            when (item) {
                is LogMessage -> write(item.message)
                is ClearLogs -> logFiles().forEach { it.delete() }
                is GetLogs -> item.set(logFiles())
                is GetLogBytes -> item.set(readNewestBytes(item.maxSize))
                // Only the subclasses above are ever queued.
                is CompletableLogQueueItem<*> -> Unit
            }
        } catch (e: Exception) {
            // A getter must not wait forever on a failed read, so it gets an empty answer.
            when (item) {
                is GetLogs -> item.set(emptyArray())
                is GetLogBytes -> item.set(ByteArray(0))
                else -> Unit
            }
            onError(e)
        }
    }

    /**
     * Log files, oldest first. The names carry a zero-padded creation time, so name order is age
     * order.
     */
    private fun logFiles(): Array<File> =
        (logDirectory.listFiles { file -> file.name.startsWith(FILE_NAME_PREFIX) && file.name.endsWith(FILE_NAME_EXTENSION) }
            ?: emptyArray()).sortedBy { it.name }.toTypedArray()

    private fun write(message: String) {
        if (!logDirectory.exists()) {
            logDirectory.mkdirs()
        }
        var file = logFiles().lastOrNull()
        // A full file is left as it is and the line starts a new one.
        if (file == null || file.length() >= MAX_FILE_SIZE) {
            file = File(logDirectory, FILE_NAME_PREFIX + String.format(Locale.US, "%015d", System.currentTimeMillis()) + FILE_NAME_EXTENSION)
        }
        FileWriter(file, true).use { it.write(message) }
        trim()
    }

    /**
     * Deletes the oldest files until at most MAX_LOG_FILES remain and together they hold at most
     * MAX_TOTAL_SIZE bytes. The newest file is always kept.
     */
    private fun trim() {
        val files = logFiles().toMutableList()
        var totalSize = files.sumOf { it.length() }
        while (files.size > 1 && (files.size > MAX_LOG_FILES || totalSize > MAX_TOTAL_SIZE)) {
            val oldest = files.removeAt(0)
            totalSize -= oldest.length()
            oldest.delete()
        }
    }

    /**
     * The last maxSize bytes of all log files joined oldest first, i.e. the newest log text.
     */
    private fun readNewestBytes(maxSize: Long): ByteArray {
        val out = ByteArrayOutputStream()
        logFiles().forEach { out.write(it.readBytes()) }
        val all = out.toByteArray()
        return if (all.size > maxSize) all.copyOfRange((all.size - maxSize).toInt(), all.size) else all
    }

    /**
     * Hands an item to the worker and waits for its answer.
     */
    private fun <T : Any> request(item: CompletableLogQueueItem<T>): T {
        queue.put(item)
        return item.get()
    }

    companion object {
        /**
         * The logger made last; the static calls below work on its files. Null until one is made.
         */
        @Volatile
        private var instance: FileLogger? = null

        /**
         * Whether log lines are written to files. Off by default.
         */
        @Volatile
        @set:JvmName("changeEnabled")
        var isEnabled = false

        /**
         * The same switch as [isEnabled].
         */
        var enabled: Boolean
            get() = isEnabled
            @JvmName("changeEnabledValue") set(value) {
                isEnabled = value
            }

        /**
         * Turns file logging on or off, like setting [isEnabled].
         */
        fun setEnabled(enabled: Boolean) {
            isEnabled = enabled
        }

        /**
         * Deletes all log files.
         */
        fun clearLogs() {
            instance?.queue?.put(ClearLogs)
        }

        /**
         * The log files, oldest first; empty when there is no logger or no file.
         */
        val logs: Array<File>
            get() = instance?.request(GetLogs()) ?: emptyArray()

        /**
         * At most maxSize bytes of the newest log text.
         */
        fun getLogBytes(maxSize: Int): ByteArray = instance?.request(GetLogBytes(maxSize.toLong())) ?: ByteArray(0)
    }
}
