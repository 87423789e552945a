/*
 * Supplies an EndpointManager by taking a PTTManager from its provider and passing it to
 * ApplicationModule.providesEndpointManager, with the static helper refusing a null result. The
 * provider is queried on each get() and never in the constructor.
 */
package com.zalvidor.wave512.injection;

import com.zalvidor.wave512.thinclient.client.EndpointManager;
import com.zalvidor.wave512.thinclient.ptt.PTTManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvidesEndpointManagerFactory implements Factory<EndpointManager> {
    private final ApplicationModule module;
    private final Provider<PTTManager> pttManagerProvider;

    public ApplicationModule_ProvidesEndpointManagerFactory(ApplicationModule applicationModule, Provider<PTTManager> pttManagerProvider) {
        this.module = applicationModule;
        this.pttManagerProvider = pttManagerProvider;
    }

    @Override
    public EndpointManager get() {
        // If the PTTManager provider throws, the module method is not called.
        return providesEndpointManager(this.module, this.pttManagerProvider.get());
    }

    public static ApplicationModule_ProvidesEndpointManagerFactory create(ApplicationModule applicationModule, Provider<PTTManager> pttManagerProvider) {
        return new ApplicationModule_ProvidesEndpointManagerFactory(applicationModule, pttManagerProvider);
    }

    public static EndpointManager providesEndpointManager(ApplicationModule applicationModule, PTTManager pttManager) {
        // A null EndpointManager from the module raises a NullPointerException with this message.
        return Preconditions.checkNotNull(applicationModule.providesEndpointManager(pttManager), "Cannot return null from a non-@Nullable @Provides method");
    }
}
