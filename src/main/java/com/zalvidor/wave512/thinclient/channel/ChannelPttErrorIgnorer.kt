/*
 * Consumes any Throwable and does nothing, so errors it receives vanish silently.
 */
package com.zalvidor.wave512.thinclient.channel

import io.reactivex.functions.Consumer

internal object ChannelPttErrorIgnorer : Consumer<Throwable> {

    override fun accept(createStreamError: Throwable) {
        // Errors are ignored.
    }
}
