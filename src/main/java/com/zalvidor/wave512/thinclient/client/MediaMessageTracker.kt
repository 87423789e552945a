package com.zalvidor.wave512.thinclient.client

import android.os.SystemClock
import com.zalvidor.wave512.thinclient.sdk.network.Interceptor
import com.zalvidor.wave512.thinclient.sdk.protocol.Message

/** Tracks the channel audio transmit broadcast message. */
class MediaMessageTracker : Interceptor {
    /**
     * Returns the [SystemClock.uptimeMillis] timestamp of the last channel audio transmit broadcast
     * message.
     */
    var lastMediaMessageTransferTime: Long = 0
        private set

    override fun messageSent(message: Message) {
        // no-op for sent messages
    }

    override fun interceptOutgoingMessage(message: Message): Boolean {
        // Media traffic in either direction refreshes the timestamp. It stays 0 until the first
        // media message.
        if (message.type == Message.Type.MEDIA) {
            // uptimeMillis does not advance during deep sleep, so compare this only with other
            // uptimeMillis values.
            lastMediaMessageTransferTime = SystemClock.uptimeMillis()
        }
        return false
    }

    override fun interceptIncomingMessage(message: Message): Boolean {
        if (message.type == Message.Type.MEDIA) {
            lastMediaMessageTransferTime = SystemClock.uptimeMillis()
        }
        return false
    }
}
