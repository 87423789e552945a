package com.zalvidor.wave512.thinclient.session;

/**
 * Callback used by the various connection state managers.
 */
public interface WaveConnectionCallback {
    public void onConnectionCallback(int connectionCallbackType);
}
