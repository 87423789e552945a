/*
 * Supplies a WAVEAudioManager by passing four dependencies, each resolved through its Provider, to
 * ApplicationModule.provideWaveAudioManager: an Android AudioManager, a WtcMediaCodec,
 * WSDKPreferences and a SessionManager. Each get() resolves the four Providers and calls the
 * module method again, throwing NullPointerException if it returns null. The static
 * provideWaveAudioManager does the same for callers that already have the instances.
 */
package com.zalvidor.wave512.injection;

import android.media.AudioManager;

import com.zalvidor.wave512.thinclient.data.WSDKPreferences;
import com.zalvidor.wave512.thinclient.media.WAVEAudioManager;
import com.zalvidor.wave512.thinclient.media.WtcMediaCodec;
import com.zalvidor.wave512.thinclient.sdk.session.SessionManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvideWaveAudioManagerFactory implements Factory<WAVEAudioManager> {
  private final ApplicationModule module;

  /**
   * Provides the platform android.media.AudioManager, which is distinct from the WAVEAudioManager
   * this Factory produces.
   */
  private final Provider<AudioManager> audioManagerProvider;

  private final Provider<WtcMediaCodec> mediaCodecProvider;

  private final Provider<WSDKPreferences> wsdkPreferencesProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  public ApplicationModule_ProvideWaveAudioManagerFactory(ApplicationModule module,
      Provider<AudioManager> audioManagerProvider,
      Provider<WtcMediaCodec> mediaCodecProvider,
      Provider<WSDKPreferences> wsdkPreferencesProvider,
      Provider<SessionManager> sessionManagerProvider) {
    this.module = module;
    this.audioManagerProvider = audioManagerProvider;
    this.mediaCodecProvider = mediaCodecProvider;
    this.wsdkPreferencesProvider = wsdkPreferencesProvider;
    this.sessionManagerProvider = sessionManagerProvider;
  }

  @Override
  public WAVEAudioManager get() {
    // Arguments are evaluated left to right, so the AudioManager Provider is asked first and the
    // SessionManager Provider last. If any of them throws, the rest are skipped and the module
    // method is not called.
    return Preconditions.checkNotNull(
        module.provideWaveAudioManager(
            audioManagerProvider.get(), 
            mediaCodecProvider.get(), 
            wsdkPreferencesProvider.get(), 
            sessionManagerProvider.get()), 
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ApplicationModule_ProvideWaveAudioManagerFactory create(
      ApplicationModule module,
      Provider<AudioManager> audioManagerProvider,
      Provider<WtcMediaCodec> mediaCodecProvider,
      Provider<WSDKPreferences> wsdkPreferencesProvider,
      Provider<SessionManager> sessionManagerProvider) {
    return new ApplicationModule_ProvideWaveAudioManagerFactory(module, audioManagerProvider, mediaCodecProvider, wsdkPreferencesProvider, sessionManagerProvider);
  }

  public static WAVEAudioManager provideWaveAudioManager(
      ApplicationModule instance,
      AudioManager audioManager,
      WtcMediaCodec mediaCodec,
      WSDKPreferences wsdkPreferences,
      SessionManager sessionManager) {
    return Preconditions.checkNotNull(
        instance.provideWaveAudioManager(audioManager, mediaCodec, wsdkPreferences, sessionManager),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
