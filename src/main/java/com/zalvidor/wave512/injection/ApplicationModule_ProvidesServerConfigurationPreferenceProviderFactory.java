/*
 * Supplies the ServerConfigurationPreferenceProvider straight from ApplicationModule, which needs
 * no other dependencies; get() and the static method both end in the module call, guarded against
 * a null return.
 */
package com.zalvidor.wave512.injection;

import com.zalvidor.wave512.thinclient.session.ServerConfigurationPreferenceProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApplicationModule_ProvidesServerConfigurationPreferenceProviderFactory implements Factory<ServerConfigurationPreferenceProvider> {
    private final ApplicationModule module;

    public ApplicationModule_ProvidesServerConfigurationPreferenceProviderFactory(
            ApplicationModule module) {
        this.module = module;
    }

    @Override
    public ServerConfigurationPreferenceProvider get() {
        // Calls the module each time, so whether the same instance comes back depends on the
        // module method, since nothing is held here.
        return providesServerConfigurationPreferenceProvider(module);
    }

    public static ApplicationModule_ProvidesServerConfigurationPreferenceProviderFactory create(
            ApplicationModule module) {
        return new ApplicationModule_ProvidesServerConfigurationPreferenceProviderFactory(module);
    }

    public static ServerConfigurationPreferenceProvider providesServerConfigurationPreferenceProvider(
            ApplicationModule instance) {
        // A null from the module raises NullPointerException with this message instead of being
        // returned.
        return Preconditions.checkNotNull(instance.providesServerConfigurationPreferenceProvider(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
