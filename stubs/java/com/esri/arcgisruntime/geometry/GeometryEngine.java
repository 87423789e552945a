/*
 * Plain stand-in for the ArcGIS Runtime SDK for Android (com.esri.arcgisruntime), which no package
 * registry serves. It holds only the members the app's mapping/esri classes call. There is no map
 * engine: nothing is drawn or fetched. ArcGISRuntimeEnvironment.setLicense always answers
 * LicenseStatus.INVALID, so the ESRI map screen shows its own licence error.
 */
package com.esri.arcgisruntime.geometry;

public final class GeometryEngine {
    private GeometryEngine() {
    }

    /**
     * Projects a geometry into a spatial reference. Every geometry of the stand-in is in WGS 84,
     * so it is returned as it is.
     */
    public static Geometry project(Geometry geometry, SpatialReference spatialReference) {
        return geometry;
    }
}
