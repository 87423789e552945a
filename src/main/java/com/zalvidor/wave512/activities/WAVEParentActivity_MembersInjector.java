/*
 * Copies twelve collaborators from their providers into fields of a WAVEParentActivity,
 * implementing Dagger's MembersInjector. The constructor and create only store the providers.
 * Nothing is fetched until injectMembers, which calls get() on each provider once and passes the
 * result to the matching static setter. The setters write the activity's fields directly, so those
 * fields must stay non-private and visible from this activities package. Renaming one means
 * changing its setter too.
 */
package com.zalvidor.wave512.activities;

import com.zalvidor.wave512.notifications.WaveNotificationManager;
import com.zalvidor.wave512.preferences.PreferenceProvider;
import com.zalvidor.wave512.ptt.WiredHeadsetPTTListener;
import com.zalvidor.wave512.thinclient.analytics.AnalyticsManager;
import com.zalvidor.wave512.thinclient.bluetooth.managers.WAVEBluetoothManager;
import com.zalvidor.wave512.thinclient.channel.ChannelManager;
import com.zalvidor.wave512.thinclient.client.WtcClient;
import com.zalvidor.wave512.thinclient.data.WSDKPreferences;
import com.zalvidor.wave512.thinclient.media.WAVEAudioManager;
import com.zalvidor.wave512.thinclient.ptt.PTTManager;
import com.zalvidor.wave512.thinclient.sdk.session.SessionManager;
import com.zalvidor.wave512.thinclient.session.WaveSessionController;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Fills the twelve fields every activity shares through WAVEParentActivity. The subclass
 * injectors call these static setters first, then their own.
 */
public final class WAVEParentActivity_MembersInjector implements MembersInjector<WAVEParentActivity> {
  /**
   * Each provider is final and assigned once in the constructor, one per injected field. None is
   * null-checked, so a null provider fails only when injectMembers calls get() on it.
   */
  private final Provider<WSDKPreferences> preferencesProvider;

  private final Provider<WaveSessionController> sessionProvider;

  private final Provider<AnalyticsManager> analyticsManagerProvider;

  private final Provider<WtcClient> clientProvider;

  private final Provider<WaveNotificationManager> waveNotificationManagerProvider;

  private final Provider<WiredHeadsetPTTListener> wiredHeadsetPTTListenerProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  private final Provider<PTTManager> pttManagerProvider;

  private final Provider<WAVEBluetoothManager> bluetoothManagerProvider;

  private final Provider<ChannelManager> channelManagerProvider;

  /**
   * Not the same as preferencesProvider: this one supplies the PreferenceProvider type, the other
   * WSDKPreferences, and each feeds its own field and setter.
   */
  private final Provider<PreferenceProvider> preferenceProvider;

  private final Provider<WAVEAudioManager> audioManagerProvider;

  /**
   * Only stores the twelve providers; no dependency is built here, so creating the injector
   * creates none of the collaborators. All twelve parameter types differ, so passing arguments in
   * the wrong order is a compile error rather than a silent mix-up.
   */
  public WAVEParentActivity_MembersInjector(Provider<WSDKPreferences> preferencesProvider,
      Provider<WaveSessionController> sessionProvider,
      Provider<AnalyticsManager> analyticsManagerProvider,
      Provider<WtcClient> clientProvider,
      Provider<WaveNotificationManager> waveNotificationManagerProvider,
      Provider<WiredHeadsetPTTListener> wiredHeadsetPTTListenerProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<PTTManager> pttManagerProvider,
      Provider<WAVEBluetoothManager> bluetoothManagerProvider,
      Provider<ChannelManager> channelManagerProvider,
      Provider<PreferenceProvider> preferenceProvider,
      Provider<WAVEAudioManager> audioManagerProvider) {
    this.preferencesProvider = preferencesProvider;
    this.sessionProvider = sessionProvider;
    this.analyticsManagerProvider = analyticsManagerProvider;
    this.clientProvider = clientProvider;
    this.waveNotificationManagerProvider = waveNotificationManagerProvider;
    this.wiredHeadsetPTTListenerProvider = wiredHeadsetPTTListenerProvider;
    this.sessionManagerProvider = sessionManagerProvider;
    this.pttManagerProvider = pttManagerProvider;
    this.bluetoothManagerProvider = bluetoothManagerProvider;
    this.channelManagerProvider = channelManagerProvider;
    this.preferenceProvider = preferenceProvider;
    this.audioManagerProvider = audioManagerProvider;
  }

  /**
   * Static factory that returns a new injector on every call; it adds no caching or checks beyond
   * the constructor.
   */
  public static MembersInjector<WAVEParentActivity> create(Provider<WSDKPreferences> preferencesProvider,
      Provider<WaveSessionController> sessionProvider,
      Provider<AnalyticsManager> analyticsManagerProvider,
      Provider<WtcClient> clientProvider,
      Provider<WaveNotificationManager> waveNotificationManagerProvider,
      Provider<WiredHeadsetPTTListener> wiredHeadsetPTTListenerProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<PTTManager> pttManagerProvider,
      Provider<WAVEBluetoothManager> bluetoothManagerProvider,
      Provider<ChannelManager> channelManagerProvider,
      Provider<PreferenceProvider> preferenceProvider,
      Provider<WAVEAudioManager> audioManagerProvider) {
    return new WAVEParentActivity_MembersInjector(preferencesProvider, sessionProvider, analyticsManagerProvider, clientProvider, waveNotificationManagerProvider, wiredHeadsetPTTListenerProvider, sessionManagerProvider, pttManagerProvider, bluetoothManagerProvider, channelManagerProvider, preferenceProvider, audioManagerProvider);
  }

  /**
   * Sets all twelve fields each time it runs, so calling it again on the same activity replaces
   * every field with whatever the providers return at that moment.
   */
  @Override
  public void injectMembers(WAVEParentActivity instance) {
    // Values are fetched in field declaration order. For example, if pttManagerProvider.get()
    // throws, the first seven fields are already set and the last four (bluetooth, channel,
    // preference provider, audio) keep their earlier values.
    injectPreferences(instance, preferencesProvider.get());
    injectSession(instance, sessionProvider.get());
    injectAnalyticsManager(instance, analyticsManagerProvider.get());
    injectClient(instance, clientProvider.get());
    injectWaveNotificationManager(instance, waveNotificationManagerProvider.get());
    injectWiredHeadsetPTTListener(instance, wiredHeadsetPTTListenerProvider.get());
    injectSessionManager(instance, sessionManagerProvider.get());
    injectPttManager(instance, pttManagerProvider.get());
    injectBluetoothManager(instance, bluetoothManagerProvider.get());
    injectChannelManager(instance, channelManagerProvider.get());
    injectPreferenceProvider(instance, preferenceProvider.get());
    injectAudioManager(instance, audioManagerProvider.get());
  }

  /**
   * Each setter is a single field write with no checks. A null instance throws
   * NullPointerException, and a null value is stored as is. They are public and static so that
   * injectors in other packages can fill these fields through this class.
   */
  public static void injectPreferences(WAVEParentActivity instance, WSDKPreferences preferences) {
    instance.preferences = preferences;
  }

  public static void injectSession(WAVEParentActivity instance, WaveSessionController session) {
    instance.session = session;
  }

  public static void injectAnalyticsManager(WAVEParentActivity instance, AnalyticsManager analyticsManager) {
    instance.analyticsManager = analyticsManager;
  }

  public static void injectClient(WAVEParentActivity instance, WtcClient client) {
    instance.client = client;
  }

  public static void injectWaveNotificationManager(WAVEParentActivity instance, WaveNotificationManager waveNotificationManager) {
    instance.waveNotificationManager = waveNotificationManager;
  }

  public static void injectWiredHeadsetPTTListener(WAVEParentActivity instance, WiredHeadsetPTTListener wiredHeadsetPTTListener) {
    instance.wiredHeadsetPTTListener = wiredHeadsetPTTListener;
  }

  public static void injectSessionManager(WAVEParentActivity instance, SessionManager sessionManager) {
    instance.sessionManager = sessionManager;
  }

  public static void injectPttManager(WAVEParentActivity instance, PTTManager pttManager) {
    instance.pttManager = pttManager;
  }

  public static void injectBluetoothManager(WAVEParentActivity instance, WAVEBluetoothManager bluetoothManager) {
    instance.bluetoothManager = bluetoothManager;
  }

  public static void injectChannelManager(WAVEParentActivity instance, ChannelManager channelManager) {
    instance.channelManager = channelManager;
  }

  public static void injectPreferenceProvider(WAVEParentActivity instance, PreferenceProvider preferenceProvider) {
    instance.preferenceProvider = preferenceProvider;
  }

  public static void injectAudioManager(WAVEParentActivity instance, WAVEAudioManager audioManager) {
    // Adding a field to WAVEParentActivity needs a provider field, a constructor and create
    // parameter, a call in injectMembers and a setter here, and the same call in every injector
    // that reuses these setters, such as ActivityBluetooth_MembersInjector.
    instance.audioManager = audioManager;
  }
}
