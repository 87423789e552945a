/*
 * Supplies a ProfileSelector by resolving the current PreferenceProvider and handing it to
 * ApplicationModule.providesProfileSelector. get() delegates to the static method, which also
 * serves callers that already hold a PreferenceProvider. A null from the module is turned into a
 * NullPointerException.
 */
package com.zalvidor.wave512.injection;

import com.zalvidor.wave512.preferences.PreferenceProvider;
import com.zalvidor.wave512.thinclient.sdk.session.ProfileSelector;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvidesProfileSelectorFactory implements Factory<ProfileSelector> {
    private final ApplicationModule module;

    private final Provider<PreferenceProvider> preferenceProvider;

    public ApplicationModule_ProvidesProfileSelectorFactory(ApplicationModule module,
            Provider<PreferenceProvider> preferenceProvider) {
        this.module = module;
        this.preferenceProvider = preferenceProvider;
    }

    @Override
    public ProfileSelector get() {
        // The PreferenceProvider is fetched anew on every call, so any sharing of one instance is
        // decided by the Provider passed in, not here.
        return providesProfileSelector(module, preferenceProvider.get());
    }

    public static ApplicationModule_ProvidesProfileSelectorFactory create(ApplicationModule module,
            Provider<PreferenceProvider> preferenceProvider) {
        return new ApplicationModule_ProvidesProfileSelectorFactory(module, preferenceProvider);
    }

    public static ProfileSelector providesProfileSelector(ApplicationModule instance,
            PreferenceProvider preferenceProvider) {
        return Preconditions.checkNotNull(instance.providesProfileSelector(preferenceProvider), "Cannot return null from a non-@Nullable @Provides method");
    }
}
