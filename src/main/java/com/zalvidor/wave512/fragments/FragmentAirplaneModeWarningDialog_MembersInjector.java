/*
 * Fills the two injected fields of a FragmentAirplaneModeWarningDialog, its WaveSessionController
 * and its SessionManager. When injectMembers runs, it takes one object from each stored provider
 * and hands it to that field's static setter.
 */
package com.zalvidor.wave512.fragments;

import com.zalvidor.wave512.thinclient.sdk.session.SessionManager;
import com.zalvidor.wave512.thinclient.session.WaveSessionController;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Assigns each @Inject field of FragmentAirplaneModeWarningDialog straight from its provider. The fields must stay
 * visible from this package.
 */
public final class FragmentAirplaneModeWarningDialog_MembersInjector implements MembersInjector<FragmentAirplaneModeWarningDialog> {
  private final Provider<WaveSessionController> sessionProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  /**
   * Only stores the providers and calls neither of them, so a provider that cannot yet supply its
   * object fails when injectMembers runs, not when the injector is built.
   */
  public FragmentAirplaneModeWarningDialog_MembersInjector(Provider<WaveSessionController> sessionProvider,
      Provider<SessionManager> sessionManagerProvider) {
    this.sessionProvider = sessionProvider;
    this.sessionManagerProvider = sessionManagerProvider;
  }

  public static MembersInjector<FragmentAirplaneModeWarningDialog> create(Provider<WaveSessionController> sessionProvider,
      Provider<SessionManager> sessionManagerProvider) {
    return new FragmentAirplaneModeWarningDialog_MembersInjector(sessionProvider, sessionManagerProvider);
  }

  @Override
  public void injectMembers(FragmentAirplaneModeWarningDialog instance) {
    // The session controller is assigned before the session manager. If this get() throws, neither
    // field is set. If the next one throws, only session is set.
    injectSession(instance, sessionProvider.get());
    injectSessionManager(instance, sessionManagerProvider.get());
  }

  public static void injectSession(FragmentAirplaneModeWarningDialog instance, WaveSessionController session) {
    instance.session = session;
  }

  public static void injectSessionManager(FragmentAirplaneModeWarningDialog instance, SessionManager sessionManager) {
    instance.sessionManager = sessionManager;
  }
}
