package com.zalvidor.wave512.thinclient.client

import com.zalvidor.wave512.thinclient.emergency.EmergencyManager
import com.zalvidor.wave512.thinclient.protocol.types.WtcpStringList
import com.zalvidor.wave512.thinclient.sdk.logging.Log
import com.zalvidor.wave512.thinclient.sdk.router.legacy.datatypes.WtcString
import com.zalvidor.wave512.thinclient.sdk.router.legacy.headers.WtcpControlHeader
import com.zalvidor.wave512.thinclient.sdk.router.legacy.types.WtcpErrorCode
import com.zalvidor.wave512.thinclient.stack.WtcStack
import java.util.Collections
import java.util.Hashtable
import java.util.Timer
import java.util.TimerTask
import java.util.Vector
import java.util.concurrent.TimeUnit

/**
 * Holds milliseconds despite the name: 30 seconds becomes 30000, the delay unit Timer.schedule
 * expects.
 */
internal val REACTIVATE_INTERVAL_SECONDS_DEFAULT = TimeUnit.SECONDS.toMillis(
    30 // 30 seconds.
)

open class WtcClientPhoneLineManager constructor(// /////////////////////////////////////////////////////////////////////////
    // Instance variables
    // /////////////////////////////////////////////////////////////////////////
    client: WtcClient,
    private val listener: WtcClientListener,
    private val stack: WtcStack,
    phoneNumbers: WtcpStringList
) {
    /**
     * Simple timer task used to periodically reactivate
     * phone lines that have been deactivated.
     */
    private class ReactivationTimerTask constructor(
        private val clientPhoneLineManager: WtcClientPhoneLineManager,
        private val phoneLine: WtcClientPhoneLine
    ) : TimerTask() {
        override fun run() {
            Log.i("run()")
            try {
                // Runs on the Timer thread. An exception escaping a TimerTask would kill that
                // thread and make later schedule calls throw, so everything is caught here.
                clientPhoneLineManager.activate(phoneLine, true)
            } catch (e: Exception) {
                Log.e("run: EXCEPTION", e)
            }
        }
    }

    private val syncLock = Object()
    private val phoneLines: MutableMap<String, WtcClientPhoneLine> = Collections.synchronizedMap(HashMap())

    /**
     * Hashtable of key=Integer, value=String.
     */
    private val lineActivationTransactionIdToPhoneLine = Hashtable<Int, String>()

    /**
     * Hashtable of key=WtcClientPhoneLine, value=ReactivationTimerTask.
     */
    private val reactivationTimerTasks: Hashtable<WtcClientPhoneLine, ReactivationTimerTask> =
        Hashtable<WtcClientPhoneLine, ReactivationTimerTask>()

    /**
     * The Timer used for periodic reactivation of deactivated phone lines.
     */
    private var reactivationTimer: Timer? = Timer()

    /**
     * Vector of Strings.
     */
    private val phoneLineNumbers: Vector<String> = Vector<String>()

    /**
     * Store reference to our emergency manager.
     */
    val emergencyManager: EmergencyManager

    /**
     * @return The number of defined phone lines.
     */
    val phoneLineCount: Int
        get() {
            return phoneLineNumbers.size
        }

    init {
        emergencyManager = client.emergencyManager

        // Initialize our phone line objects.
        val phoneNumbersE = phoneNumbers.elements()
        while (phoneNumbersE.hasMoreElements()) {
            val phoneNumber = phoneNumbersE.nextElement() as String
            phoneLineNumbers.addElement(phoneNumber)
            // A repeated number is added to the list twice but keeps one map entry, the later
            // object. The count includes both copies, and both indexes return the same line.
            phoneLines.put(phoneNumber, WtcClientPhoneLine(phoneNumber, null, false))
        }
    }

    protected fun reset() {
        run {
            Log.i("reset()")
            synchronized(syncLock) {
                // After this the Timer is null and never recreated, so later
                // reactivationTimerStart calls schedule nothing. Cancelling the Timer also
                // discards its pending tasks.
                if (reactivationTimer != null) {
                    reactivationTimer!!.cancel()
                    reactivationTimer = null
                }
                reactivationTimerTasks.clear()
                // Replies to transactions still in flight will no longer match and are only logged
                // as warnings.
                lineActivationTransactionIdToPhoneLine.clear()
            }
        }
    }

    /**
     * Call this whenever a phone line has been activated.
     *
     * @param phoneLine (WtcClientPhoneLine)
     */
    protected open fun reactivationTimerStart(phoneLine: WtcClientPhoneLine) {
        Log.i("reactivationTimerStart(phoneLine=$phoneLine)")
        synchronized(syncLock) {

            // Cancel any previous task for this phone line.
            reactivationTimerCancel(phoneLine)

            // Configure the period deactivated phone line activation mechanism.
            if (reactivationTimer != null) {
                val task = ReactivationTimerTask(this, phoneLine)
                reactivationTimerTasks[phoneLine] = task
                Log.w(
                    "reactivationTimerStart: reactivationTimer.schedule(task, "
                            + REACTIVATE_INTERVAL_SECONDS_DEFAULT + ")"
                )
                // This runs the task once, not on a repeating schedule. The next run is only
                // scheduled when the reply to the activate it triggers comes back OK or with code
                // 26.
                reactivationTimer!!.schedule(
                    task,
                    REACTIVATE_INTERVAL_SECONDS_DEFAULT
                )
            }
        }
    }

    /**
     * Cancel periodic reactivation of the specified phone line.
     *
     * @param phoneLine (WtcClientPhoneLine)
     */
    private fun reactivationTimerCancel(phoneLine: WtcClientPhoneLine) {
        Log.i("reactivationTimerCancel(phoneLine=$phoneLine)")

        // Cancel any previous task for this phone line.
        synchronized(syncLock) {
            val task = reactivationTimerTasks.remove(phoneLine)
            if (task != null) {
                Log.w("reactivationTimerCancel: task.cancel()")
                task.cancel()
            } else {
                Log.w(
                    "reactivationTimerTasks.remove(" + phoneLine
                            + ") returned null!"
                )
            }
        }
    }

    /**
     * Get the specified phone line.
     *
     * @param phoneLineNumber (String)
     * @return (WtcClientPhoneLine) Returns null if the specified phone line number isn't valid.
     */
    open fun getPhoneLine(phoneLineNumber: String?): WtcClientPhoneLine? {
        // A null number returns null without touching the map.
        return if (phoneLineNumber != null) phoneLines[phoneLineNumber] else null
    }

    fun getPhoneLine(index: Int): WtcClientPhoneLine? {
        synchronized(syncLock) {
            // Indexes follow the order of the numbers passed to the constructor. Anything outside
            // 0 to count minus 1 returns null.
            if (index < 0 || index >= phoneLineNumbers.size) {
                return null
            }
            val phoneLineNumber = phoneLineNumbers.elementAt(index)
            return if (phoneLineNumber != null) getPhoneLine(phoneLineNumber) else null
        }
    }

    /**
     * Activate the specified phone line.
     *
     * @param phoneLine (WtcClientPhoneLine)
     * @param on        (boolean) true=activate, false=deactivate (not supported).
     * @return (boolean) Returns true if the request was successfully queued, or false if an error
     * occurred.
     */
    fun activate(phoneLine: WtcClientPhoneLine, on: Boolean): Boolean {
        Log.i("activate(phoneLine=$phoneLine, on=$on)")
        var rc = false
        // Cleared before sending, even if the send fails. Only onPhoneLineStatus sets it back to
        // true.
        phoneLine.isActivated = false
        if (on) {
            val phoneNumber = phoneLine.number
            val transactionID = stack.sendPhoneLineSetActive(phoneNumber)
            // -1 means the request was not sent. No transaction is recorded and nothing
            // reschedules, so a failed timer-driven retry ends the retry chain for this line.
            if (transactionID != -1) {
                synchronized(syncLock) {
                    lineActivationTransactionIdToPhoneLine.put(transactionID, phoneNumber)
                }
            }
            rc = (transactionID != -1)
        } else {
            // The reactivation task always passes true, so this is reached only by direct callers.
            throw UnsupportedOperationException("phone line deactivation is currently not supported")
        }
        return rc
    }

    // /////////////////////////////////////////////////////////////////////////
    // Stack to WTC event handlers.
    // /////////////////////////////////////////////////////////////////////////
    /**
     * A phone line activation request has completed (either successfully or not).
     *
     * @param controlHeader (WtcpControlHeader)
     * @param errorCode     (WtcpErrorCode) if new WtcpErrorCode(WtcpErrorCode.WTCP_OK), then success,
     * else error.
     */
    fun onPhoneLinesSetActive(controlHeader: WtcpControlHeader, errorCode: WtcpErrorCode) {
        val logPrefix = "onPhoneLinesSetActive(..., errorCode=" + errorCode + ")"
        // Only selects the log level: info when the result is OK, warning otherwise.
        val isDebugEnabled = errorCode.isOK
        try {
            if (isDebugEnabled) Log.i("+" + logPrefix) else Log.w("+$logPrefix")
            val transactionId = controlHeader.transactionIDAndContinuationBit.transactionId
            val phoneLine = getPhoneLine(
                synchronized(syncLock) {
                    // Removing the entry means each transaction id is handled once. A repeated or
                    // unknown id yields null, which getPhoneLine turns into null.
                    lineActivationTransactionIdToPhoneLine.remove(transactionId)
                }
            )
            if (phoneLine != null) {

                // Error code 26: the phone line is currently inactive.
                if (errorCode.isOK || errorCode.errorCode == 26) {
                    // - Periodically try to reactivate the phone line if we can't at this time).
                    this.reactivationTimerStart(phoneLine)
                }

                // Notify the service of the phone line activation error.
                if (errorCode.errorCode == 26) {
                    listener.onPhoneLineActivatingError(
                        controlHeader.getOpType(),
                        controlHeader.transactionIDAndContinuationBit.transactionId,
                        phoneLine,
                        errorCode
                    )
                } else {
                    // Notify the service of the successful phone line activation.
                    if (errorCode.isOK) {
                        listener.onPhoneLineActivated(
                            controlHeader.getOpType(),
                            controlHeader.transactionIDAndContinuationBit.transactionId,
                            phoneLine
                        )
                    }
                }
            } else {
                Log.w(
                    "lineActivationTransactionIdToPhoneLine.remove(" + transactionId
                            + ") returned null!"
                )
            }
        } finally {
            if (isDebugEnabled) Log.i("-" + logPrefix) else Log.w("-$logPrefix")
        }
    }

    /**
     * The status of a phone line changed.  If errorCode==WTCP_OK, then the line is currently
     * active, if errorCode==WTCP_ERROR_PHONE_LINE_ACTIVE, then the line is currently inactive else
     * an error occurred attempting to activate the phone line.
     *
     * @param controlHeader   (WtcpControlHeader)
     * @param phoneLineNumber (String)
     * @param errorCode       (WtcpErrorCode)
     */
    fun onPhoneLineStatus(
        controlHeader: WtcpControlHeader, phoneLineNumber: String, errorCode: WtcpErrorCode
    ) {
        val logPrefix = ("onPhoneLineStatus(..., phoneLineNumber=" + WtcString.quote(phoneLineNumber)
                + ", errorCode=" + errorCode + ")")
        try {
            if (errorCode.isOK) Log.i("+" + logPrefix) else Log.w("+$logPrefix")
            val phoneLine = getPhoneLine(phoneLineNumber)
            if (phoneLine != null) {
                // The line counts as active only while the latest status is OK.
                phoneLine.isActivated = errorCode.isOK

                // Cancelling is harmless when no task is pending; it just logs a warning.
                if (errorCode.isOK) {
                    // - Stop periodic reactivation of the phone line if it was deactivated.
                    reactivationTimerCancel(phoneLine)

                    // Notify the service of the activated phone line.
                    listener.onPhoneLineActivated(
                        controlHeader.getOpType(),
                        controlHeader.transactionIDAndContinuationBit.transactionId,
                        phoneLine
                    )
                } else {
                    // Code 26 only schedules a retry here. The listener is not told, unlike in
                    // onPhoneLinesSetActive.
                    if (errorCode.errorCode == 26) {
                        // - Periodically try to reactivate the phone line.
                        this.reactivationTimerStart(phoneLine)
                    } else {
                        // Notify the service of the deactivated or non-activateable phone line.
                        listener.onPhoneLineDeactivated(
                            controlHeader.getOpType(),
                            controlHeader.transactionIDAndContinuationBit.transactionId,
                            phoneLine, errorCode
                        )
                    }
                }
            }
        } finally {
            if (errorCode.isOK) Log.i("-" + logPrefix) else Log.w("-$logPrefix")
        }
    }
}
