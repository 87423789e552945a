/*
 * Creates a WavePlatformManager by passing four resolved dependencies to ApplicationModule:
 * WSDKPreferences, WAVEAudioManager, WaveSoundPool and SessionManager. The constructor or create()
 * only stores the providers. get() resolves all four and delegates to the static
 * provideWavePlatformManager, which calls the module and rejects a null return. WaveSoundPool is
 * itself built from WSDKPreferences and WAVEAudioManager by the sound pool factory, so resolving
 * it can build those dependencies first.
 */
package com.zalvidor.wave512.injection;

import com.zalvidor.wave512.thinclient.data.WSDKPreferences;
import com.zalvidor.wave512.thinclient.media.WAVEAudioManager;
import com.zalvidor.wave512.thinclient.media.WavePlatformManager;
import com.zalvidor.wave512.thinclient.media.WaveSoundPool;
import com.zalvidor.wave512.thinclient.sdk.session.SessionManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvideWavePlatformManagerFactory
    implements Factory<WavePlatformManager> {
  private final ApplicationModule module;

  private final Provider<WSDKPreferences> preferencesProvider;

  private final Provider<WAVEAudioManager> waveAudioManagerProvider;

  /**
   * Queried on every get(). Depending on how this provider is bound, that query may construct a
   * new WaveSoundPool through its own preferences and audio manager dependencies.
   */
  private final Provider<WaveSoundPool> soundPoolProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  /**
   * The arguments are positional across the constructor, create() and
   * provideWavePlatformManager(), so any reordering must be made in all three.
   */
  public ApplicationModule_ProvideWavePlatformManagerFactory(
      ApplicationModule module,
      Provider<WSDKPreferences> preferencesProvider,
      Provider<WAVEAudioManager> waveAudioManagerProvider,
      Provider<WaveSoundPool> soundPoolProvider,
      Provider<SessionManager> sessionManagerProvider) {
    this.module = module;
    this.preferencesProvider = preferencesProvider;
    this.waveAudioManagerProvider = waveAudioManagerProvider;
    this.soundPoolProvider = soundPoolProvider;
    this.sessionManagerProvider = sessionManagerProvider;
  }

  @Override
  public WavePlatformManager get() {
    // Providers are called left to right. A failure in the preferences or audio manager provider
    // stops the sound pool and session manager from being resolved, and the module is then never
    // called.
    return provideWavePlatformManager(
        module,
        preferencesProvider.get(),
        waveAudioManagerProvider.get(),
        soundPoolProvider.get(),
        sessionManagerProvider.get());
  }

  public static ApplicationModule_ProvideWavePlatformManagerFactory create(
      ApplicationModule module,
      Provider<WSDKPreferences> preferencesProvider,
      Provider<WAVEAudioManager> waveAudioManagerProvider,
      Provider<WaveSoundPool> soundPoolProvider,
      Provider<SessionManager> sessionManagerProvider) {
    return new ApplicationModule_ProvideWavePlatformManagerFactory(
        module, preferencesProvider, waveAudioManagerProvider, soundPoolProvider, sessionManagerProvider);
  }

  public static WavePlatformManager provideWavePlatformManager(
      ApplicationModule instance,
      WSDKPreferences preferences,
      WAVEAudioManager waveAudioManager,
      WaveSoundPool waveSoundPool,
      SessionManager sessionManager) {
    // Null from the module method becomes a NullPointerException with this message.
    return Preconditions.checkNotNull(
        instance.provideWavePlatformManager(preferences, waveAudioManager, waveSoundPool, sessionManager),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
