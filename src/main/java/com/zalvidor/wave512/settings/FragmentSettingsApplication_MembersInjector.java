/*
 * Injects nineteen dependencies into the fields of a FragmentSettingsApplication for Dagger. The
 * constructor, or the static create method, stores one javax.inject Provider per dependency
 * without asking any of them for a value. Only injectMembers calls each provider's get and hands
 * the result to a matching static inject method, which assigns one field on the instance. The
 * static inject methods share no state with the provider fields, so they can also be called on
 * their own to set a single field. Every assignment writes a field of the fragment directly, so
 * those fields must be visible from this package.
 */
package com.zalvidor.wave512.settings;

import com.zalvidor.wave512.biometrics.BiometricsManager;
import com.zalvidor.wave512.preferences.PreferenceProvider;
import com.zalvidor.wave512.ptt.WiredHeadsetPTTListener;
import com.zalvidor.wave512.thinclient.analytics.AnalyticsManager;
import com.zalvidor.wave512.thinclient.bluetooth.managers.WAVEBluetoothManager;
import com.zalvidor.wave512.thinclient.channel.ChannelManager;
import com.zalvidor.wave512.thinclient.data.WSDKPreferences;
import com.zalvidor.wave512.thinclient.emergency.EmergencyManager;
import com.zalvidor.wave512.thinclient.location.WSDKLocationManager;
import com.zalvidor.wave512.thinclient.media.TTS;
import com.zalvidor.wave512.thinclient.media.WAVEAudioManager;
import com.zalvidor.wave512.thinclient.media.WavePlatformManager;
import com.zalvidor.wave512.thinclient.sdk.router.MessageRouter;
import com.zalvidor.wave512.thinclient.sdk.session.SessionManager;
import com.zalvidor.wave512.thinclient.session.WSDKServerConfigurationInfoManager;
import com.zalvidor.wave512.thinclient.session.WaveBroadcastReceiverManager;
import com.zalvidor.wave512.thinclient.session.WaveSessionController;
import com.zalvidor.wave512.util.PermissionHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FragmentSettingsApplication_MembersInjector implements MembersInjector<FragmentSettingsApplication> {
  /**
   * Each provider field is read only inside injectMembers. Whether get returns a shared object or
   * a new one depends on how the provider was built, not on this class.
   */
  private final Provider<WSDKPreferences> preferencesProvider;

  private final Provider<WaveSessionController> sessionProvider;

  private final Provider<WavePlatformManager> wavePlatformManagerProvider;

  private final Provider<WAVEBluetoothManager> bluetoothManagerProvider;

  private final Provider<AnalyticsManager> analyticsManagerProvider;

  private final Provider<WaveBroadcastReceiverManager> waveBroadcastReceiverManagerProvider;

  private final Provider<WSDKLocationManager> locationManagerProvider;

  private final Provider<FragmentSettingsApplicationConstants> constantsProvider;

  private final Provider<WiredHeadsetPTTListener> wiredHeadsetPTTListenerProvider;

  private final Provider<WSDKServerConfigurationInfoManager> serverConfigurationInfoManagerProvider;

  private final Provider<EmergencyManager> emergencyManagerProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  private final Provider<BiometricsManager> biometricsManagerProvider;

  private final Provider<PermissionHelper> permissionHelperProvider;

  private final Provider<TTS> ttsProvider;

  private final Provider<ChannelManager> channelManagerProvider;

  private final Provider<MessageRouter> routerProvider;

  private final Provider<WAVEAudioManager> audioManagerProvider;

  private final Provider<PreferenceProvider> preferenceProvider;

  /**
   * Only stores the references. No provider's get runs here, so building the injector creates none
   * of the dependencies. The parameter order matches create and the field declarations.
   */
  public FragmentSettingsApplication_MembersInjector(Provider<WSDKPreferences> preferencesProvider,
      Provider<WaveSessionController> sessionProvider,
      Provider<WavePlatformManager> wavePlatformManagerProvider,
      Provider<WAVEBluetoothManager> bluetoothManagerProvider,
      Provider<AnalyticsManager> analyticsManagerProvider,
      Provider<WaveBroadcastReceiverManager> waveBroadcastReceiverManagerProvider,
      Provider<WSDKLocationManager> locationManagerProvider,
      Provider<FragmentSettingsApplicationConstants> constantsProvider,
      Provider<WiredHeadsetPTTListener> wiredHeadsetPTTListenerProvider,
      Provider<WSDKServerConfigurationInfoManager> serverConfigurationInfoManagerProvider,
      Provider<EmergencyManager> emergencyManagerProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<BiometricsManager> biometricsManagerProvider,
      Provider<PermissionHelper> permissionHelperProvider, Provider<TTS> ttsProvider,
      Provider<ChannelManager> channelManagerProvider, Provider<MessageRouter> routerProvider,
      Provider<WAVEAudioManager> audioManagerProvider,
      Provider<PreferenceProvider> preferenceProvider) {
    // Keeping the Provider rather than a value puts off every get call until injectMembers, so the
    // injector can be built before any dependency exists.
    this.preferencesProvider = preferencesProvider;
    this.sessionProvider = sessionProvider;
    this.wavePlatformManagerProvider = wavePlatformManagerProvider;
    this.bluetoothManagerProvider = bluetoothManagerProvider;
    this.analyticsManagerProvider = analyticsManagerProvider;
    this.waveBroadcastReceiverManagerProvider = waveBroadcastReceiverManagerProvider;
    this.locationManagerProvider = locationManagerProvider;
    this.constantsProvider = constantsProvider;
    this.wiredHeadsetPTTListenerProvider = wiredHeadsetPTTListenerProvider;
    this.serverConfigurationInfoManagerProvider = serverConfigurationInfoManagerProvider;
    this.emergencyManagerProvider = emergencyManagerProvider;
    this.sessionManagerProvider = sessionManagerProvider;
    this.biometricsManagerProvider = biometricsManagerProvider;
    this.permissionHelperProvider = permissionHelperProvider;
    this.ttsProvider = ttsProvider;
    this.channelManagerProvider = channelManagerProvider;
    this.routerProvider = routerProvider;
    this.audioManagerProvider = audioManagerProvider;
    this.preferenceProvider = preferenceProvider;
  }

  /**
   * Static factory that forwards its nineteen arguments unchanged to the constructor and returns
   * the injector typed as the MembersInjector interface, so callers do not depend on this class's
   * constructor.
   */
  public static MembersInjector<FragmentSettingsApplication> create(
      Provider<WSDKPreferences> preferencesProvider,
      Provider<WaveSessionController> sessionProvider,
      Provider<WavePlatformManager> wavePlatformManagerProvider,
      Provider<WAVEBluetoothManager> bluetoothManagerProvider,
      Provider<AnalyticsManager> analyticsManagerProvider,
      Provider<WaveBroadcastReceiverManager> waveBroadcastReceiverManagerProvider,
      Provider<WSDKLocationManager> locationManagerProvider,
      Provider<FragmentSettingsApplicationConstants> constantsProvider,
      Provider<WiredHeadsetPTTListener> wiredHeadsetPTTListenerProvider,
      Provider<WSDKServerConfigurationInfoManager> serverConfigurationInfoManagerProvider,
      Provider<EmergencyManager> emergencyManagerProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<BiometricsManager> biometricsManagerProvider,
      Provider<PermissionHelper> permissionHelperProvider, Provider<TTS> ttsProvider,
      Provider<ChannelManager> channelManagerProvider, Provider<MessageRouter> routerProvider,
      Provider<WAVEAudioManager> audioManagerProvider,
      Provider<PreferenceProvider> preferenceProvider) {
    // Arguments are passed by position. Each parameter has its own Provider type, so swapping two
    // of them fails to compile rather than silently wiring the wrong dependency.
    return new FragmentSettingsApplication_MembersInjector(preferencesProvider, sessionProvider, wavePlatformManagerProvider, bluetoothManagerProvider, analyticsManagerProvider, waveBroadcastReceiverManagerProvider, locationManagerProvider, constantsProvider, wiredHeadsetPTTListenerProvider, serverConfigurationInfoManagerProvider, emergencyManagerProvider, sessionManagerProvider, biometricsManagerProvider, permissionHelperProvider, ttsProvider, channelManagerProvider, routerProvider, audioManagerProvider, preferenceProvider);
  }

  /**
   * Fills every field of the given instance by calling get on each provider exactly once per call,
   * in declaration order. If a provider's get throws, the fields before it are already set and the
   * ones after it stay as they were, which leaves the instance partly injected. Calling this twice
   * on the same instance fetches all values again and overwrites the earlier ones.
   */
  @Override
  public void injectMembers(FragmentSettingsApplication instance) {
    // The preferences field takes a WSDKPreferences here, while the last step fills the separate
    // preferenceProvider field from a different provider; the two are not interchangeable.
    injectPreferences(instance, preferencesProvider.get());
    injectSession(instance, sessionProvider.get());
    injectWavePlatformManager(instance, wavePlatformManagerProvider.get());
    // No inject call reads a field set by an earlier one, so the order of the steps only decides
    // which fields are already set when a get throws.
    injectBluetoothManager(instance, bluetoothManagerProvider.get());
    injectAnalyticsManager(instance, analyticsManagerProvider.get());
    injectWaveBroadcastReceiverManager(instance, waveBroadcastReceiverManagerProvider.get());
    injectLocationManager(instance, locationManagerProvider.get());
    injectConstants(instance, constantsProvider.get());
    injectWiredHeadsetPTTListener(instance, wiredHeadsetPTTListenerProvider.get());
    injectServerConfigurationInfoManager(instance, serverConfigurationInfoManagerProvider.get());
    injectEmergencyManager(instance, emergencyManagerProvider.get());
    // sessionManager holds a SessionManager and is distinct from the session field set above,
    // which holds a WaveSessionController.
    injectSessionManager(instance, sessionManagerProvider.get());
    injectBiometricsManager(instance, biometricsManagerProvider.get());
    injectPermissionHelper(instance, permissionHelperProvider.get());
    injectTts(instance, ttsProvider.get());
    injectChannelManager(instance, channelManagerProvider.get());
    injectRouter(instance, routerProvider.get());
    injectAudioManager(instance, audioManagerProvider.get());
    // This is the final step. Once it returns, all nineteen fields have been assigned from their
    // providers, in the same order as the field declarations.
    injectPreferenceProvider(instance, preferenceProvider.get());
  }

  /**
   * Assigns the argument with no null check, so passing null clears the field. The same holds for
   * every static inject method below.
   */
  public static void injectPreferences(FragmentSettingsApplication instance,
      WSDKPreferences preferences) {
    // This is a direct field write, so preferences in FragmentSettingsApplication must not be
    // private for this line to compile.
    instance.preferences = preferences;
  }

  public static void injectSession(FragmentSettingsApplication instance,
      WaveSessionController session) {
    instance.session = session;
  }

  public static void injectWavePlatformManager(FragmentSettingsApplication instance,
      WavePlatformManager wavePlatformManager) {
    instance.wavePlatformManager = wavePlatformManager;
  }

  public static void injectBluetoothManager(FragmentSettingsApplication instance,
      WAVEBluetoothManager bluetoothManager) {
    instance.bluetoothManager = bluetoothManager;
  }

  public static void injectAnalyticsManager(FragmentSettingsApplication instance,
      AnalyticsManager analyticsManager) {
    instance.analyticsManager = analyticsManager;
  }

  public static void injectWaveBroadcastReceiverManager(FragmentSettingsApplication instance,
      WaveBroadcastReceiverManager waveBroadcastReceiverManager) {
    instance.waveBroadcastReceiverManager = waveBroadcastReceiverManager;
  }

  public static void injectLocationManager(FragmentSettingsApplication instance,
      WSDKLocationManager locationManager) {
    instance.locationManager = locationManager;
  }

  public static void injectConstants(FragmentSettingsApplication instance,
      FragmentSettingsApplicationConstants constants) {
    // constants receives whatever the FragmentSettingsApplicationConstants provider supplied;
    // nothing here checks or copies it.
    instance.constants = constants;
  }

  public static void injectWiredHeadsetPTTListener(FragmentSettingsApplication instance,
      WiredHeadsetPTTListener wiredHeadsetPTTListener) {
    // wiredHeadsetPTTListener is stored as given; this method neither registers nor starts the
    // listener.
    instance.wiredHeadsetPTTListener = wiredHeadsetPTTListener;
  }

  public static void injectServerConfigurationInfoManager(FragmentSettingsApplication instance,
      WSDKServerConfigurationInfoManager serverConfigurationInfoManager) {
    instance.serverConfigurationInfoManager = serverConfigurationInfoManager;
  }

  public static void injectEmergencyManager(FragmentSettingsApplication instance,
      EmergencyManager emergencyManager) {
    instance.emergencyManager = emergencyManager;
  }

  public static void injectSessionManager(FragmentSettingsApplication instance,
      SessionManager sessionManager) {
    instance.sessionManager = sessionManager;
  }

  public static void injectBiometricsManager(FragmentSettingsApplication instance,
      BiometricsManager biometricsManager) {
    instance.biometricsManager = biometricsManager;
  }

  public static void injectPermissionHelper(FragmentSettingsApplication instance,
      PermissionHelper permissionHelper) {
    instance.permissionHelper = permissionHelper;
  }

  public static void injectTts(FragmentSettingsApplication instance, TTS tts) {
    instance.tts = tts;
  }

  public static void injectChannelManager(FragmentSettingsApplication instance,
      ChannelManager channelManager) {
    instance.channelManager = channelManager;
  }

  public static void injectRouter(FragmentSettingsApplication instance, MessageRouter router) {
    // router receives a MessageRouter. Like the other static methods, this one can be called on
    // its own to set just this field without running injectMembers.
    instance.router = router;
  }

  public static void injectAudioManager(FragmentSettingsApplication instance,
      WAVEAudioManager audioManager) {
    instance.audioManager = audioManager;
  }

  public static void injectPreferenceProvider(FragmentSettingsApplication instance,
      PreferenceProvider preferenceProvider) {
    // Writes the preferenceProvider field, the one injectMembers sets last.
    instance.preferenceProvider = preferenceProvider;
  }
}
