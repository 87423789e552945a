/*
 * Supplies the MediaMessageTracker from the application module's no-argument
 * provideMediaMessageTracker, with no other dependencies.
 */
package com.zalvidor.wave512.injection;

import com.zalvidor.wave512.thinclient.client.MediaMessageTracker;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApplicationModule_ProvideMediaMessageTrackerFactory implements Factory<MediaMessageTracker> {
  private final ApplicationModule module;

  public ApplicationModule_ProvideMediaMessageTrackerFactory(ApplicationModule module) {
    this.module = module;
  }

  @Override
  public MediaMessageTracker get() {
    // The module method runs on every request; a null return throws a NullPointerException with
    // the message below.
    return Preconditions.checkNotNull(
        module.provideMediaMessageTracker(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ApplicationModule_ProvideMediaMessageTrackerFactory create(ApplicationModule module) {
    return new ApplicationModule_ProvideMediaMessageTrackerFactory(module);
  }

  /**
   * Same null-checked call without a factory instance, for callers holding the module.
   */
  public static MediaMessageTracker provideMediaMessageTracker(ApplicationModule instance) {
    return Preconditions.checkNotNull(
        instance.provideMediaMessageTracker(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
