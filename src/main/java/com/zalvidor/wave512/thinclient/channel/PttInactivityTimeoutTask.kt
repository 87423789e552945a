package com.zalvidor.wave512.thinclient.channel

import com.zalvidor.wave512.thinclient.ptt.PTTTarget

/**
 * The channel must also implement PTTTarget, or the cast in run throws ClassCastException.
 */
internal class PttInactivityTimeoutTask(
    private val channel: Channel,
    private val manager: ChannelManager
) : Runnable {

    override fun run() {
        // report the floor as denied for this channel
        manager.pttManager.pttFloorDenied(channel as PTTTarget)
    }
}
