/*
 * Fills the five dependency fields of an ActivityConnectingPresenter. injectMembers takes one
 * value from each stored provider and passes it to a static setter that writes the presenter's
 * field directly, in the order session, preferences, analytics, session manager, login flow.
 * DaggerActivityConnectingComponent calls the same static setters with values it reads from the
 * application component instead of the providers, so both paths fill the same fields.
 */
package com.zalvidor.wave512.connecting;

import com.zalvidor.wave512.login.LoginFlow;
import com.zalvidor.wave512.thinclient.analytics.AnalyticsManager;
import com.zalvidor.wave512.thinclient.data.WSDKPreferences;
import com.zalvidor.wave512.thinclient.sdk.session.SessionManager;
import com.zalvidor.wave512.thinclient.session.WaveSessionController;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ActivityConnectingPresenter_MembersInjector implements MembersInjector<ActivityConnectingPresenter> {
  /**
   * Each provider is queried once per injectMembers call, and the same five providers are reused
   * for every presenter this injector fills.
   */
  private final Provider<WaveSessionController> sessionProvider;

  private final Provider<WSDKPreferences> preferencesProvider;

  private final Provider<AnalyticsManager> analyticsManagerProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  private final Provider<LoginFlow> loginFlowProvider;

  public ActivityConnectingPresenter_MembersInjector(
      Provider<WaveSessionController> sessionProvider,
      Provider<WSDKPreferences> preferencesProvider,
      Provider<AnalyticsManager> analyticsManagerProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<LoginFlow> loginFlowProvider) {
    this.sessionProvider = sessionProvider;
    this.preferencesProvider = preferencesProvider;
    this.analyticsManagerProvider = analyticsManagerProvider;
    this.sessionManagerProvider = sessionManagerProvider;
    this.loginFlowProvider = loginFlowProvider;
  }

  /**
   * Static factory equivalent to the constructor, taking the providers in the same order.
   */
  public static MembersInjector<ActivityConnectingPresenter> create(
      Provider<WaveSessionController> sessionProvider,
      Provider<WSDKPreferences> preferencesProvider,
      Provider<AnalyticsManager> analyticsManagerProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<LoginFlow> loginFlowProvider) {
    return new ActivityConnectingPresenter_MembersInjector(sessionProvider, preferencesProvider, analyticsManagerProvider, sessionManagerProvider, loginFlowProvider);
  }

  @Override
  public void injectMembers(ActivityConnectingPresenter instance) {
    // If a provider throws, the remaining setters are not reached and the later fields keep
    // whatever value they had.
    injectSession(instance, sessionProvider.get());
    injectPreferences(instance, preferencesProvider.get());
    injectAnalyticsManager(instance, analyticsManagerProvider.get());
    injectSessionManager(instance, sessionManagerProvider.get());
    injectLoginFlow(instance, loginFlowProvider.get());
  }

  /**
   * Plain field assignment with no null check; the component checks each value with checkNotNull
   * before calling, but injectMembers passes provider results unchecked.
   */
  public static void injectSession(ActivityConnectingPresenter instance,
      WaveSessionController session) {
    instance.session = session;
  }

  public static void injectPreferences(ActivityConnectingPresenter instance,
      WSDKPreferences preferences) {
    instance.preferences = preferences;
  }

  public static void injectAnalyticsManager(ActivityConnectingPresenter instance,
      AnalyticsManager analyticsManager) {
    instance.analyticsManager = analyticsManager;
  }

  public static void injectSessionManager(ActivityConnectingPresenter instance,
      SessionManager sessionManager) {
    instance.sessionManager = sessionManager;
  }

  public static void injectLoginFlow(ActivityConnectingPresenter instance, LoginFlow loginFlow) {
    instance.loginFlow = loginFlow;
  }
}
