/*
 * Fills the session controller, SDK preferences and PreferenceProvider fields of an
 * AdapterGroupMembers. The providers are stored up front and asked for values only in
 * injectMembers, which writes each field through a public static setter that other code can also
 * call directly.
 */
package com.zalvidor.wave512.adapters;

import com.zalvidor.wave512.preferences.PreferenceProvider;
import com.zalvidor.wave512.thinclient.data.WSDKPreferences;
import com.zalvidor.wave512.thinclient.session.WaveSessionController;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Assigns each @Inject field of AdapterGroupMembers straight from its provider. The fields must stay
 * visible from this package.
 */
public final class AdapterGroupMembers_MembersInjector implements MembersInjector<AdapterGroupMembers> {
  private final Provider<WaveSessionController> sessionProvider;

  /**
   * Supplies WSDKPreferences for the preferences field, a different type from the
   * PreferenceProvider below; each has its own setter and field.
   */
  private final Provider<WSDKPreferences> preferencesProvider;

  private final Provider<PreferenceProvider> preferenceProvider;

  public AdapterGroupMembers_MembersInjector(Provider<WaveSessionController> sessionProvider,
      Provider<WSDKPreferences> preferencesProvider,
      Provider<PreferenceProvider> preferenceProvider) {
    this.sessionProvider = sessionProvider;
    this.preferencesProvider = preferencesProvider;
    this.preferenceProvider = preferenceProvider;
  }

  public static MembersInjector<AdapterGroupMembers> create(Provider<WaveSessionController> sessionProvider,
      Provider<WSDKPreferences> preferencesProvider,
      Provider<PreferenceProvider> preferenceProvider) {
    return new AdapterGroupMembers_MembersInjector(sessionProvider, preferencesProvider, preferenceProvider);
  }

  /**
   * Calls get() once per field on each call, in session, preferences, preferenceProvider order, so
   * repeated calls replace all three fields.
   */
  @Override
  public void injectMembers(AdapterGroupMembers instance) {
    injectSession(instance, sessionProvider.get());
    injectPreferences(instance, preferencesProvider.get());
    injectPreferenceProvider(instance, preferenceProvider.get());
  }

  /**
   * A plain field write with no null check on either argument.
   */
  public static void injectSession(AdapterGroupMembers instance, WaveSessionController session) {
    instance.session = session;
  }

  public static void injectPreferences(AdapterGroupMembers instance, WSDKPreferences preferences) {
    instance.preferences = preferences;
  }

  public static void injectPreferenceProvider(AdapterGroupMembers instance, PreferenceProvider preferenceProvider) {
    instance.preferenceProvider = preferenceProvider;
  }
}
