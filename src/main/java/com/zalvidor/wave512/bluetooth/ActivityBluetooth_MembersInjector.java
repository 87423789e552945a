/*
 * Fills fifteen fields of an ActivityBluetooth: twelve shared with WAVEParentActivity and three
 * for emergency handling. The constructor and create only store the providers. injectMembers
 * fetches each value once and sends the shared ones through WAVEParentActivity_MembersInjector's
 * public static setters. It then writes the emergency fields with the setters declared here. As a
 * result, the inherited fields need to be reachable only from the activities package, while the
 * three emergency fields must be reachable from this bluetooth package.
 */
package com.zalvidor.wave512.bluetooth;

import com.zalvidor.wave512.activities.WAVEParentActivity_MembersInjector;
import com.zalvidor.wave512.notifications.WaveNotificationManager;
import com.zalvidor.wave512.preferences.PreferenceProvider;
import com.zalvidor.wave512.ptt.WiredHeadsetPTTListener;
import com.zalvidor.wave512.thinclient.analytics.AnalyticsManager;
import com.zalvidor.wave512.thinclient.bluetooth.managers.WAVEBluetoothManager;
import com.zalvidor.wave512.thinclient.channel.ChannelManager;
import com.zalvidor.wave512.thinclient.client.WtcClient;
import com.zalvidor.wave512.thinclient.data.WSDKPreferences;
import com.zalvidor.wave512.thinclient.emergency.EmergencyButtonPressManager;
import com.zalvidor.wave512.thinclient.emergency.EmergencyManager;
import com.zalvidor.wave512.thinclient.media.WAVEAudioManager;
import com.zalvidor.wave512.thinclient.ptt.PTTManager;
import com.zalvidor.wave512.thinclient.sdk.session.SessionManager;
import com.zalvidor.wave512.thinclient.session.WaveSessionController;
import com.zalvidor.wave512.views.EmergencyDialogManager;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * ActivityBluetooth is assignable to the type WAVEParentActivity_MembersInjector handles. So the
 * twelve inherited fields go through that class's setters, and only the last three fields are set here.
 */
public final class ActivityBluetooth_MembersInjector implements MembersInjector<ActivityBluetooth> {
  /**
   * The first twelve providers mirror WAVEParentActivity_MembersInjector's fields in the same
   * order. They are kept here because this injector fetches those values itself instead of holding
   * a parent injector.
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

  private final Provider<PreferenceProvider> preferenceProvider;

  private final Provider<WAVEAudioManager> audioManagerProvider;

  /**
   * Used only by this injector. Their values go to fields reached on ActivityBluetooth directly,
   * so those fields must stay non-private and visible from this package.
   */
  private final Provider<EmergencyManager> emergencyManagerProvider;

  private final Provider<EmergencyDialogManager> emergencyDialogManagerProvider;

  private final Provider<EmergencyButtonPressManager> emergencyButtonPressManagerProvider;

  /**
   * Stores fifteen providers in field order without calling any of them. All fifteen types differ,
   * so passing arguments in the wrong order fails to compile instead of assigning the wrong
   * dependency.
   */
  public ActivityBluetooth_MembersInjector(Provider<WSDKPreferences> preferencesProvider,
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
      Provider<WAVEAudioManager> audioManagerProvider,
      Provider<EmergencyManager> emergencyManagerProvider,
      Provider<EmergencyDialogManager> emergencyDialogManagerProvider,
      Provider<EmergencyButtonPressManager> emergencyButtonPressManagerProvider) {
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
    this.emergencyManagerProvider = emergencyManagerProvider;
    this.emergencyDialogManagerProvider = emergencyDialogManagerProvider;
    this.emergencyButtonPressManagerProvider = emergencyButtonPressManagerProvider;
  }

  /**
   * Static factory with the same fifteen parameters; it returns a new injector on every call and
   * adds no caching or validation.
   */
  public static MembersInjector<ActivityBluetooth> create(Provider<WSDKPreferences> preferencesProvider,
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
      Provider<WAVEAudioManager> audioManagerProvider,
      Provider<EmergencyManager> emergencyManagerProvider,
      Provider<EmergencyDialogManager> emergencyDialogManagerProvider,
      Provider<EmergencyButtonPressManager> emergencyButtonPressManagerProvider) {
    return new ActivityBluetooth_MembersInjector(preferencesProvider, sessionProvider, analyticsManagerProvider, clientProvider, waveNotificationManagerProvider, wiredHeadsetPTTListenerProvider, sessionManagerProvider, pttManagerProvider, bluetoothManagerProvider, channelManagerProvider, preferenceProvider, audioManagerProvider, emergencyManagerProvider, emergencyDialogManagerProvider, emergencyButtonPressManagerProvider);
  }

  /**
   * Calls get() on each provider exactly once per call, in field order. For example, if
   * emergencyManagerProvider.get() throws, all twelve inherited fields are already set and the
   * three emergency fields keep their earlier values.
   */
  @Override
  public void injectMembers(ActivityBluetooth instance) {
    // The parent's setters live in the activities package, so only they need to reach the
    // inherited fields; this class never writes those fields itself.
    WAVEParentActivity_MembersInjector.injectPreferences(instance, preferencesProvider.get());
    WAVEParentActivity_MembersInjector.injectSession(instance, sessionProvider.get());
    WAVEParentActivity_MembersInjector.injectAnalyticsManager(instance, analyticsManagerProvider.get());
    WAVEParentActivity_MembersInjector.injectClient(instance, clientProvider.get());
    WAVEParentActivity_MembersInjector.injectWaveNotificationManager(instance, waveNotificationManagerProvider.get());
    WAVEParentActivity_MembersInjector.injectWiredHeadsetPTTListener(instance, wiredHeadsetPTTListenerProvider.get());
    WAVEParentActivity_MembersInjector.injectSessionManager(instance, sessionManagerProvider.get());
    WAVEParentActivity_MembersInjector.injectPttManager(instance, pttManagerProvider.get());
    WAVEParentActivity_MembersInjector.injectBluetoothManager(instance, bluetoothManagerProvider.get());
    WAVEParentActivity_MembersInjector.injectChannelManager(instance, channelManagerProvider.get());
    WAVEParentActivity_MembersInjector.injectPreferenceProvider(instance, preferenceProvider.get());
    // A field added to WAVEParentActivity is not set here until it also gets a provider, a
    // constructor and create parameter, and a call like these.
    WAVEParentActivity_MembersInjector.injectAudioManager(instance, audioManagerProvider.get());
    // The emergency fields come last. The order matters only for which fields end up set when a
    // provider throws partway through.
    injectEmergencyManager(instance, emergencyManagerProvider.get());
    injectEmergencyDialogManager(instance, emergencyDialogManagerProvider.get());
    injectEmergencyButtonPressManager(instance, emergencyButtonPressManagerProvider.get());
  }

  /**
   * A plain field write: a null instance throws NullPointerException, and a null value is stored
   * without a check.
   */
  public static void injectEmergencyManager(ActivityBluetooth instance, EmergencyManager emergencyManager) {
    instance.emergencyManager = emergencyManager;
  }

  public static void injectEmergencyDialogManager(ActivityBluetooth instance, EmergencyDialogManager emergencyDialogManager) {
    instance.emergencyDialogManager = emergencyDialogManager;
  }

  /**
   * Public and static like the parent's setters, so other code can set this field without building
   * an injector.
   */
  public static void injectEmergencyButtonPressManager(ActivityBluetooth instance, EmergencyButtonPressManager emergencyButtonPressManager) {
    instance.emergencyButtonPressManager = emergencyButtonPressManager;
  }
}
