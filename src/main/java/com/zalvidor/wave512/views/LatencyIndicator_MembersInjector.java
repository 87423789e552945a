/*
 * Fills the connectionQoS field of a LatencyIndicator for Dagger: create wraps a provider, and
 * each injectMembers call asks it for a value and assigns it through the static setter.
 */
package com.zalvidor.wave512.views;

import com.zalvidor.wave512.thinclient.sdk.router.ConnectionQoS;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LatencyIndicator_MembersInjector implements MembersInjector<LatencyIndicator> {
    private final Provider<ConnectionQoS> connectionQoSProvider;

    public LatencyIndicator_MembersInjector(Provider<ConnectionQoS> provider) {
        this.connectionQoSProvider = provider;
    }

    public static MembersInjector<LatencyIndicator> create(Provider<ConnectionQoS> provider) {
        return new LatencyIndicator_MembersInjector(provider);
    }

    @Override
    public void injectMembers(LatencyIndicator latencyIndicator) {
        // The provider is queried on every call, so whether instances share one ConnectionQoS
        // depends on its scoping.
        injectConnectionQoS(latencyIndicator, this.connectionQoSProvider.get());
    }

    /**
     * Writes the field directly, so connectionQoS must not be private.
     */
    public static void injectConnectionQoS(LatencyIndicator latencyIndicator, ConnectionQoS connectionQoS) {
        latencyIndicator.connectionQoS = connectionQoS;
    }
}
