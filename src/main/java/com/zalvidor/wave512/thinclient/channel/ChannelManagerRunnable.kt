/*
 * Adapts a Kotlin lambda to Runnable; each run invokes it once.
 */
package com.zalvidor.wave512.thinclient.channel

class ChannelManagerRunnable(private val function: () -> Unit) : Runnable {
    override fun run() {
        function.invoke()
    }
}
