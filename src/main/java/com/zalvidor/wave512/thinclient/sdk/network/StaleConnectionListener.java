package com.zalvidor.wave512.thinclient.sdk.network;

/**
 * Told when a request went unanswered for too long, so the connection is taken as dead.
 */
public interface StaleConnectionListener {
    void connectionStale();
}
