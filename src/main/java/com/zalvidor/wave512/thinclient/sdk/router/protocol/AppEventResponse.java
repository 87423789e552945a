/*
 * Holds the reference id string of an application event response.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

public abstract class AppEventResponse {

    public abstract String refId();
}
