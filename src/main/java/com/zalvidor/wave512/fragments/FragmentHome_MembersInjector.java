/*
 * Sets twelve service references of a FragmentHome from twelve Dagger providers. The constructor
 * or create stores the providers once, and they are only read after that. injectMembers goes
 * through them in declaration order, calls get() on each and hands the result to the static inject
 * method for that field, which does a plain assignment. Every call to injectMembers asks all
 * twelve providers again, so any sharing between fragments comes from how the bindings are scoped,
 * not from this class.
 */
package com.zalvidor.wave512.fragments;

import com.zalvidor.wave512.notifications.WaveNotificationManager;
import com.zalvidor.wave512.thinclient.analytics.AnalyticsManager;
import com.zalvidor.wave512.thinclient.channel.ChannelManager;
import com.zalvidor.wave512.thinclient.client.WtcClient;
import com.zalvidor.wave512.thinclient.data.WSDKDataController;
import com.zalvidor.wave512.thinclient.data.WSDKPreferences;
import com.zalvidor.wave512.thinclient.ptt.PTTManager;
import com.zalvidor.wave512.thinclient.sdk.session.SessionManager;
import com.zalvidor.wave512.thinclient.session.WSDKEndpointFilterManager;
import com.zalvidor.wave512.thinclient.session.WSDKServerConfigurationInfoManager;
import com.zalvidor.wave512.thinclient.session.WaveSessionController;
import com.zalvidor.wave512.views.BannerManager;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Assigns each @Inject field of FragmentHome straight from its provider. The fields must stay
 * visible from this package.
 */
public final class FragmentHome_MembersInjector implements MembersInjector<FragmentHome> {
  /**
   * The provider fields follow the order of the constructor's parameters, and callers that pass
   * providers by position must keep that order.
   */
  private final Provider<WSDKDataController> dataControllerProvider;

  private final Provider<ChannelManager> channelManagerProvider;

  private final Provider<WSDKPreferences> preferencesProvider;

  private final Provider<WtcClient> clientProvider;

  private final Provider<BannerManager> bannerManagerProvider;

  private final Provider<WaveSessionController> sessionProvider;

  private final Provider<WaveNotificationManager> waveNotificationManagerProvider;

  private final Provider<WSDKEndpointFilterManager> endpointFilterManagerProvider;

  private final Provider<WSDKServerConfigurationInfoManager> serverConfigurationInfoManagerProvider;

  private final Provider<PTTManager> pttManagerProvider;

  private final Provider<AnalyticsManager> analyticsManagerProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  /**
   * The twelve provider types are all different, so a call with the arguments out of order does
   * not compile instead of filling the wrong field. The providers are kept, not called, so
   * building the injector creates no service.
   */
  public FragmentHome_MembersInjector(Provider<WSDKDataController> dataControllerProvider,
      Provider<ChannelManager> channelManagerProvider,
      Provider<WSDKPreferences> preferencesProvider,
      Provider<WtcClient> clientProvider,
      Provider<BannerManager> bannerManagerProvider,
      Provider<WaveSessionController> sessionProvider,
      Provider<WaveNotificationManager> waveNotificationManagerProvider,
      Provider<WSDKEndpointFilterManager> endpointFilterManagerProvider,
      Provider<WSDKServerConfigurationInfoManager> serverConfigurationInfoManagerProvider,
      Provider<PTTManager> pttManagerProvider,
      Provider<AnalyticsManager> analyticsManagerProvider,
      Provider<SessionManager> sessionManagerProvider) {
    this.dataControllerProvider = dataControllerProvider;
    this.channelManagerProvider = channelManagerProvider;
    this.preferencesProvider = preferencesProvider;
    this.clientProvider = clientProvider;
    this.bannerManagerProvider = bannerManagerProvider;
    this.sessionProvider = sessionProvider;
    this.waveNotificationManagerProvider = waveNotificationManagerProvider;
    this.endpointFilterManagerProvider = endpointFilterManagerProvider;
    this.serverConfigurationInfoManagerProvider = serverConfigurationInfoManagerProvider;
    this.pttManagerProvider = pttManagerProvider;
    this.analyticsManagerProvider = analyticsManagerProvider;
    this.sessionManagerProvider = sessionManagerProvider;
  }

  /**
   * Returns a new injector on every call; nothing is cached between calls.
   */
  public static MembersInjector<FragmentHome> create(Provider<WSDKDataController> dataControllerProvider,
      Provider<ChannelManager> channelManagerProvider,
      Provider<WSDKPreferences> preferencesProvider,
      Provider<WtcClient> clientProvider,
      Provider<BannerManager> bannerManagerProvider,
      Provider<WaveSessionController> sessionProvider,
      Provider<WaveNotificationManager> waveNotificationManagerProvider,
      Provider<WSDKEndpointFilterManager> endpointFilterManagerProvider,
      Provider<WSDKServerConfigurationInfoManager> serverConfigurationInfoManagerProvider,
      Provider<PTTManager> pttManagerProvider,
      Provider<AnalyticsManager> analyticsManagerProvider,
      Provider<SessionManager> sessionManagerProvider) {
    return new FragmentHome_MembersInjector(dataControllerProvider, channelManagerProvider, preferencesProvider, clientProvider, bannerManagerProvider, sessionProvider, waveNotificationManagerProvider, endpointFilterManagerProvider, serverConfigurationInfoManagerProvider, pttManagerProvider, analyticsManagerProvider, sessionManagerProvider);
  }

  /**
   * preferences, client, bannerManager and pttManager are set here and have no counterpart in the
   * FragmentHomeListParent injector, while that injector sets emergencyManager and router, which
   * FragmentHome does not get here.
   */
  @Override
  public void injectMembers(FragmentHome instance) {
    // A provider that throws stops the run at that point: fields before it are assigned and fields
    // after it are untouched. A provider that returns null leaves its field null, because nothing
    // here checks.
    injectDataController(instance, dataControllerProvider.get());
    injectChannelManager(instance, channelManagerProvider.get());
    injectPreferences(instance, preferencesProvider.get());
    injectClient(instance, clientProvider.get());
    injectBannerManager(instance, bannerManagerProvider.get());
    // session and sessionManager are separate bindings of different types, WaveSessionController
    // and SessionManager, and each is filled on its own.
    injectSession(instance, sessionProvider.get());
    injectWaveNotificationManager(instance, waveNotificationManagerProvider.get());
    injectEndpointFilterManager(instance, endpointFilterManagerProvider.get());
    injectServerConfigurationInfoManager(instance, serverConfigurationInfoManagerProvider.get());
    injectPttManager(instance, pttManagerProvider.get());
    injectAnalyticsManager(instance, analyticsManagerProvider.get());
    injectSessionManager(instance, sessionManagerProvider.get());
  }

  /**
   * Holds no state and needs no injector. A null instance throws NullPointerException when the
   * field is assigned.
   */
  public static void injectDataController(FragmentHome instance, WSDKDataController dataController) {
    instance.dataController = dataController;
  }

  public static void injectChannelManager(FragmentHome instance, ChannelManager channelManager) {
    instance.channelManager = channelManager;
  }

  public static void injectPreferences(FragmentHome instance, WSDKPreferences preferences) {
    instance.preferences = preferences;
  }

  /**
   * Only the reference is stored; no WtcClient method is called during injection.
   */
  public static void injectClient(FragmentHome instance, WtcClient client) {
    instance.client = client;
  }

  public static void injectBannerManager(FragmentHome instance, BannerManager bannerManager) {
    instance.bannerManager = bannerManager;
  }

  public static void injectSession(FragmentHome instance, WaveSessionController session) {
    instance.session = session;
  }

  public static void injectWaveNotificationManager(FragmentHome instance, WaveNotificationManager waveNotificationManager) {
    instance.waveNotificationManager = waveNotificationManager;
  }

  public static void injectEndpointFilterManager(FragmentHome instance, WSDKEndpointFilterManager endpointFilterManager) {
    instance.endpointFilterManager = endpointFilterManager;
  }

  public static void injectServerConfigurationInfoManager(FragmentHome instance, WSDKServerConfigurationInfoManager serverConfigurationInfoManager) {
    instance.serverConfigurationInfoManager = serverConfigurationInfoManager;
  }

  public static void injectPttManager(FragmentHome instance, PTTManager pttManager) {
    instance.pttManager = pttManager;
  }

  public static void injectAnalyticsManager(FragmentHome instance, AnalyticsManager analyticsManager) {
    instance.analyticsManager = analyticsManager;
  }

  /**
   * This is the last field written, so it is set only if all eleven get() calls before it
   * returned.
   */
  public static void injectSessionManager(FragmentHome instance, SessionManager sessionManager) {
    instance.sessionManager = sessionManager;
  }
}
