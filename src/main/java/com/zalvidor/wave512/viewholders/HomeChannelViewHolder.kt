package com.zalvidor.wave512.viewholders

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.zalvidor.wave512.R
import com.zalvidor.wave512.thinclient.channel.Channel
import com.zalvidor.wave512.thinclient.model.WSDKEndpoint
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId

class HomeChannelViewHolder(
         val view: View
) : RecyclerView.ViewHolder(view) {

    private val channelName: TextView = view.findViewById(R.id.home_group_row_name)
    private val speakers: TextView = view.findViewById(R.id.home_group_row_speakers)
    private val emergencies: TextView = view.findViewById(R.id.home_group_row_emergency)
    private val unreadTextCount: TextView = view.findViewById(R.id.groups_unread_text_count)

    var channel: Channel? = null

    /**
     * Bind UI elements according to Channel information
     */
    fun bind(
        channel: Channel,
        focusedGroupId: ChannelId,
        speakingDisplayNames: String,
        endpointsInEmergency: List<WSDKEndpoint>?,
        displayNameComparator: Comparator<WSDKEndpoint>,
        unViewedEventsCount: Int,
        onClickListener: View.OnClickListener
    ) {
        // The holder keeps the bound channel so it can be read after binding.
        this.channel = channel

        view.setOnClickListener(onClickListener)
        view.isActivated = (channel.channelId() == focusedGroupId)

        channelName.text = channel.name()
        speakers.text = speakingDisplayNames

        val emergencyNamesText = StringBuilder("")
        if (endpointsInEmergency != null) {
            val addedEndpointNames = arrayListOf<String>()
            // Names are ordered by the comparator and deduplicated by username, and endpoints with
            // a null username are skipped. The separator depends on the position in the sorted
            // list, not on how many names were added.
            endpointsInEmergency.sortedWith(displayNameComparator).forEachIndexed { index, wsdkEndpoint ->
                wsdkEndpoint.let {  endpoint ->
                    endpoint.username?.let { endpointName ->
                        if (!addedEndpointNames.contains(endpointName)) {
                            addedEndpointNames.add(endpointName)
                            if (index == 0) {
                                emergencyNamesText.append(endpoint.getDisplayName())
                            } else {
                                emergencyNamesText.append(", ${endpoint.getDisplayName()}")
                            }
                        }
                    }
                }
            }
        }

        // Empty text hides the emergency line, including when the list is null or no endpoint has
        // a username.
        if (emergencyNamesText.isNotEmpty()) {
            emergencies.visibility = TextView.VISIBLE
            emergencies.text = emergencyNamesText
        } else {
            emergencies.visibility = TextView.GONE
        }

        if (unViewedEventsCount > 0) { // Update the count text and show
            unreadTextCount.visibility = TextView.VISIBLE
            // Counts above 99 are capped, so 150 shows as "99+" while 99 shows as "99".
            unreadTextCount.text = if (unViewedEventsCount > 99) "99+" else unViewedEventsCount.toString()
        } else { // hide the counter
            unreadTextCount.visibility = TextView.GONE
        }
    }
}
