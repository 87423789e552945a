/*
 * Fills nine fields of a FragmentGroupMembers, covering banners, data, the session controller and
 * the session manager, preferences, endpoint filtering, analytics, PTT and channels. Building the
 * injector records the providers. injectMembers asks each provider for its object once per call,
 * in the order the fields are declared, and each static setter writes a single field on the
 * fragment.
 */
package com.zalvidor.wave512.fragments;

import com.zalvidor.wave512.thinclient.analytics.AnalyticsManager;
import com.zalvidor.wave512.thinclient.channel.ChannelManager;
import com.zalvidor.wave512.thinclient.data.WSDKDataController;
import com.zalvidor.wave512.thinclient.data.WSDKPreferences;
import com.zalvidor.wave512.thinclient.ptt.PTTManager;
import com.zalvidor.wave512.thinclient.sdk.session.SessionManager;
import com.zalvidor.wave512.thinclient.session.WSDKEndpointFilterManager;
import com.zalvidor.wave512.thinclient.session.WaveSessionController;
import com.zalvidor.wave512.views.BannerManager;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Assigns each @Inject field of FragmentGroupMembers straight from its provider. The fields must stay
 * visible from this package.
 */
public final class FragmentGroupMembers_MembersInjector implements MembersInjector<FragmentGroupMembers> {
  private final Provider<BannerManager> bannerManagerProvider;

  private final Provider<WSDKDataController> dataControllerProvider;

  /**
   * Provides the WaveSessionController, a different type from the SessionManager provider below.
   * They fill two different fields, session and sessionManager.
   */
  private final Provider<WaveSessionController> sessionProvider;

  private final Provider<WSDKPreferences> preferencesProvider;

  private final Provider<WSDKEndpointFilterManager> endpointFilterManagerProvider;

  private final Provider<AnalyticsManager> analyticsManagerProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  private final Provider<PTTManager> pttManagerProvider;

  private final Provider<ChannelManager> channelManagerProvider;

  /**
   * Keeps the nine providers in the same order create accepts them. No two share a type, so a
   * misplaced argument is a compile error rather than a crossed field.
   */
  public FragmentGroupMembers_MembersInjector(Provider<BannerManager> bannerManagerProvider,
      Provider<WSDKDataController> dataControllerProvider,
      Provider<WaveSessionController> sessionProvider,
      Provider<WSDKPreferences> preferencesProvider,
      Provider<WSDKEndpointFilterManager> endpointFilterManagerProvider,
      Provider<AnalyticsManager> analyticsManagerProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<PTTManager> pttManagerProvider,
      Provider<ChannelManager> channelManagerProvider) {
    this.bannerManagerProvider = bannerManagerProvider;
    this.dataControllerProvider = dataControllerProvider;
    this.sessionProvider = sessionProvider;
    this.preferencesProvider = preferencesProvider;
    this.endpointFilterManagerProvider = endpointFilterManagerProvider;
    this.analyticsManagerProvider = analyticsManagerProvider;
    this.sessionManagerProvider = sessionManagerProvider;
    this.pttManagerProvider = pttManagerProvider;
    this.channelManagerProvider = channelManagerProvider;
  }

  /**
   * Static factory that hands its arguments to the constructor unchanged and returns a new
   * injector on every call.
   */
  public static MembersInjector<FragmentGroupMembers> create(Provider<BannerManager> bannerManagerProvider,
      Provider<WSDKDataController> dataControllerProvider,
      Provider<WaveSessionController> sessionProvider,
      Provider<WSDKPreferences> preferencesProvider,
      Provider<WSDKEndpointFilterManager> endpointFilterManagerProvider,
      Provider<AnalyticsManager> analyticsManagerProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<PTTManager> pttManagerProvider,
      Provider<ChannelManager> channelManagerProvider) {
    return new FragmentGroupMembers_MembersInjector(bannerManagerProvider, dataControllerProvider, sessionProvider, preferencesProvider, endpointFilterManagerProvider, analyticsManagerProvider, sessionManagerProvider, pttManagerProvider, channelManagerProvider);
  }

  /**
   * Each run asks every provider again, so injecting the same fragment twice replaces all nine
   * fields with whatever the providers return the second time.
   */
  @Override
  public void injectMembers(FragmentGroupMembers instance) {
    // Assignment order follows the fields above. A failure in any get() leaves the fields before
    // it set and the ones after it as they were.
    injectBannerManager(instance, bannerManagerProvider.get());
    injectDataController(instance, dataControllerProvider.get());
    injectSession(instance, sessionProvider.get());
    injectPreferences(instance, preferencesProvider.get());
    injectEndpointFilterManager(instance, endpointFilterManagerProvider.get());
    injectAnalyticsManager(instance, analyticsManagerProvider.get());
    // The SessionManager is written four steps after the WaveSessionController. The two are
    // separate fields of different types.
    injectSessionManager(instance, sessionManagerProvider.get());
    injectPttManager(instance, pttManagerProvider.get());
    injectChannelManager(instance, channelManagerProvider.get());
  }

  /**
   * Setter with no check: the field takes the argument exactly as given, and a repeated call
   * replaces the earlier value.
   */
  public static void injectBannerManager(FragmentGroupMembers instance, BannerManager bannerManager) {
    instance.bannerManager = bannerManager;
  }

  public static void injectDataController(FragmentGroupMembers instance, WSDKDataController dataController) {
    instance.dataController = dataController;
  }

  public static void injectSession(FragmentGroupMembers instance, WaveSessionController session) {
    instance.session = session;
  }

  public static void injectPreferences(FragmentGroupMembers instance, WSDKPreferences preferences) {
    instance.preferences = preferences;
  }

  public static void injectEndpointFilterManager(FragmentGroupMembers instance, WSDKEndpointFilterManager endpointFilterManager) {
    instance.endpointFilterManager = endpointFilterManager;
  }

  public static void injectAnalyticsManager(FragmentGroupMembers instance, AnalyticsManager analyticsManager) {
    instance.analyticsManager = analyticsManager;
  }

  public static void injectSessionManager(FragmentGroupMembers instance, SessionManager sessionManager) {
    instance.sessionManager = sessionManager;
  }

  public static void injectPttManager(FragmentGroupMembers instance, PTTManager pttManager) {
    instance.pttManager = pttManager;
  }

  /**
   * The channel manager is the last field assigned. If its provider fails, the other eight are
   * already in place.
   */
  public static void injectChannelManager(FragmentGroupMembers instance, ChannelManager channelManager) {
    instance.channelManager = channelManager;
  }
}
