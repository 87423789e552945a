/*
 * Plain stand-in for the ArcGIS Runtime SDK for Android (com.esri.arcgisruntime), which no package
 * registry serves. It holds only the members the app's mapping/esri classes call. There is no map
 * engine: nothing is drawn or fetched. ArcGISRuntimeEnvironment.setLicense always answers
 * LicenseStatus.INVALID, so the ESRI map screen shows its own licence error.
 */
package com.esri.arcgisruntime.mapping.view;

import android.view.View;
import android.view.ViewGroup;

import com.esri.arcgisruntime.geometry.Point;

/**
 * A view shown over the map view at a location. show() adds its content to the map view,
 * dismiss() takes it away.
 */
public class Callout {
    private final MapView mapView;
    private Point location;
    private View content;
    private boolean passTouchEventsToMapView;
    private boolean showing;

    Callout(MapView mapView) {
        this.mapView = mapView;
    }

    public Point getLocation() {
        return location;
    }

    public void setLocation(Point location) {
        this.location = location;
    }

    public View getContent() {
        return content;
    }

    public void setContent(View content) {
        this.content = content;
    }

    public void setPassTouchEventsToMapView(boolean passTouchEventsToMapView) {
        this.passTouchEventsToMapView = passTouchEventsToMapView;
    }

    public boolean isShowing() {
        return showing;
    }

    public void show() {
        if (content != null && content.getParent() == null) {
            mapView.addView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        showing = content != null;
    }

    public void dismiss() {
        if (content != null && content.getParent() == mapView) {
            mapView.removeView(content);
        }
        showing = false;
    }
}
