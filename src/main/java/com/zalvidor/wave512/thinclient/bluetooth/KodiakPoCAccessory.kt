/*
 * Parses and answers the semicolon-separated key=value text messages that an accessory sends over
 * the Bluetooth link. toKeyVals splits each incoming string into a map. The is* checks compare its
 * ET field with an EventType code and return false instead of throwing when ET is not a number.
 * sendInitConfirmation answers an INIT request by sending back its version, session and optional
 * transaction fields. It adds an EA acknowledgement, an OK status and a client version, and ends
 * the message with a carriage return.
 */
package com.zalvidor.wave512.thinclient.bluetooth

import com.zalvidor.wave512.thinclient.sdk.logging.Log
import java.io.IOException
import java.io.OutputStream

object KodiakPoCAccessory {

    fun isInitMessage(message: String): Boolean {
        val keyVals = toKeyVals(message)
        return try {
            // A message counts as INIT only when ET parses to 100 and all six descriptive keys are
            // present. A missing ET gives null, which fails the comparison.
            keyVals[EVENT_TYPE]?.toInt() == EventType.INIT &&
                    keyVals.containsKey(VERSION_IDENTIFIER) &&
                    keyVals.containsKey(SESSION_IDENTIFIER) &&
                    keyVals.containsKey(ACCESSORY_TYPE) &&
                    keyVals.containsKey(MODEL_NAME) &&
                    keyVals.containsKey(FEATURE_CAPABILITIES) &&
                    keyVals.containsKey(FEATURES_REQUESTED)
        } catch (_: NumberFormatException) {
            false
        }
    }

    fun isPttPress(message: String) =
            isEvent(message, EventType.PTT_KEY_DOWN)

    fun isPttRelease(message: String) =
            isEvent(message, EventType.PTT_KEY_UP)

    fun isEmergency(message: String) =
            isEvent(message, EventType.EMERGENCY_PRESS)

    fun isNextChannel(message: String) =
            isEvent(message, EventType.NEXT)

    fun isPreviousChannel(message: String) =
            isEvent(message, EventType.PREVIOUS)

    @Throws(IOException::class)
    fun sendInitConfirmation(outputStream: OutputStream, initRequest: String) {
        val keyVals = toKeyVals(initRequest)
        // A linked map keeps insertion order, so the fields go out as EA, VI, SI, the optional TI,
        // SC and then CV.
        val fields = linkedMapOf<String, Any?>()
        fields[EVENT_ACK] = EventType.INIT
        fields[VERSION_IDENTIFIER] = keyVals[VERSION_IDENTIFIER]
        fields[SESSION_IDENTIFIER] = keyVals[SESSION_IDENTIFIER]
        if (keyVals.containsKey(TRANSACTION_ID)) {
            fields[TRANSACTION_ID] = keyVals[TRANSACTION_ID]
        }
        fields[SESSION_IDENTIFIER] = keyVals[SESSION_IDENTIFIER]
        fields[STATUS_CODE] = StatusCode.OK
        fields[CLIENT_VERSION] = "1"
        val message = toProtocolMessage(fields)
        Log.d("Sending INIT response: $message")
        // The writer is flushed but not closed, because closing it would also close the caller's
        // output stream.
        outputStream.bufferedWriter().apply {
            write(message)
            flush()
        }
    }

    private fun isEvent(message: String, eventTYpe: Int): Boolean {
        return try {
            toKeyVals(message)[EVENT_TYPE]?.toInt() == eventTYpe
        } catch (_: NumberFormatException) {
            false
        }
    }

    /**
     * Splits "ET=102;SI=7;" into {ET=102, SI=7}. Empty segments from a trailing ';' and segments
     * without '=' are dropped, and a repeated key keeps its last value.
     */
    private fun toKeyVals(text: String) = text
            .split(";")
            .filter { !it.isEmpty() && it.contains("=") }
            .associate {
                // Only parts[1] is kept, so "K=a=b" gives the value "a", "K=" gives an empty value
                // and "=5" gives an empty key.
                val parts = it.split("=")
                parts[0] to parts[1]
            }

    /**
     * For example, {EA=100, SC=0} becomes "EA=100;SC=0;\r".
     */
    private fun toProtocolMessage(map: Map<String, Any?>) = map
            .entries
            .map { "${it.key}=${it.value};" }
            .fold("") { first, second -> first + second } + "\r"

    private const val EVENT_TYPE = "ET"
    private const val VERSION_IDENTIFIER = "VI"
    private const val SESSION_IDENTIFIER = "SI"
    private const val ACCESSORY_TYPE = "AT"
    private const val MODEL_NAME = "MN"
    private const val FEATURE_CAPABILITIES = "FC"
    private const val FEATURES_REQUESTED = "FR"
    private const val EVENT_ACK = "EA"
    private const val TRANSACTION_ID = "TI"
    private const val STATUS_CODE = "SC"
    private const val CLIENT_VERSION = "CV"
}
