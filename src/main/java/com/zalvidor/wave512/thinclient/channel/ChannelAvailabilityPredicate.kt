/*
 * Tests whether a channel is in the activated list, read through a shared mutable reference so
 * later replacements are seen, or in the deactivated list; a null list matches nothing.
 */
package com.zalvidor.wave512.thinclient.channel

import java.util.function.Predicate
import kotlin.jvm.internal.Ref

internal class ChannelAvailabilityPredicate(
        private val activatedChannels: Ref.ObjectRef<List<Channel>?>,
        private val deactivatedChannels: List<Channel>?) :
        Predicate<Channel> {

    override fun test(it: Channel): Boolean {
        return if (activatedChannels.element?.contains(it) == true)
            true
        else
            deactivatedChannels?.contains(it) == true
    }
}
