package com.zalvidor.wave512.mapping.google

import com.zalvidor.wave512.mapping.FragmentWAVEMapComponent
import com.zalvidor.wave512.mapping.FragmentWAVEMapPresenter
import com.zalvidor.wave512.mapping.WAVEMapMarkerImpl
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId

class FragmentGoogleMapPresenter(component: FragmentWAVEMapComponent) : FragmentWAVEMapPresenter(component), FragmentGoogleMapContract.Presenter {

    /**
     * Kept as the Google-specific view so updateMarkerSnippet can be called; null until setView
     * runs.
     */
    private var mapView: FragmentGoogleMapContract.View? = null

    override fun setView(view: FragmentGoogleMapContract.View, groupId: ChannelId, username: String?) {
        super.setView(view, groupId, username)
        mapView = view
    }

    override fun onScreenBoundsChanged(neLat: Double, neLong: Double, swLat: Double, swLong: Double, centerLat: Double, centerLong: Double) {

        // Only group maps send a location filter; other maps ignore viewport changes.
        if (!isGroup) {
            return
        }

        // Calculate the screen center to radius
        var xDegrees = neLong - swLong

        // Special case of straddling the 180 degree longitude
        if (xDegrees < 0) {
            // A viewport crossing the antimeridian has neLong below swLong, e.g. swLong 170,
            // neLong -170 gives -340 + 360 = 20 degrees wide.
            xDegrees += 360.0
        }

        // Halved to a radius around the center, e.g. 20 degrees wide becomes 10.
        xDegrees /= 2.0

        // Determine how many degrees of latitude the viewport spans,
        // from the SW latitude and the NE latitude.
        val peak = Math.max(swLat, neLat)
        val valley = Math.min(swLat, neLat)

        var yDegrees = if (swLat < 0 && neLat < 0) {
            peak - valley
        }
        else {
            if (swLat > 0 && neLat > 0) {
                // Both corners north of the equator, e.g. 40 and 50 give a 10 degree span.
                peak - valley
            }
            else {
                // We may have straddled the equator: add both absolute values together
                val verticalDegrees = Math.abs(swLat) + Math.abs(neLat)

                // Did we fly to the bottom and back up?
                if (verticalDegrees > 90.0) {
                    180.0 - verticalDegrees
                }
                else {
                    verticalDegrees
                }
            }
        }

        // Halved into a latitude radius to match the halved xDegrees.
        yDegrees /= 2.0


        // Latitude radius comes before longitude radius in this call.
        super.createAndSendGroupMapFilter(groupId, centerLat, centerLong, yDegrees, xDegrees)
    }

    override fun onMarkerClick(endpointId: String) {
        // Don't perform the marker snippet update for the own marker
        getWAVEMapMarkerForEndpointID(endpointId)?.let { waveMapMarker ->
            if (!waveMapMarker.isSelf) {
                // Only non-self markers get their snippet refreshed.
                mapView?.updateMarkerSnippet(waveMapMarker)
            }
        }
    }
}
