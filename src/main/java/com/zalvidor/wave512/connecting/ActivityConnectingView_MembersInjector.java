/*
 * Fills the fourteen dependency fields of an ActivityConnectingView from fourteen stored
 * providers. The first twelve values are written through WAVEParentActivity_MembersInjector's
 * static setters, which accept an ActivityConnectingView; only the last two, the data connection
 * manager and login flow, use setters declared here. DaggerActivityConnectingComponent reuses
 * those same setters, in the same field order, with values from the application component instead
 * of providers.
 */
package com.zalvidor.wave512.connecting;

import com.zalvidor.wave512.activities.WAVEParentActivity_MembersInjector;
import com.zalvidor.wave512.login.LoginFlow;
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
import com.zalvidor.wave512.thinclient.session.WaveDataConnectionManager;
import com.zalvidor.wave512.thinclient.session.WaveSessionController;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ActivityConnectingView_MembersInjector implements MembersInjector<ActivityConnectingView> {
  /**
   * Providers are held for the injector's lifetime and each is read once per injectMembers call,
   * so whether a view gets a shared or a new instance depends on what that provider hands out.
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
   * Distinct from preferencesProvider: this one supplies a PreferenceProvider, the other
   * WSDKPreferences, so swapping the two constructor arguments would not compile because their
   * generic types differ.
   */
  private final Provider<PreferenceProvider> preferenceProvider;

  private final Provider<WAVEAudioManager> audioManagerProvider;

  /**
   * The data connection manager is the one dependency here with no counterpart in the presenter's
   * injector.
   */
  private final Provider<WaveDataConnectionManager> waveDataConnectionManagerProvider;

  private final Provider<LoginFlow> loginFlowProvider;

  /**
   * Stores each provider unchanged with no null checks, so a null provider only fails when
   * injectMembers calls get on it.
   */
  public ActivityConnectingView_MembersInjector(Provider<WSDKPreferences> preferencesProvider,
      Provider<WaveSessionController> sessionProvider,
      Provider<AnalyticsManager> analyticsManagerProvider, Provider<WtcClient> clientProvider,
      Provider<WaveNotificationManager> waveNotificationManagerProvider,
      Provider<WiredHeadsetPTTListener> wiredHeadsetPTTListenerProvider,
      Provider<SessionManager> sessionManagerProvider, Provider<PTTManager> pttManagerProvider,
      Provider<WAVEBluetoothManager> bluetoothManagerProvider,
      Provider<ChannelManager> channelManagerProvider,
      Provider<PreferenceProvider> preferenceProvider,
      Provider<WAVEAudioManager> audioManagerProvider,
      Provider<WaveDataConnectionManager> waveDataConnectionManagerProvider,
      Provider<LoginFlow> loginFlowProvider) {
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
    this.waveDataConnectionManagerProvider = waveDataConnectionManagerProvider;
    this.loginFlowProvider = loginFlowProvider;
  }

  /**
   * Static factory that forwards its fourteen arguments to the constructor in the same order.
   */
  public static MembersInjector<ActivityConnectingView> create(
      Provider<WSDKPreferences> preferencesProvider,
      Provider<WaveSessionController> sessionProvider,
      Provider<AnalyticsManager> analyticsManagerProvider, Provider<WtcClient> clientProvider,
      Provider<WaveNotificationManager> waveNotificationManagerProvider,
      Provider<WiredHeadsetPTTListener> wiredHeadsetPTTListenerProvider,
      Provider<SessionManager> sessionManagerProvider, Provider<PTTManager> pttManagerProvider,
      Provider<WAVEBluetoothManager> bluetoothManagerProvider,
      Provider<ChannelManager> channelManagerProvider,
      Provider<PreferenceProvider> preferenceProvider,
      Provider<WAVEAudioManager> audioManagerProvider,
      Provider<WaveDataConnectionManager> waveDataConnectionManagerProvider,
      Provider<LoginFlow> loginFlowProvider) {
    return new ActivityConnectingView_MembersInjector(preferencesProvider, sessionProvider, analyticsManagerProvider, clientProvider, waveNotificationManagerProvider, wiredHeadsetPTTListenerProvider, sessionManagerProvider, pttManagerProvider, bluetoothManagerProvider, channelManagerProvider, preferenceProvider, audioManagerProvider, waveDataConnectionManagerProvider, loginFlowProvider);
  }

  /**
   * Each value is fetched and assigned one at a time, so an exception from any provider leaves the
   * earlier fields set and the later ones untouched.
   */
  @Override
  public void injectMembers(ActivityConnectingView instance) {
    // Twelve values go through WAVEParentActivity_MembersInjector's static setters; these are the
    // fields this class has no setters of its own for.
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
    WAVEParentActivity_MembersInjector.injectAudioManager(instance, audioManagerProvider.get());
    // Only these two fields use setters declared in this class; the component calls them too,
    // after the same twelve parent setters.
    injectWaveDataConnectionManager(instance, waveDataConnectionManagerProvider.get());
    injectLoginFlow(instance, loginFlowProvider.get());
  }

  /**
   * Assigns the field directly with no null check; of the two callers shown, only
   * DaggerActivityConnectingComponent wraps the value in checkNotNull.
   */
  public static void injectWaveDataConnectionManager(ActivityConnectingView instance,
      WaveDataConnectionManager waveDataConnectionManager) {
    instance.waveDataConnectionManager = waveDataConnectionManager;
  }

  /**
   * Same pattern for the login flow; the field cannot be private because it is written from
   * outside ActivityConnectingView.
   */
  public static void injectLoginFlow(ActivityConnectingView instance, LoginFlow loginFlow) {
    instance.loginFlow = loginFlow;
  }
}
