/*
 * Supplies a TTS by resolving a WAVEAudioManager through its Provider and passing it to
 * ApplicationModule.provideTts, and get() repeats both steps on every call. A null from the module
 * method becomes a NullPointerException with a fixed message. The static provideTts does the same
 * for an audio manager the caller already holds.
 */
package com.zalvidor.wave512.injection;

import com.zalvidor.wave512.thinclient.media.TTS;
import com.zalvidor.wave512.thinclient.media.WAVEAudioManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvideTtsFactory implements Factory<TTS> {
  private final ApplicationModule module;

  private final Provider<WAVEAudioManager> audioManagerProvider;

  public ApplicationModule_ProvideTtsFactory(
      ApplicationModule module, Provider<WAVEAudioManager> audioManagerProvider) {
    this.module = module;
    this.audioManagerProvider = audioManagerProvider;
  }

  @Override
  public TTS get() {
    return Preconditions.checkNotNull(
        module.provideTts(audioManagerProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ApplicationModule_ProvideTtsFactory create(
      ApplicationModule module, Provider<WAVEAudioManager> audioManagerProvider) {
    return new ApplicationModule_ProvideTtsFactory(module, audioManagerProvider);
  }

  public static TTS provideTts(ApplicationModule instance, WAVEAudioManager audioManager) {
    return Preconditions.checkNotNull(
        instance.provideTts(audioManager),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
