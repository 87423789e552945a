/*
 * Supplies an AugmentedSessionManagerImpl by taking a SessionManager from its provider and passing
 * it to ApplicationModule.providesAugmentedSessionManagerImpl. get() resolves the provider on
 * every call and delegates to the static helper, which refuses a null result; callers that already
 * hold a SessionManager can call that helper directly.
 */
package com.zalvidor.wave512.injection;

import com.zalvidor.wave512.login.AugmentedSessionManagerImpl;
import com.zalvidor.wave512.thinclient.sdk.session.SessionManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvidesAugmentedSessionManagerImplFactory implements Factory<AugmentedSessionManagerImpl> {
    private final ApplicationModule module;
    private final Provider<SessionManager> sessionManagerProvider;

    public ApplicationModule_ProvidesAugmentedSessionManagerImplFactory(ApplicationModule applicationModule, Provider<SessionManager> sessionManagerProvider) {
        this.module = applicationModule;
        this.sessionManagerProvider = sessionManagerProvider;
    }

    @Override
    public AugmentedSessionManagerImpl get() {
        // The SessionManager is fetched at call time rather than in the constructor, so creating
        // this factory never touches the SessionManager binding.
        return providesAugmentedSessionManagerImpl(this.module, this.sessionManagerProvider.get());
    }

    public static ApplicationModule_ProvidesAugmentedSessionManagerImplFactory create(ApplicationModule applicationModule, Provider<SessionManager> sessionManagerProvider) {
        return new ApplicationModule_ProvidesAugmentedSessionManagerImplFactory(applicationModule, sessionManagerProvider);
    }

    public static AugmentedSessionManagerImpl providesAugmentedSessionManagerImpl(ApplicationModule applicationModule, SessionManager sessionManager) {
        // A null result raises a NullPointerException with this message.
        return Preconditions.checkNotNull(applicationModule.providesAugmentedSessionManagerImpl(sessionManager), "Cannot return null from a non-@Nullable @Provides method");
    }
}
