/*
 * Supplies the EmergencyButtonPressManager built by the application module's no-argument
 * provideEmergencyPressManager, with no other dependencies to resolve.
 */
package com.zalvidor.wave512.injection;

import com.zalvidor.wave512.thinclient.emergency.EmergencyButtonPressManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApplicationModule_ProvideEmergencyPressManagerFactory implements Factory<EmergencyButtonPressManager> {
  private final ApplicationModule module;

  public ApplicationModule_ProvideEmergencyPressManagerFactory(ApplicationModule module) {
    this.module = module;
  }

  @Override
  public EmergencyButtonPressManager get() {
    // The module is called again on every request, and a null return raises a NullPointerException
    // with the message below instead of being handed on.
    return Preconditions.checkNotNull(
        module.provideEmergencyPressManager(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ApplicationModule_ProvideEmergencyPressManagerFactory create(ApplicationModule module) {
    return new ApplicationModule_ProvideEmergencyPressManagerFactory(module);
  }

  /**
   * Same null-checked module call for callers that hold only the module and want no factory
   * object.
   */
  public static EmergencyButtonPressManager provideEmergencyPressManager(ApplicationModule instance) {
    return Preconditions.checkNotNull(
        instance.provideEmergencyPressManager(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
