/*
 * Sets the single WSDKPreferences field of an AdditionalAudioGainSeekBarPreference, fetching it
 * from the stored provider once per injectMembers call.
 */
package com.zalvidor.wave512.settings;

import com.zalvidor.wave512.thinclient.data.WSDKPreferences;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Assigns each @Inject field of AdditionalAudioGainSeekBarPreference straight from its provider. The fields must stay
 * visible from this package.
 */
public final class AdditionalAudioGainSeekBarPreference_MembersInjector implements MembersInjector<AdditionalAudioGainSeekBarPreference> {
  private final Provider<WSDKPreferences> preferencesProvider;

  public AdditionalAudioGainSeekBarPreference_MembersInjector(Provider<WSDKPreferences> preferencesProvider) {
    this.preferencesProvider = preferencesProvider;
  }

  public static MembersInjector<AdditionalAudioGainSeekBarPreference> create(Provider<WSDKPreferences> preferencesProvider) {
    return new AdditionalAudioGainSeekBarPreference_MembersInjector(preferencesProvider);
  }

  /**
   * A null provider is stored without a check and fails here with a NullPointerException.
   */
  @Override
  public void injectMembers(AdditionalAudioGainSeekBarPreference instance) {
    injectPreferences(instance, preferencesProvider.get());
  }

  /**
   * Static, so a caller that already holds a WSDKPreferences can set the field without a Provider;
   * it makes no null check.
   */
  public static void injectPreferences(AdditionalAudioGainSeekBarPreference instance, WSDKPreferences preferences) {
    instance.preferences = preferences;
  }
}
