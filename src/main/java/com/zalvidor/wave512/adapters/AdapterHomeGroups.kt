package com.zalvidor.wave512.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zalvidor.wave512.R
import com.zalvidor.wave512.fragments.FragmentHomeGroups
import com.zalvidor.wave512.thinclient.channel.Channel
import com.zalvidor.wave512.thinclient.channel.ChannelManager
import com.zalvidor.wave512.thinclient.data.WSDKDataController
import com.zalvidor.wave512.thinclient.data.WSDKPreferences
import com.zalvidor.wave512.thinclient.emergency.EmergencyManager
import com.zalvidor.wave512.thinclient.model.WSDKEndpoint
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId
import com.zalvidor.wave512.viewholders.HomeChannelMuteViewHolder
import com.zalvidor.wave512.viewholders.HomeChannelViewHolder

/**
 * Adapter for the Groups tab. Every activated channel takes two positions in the grid: the
 * channel row at an even position (type [FragmentHomeGroups.TYPE_CHANNEL]) and its mute button
 * right after it (type [FragmentHomeGroups.TYPE_MUTE]). Tapping a row opens the channel; tapping
 * the button mutes or unmutes it.
 *
 * @param channels the activated channels in display order; the adapter adds and removes in it.
 */
class AdapterHomeGroups(
    private val channels: MutableList<Channel>,
    private val channelManager: ChannelManager,
    private val dataController: WSDKDataController,
    private val emergencyManager: EmergencyManager,
    private val preferences: WSDKPreferences,
    private val mutedString: String,
    private val unmutedString: String
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The channel selected with the channel keys; its row and button are shown activated.
     */
    private var focusedGroupId: ChannelId = ChannelId.create(FragmentHomeGroups.FOCUS_NONE)

    private val displayNameComparator: Comparator<WSDKEndpoint> =
        compareBy(String.CASE_INSENSITIVE_ORDER) { it.getDisplayName() }

    override fun getItemCount(): Int = channels.size * 2

    override fun getItemViewType(position: Int): Int =
        if (position % 2 == 0) FragmentHomeGroups.TYPE_CHANNEL else FragmentHomeGroups.TYPE_MUTE

    /**
     * Stable per channel and type, so a row keeps its id when channels come and go around it.
     */
    override fun getItemId(position: Int): Long =
        channels[position / 2].channelId().value().toLong() * 2 + getItemViewType(position)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == FragmentHomeGroups.TYPE_CHANNEL) {
            HomeChannelViewHolder(inflater.inflate(R.layout.row_item_home_group, parent, false))
        } else {
            HomeChannelMuteViewHolder(inflater.inflate(R.layout.row_item_home_group_mute, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The manager's copy carries the newest mute and activation state.
        val listed = channels[position / 2]
        val channel = channelManager.getChannel(listed.channelId()) ?: listed
        val channelId = channel.channelId()
        when (holder) {
            is HomeChannelViewHolder -> holder.bind(
                channel,
                focusedGroupId,
                dataController.getSpeakingEndpointsDisplayNamesForGroup(channelId) ?: "",
                emergencyManager.getEndpointsInEmergency(channelId),
                displayNameComparator,
                dataController.getUnviewedEventsForGroup(channelId)
            ) {
                channelManager.setOpenedChannel(channel)
            }
            is HomeChannelMuteViewHolder -> holder.bind(
                channel,
                focusedGroupId,
                preferences.cellularOffHook,
                if (channel.isMuted) mutedString else unmutedString
            ) {
                channelManager.toggleChannelMute(channelId)
            }
        }
    }

    /**
     * Redraws every mute button.
     */
    fun onChannelMuteStateUpdate() {
        channels.indices.forEach { notifyItemChanged(it * 2 + 1) }
    }

    /**
     * Redraws the mute buttons of the given channels.
     */
    fun onChannelMuteStateUpdate(mutedChannels: List<ChannelId>) {
        mutedChannels.forEach { channelId ->
            getChannelViewHolderPositionForChannelId(channelId)
                .takeIf { it != FragmentHomeGroups.INVALID_POSITION }
                ?.let { notifyItemChanged(it + 1) }
        }
    }

    /**
     * Redraws every channel row: the speakers shown may have started or stopped on any of them.
     */
    fun onChannelSpeakersUpdate(channelsWithSpeakers: Set<ChannelId>) {
        channels.indices.forEach { notifyItemChanged(it * 2) }
    }

    /**
     * Redraws the row of a channel whose emergency started or ended.
     */
    fun onEmergency(channelId: ChannelId) {
        getChannelViewHolderPositionForChannelId(channelId)
            .takeIf { it != FragmentHomeGroups.INVALID_POSITION }
            ?.let { notifyItemChanged(it) }
    }

    /**
     * No channel is active without a connection, so the list empties.
     */
    fun onDisconnect() {
        channels.clear()
        notifyDataSetChanged()
    }

    fun onChannelsActivated(activatedChannels: List<Channel>) {
        val added = activatedChannels.filter { activated -> channels.none { it.channelId() == activated.channelId() } }
        if (added.isNotEmpty()) {
            channels.addAll(added)
            channels.sort()
            notifyDataSetChanged()
        }
    }

    fun onChannelsDeactivated(deactivatedChannels: List<Channel>) {
        val removed = channels.removeAll { listed -> deactivatedChannels.any { it.channelId() == listed.channelId() } }
        if (removed) {
            notifyDataSetChanged()
        }
    }

    /**
     * Shows the given channel as focused; an id of no channel clears the focus.
     */
    fun setFocusedGroupId(channelId: ChannelId) {
        focusedGroupId = channelId
        notifyDataSetChanged()
    }

    /**
     * @return the position of the channel's row, or [FragmentHomeGroups.INVALID_POSITION].
     */
    fun getChannelViewHolderPositionForChannelId(channelId: ChannelId): Int {
        val index = channels.indexOfFirst { it.channelId() == channelId }
        return if (index < 0) FragmentHomeGroups.INVALID_POSITION else index * 2
    }
}
