/*
 * Subscribes a channel manager to seven router message types when invoked with a router proxy, and
 * hands each message to the matching manager method on the Android main thread. Push-to-talk
 * messages fan out over the manager's channel map. Properties responses and unsolicited properties
 * updates share one handler, as do solicited and unsolicited channel activity. Config changes and
 * app events are forwarded whole.
 */
package com.zalvidor.wave512.thinclient.channel

import com.zalvidor.wave512.thinclient.sdk.router.protocol.AppEventUnsolicited
import com.zalvidor.wave512.thinclient.sdk.router.protocol.ChannelActivityResponse
import com.zalvidor.wave512.thinclient.sdk.router.protocol.ChannelActivityUnsolicited
import com.zalvidor.wave512.thinclient.sdk.router.protocol.ConfigChangeUnsolicited
import com.zalvidor.wave512.thinclient.sdk.router.protocol.GetChannelPropertiesResponse
import com.zalvidor.wave512.thinclient.sdk.router.protocol.GetChannelPropertiesUnsolicited
import com.zalvidor.wave512.thinclient.sdk.router.protocol.PTTUnsolicited
import com.zalvidor.wave512.thinclient.util.RouterProxy
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer

internal class ChannelManagerMessageListener(private val manager: ChannelManager) : (RouterProxy) -> Unit {
    override fun invoke(proxy: RouterProxy) {
        val router = proxy.router
        // observeOn puts every handler below on the main thread, so manager methods are called one
        // at a time there rather than on whatever thread emits.
        router.register(PTTUnsolicited::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer<PTTUnsolicited> { it ->
                val channelManager = manager
                // Every activated channel that can transmit gets the PTT result
                for (channel in channelManager.availableChannels.values) {
                    // Channels that are not activated, or whose properties forbid transmitting,
                    // are skipped without notice, and an empty channel map means the message
                    // reaches no one.
                    if (channel.isActivated) {
                        val properties = channel.properties
                        if (properties.canTransmit()) {
                            val mgr = manager
                            val ptt: PTTUnsolicited = it
                            // The same channel-to-code mapping from the one message is passed for
                            // every matching channel, so a single message can cause several
                            // manager calls.
                            mgr.onChannelOperationPushToTalk(channel, ptt.channelsAndAssociatedCodes(), true)
                        }
                    }
                }
            })
        router.register(GetChannelPropertiesResponse::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer<GetChannelPropertiesResponse> { it ->
                val channelId = it.channelId()
                val channelProperties = it.channelProperties()
                // The id and properties go through as read, with no check here that the channel is
                // known.
                manager.channelPropertiesUpdated(channelId, channelProperties)
            })
        router.register(GetChannelPropertiesUnsolicited::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer<GetChannelPropertiesUnsolicited> { it ->
                val channelId = it.channelId()
                val channelProperties = it.channelProperties()
                // Unsolicited updates take the same path as requested responses, so the manager
                // cannot tell them apart.
                manager.channelPropertiesUpdated(channelId, channelProperties)
            })
        router.register(ConfigChangeUnsolicited::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer<ConfigChangeUnsolicited> { it ->
                manager.onConfigChange(it)
            })
        router.register(ChannelActivityUnsolicited::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer<ChannelActivityUnsolicited> { it ->
                val channelId = it.channelId()
                val endpoints = it.endpoints()
                // Solicited and unsolicited activity both reach onChannelActivity with identical
                // arguments.
                manager.onChannelActivity(channelId, endpoints)
            })
        router.register(ChannelActivityResponse::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer<ChannelActivityResponse> { it ->
                val channelId = it.channelId()
                val endpoints = it.endpoints()
                manager.onChannelActivity(channelId, endpoints)
            })
        // App events, like config changes, go to the manager unparsed.
        router.register(AppEventUnsolicited::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer<AppEventUnsolicited> { it ->
                manager.onAppEvent(it)
            })
    }
}
