/*
 * Sets the twelve service fields of a FragmentWAVEMapView: preferences, data, push-to-talk,
 * session, endpoint filtering, server configuration, analytics, emergency, channel, location,
 * session manager and preference provider. injectMembers resolves each stored provider and passes
 * the result to the matching static setter. The map component skips the providers and calls those
 * setters directly with values taken from the application component. Each setter is a plain
 * assignment to a package-visible field, so the view receives whatever the caller passes, null
 * included.
 */
package com.zalvidor.wave512.mapping;

import com.zalvidor.wave512.preferences.PreferenceProvider;
import com.zalvidor.wave512.thinclient.analytics.AnalyticsManager;
import com.zalvidor.wave512.thinclient.channel.ChannelManager;
import com.zalvidor.wave512.thinclient.data.WSDKDataController;
import com.zalvidor.wave512.thinclient.data.WSDKPreferences;
import com.zalvidor.wave512.thinclient.emergency.EmergencyManager;
import com.zalvidor.wave512.thinclient.location.WSDKLocationManager;
import com.zalvidor.wave512.thinclient.ptt.PTTManager;
import com.zalvidor.wave512.thinclient.sdk.session.SessionManager;
import com.zalvidor.wave512.thinclient.session.WSDKEndpointFilterManager;
import com.zalvidor.wave512.thinclient.session.WSDKServerConfigurationInfoManager;
import com.zalvidor.wave512.thinclient.session.WaveSessionController;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FragmentWAVEMapView_MembersInjector implements MembersInjector<FragmentWAVEMapView> {
  /**
   * One provider per view field, held unresolved so that every injectMembers call fetches fresh
   * values. The constructor stores them without a null check, so a null provider fails only when
   * injectMembers calls get on it.
   */
  private final Provider<WSDKPreferences> preferencesProvider;

  private final Provider<WSDKDataController> dataControllerProvider;

  private final Provider<PTTManager> pttManagerProvider;

  /**
   * Supplies the WaveSessionController written to the view's session field, which is separate from
   * the SessionManager supplied by sessionManagerProvider.
   */
  private final Provider<WaveSessionController> sessionProvider;

  private final Provider<WSDKEndpointFilterManager> endpointFilterManagerProvider;

  private final Provider<WSDKServerConfigurationInfoManager> serverConfigurationInfoManagerProvider;

  private final Provider<AnalyticsManager> analyticsManagerProvider;

  private final Provider<EmergencyManager> emergencyManagerProvider;

  private final Provider<ChannelManager> channelManagerProvider;

  private final Provider<WSDKLocationManager> locationManagerProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  /**
   * Supplies a PreferenceProvider, a different type from the WSDKPreferences supplied by
   * preferencesProvider; the view receives both.
   */
  private final Provider<PreferenceProvider> preferenceProvider;

  /**
   * Every parameter has a different type argument, so passing providers in the wrong order fails
   * to compile instead of wiring a service into the wrong field.
   */
  public FragmentWAVEMapView_MembersInjector(Provider<WSDKPreferences> preferencesProvider,
      Provider<WSDKDataController> dataControllerProvider,
      Provider<PTTManager> pttManagerProvider,
      Provider<WaveSessionController> sessionProvider,
      Provider<WSDKEndpointFilterManager> endpointFilterManagerProvider,
      Provider<WSDKServerConfigurationInfoManager> serverConfigurationInfoManagerProvider,
      Provider<AnalyticsManager> analyticsManagerProvider,
      Provider<EmergencyManager> emergencyManagerProvider,
      Provider<ChannelManager> channelManagerProvider,
      Provider<WSDKLocationManager> locationManagerProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<PreferenceProvider> preferenceProvider) {
    this.preferencesProvider = preferencesProvider;
    this.dataControllerProvider = dataControllerProvider;
    this.pttManagerProvider = pttManagerProvider;
    this.sessionProvider = sessionProvider;
    this.endpointFilterManagerProvider = endpointFilterManagerProvider;
    this.serverConfigurationInfoManagerProvider = serverConfigurationInfoManagerProvider;
    this.analyticsManagerProvider = analyticsManagerProvider;
    this.emergencyManagerProvider = emergencyManagerProvider;
    this.channelManagerProvider = channelManagerProvider;
    this.locationManagerProvider = locationManagerProvider;
    this.sessionManagerProvider = sessionManagerProvider;
    this.preferenceProvider = preferenceProvider;
  }

  /**
   * Returns the same injector the constructor builds, typed as MembersInjector so callers depend
   * only on injectMembers.
   */
  public static MembersInjector<FragmentWAVEMapView> create(
      Provider<WSDKPreferences> preferencesProvider,
      Provider<WSDKDataController> dataControllerProvider, Provider<PTTManager> pttManagerProvider,
      Provider<WaveSessionController> sessionProvider,
      Provider<WSDKEndpointFilterManager> endpointFilterManagerProvider,
      Provider<WSDKServerConfigurationInfoManager> serverConfigurationInfoManagerProvider,
      Provider<AnalyticsManager> analyticsManagerProvider,
      Provider<EmergencyManager> emergencyManagerProvider,
      Provider<ChannelManager> channelManagerProvider,
      Provider<WSDKLocationManager> locationManagerProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<PreferenceProvider> preferenceProvider) {
    return new FragmentWAVEMapView_MembersInjector(preferencesProvider, dataControllerProvider, pttManagerProvider, sessionProvider, endpointFilterManagerProvider, serverConfigurationInfoManagerProvider, analyticsManagerProvider, emergencyManagerProvider, channelManagerProvider, locationManagerProvider, sessionManagerProvider, preferenceProvider);
  }

  @Override
  public void injectMembers(FragmentWAVEMapView instance) {
    // Fields are written one at a time in this order, and an exception from any get leaves earlier
    // fields set and later ones at their previous values. For example, if the channel provider
    // throws, preferences through emergency manager are already set, but channel, location,
    // session manager and preference provider are not.
    injectPreferences(instance, preferencesProvider.get());
    injectDataController(instance, dataControllerProvider.get());
    injectPttManager(instance, pttManagerProvider.get());
    injectSession(instance, sessionProvider.get());
    injectEndpointFilterManager(instance, endpointFilterManagerProvider.get());
    injectServerConfigurationInfoManager(instance, serverConfigurationInfoManagerProvider.get());
    injectAnalyticsManager(instance, analyticsManagerProvider.get());
    injectEmergencyManager(instance, emergencyManagerProvider.get());
    injectChannelManager(instance, channelManagerProvider.get());
    injectLocationManager(instance, locationManagerProvider.get());
    injectSessionManager(instance, sessionManagerProvider.get());
    injectPreferenceProvider(instance, preferenceProvider.get());
  }

  /**
   * The static setters are public so the map component can fill the view without building
   * providers, and each one overwrites its field unconditionally.
   */
  public static void injectPreferences(FragmentWAVEMapView instance,
      WSDKPreferences preferences) {
    instance.preferences = preferences;
  }

  public static void injectDataController(FragmentWAVEMapView instance,
      WSDKDataController dataController) {
    instance.dataController = dataController;
  }

  public static void injectPttManager(FragmentWAVEMapView instance, PTTManager pttManager) {
    instance.pttManager = pttManager;
  }

  /**
   * Writes the field named session, which holds a WaveSessionController, not the SessionManager
   * that injectSessionManager sets.
   */
  public static void injectSession(FragmentWAVEMapView instance, WaveSessionController session) {
    instance.session = session;
  }

  public static void injectEndpointFilterManager(FragmentWAVEMapView instance,
      WSDKEndpointFilterManager endpointFilterManager) {
    instance.endpointFilterManager = endpointFilterManager;
  }

  public static void injectServerConfigurationInfoManager(FragmentWAVEMapView instance,
      WSDKServerConfigurationInfoManager serverConfigurationInfoManager) {
    instance.serverConfigurationInfoManager = serverConfigurationInfoManager;
  }

  public static void injectAnalyticsManager(FragmentWAVEMapView instance,
      AnalyticsManager analyticsManager) {
    instance.analyticsManager = analyticsManager;
  }

  public static void injectEmergencyManager(FragmentWAVEMapView instance,
      EmergencyManager emergencyManager) {
    instance.emergencyManager = emergencyManager;
  }

  public static void injectChannelManager(FragmentWAVEMapView instance,
      ChannelManager channelManager) {
    instance.channelManager = channelManager;
  }

  public static void injectLocationManager(FragmentWAVEMapView instance,
      WSDKLocationManager locationManager) {
    instance.locationManager = locationManager;
  }

  public static void injectSessionManager(FragmentWAVEMapView instance,
      SessionManager sessionManager) {
    instance.sessionManager = sessionManager;
  }

  /**
   * Last setter in the sequence. Both injectMembers and the map component end with it, so on a
   * fully injected view this field is set only after all eleven others.
   */
  public static void injectPreferenceProvider(FragmentWAVEMapView instance,
      PreferenceProvider preferenceProvider) {
    instance.preferenceProvider = preferenceProvider;
  }
}
