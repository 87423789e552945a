/*
 * Plain stand-in for the ArcGIS Runtime SDK for Android (com.esri.arcgisruntime), which no package
 * registry serves. It holds only the members the app's mapping/esri classes call. There is no map
 * engine: nothing is drawn or fetched. ArcGISRuntimeEnvironment.setLicense always answers
 * LicenseStatus.INVALID, so the ESRI map screen shows its own licence error.
 */
package com.esri.arcgisruntime.io;

import java.util.Collections;
import java.util.List;

/**
 * An error a server reported in its JSON answer, with the server's detail lines.
 */
public class JsonEmbeddedException extends Exception {
    private final List<String> details;

    public JsonEmbeddedException(String message, List<String> details) {
        super(message);
        this.details = details == null ? Collections.<String>emptyList() : details;
    }

    public List<String> getDetails() {
        return details;
    }
}
