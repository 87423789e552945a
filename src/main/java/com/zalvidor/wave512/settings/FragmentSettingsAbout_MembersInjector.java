/*
 * Fills the four injected fields of a FragmentSettingsAbout: analytics, the preference provider,
 * the session controller and the session manager. Unlike the activity injectors, it delegates to
 * no parent injector. Every field goes through one of its own static setters, each fed by one
 * get() per injectMembers call.
 */
package com.zalvidor.wave512.settings;

import com.zalvidor.wave512.preferences.PreferenceProvider;
import com.zalvidor.wave512.thinclient.analytics.AnalyticsManager;
import com.zalvidor.wave512.thinclient.sdk.session.SessionManager;
import com.zalvidor.wave512.thinclient.session.WaveSessionController;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Here preferences is the combined PreferenceProvider, not WSDKPreferences as in most other
 * injectors.
 */
public final class FragmentSettingsAbout_MembersInjector implements MembersInjector<FragmentSettingsAbout> {
  private final Provider<AnalyticsManager> analyticsManagerProvider;

  private final Provider<PreferenceProvider> preferencesProvider;

  private final Provider<WaveSessionController> sessionProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  /**
   * Only stores the providers. The four parameter types are all distinct, so a misordered argument
   * fails to compile, and a null provider only fails later inside injectMembers.
   */
  public FragmentSettingsAbout_MembersInjector(Provider<AnalyticsManager> analyticsManagerProvider,
      Provider<PreferenceProvider> preferencesProvider,
      Provider<WaveSessionController> sessionProvider,
      Provider<SessionManager> sessionManagerProvider) {
    this.analyticsManagerProvider = analyticsManagerProvider;
    this.preferencesProvider = preferencesProvider;
    this.sessionProvider = sessionProvider;
    this.sessionManagerProvider = sessionManagerProvider;
  }

  public static MembersInjector<FragmentSettingsAbout> create(Provider<AnalyticsManager> analyticsManagerProvider,
      Provider<PreferenceProvider> preferencesProvider,
      Provider<WaveSessionController> sessionProvider,
      Provider<SessionManager> sessionManagerProvider) {
    return new FragmentSettingsAbout_MembersInjector(analyticsManagerProvider, preferencesProvider, sessionProvider, sessionManagerProvider);
  }

  /**
   * Fields are set in declaration order. If a get() throws partway through, the fields already
   * assigned stay set and the rest remain unset.
   */
  @Override
  public void injectMembers(FragmentSettingsAbout instance) {
    injectAnalyticsManager(instance, analyticsManagerProvider.get());
    injectPreferences(instance, preferencesProvider.get());
    injectSession(instance, sessionProvider.get());
    injectSessionManager(instance, sessionManagerProvider.get());
  }

  public static void injectAnalyticsManager(FragmentSettingsAbout instance, AnalyticsManager analyticsManager) {
    instance.analyticsManager = analyticsManager;
  }

  /**
   * Takes PreferenceProvider, so a WSDKPreferences value cannot be passed here by mistake; the
   * field is written directly with no null check.
   */
  public static void injectPreferences(FragmentSettingsAbout instance, PreferenceProvider preferences) {
    instance.preferences = preferences;
  }

  public static void injectSession(FragmentSettingsAbout instance, WaveSessionController session) {
    instance.session = session;
  }

  public static void injectSessionManager(FragmentSettingsAbout instance, SessionManager sessionManager) {
    instance.sessionManager = sessionManager;
  }
}
