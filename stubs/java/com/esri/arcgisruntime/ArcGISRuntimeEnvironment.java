/*
 * Plain stand-in for the ArcGIS Runtime SDK for Android (com.esri.arcgisruntime), which no package
 * registry serves. It holds only the members the app's mapping/esri classes call. There is no map
 * engine: nothing is drawn or fetched. ArcGISRuntimeEnvironment.setLicense always answers
 * LicenseStatus.INVALID, so the ESRI map screen shows its own licence error.
 */
package com.esri.arcgisruntime;

public final class ArcGISRuntimeEnvironment {

    private ArcGISRuntimeEnvironment() {
    }

    /**
     * Checks a licence. No licence can be checked without the runtime, so the answer is always
     * INVALID.
     */
    public static LicenseResult setLicense(LicenseInfo licenseInfo) {
        return new LicenseResult(LicenseStatus.INVALID);
    }
}
