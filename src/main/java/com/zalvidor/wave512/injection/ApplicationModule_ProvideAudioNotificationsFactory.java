/*
 * Builds the AudioNotificationManager from seven services: the emergency manager, the session
 * controller, PTTManager, WavePlatformManager, TTS, preferences and SessionManager. get() asks
 * each provider once, in that order, and passes the results with the module to the static
 * provideAudioNotifications, which returns the module's result after a null check. The constructor
 * or create sets the providers and the module once, and they never change, so the factory can be
 * called again and again. Whether each call yields a new object is up to the module method.
 */
package com.zalvidor.wave512.injection;

import com.zalvidor.wave512.thinclient.data.WSDKPreferences;
import com.zalvidor.wave512.thinclient.emergency.EmergencyManager;
import com.zalvidor.wave512.thinclient.media.TTS;
import com.zalvidor.wave512.thinclient.media.WavePlatformManager;
import com.zalvidor.wave512.thinclient.notification.AudioNotificationManager;
import com.zalvidor.wave512.thinclient.ptt.PTTManager;
import com.zalvidor.wave512.thinclient.sdk.session.SessionManager;
import com.zalvidor.wave512.thinclient.session.WaveSessionController;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Supplies AudioNotificationManager by handing seven provider-supplied dependencies to
 * ApplicationModule.provideAudioNotifications. Nothing is cached here.
 */
public final class ApplicationModule_ProvideAudioNotificationsFactory implements Factory<AudioNotificationManager> {
  private final ApplicationModule module;

  private final Provider<EmergencyManager> emergencyManagerProvider;

  /**
   * This is typed WaveSessionController. sessionManagerProvider below supplies the separate
   * SessionManager, and both are passed to the module.
   */
  private final Provider<WaveSessionController> sessionControllerProvider;

  private final Provider<PTTManager> pttManagerProvider;

  private final Provider<WavePlatformManager> platformManagerProvider;

  private final Provider<TTS> ttsProvider;

  private final Provider<WSDKPreferences> preferencesProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  /**
   * The seven provider types are all different, so passing them in the wrong order does not
   * compile. No provider is called here.
   */
  public ApplicationModule_ProvideAudioNotificationsFactory(ApplicationModule module,
      Provider<EmergencyManager> emergencyManagerProvider,
      Provider<WaveSessionController> sessionControllerProvider,
      Provider<PTTManager> pttManagerProvider,
      Provider<WavePlatformManager> platformManagerProvider,
      Provider<TTS> ttsProvider,
      Provider<WSDKPreferences> preferencesProvider,
      Provider<SessionManager> sessionManagerProvider) {
    this.module = module;
    this.emergencyManagerProvider = emergencyManagerProvider;
    this.sessionControllerProvider = sessionControllerProvider;
    this.pttManagerProvider = pttManagerProvider;
    this.platformManagerProvider = platformManagerProvider;
    this.ttsProvider = ttsProvider;
    this.preferencesProvider = preferencesProvider;
    this.sessionManagerProvider = sessionManagerProvider;
  }

  @Override
  public AudioNotificationManager get() {
    // These get() calls are evaluated left to right before provideAudioNotifications runs. If one
    // throws, the later providers and the module method are skipped, but objects already built by
    // earlier providers still exist.
    return provideAudioNotifications(module, emergencyManagerProvider.get(), sessionControllerProvider.get(), pttManagerProvider.get(), platformManagerProvider.get(), ttsProvider.get(), preferencesProvider.get(), sessionManagerProvider.get());
  }

  public static ApplicationModule_ProvideAudioNotificationsFactory create(ApplicationModule module,
      Provider<EmergencyManager> emergencyManagerProvider,
      Provider<WaveSessionController> sessionControllerProvider,
      Provider<PTTManager> pttManagerProvider,
      Provider<WavePlatformManager> platformManagerProvider,
      Provider<TTS> ttsProvider,
      Provider<WSDKPreferences> preferencesProvider,
      Provider<SessionManager> sessionManagerProvider) {
    // Returns a new factory on every call; nothing is memoised.
    return new ApplicationModule_ProvideAudioNotificationsFactory(module, emergencyManagerProvider, sessionControllerProvider, pttManagerProvider, platformManagerProvider, ttsProvider, preferencesProvider, sessionManagerProvider);
  }

  /**
   * A null from the module throws NullPointerException here instead of reaching callers.
   */
  public static AudioNotificationManager provideAudioNotifications(ApplicationModule instance,
      EmergencyManager emergencyManager,
      WaveSessionController sessionController,
      PTTManager pttManager,
      WavePlatformManager platformManager,
      TTS tts,
      WSDKPreferences preferences,
      SessionManager sessionManager) {
    // The seven services are passed in the order the module method declares its parameters.
    return Preconditions.checkNotNull(
        instance.provideAudioNotifications(emergencyManager, sessionController, pttManager, platformManager, tts, preferences, sessionManager),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
