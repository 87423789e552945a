/*
 * Supplies a WSDKServerConfigurationInfoManager by resolving five dependencies through their
 * Providers and passing them to ApplicationModule.provideWSDKServerConfigurationInfoManager.
 * Construction and create only store references, and each get() resolves all five and calls the
 * module method anew. A null return becomes a NullPointerException. The static
 * provideWSDKServerConfigurationInfoManager applies that check to instances the caller already
 * holds.
 */
package com.zalvidor.wave512.injection;

import com.zalvidor.wave512.preferences.PreferenceProvider;
import com.zalvidor.wave512.thinclient.analytics.AnalyticsManager;
import com.zalvidor.wave512.thinclient.data.WSDKPreferences;
import com.zalvidor.wave512.thinclient.location.WSDKLocationManager;
import com.zalvidor.wave512.thinclient.session.ServerConfigurationPreferenceProvider;
import com.zalvidor.wave512.thinclient.session.WSDKServerConfigurationInfoManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvideWSDKServerConfigurationInfoManagerFactory implements Factory<WSDKServerConfigurationInfoManager> {
  private final ApplicationModule module;

  private final Provider<WSDKPreferences> preferencesProvider;

  private final Provider<AnalyticsManager> analyticsManagerProvider;

  private final Provider<WSDKLocationManager> locationManagerProvider;

  /**
   * Unlike the other fields, this name has no Provider suffix, yet it holds a Provider of
   * ServerConfigurationPreferenceProvider. get() calls get() on it to obtain the
   * ServerConfigurationPreferenceProvider instance itself.
   */
  private final Provider<ServerConfigurationPreferenceProvider> serverConfigurationPreferenceProvider;

  /**
   * Holds a Provider of PreferenceProvider, a type separate from WSDKPreferences; both are
   * resolved and passed as distinct arguments.
   */
  private final Provider<PreferenceProvider> preferenceProvider;

  public ApplicationModule_ProvideWSDKServerConfigurationInfoManagerFactory(ApplicationModule module,
      Provider<WSDKPreferences> preferencesProvider,
      Provider<AnalyticsManager> analyticsManagerProvider,
      Provider<WSDKLocationManager> locationManagerProvider,
      Provider<ServerConfigurationPreferenceProvider> serverConfigurationPreferenceProvider,
      Provider<PreferenceProvider> preferenceProvider) {
    this.module = module;
    this.preferencesProvider = preferencesProvider;
    this.analyticsManagerProvider = analyticsManagerProvider;
    this.locationManagerProvider = locationManagerProvider;
    this.serverConfigurationPreferenceProvider = serverConfigurationPreferenceProvider;
    this.preferenceProvider = preferenceProvider;
  }

  @Override
  public WSDKServerConfigurationInfoManager get() {
    // Resolution runs left to right: preferences, analytics, location, server configuration
    // preference provider, preference provider. An exception from one of them stops the rest and
    // skips the module method.
    return Preconditions.checkNotNull(
        module.provideWSDKServerConfigurationInfoManager(
            preferencesProvider.get(), 
            analyticsManagerProvider.get(), 
            locationManagerProvider.get(), 
            serverConfigurationPreferenceProvider.get(), 
            preferenceProvider.get()), 
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ApplicationModule_ProvideWSDKServerConfigurationInfoManagerFactory create(
      ApplicationModule module,
      Provider<WSDKPreferences> preferencesProvider,
      Provider<AnalyticsManager> analyticsManagerProvider,
      Provider<WSDKLocationManager> locationManagerProvider,
      Provider<ServerConfigurationPreferenceProvider> serverConfigurationPreferenceProvider,
      Provider<PreferenceProvider> preferenceProvider) {
    return new ApplicationModule_ProvideWSDKServerConfigurationInfoManagerFactory(module, preferencesProvider, analyticsManagerProvider, locationManagerProvider, serverConfigurationPreferenceProvider, preferenceProvider);
  }

  /**
   * Takes already resolved values in the order get() passes them, so no Provider is consulted; the
   * null check and message match get().
   */
  public static WSDKServerConfigurationInfoManager provideWSDKServerConfigurationInfoManager(
      ApplicationModule instance,
      WSDKPreferences preferences,
      AnalyticsManager analyticsManager,
      WSDKLocationManager locationManager,
      ServerConfigurationPreferenceProvider serverConfigurationPreferenceProvider,
      PreferenceProvider preferenceProvider) {
    return Preconditions.checkNotNull(
        instance.provideWSDKServerConfigurationInfoManager(
            preferences, 
            analyticsManager, 
            locationManager, 
            serverConfigurationPreferenceProvider, 
            preferenceProvider), 
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
