/*
 * Sets the ten service references of a FragmentHomeListParent from ten Dagger providers. The
 * constructor, or create with the same parameters in the same order, stores the providers.
 * injectMembers then calls get() once on each provider and passes each result to a matching static
 * inject method, which writes one field of the fragment. The providers are the only state and are
 * never replaced, so one injector can fill any number of fragments. Each injection asks every
 * provider again, so whether two fragments share an object depends on how each binding is scoped,
 * not on this class.
 */
package com.zalvidor.wave512.fragments;

import com.zalvidor.wave512.notifications.WaveNotificationManager;
import com.zalvidor.wave512.thinclient.analytics.AnalyticsManager;
import com.zalvidor.wave512.thinclient.channel.ChannelManager;
import com.zalvidor.wave512.thinclient.data.WSDKDataController;
import com.zalvidor.wave512.thinclient.emergency.EmergencyManager;
import com.zalvidor.wave512.thinclient.sdk.router.MessageRouter;
import com.zalvidor.wave512.thinclient.sdk.session.SessionManager;
import com.zalvidor.wave512.thinclient.session.WSDKEndpointFilterManager;
import com.zalvidor.wave512.thinclient.session.WSDKServerConfigurationInfoManager;
import com.zalvidor.wave512.thinclient.session.WaveSessionController;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Assigns each @Inject field of FragmentHomeListParent straight from its provider. The fields must stay
 * visible from this package.
 */
public final class FragmentHomeListParent_MembersInjector implements MembersInjector<FragmentHomeListParent> {
  /**
   * Like the other provider fields, this is final, set once by the constructor and read only in
   * injectMembers.
   */
  private final Provider<WaveSessionController> sessionProvider;

  private final Provider<WSDKDataController> dataControllerProvider;

  private final Provider<WSDKEndpointFilterManager> endpointFilterManagerProvider;

  private final Provider<AnalyticsManager> analyticsManagerProvider;

  private final Provider<WSDKServerConfigurationInfoManager> serverConfigurationInfoManagerProvider;

  private final Provider<EmergencyManager> emergencyManagerProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  private final Provider<WaveNotificationManager> waveNotificationManagerProvider;

  private final Provider<ChannelManager> channelManagerProvider;

  private final Provider<MessageRouter> routerProvider;

  /**
   * The ten provider types are all different, and Provider is invariant in its type, so passing
   * them in the wrong order fails to compile rather than filling the wrong field. The providers
   * are stored without being called, so nothing is built until injectMembers runs, and a null
   * provider only fails when get() is called on it.
   */
  public FragmentHomeListParent_MembersInjector(Provider<WaveSessionController> sessionProvider,
      Provider<WSDKDataController> dataControllerProvider,
      Provider<WSDKEndpointFilterManager> endpointFilterManagerProvider,
      Provider<AnalyticsManager> analyticsManagerProvider,
      Provider<WSDKServerConfigurationInfoManager> serverConfigurationInfoManagerProvider,
      Provider<EmergencyManager> emergencyManagerProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<WaveNotificationManager> waveNotificationManagerProvider,
      Provider<ChannelManager> channelManagerProvider,
      Provider<MessageRouter> routerProvider) {
    this.sessionProvider = sessionProvider;
    this.dataControllerProvider = dataControllerProvider;
    this.endpointFilterManagerProvider = endpointFilterManagerProvider;
    this.analyticsManagerProvider = analyticsManagerProvider;
    this.serverConfigurationInfoManagerProvider = serverConfigurationInfoManagerProvider;
    this.emergencyManagerProvider = emergencyManagerProvider;
    this.sessionManagerProvider = sessionManagerProvider;
    this.waveNotificationManagerProvider = waveNotificationManagerProvider;
    this.channelManagerProvider = channelManagerProvider;
    this.routerProvider = routerProvider;
  }

  /**
   * Does the same as the constructor but returns the MembersInjector interface, so callers depend
   * only on that.
   */
  public static MembersInjector<FragmentHomeListParent> create(Provider<WaveSessionController> sessionProvider,
      Provider<WSDKDataController> dataControllerProvider,
      Provider<WSDKEndpointFilterManager> endpointFilterManagerProvider,
      Provider<AnalyticsManager> analyticsManagerProvider,
      Provider<WSDKServerConfigurationInfoManager> serverConfigurationInfoManagerProvider,
      Provider<EmergencyManager> emergencyManagerProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<WaveNotificationManager> waveNotificationManagerProvider,
      Provider<ChannelManager> channelManagerProvider,
      Provider<MessageRouter> routerProvider) {
    return new FragmentHomeListParent_MembersInjector(sessionProvider, dataControllerProvider, endpointFilterManagerProvider, analyticsManagerProvider, serverConfigurationInfoManagerProvider, emergencyManagerProvider, sessionManagerProvider, waveNotificationManagerProvider, channelManagerProvider, routerProvider);
  }

  /**
   * FragmentHomeMessages reads session, analyticsManager and dataController in onResume and
   * onItemClick, so on such an instance these fields must already be set before those methods run.
   */
  @Override
  public void injectMembers(FragmentHomeListParent instance) {
    // Fields are filled in this fixed order. If a get() throws, the fields before it are already
    // assigned and the ones after it are left as they were.
    injectSession(instance, sessionProvider.get());
    injectDataController(instance, dataControllerProvider.get());
    injectEndpointFilterManager(instance, endpointFilterManagerProvider.get());
    injectAnalyticsManager(instance, analyticsManagerProvider.get());
    injectServerConfigurationInfoManager(instance, serverConfigurationInfoManagerProvider.get());
    injectEmergencyManager(instance, emergencyManagerProvider.get());
    injectSessionManager(instance, sessionManagerProvider.get());
    injectWaveNotificationManager(instance, waveNotificationManagerProvider.get());
    injectChannelManager(instance, channelManagerProvider.get());
    injectRouter(instance, routerProvider.get());
  }

  /**
   * Each static inject method writes one field with no null check. A null value is stored as null,
   * and a null instance throws NullPointerException on the assignment. Because the methods are
   * static, a single field can be set without building the injector.
   */
  public static void injectSession(FragmentHomeListParent instance, WaveSessionController session) {
    instance.session = session;
  }

  public static void injectDataController(FragmentHomeListParent instance, WSDKDataController dataController) {
    instance.dataController = dataController;
  }

  public static void injectEndpointFilterManager(FragmentHomeListParent instance, WSDKEndpointFilterManager endpointFilterManager) {
    instance.endpointFilterManager = endpointFilterManager;
  }

  public static void injectAnalyticsManager(FragmentHomeListParent instance, AnalyticsManager analyticsManager) {
    instance.analyticsManager = analyticsManager;
  }

  public static void injectServerConfigurationInfoManager(FragmentHomeListParent instance, WSDKServerConfigurationInfoManager serverConfigurationInfoManager) {
    instance.serverConfigurationInfoManager = serverConfigurationInfoManager;
  }

  public static void injectEmergencyManager(FragmentHomeListParent instance, EmergencyManager emergencyManager) {
    instance.emergencyManager = emergencyManager;
  }

  public static void injectSessionManager(FragmentHomeListParent instance, SessionManager sessionManager) {
    instance.sessionManager = sessionManager;
  }

  public static void injectWaveNotificationManager(FragmentHomeListParent instance, WaveNotificationManager waveNotificationManager) {
    instance.waveNotificationManager = waveNotificationManager;
  }

  public static void injectChannelManager(FragmentHomeListParent instance, ChannelManager channelManager) {
    instance.channelManager = channelManager;
  }

  /**
   * The router field gets exactly the object the provider returned.
   */
  public static void injectRouter(FragmentHomeListParent instance, MessageRouter router) {
    instance.router = router;
  }
}
