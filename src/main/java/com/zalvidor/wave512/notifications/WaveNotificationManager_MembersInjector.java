/*
 * Injects seven dependencies into a WaveNotificationManager after it has been constructed.
 * injectMembers asks each provider once, in declaration order, and passes the value to a static
 * setter that assigns the matching field. The setters can also be called on their own with a value
 * already in hand. The injector holds only the provider references, so one injector can fill any
 * number of instances.
 */
package com.zalvidor.wave512.notifications;

import com.zalvidor.wave512.thinclient.channel.ChannelManager;
import com.zalvidor.wave512.thinclient.client.WtcClient;
import com.zalvidor.wave512.thinclient.data.WSDKDataController;
import com.zalvidor.wave512.thinclient.data.WSDKPreferences;
import com.zalvidor.wave512.thinclient.emergency.EmergencyManager;
import com.zalvidor.wave512.thinclient.sdk.session.SessionManager;
import com.zalvidor.wave512.thinclient.session.WaveSessionController;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Assigns each @Inject field of WaveNotificationManager straight from its provider. The fields must stay
 * visible from this package.
 */
public final class WaveNotificationManager_MembersInjector implements MembersInjector<WaveNotificationManager> {
  /**
   * The provider fields are final, assigned once in the constructor and read on every
   * injectMembers call.
   */
  private final Provider<WaveSessionController> sessionProvider;

  private final Provider<WSDKPreferences> preferencesProvider;

  private final Provider<WSDKDataController> dataControllerProvider;

  /**
   * Supplies the client field; like the other providers it is resolved again on each injectMembers
   * call.
   */
  private final Provider<WtcClient> clientProvider;

  private final Provider<EmergencyManager> emergencyManagerProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  private final Provider<ChannelManager> channelManagerProvider;

  public WaveNotificationManager_MembersInjector(Provider<WaveSessionController> sessionProvider,
      Provider<WSDKPreferences> preferencesProvider,
      Provider<WSDKDataController> dataControllerProvider,
      Provider<WtcClient> clientProvider,
      Provider<EmergencyManager> emergencyManagerProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<ChannelManager> channelManagerProvider) {
    this.sessionProvider = sessionProvider;
    this.preferencesProvider = preferencesProvider;
    this.dataControllerProvider = dataControllerProvider;
    this.clientProvider = clientProvider;
    this.emergencyManagerProvider = emergencyManagerProvider;
    this.sessionManagerProvider = sessionManagerProvider;
    this.channelManagerProvider = channelManagerProvider;
  }

  public static MembersInjector<WaveNotificationManager> create(Provider<WaveSessionController> sessionProvider,
      Provider<WSDKPreferences> preferencesProvider,
      Provider<WSDKDataController> dataControllerProvider,
      Provider<WtcClient> clientProvider,
      Provider<EmergencyManager> emergencyManagerProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<ChannelManager> channelManagerProvider) {
    return new WaveNotificationManager_MembersInjector(sessionProvider, preferencesProvider, dataControllerProvider, clientProvider, emergencyManagerProvider, sessionManagerProvider, channelManagerProvider);
  }

  @Override
  public void injectMembers(WaveNotificationManager instance) {
    // The order is session, preferences, data controller, client, emergency manager, session
    // manager, channel manager. A provider that throws stops the sequence, so the earlier fields
    // are set and the later ones keep their previous values.
    injectSession(instance, sessionProvider.get());
    injectPreferences(instance, preferencesProvider.get());
    injectDataController(instance, dataControllerProvider.get());
    injectClient(instance, clientProvider.get());
    injectEmergencyManager(instance, emergencyManagerProvider.get());
    injectSessionManager(instance, sessionManagerProvider.get());
    injectChannelManager(instance, channelManagerProvider.get());
  }

  /**
   * A plain field write with no null check; a null passed here leaves the field null, and the
   * manager meets it only when it uses the field.
   */
  public static void injectSession(WaveNotificationManager instance, WaveSessionController session) {
    instance.session = session;
  }

  public static void injectPreferences(WaveNotificationManager instance, WSDKPreferences preferences) {
    instance.preferences = preferences;
  }

  public static void injectDataController(WaveNotificationManager instance, WSDKDataController dataController) {
    instance.dataController = dataController;
  }

  public static void injectClient(WaveNotificationManager instance, WtcClient client) {
    // Overwrites any client already assigned, which matters if the same manager is injected more
    // than once.
    instance.client = client;
  }

  public static void injectEmergencyManager(WaveNotificationManager instance, EmergencyManager emergencyManager) {
    instance.emergencyManager = emergencyManager;
  }

  public static void injectSessionManager(WaveNotificationManager instance, SessionManager sessionManager) {
    instance.sessionManager = sessionManager;
  }

  public static void injectChannelManager(WaveNotificationManager instance, ChannelManager channelManager) {
    // Being written last, this field is the one left unset if any earlier provider throws.
    instance.channelManager = channelManager;
  }
}
