/*
 * Fills the session and preferences fields of a WavePowerDownReceiver from two providers.
 * injectMembers sets both fields, each static helper sets one of them, and create only wraps the
 * constructor.
 */
package com.zalvidor.wave512;

import com.zalvidor.wave512.thinclient.data.WSDKPreferences;
import com.zalvidor.wave512.thinclient.session.WaveSessionController;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class WavePowerDownReceiver_MembersInjector
    implements MembersInjector<WavePowerDownReceiver> {
  private final Provider<WaveSessionController> sessionProvider;

  private final Provider<WSDKPreferences> preferencesProvider;

  public WavePowerDownReceiver_MembersInjector(
      Provider<WaveSessionController> sessionProvider,
      Provider<WSDKPreferences> preferencesProvider) {
    // These null checks run only when assertions are enabled; otherwise a null provider is stored
    // and fails later at get().
    assert sessionProvider != null;
    this.sessionProvider = sessionProvider;
    assert preferencesProvider != null;
    this.preferencesProvider = preferencesProvider;
  }

  public static MembersInjector<WavePowerDownReceiver> create(
      Provider<WaveSessionController> sessionProvider,
      Provider<WSDKPreferences> preferencesProvider) {
    return new WavePowerDownReceiver_MembersInjector(sessionProvider, preferencesProvider);
  }

  @Override
  public void injectMembers(WavePowerDownReceiver instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each call asks the provider again, so the objects set come from whatever the providers
    // return at that moment.
    instance.session = sessionProvider.get();
    instance.preferences = preferencesProvider.get();
  }

  /**
   * Unlike injectMembers, this does not check instance for null; a null instance throws
   * NullPointerException at the field write.
   */
  public static void injectSession(
      WavePowerDownReceiver instance, Provider<WaveSessionController> sessionProvider) {
    instance.session = sessionProvider.get();
  }

  public static void injectPreferences(
      WavePowerDownReceiver instance, Provider<WSDKPreferences> preferencesProvider) {
    instance.preferences = preferencesProvider.get();
  }
}
