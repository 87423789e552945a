/*
 * Binds one channel row's mute button, highlighting the row for the focused channel and showing
 * the muted state, which a cellular call forces on.
 */
package com.zalvidor.wave512.viewholders

import android.view.View
import android.widget.ImageButton

import androidx.recyclerview.widget.RecyclerView

import com.zalvidor.wave512.R
import com.zalvidor.wave512.thinclient.channel.Channel
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId

class HomeChannelMuteViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

    private val mute: ImageButton = view.findViewById(R.id.button_item_home_group_mute)

    fun bind(
        channel: Channel,
        focusedGroupId: ChannelId,
        isCellularOffHook: Boolean,
        muteState: String,
        onClickListener: View.OnClickListener
    ) {
        view.isActivated = (channel.channelId() == focusedGroupId)

        mute.contentDescription = "${channel.name()} $muteState"

        // An off-hook cellular call shows the muted icon even when the channel itself is not
        // muted.
        if (channel.isMuted || isCellularOffHook) {
            mute.setImageResource(R.drawable.ic_audio_speaker_mute)
        } else {
            mute.setImageResource(R.drawable.ic_audio_speaker)
        }

        // Disabling the button during a cellular call stops the listener set below from receiving
        // taps.
        mute.isEnabled = !isCellularOffHook
        mute.setOnClickListener(onClickListener)
    }
}
