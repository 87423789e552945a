/*
 * Wraps a call to the fragment's showCallout with the stored point and marker, so it can run later
 * as a Runnable.
 */
package com.zalvidor.wave512.mapping.esri

import com.esri.arcgisruntime.geometry.Point
import com.esri.arcgisruntime.mapping.view.Graphic
import com.zalvidor.wave512.mapping.WAVEMapMarkerImpl

internal class MapMarkerShowCalloutRunnable(
    private val calloutLocation: Point,
    private val marker: WAVEMapMarkerImpl,
    private val fragment: FragmentESRIMapView,
    private val newGraphic: Graphic
) : Runnable {

    override fun run() {
        fragment.showCallout(calloutLocation, marker)
    }

}
