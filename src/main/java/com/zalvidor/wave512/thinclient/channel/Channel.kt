package com.zalvidor.wave512.thinclient.channel

import com.zalvidor.wave512.thinclient.ptt.PTTTarget
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelProperties

/**
 * Represents a channel that a user can activate, deactivate, mute and un-mute as well as transmit or receive through.
 */
data class Channel(
        var properties: ChannelProperties = ChannelProperties.builder().build(),
        var endpointCount: Int = 0,
        var state: ActivationState = ActivationState.DEACTIVATED,
        var isMuted: Boolean = false,
        var isMuting: Boolean = false) : Comparable<Channel>, PTTTarget {

    /**
     * Represents the states that the channel can be in.
     */
    enum class ActivationState {
        DEACTIVATED,
        DEACTIVATING,
        ACTIVATING,
        ACTIVATED
    }

    /**
     * Represents the push-to-talk states that the channel can be in.
     */
    enum class PTTState {
        OFF,
        OFFING,
        ONING,
        ON;

        /**
         * checks if it is oning or on
         *
         * @return boolean
         */
        fun isOningOrOn(): Boolean {
            return ONING == this || ON == this
        }
    }

    /**
     * Falls back to ChannelManager.INVALID_CHANNEL_ID when the properties carry no id.
     */
    fun channelId(): ChannelId {
        return properties.channelId() ?: ChannelManager.INVALID_CHANNEL_ID
    }

    fun identifierString(): String {
        // Empty string when the properties carry no id.
        return properties.channelId()?.let { it.value().toString() } ?: ""
    }

    fun name(): String {
        return properties.name() ?: ""
    }

    val isActivated: Boolean get() {
        return ActivationState.ACTIVATED == state
    }

    val isDeactivated: Boolean get() {
        return ActivationState.DEACTIVATED == state
    }

    val isDeactivating: Boolean get() {
        return ActivationState.DEACTIVATING == state
    }

    val isActivating: Boolean get() {
        return ActivationState.ACTIVATING == state
    }

    /**
     * Declared in the body, so copy() does not carry it over and a copied channel starts at OFF.
     */
    var ptt : PTTState = PTTState.OFF

    /**
     * The id takes no part here, so "alpha" and "Alpha" compare as 0 even with different ids.
     */
    override fun compareTo(other: Channel): Int {
        // Sort by name only
        return name().compareTo(other.name(), ignoreCase = true)
    }

    override fun equals(other: Any?): Boolean {
        // Equality is by channel id only. Name, state and mute flags are ignored.
        return other is Channel && channelId() == other.channelId()
    }

    override fun hashCode(): Int {
        // The id hash, or 3 for INVALID_CHANNEL_ID, is multiplied by 169 and then by 5, so
        // only the id counts, as in equals. For example, 2 gives 2 * 169 * 5 =
        // 1690. Int overflow wraps.
        var resultHash = if (channelId() == ChannelManager.INVALID_CHANNEL_ID) 3 else channelId().value().hashCode()
        resultHash = resultHash * 13 * 13
        resultHash *= 5
        return resultHash
    }

    /**
     * Gets a string representation of a channel.
     *
     * @return A string representation of the channel.
     */
    override fun toString(): String {
        return """Channel[name=${this.name()}, id=${this.channelId().value()}, state=${state.name}, isMuted=${this.isMuted}, isMuting=${this.isMuting}, canTransmit=${this.properties.canTransmit()}]"""
    }
}
