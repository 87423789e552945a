/*
 * Hides the fragment's callout, clears its title, subtitle and the listener's recorded tap
 * graphics, then notifies the fragment.
 */
package com.zalvidor.wave512.mapping.esri

internal class HideCalloutRunnable(private val listener: FragmentESRIMapView.MapViewTouchListener) : Runnable {

    override fun run() {
        listener.fragment.callout?.dismiss()
        listener.fragment.setMarkerTitleIfNeeded(null)
        listener.fragment.setMarkerSubtitleIfNeeded(null)

        // Keeps the callout graphic while a user-selected graphic still exists.
        if (listener.fragment.calloutGraphic != null && listener.fragment.currentUserSelectedGraphic == null) {
            listener.fragment.calloutGraphic = null
        }

        listener.tapGraphics.clear()
        listener.fragment.onCalloutHidden()
    }
}
