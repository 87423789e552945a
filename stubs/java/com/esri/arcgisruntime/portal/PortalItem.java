/*
 * Plain stand-in for the ArcGIS Runtime SDK for Android (com.esri.arcgisruntime), which no package
 * registry serves. It holds only the members the app's mapping/esri classes call. There is no map
 * engine: nothing is drawn or fetched. ArcGISRuntimeEnvironment.setLicense always answers
 * LicenseStatus.INVALID, so the ESRI map screen shows its own licence error.
 */
package com.esri.arcgisruntime.portal;

import com.esri.arcgisruntime.ArcGISRuntimeException;
import com.esri.arcgisruntime.loadable.StandInLoadable;

import java.util.Calendar;

/**
 * An item of a portal. Its content would come from the ArcGIS service, which the stand-in lacks,
 * so loading fails.
 */
public class PortalItem extends StandInLoadable {
    private final Portal portal;
    private final String itemId;

    public PortalItem(Portal portal, String itemId) {
        this.portal = portal;
        this.itemId = itemId;
    }

    /**
     * When the item was last changed; null while unknown.
     */
    public Calendar getModified() {
        return null;
    }

    @Override
    protected ArcGISRuntimeException load() {
        return new ArcGISRuntimeException("Portal item " + itemId + " cannot be loaded: no ArcGIS Runtime", null);
    }
}
