/*
 * Builds the AnalyticsManager by passing an Analytics instance, preferences, the SessionManager,
 * ConnectionQoS and a PreferenceProvider to ApplicationModule.provideAnalyticsHelper. get()
 * obtains all five inputs from their providers, calls the static provideAnalyticsHelper with the
 * module and returns its checked result. The module and the providers are fixed at construction
 * and are the only state.
 */
package com.zalvidor.wave512.injection;

import com.zalvidor.wave512.preferences.PreferenceProvider;
import com.zalvidor.wave512.thinclient.analytics.Analytics;
import com.zalvidor.wave512.thinclient.analytics.AnalyticsManager;
import com.zalvidor.wave512.thinclient.data.WSDKPreferences;
import com.zalvidor.wave512.thinclient.sdk.router.ConnectionQoS;
import com.zalvidor.wave512.thinclient.sdk.session.SessionManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Supplies the AnalyticsManager binding (named "helper" in the module) from five providers.
 * Nothing is cached here, so every get() goes through the module method again.
 */
public final class ApplicationModule_ProvideAnalyticsHelperFactory implements Factory<AnalyticsManager> {
  /**
   * The same module object is used for every get(), so any state it keeps is seen by every call.
   */
  private final ApplicationModule module;

  private final Provider<Analytics> analyticsProvider;

  private final Provider<WSDKPreferences> preferencesProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  private final Provider<ConnectionQoS> connectionQoSProvider;

  private final Provider<PreferenceProvider> preferenceProviderProvider;

  public ApplicationModule_ProvideAnalyticsHelperFactory(ApplicationModule module,
      Provider<Analytics> analyticsProvider,
      Provider<WSDKPreferences> preferencesProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<ConnectionQoS> connectionQoSProvider,
      Provider<PreferenceProvider> preferenceProviderProvider) {
    this.module = module;
    this.analyticsProvider = analyticsProvider;
    this.preferencesProvider = preferencesProvider;
    this.sessionManagerProvider = sessionManagerProvider;
    this.connectionQoSProvider = connectionQoSProvider;
    this.preferenceProviderProvider = preferenceProviderProvider;
  }

  @Override
  public AnalyticsManager get() {
    // Java evaluates the arguments left to right, so the providers run in this order. A throw from
    // one of them skips the later providers and the module call. Calling get() twice makes two
    // module calls, so a single shared AnalyticsManager has to come from scoping outside this
    // class.
    return provideAnalyticsHelper(module, analyticsProvider.get(), preferencesProvider.get(), sessionManagerProvider.get(), connectionQoSProvider.get(), preferenceProviderProvider.get());
  }

  public static ApplicationModule_ProvideAnalyticsHelperFactory create(ApplicationModule module,
      Provider<Analytics> analyticsProvider,
      Provider<WSDKPreferences> preferencesProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<ConnectionQoS> connectionQoSProvider,
      Provider<PreferenceProvider> preferenceProviderProvider) {
    return new ApplicationModule_ProvideAnalyticsHelperFactory(module, analyticsProvider, preferencesProvider, sessionManagerProvider, connectionQoSProvider, preferenceProviderProvider);
  }

  /**
   * A null from the module throws NullPointerException here instead of reaching callers.
   */
  public static AnalyticsManager provideAnalyticsHelper(ApplicationModule instance,
      Analytics analytics,
      WSDKPreferences preferences,
      SessionManager sessionManager,
      ConnectionQoS connectionQoS,
      PreferenceProvider preferenceProvider) {
    // Code that already holds the five dependencies can use this static form to build the manager
    // with the same null check and no providers.
    return Preconditions.checkNotNull(
        instance.provideAnalyticsHelper(analytics, preferences, sessionManager, connectionQoS, preferenceProvider),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
