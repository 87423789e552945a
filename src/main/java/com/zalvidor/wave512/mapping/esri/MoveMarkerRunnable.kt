package com.zalvidor.wave512.mapping.esri

import com.esri.arcgisruntime.geometry.Point

internal class MoveMarkerRunnable(
    private val newPoint: Point,
    private val fragment: FragmentESRIMapView,
    private val longitude: Double,
    private val latitude: Double
) : Runnable {

    /**
     * Does nothing when no callout exists, so a callout dismissed before this runs is not
     * recreated.
     */
    override fun run() {
        //Double check to see if the callout is still being shown or not
        fragment.callout?.let { callout ->
            //Move the Callout so it points to the right place
            callout.location = newPoint
        }
    }
}
