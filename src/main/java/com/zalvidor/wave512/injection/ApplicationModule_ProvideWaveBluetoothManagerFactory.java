/*
 * Supplies a WAVEBluetoothManager by resolving seven dependencies through their Providers and
 * passing them to ApplicationModule.provideWaveBluetoothManager: PTT, emergency button presses,
 * analytics, preferences, platform, session and audio. Only references are stored at construction,
 * and every get() resolves all seven and calls the module method anew. A null result becomes a
 * NullPointerException with a fixed message. The static provideWaveBluetoothManager runs the same
 * check on instances passed in directly.
 */
package com.zalvidor.wave512.injection;

import com.zalvidor.wave512.thinclient.analytics.AnalyticsManager;
import com.zalvidor.wave512.thinclient.bluetooth.managers.WAVEBluetoothManager;
import com.zalvidor.wave512.thinclient.data.WSDKPreferences;
import com.zalvidor.wave512.thinclient.emergency.EmergencyButtonPressManager;
import com.zalvidor.wave512.thinclient.media.WAVEAudioManager;
import com.zalvidor.wave512.thinclient.media.WavePlatformManager;
import com.zalvidor.wave512.thinclient.ptt.PTTManager;
import com.zalvidor.wave512.thinclient.sdk.session.SessionManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvideWaveBluetoothManagerFactory implements Factory<WAVEBluetoothManager> {
  private final ApplicationModule module;

  private final Provider<PTTManager> pttManagerProvider;

  private final Provider<EmergencyButtonPressManager> emergencyButtonPressManagerProvider;

  private final Provider<AnalyticsManager> analyticsManagerProvider;

  private final Provider<WSDKPreferences> preferencesProvider;

  private final Provider<WavePlatformManager> platformManagerProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  /**
   * Resolved last in get(), after the session manager, so it is asked only if the six earlier
   * Providers all returned without throwing.
   */
  private final Provider<WAVEAudioManager> waveAudioManagerProvider;

  /**
   * No argument is checked; a null module or Provider surfaces as a NullPointerException on the
   * first get(), not here.
   */
  public ApplicationModule_ProvideWaveBluetoothManagerFactory(ApplicationModule module,
      Provider<PTTManager> pttManagerProvider,
      Provider<EmergencyButtonPressManager> emergencyButtonPressManagerProvider,
      Provider<AnalyticsManager> analyticsManagerProvider,
      Provider<WSDKPreferences> preferencesProvider,
      Provider<WavePlatformManager> platformManagerProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<WAVEAudioManager> waveAudioManagerProvider) {
    this.module = module;
    this.pttManagerProvider = pttManagerProvider;
    this.emergencyButtonPressManagerProvider = emergencyButtonPressManagerProvider;
    this.analyticsManagerProvider = analyticsManagerProvider;
    this.preferencesProvider = preferencesProvider;
    this.platformManagerProvider = platformManagerProvider;
    this.sessionManagerProvider = sessionManagerProvider;
    this.waveAudioManagerProvider = waveAudioManagerProvider;
  }

  @Override
  public WAVEBluetoothManager get() {
    // Java evaluates these arguments left to right, from the PTT manager Provider to the
    // WAVEAudioManager Provider. An exception from any of them leaves the later Providers unasked
    // and the module method uncalled.
    return Preconditions.checkNotNull(
        module.provideWaveBluetoothManager(
            pttManagerProvider.get(), 
            emergencyButtonPressManagerProvider.get(), 
            analyticsManagerProvider.get(), 
            preferencesProvider.get(), 
            platformManagerProvider.get(), 
            sessionManagerProvider.get(), 
            waveAudioManagerProvider.get()), 
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Only forwards its eight arguments, in the same order, to the constructor.
   */
  public static ApplicationModule_ProvideWaveBluetoothManagerFactory create(
      ApplicationModule module,
      Provider<PTTManager> pttManagerProvider,
      Provider<EmergencyButtonPressManager> emergencyButtonPressManagerProvider,
      Provider<AnalyticsManager> analyticsManagerProvider,
      Provider<WSDKPreferences> preferencesProvider,
      Provider<WavePlatformManager> platformManagerProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<WAVEAudioManager> waveAudioManagerProvider) {
    return new ApplicationModule_ProvideWaveBluetoothManagerFactory(module, pttManagerProvider, emergencyButtonPressManagerProvider, analyticsManagerProvider, preferencesProvider, platformManagerProvider, sessionManagerProvider, waveAudioManagerProvider);
  }

  /**
   * Skips every Provider: the caller supplies the seven instances in the order get() would resolve
   * them, and the result gets the same null check and message.
   */
  public static WAVEBluetoothManager provideWaveBluetoothManager(
      ApplicationModule instance,
      PTTManager pttManager,
      EmergencyButtonPressManager emergencyButtonPressManager,
      AnalyticsManager analyticsManager,
      WSDKPreferences preferences,
      WavePlatformManager platformManager,
      SessionManager sessionManager,
      WAVEAudioManager waveAudioManager) {
    return Preconditions.checkNotNull(
        instance.provideWaveBluetoothManager(
            pttManager, 
            emergencyButtonPressManager, 
            analyticsManager, 
            preferences, 
            platformManager, 
            sessionManager, 
            waveAudioManager), 
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
