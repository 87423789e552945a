/*
 * Supplies a PreferenceProvider to the injection graph by forwarding to
 * ApplicationModule.providesPreferenceProvider. Each get() pulls WSDKPreferences and the
 * server-configuration provider from their Providers at call time. It wraps the
 * restrictions-manager Provider in a Lazy and passes all three to the static
 * providesPreferenceProvider, which refuses a null result. Nothing is cached in this class, so
 * every get() yields whatever the module method returns for that call.
 */
package com.zalvidor.wave512.injection;

import com.zalvidor.wave512.preferences.PreferenceProvider;
import com.zalvidor.wave512.settings.InternalMDMSettingsRestrictionsManager;
import com.zalvidor.wave512.thinclient.data.WSDKPreferences;
import com.zalvidor.wave512.thinclient.session.ServerConfigurationPreferenceProvider;

import dagger.Lazy;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvidesPreferenceProviderFactory implements Factory<PreferenceProvider> {
    private final ApplicationModule module;

    private final Provider<WSDKPreferences> wsdkPreferencesProvider;

    private final Provider<ServerConfigurationPreferenceProvider> serverConfigurationPreferenceProvider;

    /**
     * Yields the restrictions manager, but it is only handed on inside a Lazy, so it is resolved
     * only when the module's code calls get on that Lazy, if ever.
     */
    private final Provider<InternalMDMSettingsRestrictionsManager> debugPreferenceProvider;

    public ApplicationModule_ProvidesPreferenceProviderFactory(ApplicationModule module,
            Provider<WSDKPreferences> wsdkPreferencesProvider,
            Provider<ServerConfigurationPreferenceProvider> serverConfigurationPreferenceProvider,
            Provider<InternalMDMSettingsRestrictionsManager> debugPreferenceProvider) {
        this.module = module;
        this.wsdkPreferencesProvider = wsdkPreferencesProvider;
        this.serverConfigurationPreferenceProvider = serverConfigurationPreferenceProvider;
        this.debugPreferenceProvider = debugPreferenceProvider;
    }

    @Override
    public PreferenceProvider get() {
        // A new Lazy is made on each call. DoubleCheck.lazy makes that Lazy call the Provider at
        // most once and reuse the value, but separate get() calls do not share it.
        return providesPreferenceProvider(module, wsdkPreferencesProvider.get(), serverConfigurationPreferenceProvider.get(), DoubleCheck.lazy(debugPreferenceProvider));
    }

    public static ApplicationModule_ProvidesPreferenceProviderFactory create(ApplicationModule module,
            Provider<WSDKPreferences> wsdkPreferencesProvider,
            Provider<ServerConfigurationPreferenceProvider> serverConfigurationPreferenceProvider,
            Provider<InternalMDMSettingsRestrictionsManager> debugPreferenceProvider) {
        return new ApplicationModule_ProvidesPreferenceProviderFactory(module, wsdkPreferencesProvider, serverConfigurationPreferenceProvider, debugPreferenceProvider);
    }

    public static PreferenceProvider providesPreferenceProvider(ApplicationModule instance,
            WSDKPreferences wsdkPreferences, ServerConfigurationPreferenceProvider serverConfigurationPreferenceProvider, Lazy<InternalMDMSettingsRestrictionsManager> debugPreferenceProvider) {
        // checkNotNull throws NullPointerException with this message if the module returns null,
        // so callers never receive a null PreferenceProvider.
        return Preconditions.checkNotNull(instance.providesPreferenceProvider(wsdkPreferences, serverConfigurationPreferenceProvider, debugPreferenceProvider), "Cannot return null from a non-@Nullable @Provides method");
    }
}
