/*
 * Plain stand-in for the ArcGIS Runtime SDK for Android (com.esri.arcgisruntime), which no package
 * registry serves. It holds only the members the app's mapping/esri classes call. There is no map
 * engine: nothing is drawn or fetched. ArcGISRuntimeEnvironment.setLicense always answers
 * LicenseStatus.INVALID, so the ESRI map screen shows its own licence error.
 */
package com.esri.arcgisruntime.geometry;

public class Point extends Geometry {
    private final double x;
    private final double y;
    private final double z;

    public Point(double x, double y) {
        this(x, y, 0.0, null);
    }

    public Point(double x, double y, double z, SpatialReference spatialReference) {
        super(spatialReference);
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    @Override
    public Envelope getExtent() {
        return new Envelope(this, 0.0, 0.0);
    }
}
