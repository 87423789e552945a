/*
 * Plain stand-in for the ArcGIS Runtime SDK for Android (com.esri.arcgisruntime), which no package
 * registry serves. It holds only the members the app's mapping/esri classes call. There is no map
 * engine: nothing is drawn or fetched. ArcGISRuntimeEnvironment.setLicense always answers
 * LicenseStatus.INVALID, so the ESRI map screen shows its own licence error.
 */
package com.esri.arcgisruntime.geometry;

import java.util.ArrayList;
import java.util.List;

public class Multipoint extends Geometry {
    private final List<Point> points;

    Multipoint(List<Point> points, SpatialReference spatialReference) {
        super(spatialReference);
        this.points = new ArrayList<>(points);
    }

    /**
     * The box around all points; an empty multipoint gives a 0 x 0 box at 0, 0.
     */
    @Override
    public Envelope getExtent() {
        if (points.isEmpty()) {
            return new Envelope(new Point(0.0, 0.0, 0.0, getSpatialReference()), 0.0, 0.0);
        }
        double minX = Double.MAX_VALUE;
        double minY = Double.MAX_VALUE;
        double maxX = -Double.MAX_VALUE;
        double maxY = -Double.MAX_VALUE;
        for (Point point : points) {
            minX = Math.min(minX, point.getX());
            minY = Math.min(minY, point.getY());
            maxX = Math.max(maxX, point.getX());
            maxY = Math.max(maxY, point.getY());
        }
        Point center = new Point((minX + maxX) / 2, (minY + maxY) / 2, 0.0, getSpatialReference());
        return new Envelope(center, maxX - minX, maxY - minY);
    }
}
