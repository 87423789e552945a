/*
 * Returns the module's ApplicationWave through a Dagger Factory: get() forwards to the static
 * providesApplication, which asks the module on each call. A null from the module throws
 * NullPointerException with the message below.
 */
package com.zalvidor.wave512.injection;

import com.zalvidor.wave512.ApplicationWave;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Supplies the ApplicationWave instance the module reads. It needs nothing but the module.
 */
public final class ApplicationModule_ProvidesApplicationFactory implements Factory<ApplicationWave> {
  private final ApplicationModule module;

  public ApplicationModule_ProvidesApplicationFactory(ApplicationModule module) {
    this.module = module;
  }

  @Override
  public ApplicationWave get() {
    return providesApplication(module);
  }

  /**
   * Equivalent to the constructor. The module must not be null, or the first get() throws
   * NullPointerException.
   */
  public static ApplicationModule_ProvidesApplicationFactory create(ApplicationModule module) {
    return new ApplicationModule_ProvidesApplicationFactory(module);
  }

  public static ApplicationWave providesApplication(ApplicationModule instance) {
    return Preconditions.checkNotNull(
        instance.providesApplication(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
