/*
 * Plain stand-in for the ArcGIS Runtime SDK for Android (com.esri.arcgisruntime), which no package
 * registry serves. It holds only the members the app's mapping/esri classes call. There is no map
 * engine: nothing is drawn or fetched. ArcGISRuntimeEnvironment.setLicense always answers
 * LicenseStatus.INVALID, so the ESRI map screen shows its own licence error.
 */
package com.esri.arcgisruntime.geometry;

import java.util.ArrayList;
import java.util.List;

public class PointCollection {
    final List<Point> points = new ArrayList<>();

    public boolean add(Point point) {
        return points.add(point);
    }

    /**
     * Removes this very point object.
     */
    public boolean remove(Point point) {
        return points.remove(point);
    }

    public void clear() {
        points.clear();
    }

    public int size() {
        return points.size();
    }
}
