/*
 * Gives a WaveConnectivityReceiver its session controller, preferences and session manager.
 * injectMembers draws one value from each provider in that order and passes it to a static setter
 * that assigns the field, so the injector holds nothing but its providers.
 */
package com.zalvidor.wave512.receivers;

import com.zalvidor.wave512.thinclient.data.WSDKPreferences;
import com.zalvidor.wave512.thinclient.sdk.session.SessionManager;
import com.zalvidor.wave512.thinclient.session.WaveSessionController;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Assigns each @Inject field of WaveConnectivityReceiver straight from its provider. The fields must stay
 * visible from this package.
 */
public final class WaveConnectivityReceiver_MembersInjector implements MembersInjector<WaveConnectivityReceiver> {
  /**
   * Supplies WaveSessionController values for the session field, a different type from the
   * SessionManager in sessionManagerProvider.
   */
  private final Provider<WaveSessionController> sessionProvider;

  private final Provider<WSDKPreferences> preferencesProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  public WaveConnectivityReceiver_MembersInjector(Provider<WaveSessionController> sessionProvider,
      Provider<WSDKPreferences> preferencesProvider,
      Provider<SessionManager> sessionManagerProvider) {
    this.sessionProvider = sessionProvider;
    this.preferencesProvider = preferencesProvider;
    this.sessionManagerProvider = sessionManagerProvider;
  }

  public static MembersInjector<WaveConnectivityReceiver> create(Provider<WaveSessionController> sessionProvider,
      Provider<WSDKPreferences> preferencesProvider,
      Provider<SessionManager> sessionManagerProvider) {
    return new WaveConnectivityReceiver_MembersInjector(sessionProvider, preferencesProvider, sessionManagerProvider);
  }

  @Override
  public void injectMembers(WaveConnectivityReceiver instance) {
    // Until this runs the three fields keep their defaults, and if a provider throws partway
    // through, the fields after it are not written.
    injectSession(instance, sessionProvider.get());
    injectPreferences(instance, preferencesProvider.get());
    injectSessionManager(instance, sessionManagerProvider.get());
  }

  public static void injectSession(WaveConnectivityReceiver instance, WaveSessionController session) {
    instance.session = session;
  }

  public static void injectPreferences(WaveConnectivityReceiver instance, WSDKPreferences preferences) {
    instance.preferences = preferences;
  }

  /**
   * There is no null check, so whatever is passed, null included, replaces the current field
   * value.
   */
  public static void injectSessionManager(WaveConnectivityReceiver instance, SessionManager sessionManager) {
    instance.sessionManager = sessionManager;
  }
}
