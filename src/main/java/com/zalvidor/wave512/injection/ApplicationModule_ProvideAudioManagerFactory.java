/*
 * Hands out the module's AudioManager as a Dagger Factory: get() forwards to the static
 * provideAudioManager, which asks the module again on every call and keeps no copy here. A null
 * result throws NullPointerException instead of reaching an injected field.
 */
package com.zalvidor.wave512.injection;

import android.media.AudioManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Factory for the platform AudioManager. It needs nothing but the module.
 */
public final class ApplicationModule_ProvideAudioManagerFactory implements Factory<AudioManager> {
  private final ApplicationModule module;

  public ApplicationModule_ProvideAudioManagerFactory(ApplicationModule module) {
    this.module = module;
  }

  @Override
  public AudioManager get() {
    return provideAudioManager(module);
  }

  public static ApplicationModule_ProvideAudioManagerFactory create(ApplicationModule module) {
    return new ApplicationModule_ProvideAudioManagerFactory(module);
  }

  /**
   * Static, so callers can use the module directly without building a factory.
   */
  public static AudioManager provideAudioManager(ApplicationModule instance) {
    return Preconditions.checkNotNull(
        instance.provideAudioManager(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
