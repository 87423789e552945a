/*
 * Plain stand-in for the ArcGIS Runtime SDK for Android (com.esri.arcgisruntime), which no package
 * registry serves. It holds only the members the app's mapping/esri classes call. There is no map
 * engine: nothing is drawn or fetched. ArcGISRuntimeEnvironment.setLicense always answers
 * LicenseStatus.INVALID, so the ESRI map screen shows its own licence error.
 */
package com.esri.arcgisruntime.geometry;

public final class SpatialReference {
    private final int wkid;

    SpatialReference(int wkid) {
        this.wkid = wkid;
    }

    public int getWkid() {
        return wkid;
    }
}
