/*
 * Plain stand-in for the ArcGIS Runtime SDK for Android (com.esri.arcgisruntime), which no package
 * registry serves. It holds only the members the app's mapping/esri classes call. There is no map
 * engine: nothing is drawn or fetched. ArcGISRuntimeEnvironment.setLicense always answers
 * LicenseStatus.INVALID, so the ESRI map screen shows its own licence error.
 */
package com.esri.arcgisruntime.mapping.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.esri.arcgisruntime.concurrent.CompletedFuture;
import com.esri.arcgisruntime.concurrent.ListenableFuture;
import com.esri.arcgisruntime.geometry.Geometry;
import com.esri.arcgisruntime.geometry.Polygon;
import com.esri.arcgisruntime.mapping.ArcGISMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The map view. It draws no map: it holds the map, its overlays, the callout and the viewpoint
 * set last, which is also its visible area.
 */
public class MapView extends FrameLayout {
    private final Callout callout = new Callout(this);
    private final List<GraphicsOverlay> graphicsOverlays = new ArrayList<>();
    private ArcGISMap map;
    private Polygon visibleArea;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Callout getCallout() {
        return callout;
    }

    public ArcGISMap getMap() {
        return map;
    }

    public void setMap(ArcGISMap map) {
        this.map = map;
    }

    public List<GraphicsOverlay> getGraphicsOverlays() {
        return graphicsOverlays;
    }

    /**
     * The area on screen; null until a viewpoint is set.
     */
    public Polygon getVisibleArea() {
        return visibleArea;
    }

    public ListenableFuture<Boolean> setViewpointGeometryAsync(Geometry geometry, double padding) {
        visibleArea = new Polygon(geometry.getExtent());
        return new CompletedFuture<>(true);
    }

    /**
     * Graphics drawn under a screen point. Nothing is drawn, so nothing is found.
     */
    public ListenableFuture<IdentifyGraphicsOverlayResult> identifyGraphicsOverlayAsync(GraphicsOverlay overlay,
            android.graphics.Point screenPoint, double tolerance, boolean returnPopupsOnly, int maximumResults) {
        return new CompletedFuture<>(new IdentifyGraphicsOverlayResult(Collections.<Graphic>emptyList()));
    }

    public void dispose() {
        callout.dismiss();
        graphicsOverlays.clear();
        map = null;
    }
}
