/*
 * Hands out the FragmentSettingsApplicationConstants returned by the application module's
 * no-argument provideFragmentSettingsApplicationConstants, checked so a null never reaches the
 * caller.
 */
package com.zalvidor.wave512.injection;

import com.zalvidor.wave512.settings.FragmentSettingsApplicationConstants;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApplicationModule_ProvideFragmentSettingsApplicationConstantsFactory implements Factory<FragmentSettingsApplicationConstants> {
  private final ApplicationModule module;

  public ApplicationModule_ProvideFragmentSettingsApplicationConstantsFactory(
      ApplicationModule module) {
    // Only the module is stored; a null module is accepted here and fails at the first get().
    this.module = module;
  }

  @Override
  public FragmentSettingsApplicationConstants get() {
    // Each call goes back to the module, and a null result throws a NullPointerException carrying
    // the message below.
    return Preconditions.checkNotNull(
        module.provideFragmentSettingsApplicationConstants(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ApplicationModule_ProvideFragmentSettingsApplicationConstantsFactory create(ApplicationModule module) {
    return new ApplicationModule_ProvideFragmentSettingsApplicationConstantsFactory(module);
  }

  /**
   * Static path for callers that already hold the module; it applies the same null check as get().
   */
  public static FragmentSettingsApplicationConstants provideFragmentSettingsApplicationConstants(
      ApplicationModule instance) {
    return Preconditions.checkNotNull(
        instance.provideFragmentSettingsApplicationConstants(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
