/*
 * Supplies Android's ConnectivityManager by asking ApplicationModule.providesConnectivityManager
 * for it on every get(), with no inputs from other providers, and rejects a null result.
 */
package com.zalvidor.wave512.injection;

import android.net.ConnectivityManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApplicationModule_ProvidesConnectivityManagerFactory implements Factory<ConnectivityManager> {
    private final ApplicationModule module;

    public ApplicationModule_ProvidesConnectivityManagerFactory(ApplicationModule applicationModule) {
        this.module = applicationModule;
    }

    @Override
    public ConnectivityManager get() {
        // No caching happens here: each call goes back to the module.
        return providesConnectivityManager(this.module);
    }

    public static ApplicationModule_ProvidesConnectivityManagerFactory create(ApplicationModule applicationModule) {
        return new ApplicationModule_ProvidesConnectivityManagerFactory(applicationModule);
    }

    public static ConnectivityManager providesConnectivityManager(ApplicationModule applicationModule) {
        // A null ConnectivityManager from the module becomes a NullPointerException with this
        // message rather than being handed out.
        return Preconditions.checkNotNull(applicationModule.providesConnectivityManager(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
