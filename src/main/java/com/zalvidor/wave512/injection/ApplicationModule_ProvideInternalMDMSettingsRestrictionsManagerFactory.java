/*
 * Hands out the InternalMDMSettingsRestrictionsManager returned by the application module's
 * no-argument provideInternalMDMSettingsRestrictionsManager, checked so a null never reaches the
 * caller.
 */
package com.zalvidor.wave512.injection;

import com.zalvidor.wave512.settings.InternalMDMSettingsRestrictionsManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApplicationModule_ProvideInternalMDMSettingsRestrictionsManagerFactory implements Factory<InternalMDMSettingsRestrictionsManager> {
  private final ApplicationModule module;

  public ApplicationModule_ProvideInternalMDMSettingsRestrictionsManagerFactory(
      ApplicationModule module) {
    // Only the module is stored; a null module is accepted here and fails at the first get().
    this.module = module;
  }

  @Override
  public InternalMDMSettingsRestrictionsManager get() {
    // Each call goes back to the module, and a null result throws a NullPointerException carrying
    // the message below.
    return Preconditions.checkNotNull(
        module.provideInternalMDMSettingsRestrictionsManager(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ApplicationModule_ProvideInternalMDMSettingsRestrictionsManagerFactory create(ApplicationModule module) {
    return new ApplicationModule_ProvideInternalMDMSettingsRestrictionsManagerFactory(module);
  }

  /**
   * Static path for callers that already hold the module; it applies the same null check as get().
   */
  public static InternalMDMSettingsRestrictionsManager provideInternalMDMSettingsRestrictionsManager(
      ApplicationModule instance) {
    return Preconditions.checkNotNull(
        instance.provideInternalMDMSettingsRestrictionsManager(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
