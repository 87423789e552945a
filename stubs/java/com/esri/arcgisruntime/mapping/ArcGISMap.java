/*
 * Plain stand-in for the ArcGIS Runtime SDK for Android (com.esri.arcgisruntime), which no package
 * registry serves. It holds only the members the app's mapping/esri classes call. There is no map
 * engine: nothing is drawn or fetched. ArcGISRuntimeEnvironment.setLicense always answers
 * LicenseStatus.INVALID, so the ESRI map screen shows its own licence error.
 */
package com.esri.arcgisruntime.mapping;

import com.esri.arcgisruntime.ArcGISRuntimeException;
import com.esri.arcgisruntime.loadable.StandInLoadable;
import com.esri.arcgisruntime.portal.PortalItem;

/**
 * A map made from a portal item. Without the runtime there are no layers to load, so loading
 * fails.
 */
public class ArcGISMap extends StandInLoadable {
    private final PortalItem portalItem;
    private Viewpoint initialViewpoint;

    public ArcGISMap(PortalItem portalItem) {
        this.portalItem = portalItem;
    }

    public Viewpoint getInitialViewpoint() {
        return initialViewpoint;
    }

    public void setInitialViewpoint(Viewpoint initialViewpoint) {
        this.initialViewpoint = initialViewpoint;
    }

    @Override
    protected ArcGISRuntimeException load() {
        return new ArcGISRuntimeException("Map cannot be loaded: no ArcGIS Runtime", null);
    }
}
