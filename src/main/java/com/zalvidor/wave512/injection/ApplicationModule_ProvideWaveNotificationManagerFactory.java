/*
 * Obtains a WaveNotificationManager directly from
 * ApplicationModule.provideWaveNotificationManager, which takes no dependencies. Each get() calls
 * the module again and fails with a NullPointerException if the module returns null.
 */
package com.zalvidor.wave512.injection;

import com.zalvidor.wave512.notifications.WaveNotificationManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApplicationModule_ProvideWaveNotificationManagerFactory
    implements Factory<WaveNotificationManager> {
  private final ApplicationModule module;

  public ApplicationModule_ProvideWaveNotificationManagerFactory(ApplicationModule module) {
    this.module = module;
  }

  @Override
  public WaveNotificationManager get() {
    // No result is stored, so repeated get() calls return whatever the module produces each time.
    return provideWaveNotificationManager(module);
  }

  public static ApplicationModule_ProvideWaveNotificationManagerFactory create(
      ApplicationModule module) {
    return new ApplicationModule_ProvideWaveNotificationManagerFactory(module);
  }

  /**
   * This static form lets a caller that already has the module skip creating a factory.
   */
  public static WaveNotificationManager provideWaveNotificationManager(ApplicationModule instance) {
    return Preconditions.checkNotNull(
        instance.provideWaveNotificationManager(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
