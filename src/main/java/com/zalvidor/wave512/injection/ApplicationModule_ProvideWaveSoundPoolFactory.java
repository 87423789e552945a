/*
 * Builds a WaveSoundPool from WSDKPreferences and a WAVEAudioManager through
 * ApplicationModule.provideWaveSoundPool. get() resolves the preferences first and then the audio
 * manager, and passes both to the static provideWaveSoundPool. That method calls the module and
 * throws on a null result. The platform manager factory asks for this type, so building a
 * WavePlatformManager can pass through here.
 */
package com.zalvidor.wave512.injection;

import com.zalvidor.wave512.thinclient.data.WSDKPreferences;
import com.zalvidor.wave512.thinclient.media.WAVEAudioManager;
import com.zalvidor.wave512.thinclient.media.WaveSoundPool;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvideWaveSoundPoolFactory implements Factory<WaveSoundPool> {
  private final ApplicationModule module;

  private final Provider<WSDKPreferences> preferencesProvider;

  /**
   * Queried on every get() after preferencesProvider. If the preferences provider throws, this
   * provider is never reached.
   */
  private final Provider<WAVEAudioManager> waveAudioManagerProvider;

  public ApplicationModule_ProvideWaveSoundPoolFactory(
      ApplicationModule module,
      Provider<WSDKPreferences> preferencesProvider,
      Provider<WAVEAudioManager> waveAudioManagerProvider) {
    this.module = module;
    this.preferencesProvider = preferencesProvider;
    this.waveAudioManagerProvider = waveAudioManagerProvider;
  }

  @Override
  public WaveSoundPool get() {
    // No WaveSoundPool is retained between calls; each get() asks the module for one.
    return provideWaveSoundPool(module, preferencesProvider.get(), waveAudioManagerProvider.get());
  }

  public static ApplicationModule_ProvideWaveSoundPoolFactory create(
      ApplicationModule module,
      Provider<WSDKPreferences> preferencesProvider,
      Provider<WAVEAudioManager> waveAudioManagerProvider) {
    return new ApplicationModule_ProvideWaveSoundPoolFactory(
        module, preferencesProvider, waveAudioManagerProvider);
  }

  public static WaveSoundPool provideWaveSoundPool(
      ApplicationModule instance,
      WSDKPreferences preferences,
      WAVEAudioManager waveAudioManager) {
    // A null sound pool causes a NullPointerException with this message rather than being handed
    // to the caller.
    return Preconditions.checkNotNull(instance.provideWaveSoundPool(preferences, waveAudioManager),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
