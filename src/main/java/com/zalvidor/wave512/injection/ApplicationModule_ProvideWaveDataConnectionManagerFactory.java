/*
 * Produces a WaveDataConnectionManager by passing a WSDKPreferences to
 * ApplicationModule.provideWaveDataConnectionManager. Each get() resolves the preferences from the
 * stored provider and calls the module again. This class keeps no cached result, and a null from
 * the module fails fast instead of being returned.
 */
package com.zalvidor.wave512.injection;

import com.zalvidor.wave512.thinclient.data.WSDKPreferences;
import com.zalvidor.wave512.thinclient.session.WaveDataConnectionManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvideWaveDataConnectionManagerFactory
    implements Factory<WaveDataConnectionManager> {
  private final ApplicationModule module;

  /**
   * This provider is queried once per get() call, just before the module method runs.
   */
  private final Provider<WSDKPreferences> preferencesProvider;

  public ApplicationModule_ProvideWaveDataConnectionManagerFactory(
      ApplicationModule module, Provider<WSDKPreferences> preferencesProvider) {
    this.module = module;
    this.preferencesProvider = preferencesProvider;
  }

  @Override
  public WaveDataConnectionManager get() {
    return provideWaveDataConnectionManager(module, preferencesProvider.get());
  }

  public static ApplicationModule_ProvideWaveDataConnectionManagerFactory create(
      ApplicationModule module, Provider<WSDKPreferences> preferencesProvider) {
    return new ApplicationModule_ProvideWaveDataConnectionManagerFactory(
        module, preferencesProvider);
  }

  /**
   * Callers that already hold a WSDKPreferences can use this static method without creating a
   * factory instance.
   */
  public static WaveDataConnectionManager provideWaveDataConnectionManager(
      ApplicationModule instance, WSDKPreferences preferences) {
    // A null return becomes a NullPointerException carrying this message.
    return Preconditions.checkNotNull(
        instance.provideWaveDataConnectionManager(preferences),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
