/*
 * Contract for a media processor that receives PTTManager.PTTStateListener callbacks, channel
 * readiness, outgoing audio ranges and remote PTT-off notices.
 */
package com.zalvidor.wave512.thinclient.media

import com.zalvidor.wave512.thinclient.ptt.PTTManager

interface MediaProcessor : PTTManager.PTTStateListener {
    fun setAllChannelsReady(allChannelsReady: Boolean)

    fun sendAudioData(rawAudioData: ShortArray, offset: Int, length: Int)

    fun remotePttOff()
}
