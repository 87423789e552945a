/*
 * Copies seventeen collaborators into a FragmentEvent: banner, channel, analytics, data,
 * emergency, endpoint, client, phone call, PTT, permission, preference, session and platform
 * objects. Building the injector, directly or through create, only records the providers.
 * injectMembers then calls get() on each provider once, in a fixed order, and passes the result to
 * the matching static setter, which writes one field on the instance. The parameter is typed
 * FragmentEvent, so the instance handed in may be any subclass, and the fields written are the
 * ones FragmentEvent declares.
 */
package com.zalvidor.wave512.fragments;

import com.zalvidor.wave512.thinclient.analytics.AnalyticsManager;
import com.zalvidor.wave512.thinclient.channel.ChannelManager;
import com.zalvidor.wave512.thinclient.client.EndpointManager;
import com.zalvidor.wave512.thinclient.client.WtcClient;
import com.zalvidor.wave512.thinclient.client.WtcClientPhoneCallManager;
import com.zalvidor.wave512.thinclient.data.WSDKDataController;
import com.zalvidor.wave512.thinclient.data.WSDKPreferences;
import com.zalvidor.wave512.thinclient.emergency.EmergencyButtonPressManager;
import com.zalvidor.wave512.thinclient.emergency.EmergencyManager;
import com.zalvidor.wave512.thinclient.media.WavePlatformManager;
import com.zalvidor.wave512.thinclient.ptt.PTTManager;
import com.zalvidor.wave512.thinclient.sdk.session.SessionManager;
import com.zalvidor.wave512.thinclient.session.WSDKEndpointFilterManager;
import com.zalvidor.wave512.thinclient.session.WSDKServerConfigurationInfoManager;
import com.zalvidor.wave512.thinclient.session.WaveSessionController;
import com.zalvidor.wave512.util.PermissionHelper;
import com.zalvidor.wave512.views.BannerManager;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * FragmentEvent is abstract; its subclasses declare no @Inject fields of their own, so this
 * injector and its static setters fill them through ApplicationComponent.inject(FragmentEvent).
 */
public final class FragmentEvent_MembersInjector implements MembersInjector<FragmentEvent> {
  /**
   * Providers are held rather than the objects they give, so every injectMembers call asks them
   * again. Whether two fragments end up sharing one object depends on how each provider was bound.
   */
  private final Provider<BannerManager> bannerManagerProvider;

  private final Provider<ChannelManager> channelManagerProvider;

  private final Provider<AnalyticsManager> analyticsManagerProvider;

  private final Provider<WSDKDataController> dataControllerProvider;

  private final Provider<EmergencyManager> emergencyManagerProvider;

  private final Provider<EndpointManager> endpointManagerProvider;

  private final Provider<WSDKEndpointFilterManager> endpointFilterManagerProvider;

  private final Provider<WtcClient> clientProvider;

  private final Provider<WSDKServerConfigurationInfoManager> serverConfigurationInfoManagerProvider;

  private final Provider<WtcClientPhoneCallManager> phoneCallManagerProvider;

  private final Provider<PTTManager> pttManagerProvider;

  private final Provider<PermissionHelper> permissionHelperProvider;

  private final Provider<WSDKPreferences> preferencesProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  private final Provider<WavePlatformManager> wavePlatformManagerProvider;

  private final Provider<EmergencyButtonPressManager> emergencyButtonPressManagerProvider;

  /**
   * Supplies the WaveSessionController, which is a different type from the SessionManager provider
   * above and ends up in the field named session.
   */
  private final Provider<WaveSessionController> sessionProvider;

  /**
   * Takes the providers in the same positional order as create. Every parameter type here is
   * distinct, so a swapped argument fails to compile instead of silently filling the wrong field.
   */
  public FragmentEvent_MembersInjector(Provider<BannerManager> bannerManagerProvider,
      Provider<ChannelManager> channelManagerProvider,
      Provider<AnalyticsManager> analyticsManagerProvider,
      Provider<WSDKDataController> dataControllerProvider,
      Provider<EmergencyManager> emergencyManagerProvider,
      Provider<EndpointManager> endpointManagerProvider,
      Provider<WSDKEndpointFilterManager> endpointFilterManagerProvider,
      Provider<WtcClient> clientProvider,
      Provider<WSDKServerConfigurationInfoManager> serverConfigurationInfoManagerProvider,
      Provider<WtcClientPhoneCallManager> phoneCallManagerProvider,
      Provider<PTTManager> pttManagerProvider,
      Provider<PermissionHelper> permissionHelperProvider,
      Provider<WSDKPreferences> preferencesProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<WavePlatformManager> wavePlatformManagerProvider,
      Provider<EmergencyButtonPressManager> emergencyButtonPressManagerProvider,
      Provider<WaveSessionController> sessionProvider) {
    // Plain field copies. No provider is called here, so the order of these assignments has no
    // effect.
    this.bannerManagerProvider = bannerManagerProvider;
    this.channelManagerProvider = channelManagerProvider;
    this.analyticsManagerProvider = analyticsManagerProvider;
    this.dataControllerProvider = dataControllerProvider;
    this.emergencyManagerProvider = emergencyManagerProvider;
    this.endpointManagerProvider = endpointManagerProvider;
    this.endpointFilterManagerProvider = endpointFilterManagerProvider;
    this.clientProvider = clientProvider;
    this.serverConfigurationInfoManagerProvider = serverConfigurationInfoManagerProvider;
    this.phoneCallManagerProvider = phoneCallManagerProvider;
    this.pttManagerProvider = pttManagerProvider;
    this.permissionHelperProvider = permissionHelperProvider;
    this.preferencesProvider = preferencesProvider;
    this.sessionManagerProvider = sessionManagerProvider;
    this.wavePlatformManagerProvider = wavePlatformManagerProvider;
    this.emergencyButtonPressManagerProvider = emergencyButtonPressManagerProvider;
    this.sessionProvider = sessionProvider;
  }

  /**
   * Static factory that forwards its seventeen arguments unchanged to the constructor and returns
   * a new injector on every call.
   */
  public static MembersInjector<FragmentEvent> create(Provider<BannerManager> bannerManagerProvider,
      Provider<ChannelManager> channelManagerProvider,
      Provider<AnalyticsManager> analyticsManagerProvider,
      Provider<WSDKDataController> dataControllerProvider,
      Provider<EmergencyManager> emergencyManagerProvider,
      Provider<EndpointManager> endpointManagerProvider,
      Provider<WSDKEndpointFilterManager> endpointFilterManagerProvider,
      Provider<WtcClient> clientProvider,
      Provider<WSDKServerConfigurationInfoManager> serverConfigurationInfoManagerProvider,
      Provider<WtcClientPhoneCallManager> phoneCallManagerProvider,
      Provider<PTTManager> pttManagerProvider,
      Provider<PermissionHelper> permissionHelperProvider,
      Provider<WSDKPreferences> preferencesProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<WavePlatformManager> wavePlatformManagerProvider,
      Provider<EmergencyButtonPressManager> emergencyButtonPressManagerProvider,
      Provider<WaveSessionController> sessionProvider) {
    // The argument order must match the constructor's parameter list exactly, since the
    // constructor assigns by position.
    return new FragmentEvent_MembersInjector(bannerManagerProvider, channelManagerProvider, analyticsManagerProvider, dataControllerProvider, emergencyManagerProvider, endpointManagerProvider, endpointFilterManagerProvider, clientProvider, serverConfigurationInfoManagerProvider, phoneCallManagerProvider, pttManagerProvider, permissionHelperProvider, preferencesProvider, sessionManagerProvider, wavePlatformManagerProvider, emergencyButtonPressManagerProvider, sessionProvider);
  }

  /**
   * Runs the seventeen assignments from top to bottom, and each get() happens just before its
   * setter. For example, if the ninth provider (server configuration info) throws, the first eight
   * fields are already written and the remaining eight keep whatever they held before.
   */
  @Override
  public void injectMembers(FragmentEvent instance) {
    // Banner manager is fetched and written first. Calling injectMembers again on the same
    // instance overwrites this field and every one after it.
    injectBannerManager(instance, bannerManagerProvider.get());
    injectChannelManager(instance, channelManagerProvider.get());
    injectAnalyticsManager(instance, analyticsManagerProvider.get());
    injectDataController(instance, dataControllerProvider.get());
    injectEmergencyManager(instance, emergencyManagerProvider.get());
    injectEndpointManager(instance, endpointManagerProvider.get());
    injectEndpointFilterManager(instance, endpointFilterManagerProvider.get());
    // The WtcClient goes into the field named client.
    injectClient(instance, clientProvider.get());
    injectServerConfigurationInfoManager(instance, serverConfigurationInfoManagerProvider.get());
    injectPhoneCallManager(instance, phoneCallManagerProvider.get());
    injectPttManager(instance, pttManagerProvider.get());
    injectPermissionHelper(instance, permissionHelperProvider.get());
    injectPreferences(instance, preferencesProvider.get());
    // The SessionManager is written here, three steps before the WaveSessionController. The two
    // land in separate fields, sessionManager and session.
    injectSessionManager(instance, sessionManagerProvider.get());
    injectWavePlatformManager(instance, wavePlatformManagerProvider.get());
    injectEmergencyButtonPressManager(instance, emergencyButtonPressManagerProvider.get());
    // The session controller is fetched and assigned last, after every manager field has been
    // filled.
    injectSession(instance, sessionProvider.get());
  }

  /**
   * Each static setter writes one field with no check: it stores whatever argument it is given,
   * and a later call replaces the earlier object.
   */
  public static void injectBannerManager(FragmentEvent instance, BannerManager bannerManager) {
    instance.bannerManager = bannerManager;
  }

  public static void injectChannelManager(FragmentEvent instance, ChannelManager channelManager) {
    instance.channelManager = channelManager;
  }

  public static void injectAnalyticsManager(FragmentEvent instance, AnalyticsManager analyticsManager) {
    instance.analyticsManager = analyticsManager;
  }

  public static void injectDataController(FragmentEvent instance, WSDKDataController dataController) {
    instance.dataController = dataController;
  }

  public static void injectEmergencyManager(FragmentEvent instance, EmergencyManager emergencyManager) {
    instance.emergencyManager = emergencyManager;
  }

  public static void injectEndpointManager(FragmentEvent instance, EndpointManager endpointManager) {
    instance.endpointManager = endpointManager;
  }

  public static void injectEndpointFilterManager(FragmentEvent instance, WSDKEndpointFilterManager endpointFilterManager) {
    instance.endpointFilterManager = endpointFilterManager;
  }

  public static void injectClient(FragmentEvent instance, WtcClient client) {
    instance.client = client;
  }

  public static void injectServerConfigurationInfoManager(FragmentEvent instance, WSDKServerConfigurationInfoManager serverConfigurationInfoManager) {
    instance.serverConfigurationInfoManager = serverConfigurationInfoManager;
  }

  public static void injectPhoneCallManager(FragmentEvent instance, WtcClientPhoneCallManager phoneCallManager) {
    instance.phoneCallManager = phoneCallManager;
  }

  public static void injectPttManager(FragmentEvent instance, PTTManager pttManager) {
    instance.pttManager = pttManager;
  }

  public static void injectPermissionHelper(FragmentEvent instance, PermissionHelper permissionHelper) {
    instance.permissionHelper = permissionHelper;
  }

  public static void injectPreferences(FragmentEvent instance, WSDKPreferences preferences) {
    instance.preferences = preferences;
  }

  /**
   * Sets only sessionManager. The WaveSessionController is stored separately through
   * injectSession.
   */
  public static void injectSessionManager(FragmentEvent instance, SessionManager sessionManager) {
    instance.sessionManager = sessionManager;
  }

  public static void injectWavePlatformManager(FragmentEvent instance, WavePlatformManager wavePlatformManager) {
    instance.wavePlatformManager = wavePlatformManager;
  }

  public static void injectEmergencyButtonPressManager(FragmentEvent instance, EmergencyButtonPressManager emergencyButtonPressManager) {
    instance.emergencyButtonPressManager = emergencyButtonPressManager;
  }

  /**
   * Last setter used by injectMembers, writing the field session with the WaveSessionController.
   */
  public static void injectSession(FragmentEvent instance, WaveSessionController session) {
    instance.session = session;
  }
}
