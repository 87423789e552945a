/*
 * Plain stand-in for the ArcGIS Runtime SDK for Android (com.esri.arcgisruntime), which no package
 * registry serves. It holds only the members the app's mapping/esri classes call. There is no map
 * engine: nothing is drawn or fetched. ArcGISRuntimeEnvironment.setLicense always answers
 * LicenseStatus.INVALID, so the ESRI map screen shows its own licence error.
 */
package com.esri.arcgisruntime.portal;

import com.esri.arcgisruntime.ArcGISRuntimeException;
import com.esri.arcgisruntime.loadable.StandInLoadable;
import com.esri.arcgisruntime.security.UserCredential;

/**
 * A portal. Loading makes its description at once (nothing is fetched); the licence it carries
 * is then refused by ArcGISRuntimeEnvironment.setLicense.
 */
public class Portal extends StandInLoadable {
    private final String url;
    private final boolean loginRequired;
    private UserCredential credential;
    private PortalInfo portalInfo;

    public Portal(String url, boolean loginRequired) {
        this.url = url;
        this.loginRequired = loginRequired;
    }

    public String getUrl() {
        return url;
    }

    public void setCredential(UserCredential credential) {
        this.credential = credential;
    }

    public UserCredential getCredential() {
        return credential;
    }

    /**
     * Null until the portal has loaded.
     */
    public PortalInfo getPortalInfo() {
        return portalInfo;
    }

    @Override
    protected ArcGISRuntimeException load() {
        if (loginRequired && credential == null) {
            return new ArcGISRuntimeException("Portal " + url + " requires a login", null);
        }
        portalInfo = new PortalInfo();
        return null;
    }
}
