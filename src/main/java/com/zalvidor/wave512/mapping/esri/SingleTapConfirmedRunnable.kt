package com.zalvidor.wave512.mapping.esri

import com.esri.arcgisruntime.concurrent.ListenableFuture
import com.esri.arcgisruntime.geometry.Point
import com.esri.arcgisruntime.mapping.view.Graphic
import com.esri.arcgisruntime.mapping.view.IdentifyGraphicsOverlayResult
import com.zalvidor.wave512.thinclient.sdk.logging.Log
import java.util.concurrent.ExecutionException

/**
 * Every path that does not show a callout calls hideCallout, including empty results and a failed
 * or interrupted identify.
 */
internal class SingleTapConfirmedRunnable(
    private val listener: FragmentESRIMapView.MapViewTouchListener,
    private val identifyGraphics: ListenableFuture<IdentifyGraphicsOverlayResult>
) : Runnable {

    override fun run() {
        var graphics: List<Graphic?>

        try {
            //Get the Callout Graphic. either by the last Callout Graphic or by the Graphic that was tapped
            var identifiedGraphic: IdentifyGraphicsOverlayResult = identifyGraphics.get()
            graphics = identifiedGraphic.graphics
            if (graphics.isEmpty()) {
                Log.i("onSingleTapConfirmed(..): No Graphics near tap, hide Callout")
                listener.hideCallout()
                return
            } else {
                //There could be multiple graphics near the tapped location. Put them in a set so
                //that each Graphic only appears once. Keep track of the tapped Graphics so that we
                //don't show the same one's Callout more than once. Want to cycle through each one
                //that was tapped so that the user can see the Callout for each one.
                val graphicSet: MutableSet<Graphic?> = HashSet(graphics)

                if (graphicSet.isNotEmpty()) {
                    //Add the newly tapped Graphics to the list of Graphics that might need Callouts shown
                    listener.updateTapGraphicsList(graphicSet)
                    //See if any of the tapped Graphics have not shown their Callout yet
                    val graphicThatNeedsCallout: Graphic? = listener.getGraphicThatHasNotShownCallout()
                    if (graphicThatNeedsCallout == null) {
                        //This occurs if there have been multiple tap events and each Graphic has
                        //already shown its Callout. In this case it is probably best to hide
                        //the Callout so it is not just blindly popped up with new content
                        Log.i("onSingleTapConfirmed(..): All Graphics have shown their Callout, hide Callout")
                        listener.hideCallout()
                        return
                    }
                    val graphic = graphicThatNeedsCallout as Graphic
                    // Set before the EPID and marker lookups below; if either lookup fails,
                    // hideCallout decides whether this is kept.
                    listener.fragment.calloutGraphic = graphic

                    val endpointId = listener.fragment.identifierMap[graphic]
                    if (endpointId == null) {
                        Log.i("onSingleTapConfirmed(..): No EPID for the Graphic, hide Callout")
                        listener.hideCallout()
                        return
                    }
                    val marker = listener
                        .fragment.presenter
                        .getWAVEMapMarkerForEndpointID(endpointId)
                    if (marker == null) {
                        Log.i("onSingleTapConfirmed(..): No WaveMapMarkerImpl for EPID, hide Callout")
                        listener.hideCallout()
                        return
                    }

                    // Show only when a callout already has content and a title, and this marker's
                    // title differs from the shown one. Tapping the marker whose title is already
                    // shown hides the callout instead.
                    if (listener.fragment.callout?.content != null &&
                        listener.fragment.calloutTitle != null &&
                        marker.title != listener.fragment.calloutTitle?.text.toString()
                    ) {
                        Log.i("onSingleTapConfirmed(..): callout?.getContent()=" + listener.fragment.callout?.content + ", calloutTitle=" + listener.fragment.calloutTitle + ", marker title=" + marker.title + ": show Callout")
                        // Marking the graphic as user-selected keeps calloutGraphic set when the
                        // callout is later hidden.
                        listener.fragment.currentUserSelectedGraphic = graphic
                        listener.fragment.calloutGraphic?.let { calloutGraphic ->
                            val calloutLocation: Point = calloutGraphic.computeCalloutLocation(null, listener.fragment.mapView)
                            listener.fragment.showCallout(calloutLocation, marker)
                        }
                    } else {
                        Log.i("onSingleTapConfirmed(..): callout?.getContent()=" + listener.fragment.callout?.content + ", calloutTitle=" + listener.fragment.calloutTitle + ", marker title=" + marker.title + ": hide Callout")
                        listener.hideCallout()
                    }
                } else {
                    Log.i("onSingleTapConfirmed(..): no Graphic results, hide Callout")
                    listener.hideCallout()
                }
            }
        } catch (e: InterruptedException) {
            Log.i("onSingleTapConfirmed(..): EXCEPTION, hide Callout")
            listener.hideCallout()
            Log.i("Exception e=" + e.message)
        } catch (e: ExecutionException) {
            Log.i("onSingleTapConfirmed(..): EXCEPTION, hide Callout")
            listener.hideCallout()
            Log.i("Exception e=" + e.message)
        }
    }
}
