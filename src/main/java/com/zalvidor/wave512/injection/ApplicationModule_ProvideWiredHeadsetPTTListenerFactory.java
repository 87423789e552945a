/*
 * Builds a WiredHeadsetPTTListener by pulling a PTTManager and WSDKPreferences from their
 * providers and passing them to ApplicationModule.provideWiredHeadsetPTTListener. get() resolves
 * both providers on every call and hands off to the static helper, which rejects a null result.
 * Callers that already hold both dependencies can call that helper directly and skip the
 * providers.
 */
package com.zalvidor.wave512.injection;

import com.zalvidor.wave512.ptt.WiredHeadsetPTTListener;
import com.zalvidor.wave512.thinclient.data.WSDKPreferences;
import com.zalvidor.wave512.thinclient.ptt.PTTManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvideWiredHeadsetPTTListenerFactory implements Factory<WiredHeadsetPTTListener> {
    private final ApplicationModule module;
    private final Provider<PTTManager> pttManagerProvider;
    private final Provider<WSDKPreferences> preferencesProvider;

    public ApplicationModule_ProvideWiredHeadsetPTTListenerFactory(ApplicationModule applicationModule, Provider<PTTManager> pttManagerProvider, Provider<WSDKPreferences> preferencesProvider) {
        this.module = applicationModule;
        this.pttManagerProvider = pttManagerProvider;
        this.preferencesProvider = preferencesProvider;
    }

    @Override
    public WiredHeadsetPTTListener get() {
        // Arguments are evaluated left to right, so the PTTManager provider is queried first; if
        // either get() throws, the module method is never reached.
        return provideWiredHeadsetPTTListener(this.module, this.pttManagerProvider.get(), this.preferencesProvider.get());
    }

    public static ApplicationModule_ProvideWiredHeadsetPTTListenerFactory create(ApplicationModule applicationModule, Provider<PTTManager> pttManagerProvider, Provider<WSDKPreferences> preferencesProvider) {
        return new ApplicationModule_ProvideWiredHeadsetPTTListenerFactory(applicationModule, pttManagerProvider, preferencesProvider);
    }

    public static WiredHeadsetPTTListener provideWiredHeadsetPTTListener(ApplicationModule applicationModule, PTTManager pttManager, WSDKPreferences preferences) {
        // A null from the module method becomes a NullPointerException carrying this message
        // rather than reaching the caller.
        return Preconditions.checkNotNull(applicationModule.provideWiredHeadsetPTTListener(pttManager, preferences), "Cannot return null from a non-@Nullable @Provides method");
    }
}
