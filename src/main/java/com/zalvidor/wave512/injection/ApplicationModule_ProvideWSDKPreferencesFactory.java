/*
 * Supplies WSDKPreferences from ApplicationModule.provideWSDKPreferences, which takes no
 * dependencies, so the Factory holds only the module. Each get() calls the module method again and
 * throws NullPointerException with a fixed message if it returns null. The static
 * provideWSDKPreferences makes that same call for a module instance passed in.
 */
package com.zalvidor.wave512.injection;

import com.zalvidor.wave512.thinclient.data.WSDKPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApplicationModule_ProvideWSDKPreferencesFactory implements Factory<WSDKPreferences> {
  private final ApplicationModule module;

  public ApplicationModule_ProvideWSDKPreferencesFactory(ApplicationModule module) {
    this.module = module;
  }

  @Override
  public WSDKPreferences get() {
    return Preconditions.checkNotNull(
        module.provideWSDKPreferences(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ApplicationModule_ProvideWSDKPreferencesFactory create(ApplicationModule module) {
    return new ApplicationModule_ProvideWSDKPreferencesFactory(module);
  }

  public static WSDKPreferences provideWSDKPreferences(ApplicationModule instance) {
    return Preconditions.checkNotNull(
        instance.provideWSDKPreferences(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
