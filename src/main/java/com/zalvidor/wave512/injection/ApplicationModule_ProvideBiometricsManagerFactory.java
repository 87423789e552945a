/*
 * Turns ApplicationModule.provideBiometricsManager into a Factory the component can call on
 * demand. Each get asks the preferences provider for a WSDKPreferences and passes it, with the
 * module, to the static provideBiometricsManager, which makes the module call and the null check.
 */
package com.zalvidor.wave512.injection;

import com.zalvidor.wave512.biometrics.BiometricsManager;
import com.zalvidor.wave512.thinclient.data.WSDKPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Supplies BiometricsManager from WSDKPreferences. Nothing is cached here.
 */
public final class ApplicationModule_ProvideBiometricsManagerFactory implements Factory<BiometricsManager> {
  private final ApplicationModule module;

  /**
   * Read on every get, so the provider's own instance policy decides whether successive
   * BiometricsManagers share one preferences object.
   */
  private final Provider<WSDKPreferences> preferencesProvider;

  public ApplicationModule_ProvideBiometricsManagerFactory(ApplicationModule module,
      Provider<WSDKPreferences> preferencesProvider) {
    this.module = module;
    this.preferencesProvider = preferencesProvider;
  }

  @Override
  public BiometricsManager get() {
    return provideBiometricsManager(module, preferencesProvider.get());
  }

  public static ApplicationModule_ProvideBiometricsManagerFactory create(ApplicationModule module,
      Provider<WSDKPreferences> preferencesProvider) {
    return new ApplicationModule_ProvideBiometricsManagerFactory(module, preferencesProvider);
  }

  /**
   * A null from the module throws NullPointerException here instead of reaching callers.
   */
  public static BiometricsManager provideBiometricsManager(ApplicationModule instance,
      WSDKPreferences preferences) {
    // The string becomes the exception message, so a crash log shows that the module method broke
    // its non-null contract.
    return Preconditions.checkNotNull(
        instance.provideBiometricsManager(preferences),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
