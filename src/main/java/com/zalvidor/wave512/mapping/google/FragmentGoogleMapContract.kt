/*
 * Extends the shared map contract: the view can refresh one marker's snippet, and the presenter
 * takes the visible bounds and center in degrees and tapped marker endpoint ids.
 */
package com.zalvidor.wave512.mapping.google

import com.zalvidor.wave512.mapping.FragmentWAVEMapContract
import com.zalvidor.wave512.mapping.WAVEMapMarkerImpl
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId

interface FragmentGoogleMapContract {
    interface View : FragmentWAVEMapContract.View {
        fun updateMarkerSnippet(waveMarker: WAVEMapMarkerImpl)
    }

    interface Presenter : FragmentWAVEMapContract.Presenter {
        fun setView(view: View, groupId: ChannelId, username: String?)
        /**
         * The presenter returns early here unless the screen shows a group.
         */
        fun onScreenBoundsChanged(neLat: Double, neLong: Double, swLat: Double, swLong: Double, centerLat: Double, centerLong: Double)
        fun onMarkerClick(endpointId: String)
    }
}
