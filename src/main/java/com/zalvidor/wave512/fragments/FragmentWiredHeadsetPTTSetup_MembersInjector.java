/*
 * Sets the two references of a FragmentWiredHeadsetPTTSetup, preferences and the wired-headset PTT
 * listener, from two Dagger providers kept by the constructor or by create. On each call,
 * injectMembers takes one value from each provider and assigns it through the static inject
 * methods.
 */
package com.zalvidor.wave512.fragments;

import com.zalvidor.wave512.ptt.WiredHeadsetPTTListener;
import com.zalvidor.wave512.thinclient.data.WSDKPreferences;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Assigns each @Inject field of FragmentWiredHeadsetPTTSetup straight from its provider. The fields must stay
 * visible from this package.
 */
public final class FragmentWiredHeadsetPTTSetup_MembersInjector implements MembersInjector<FragmentWiredHeadsetPTTSetup> {
  private final Provider<WSDKPreferences> preferencesProvider;

  private final Provider<WiredHeadsetPTTListener> wiredHeadsetPTTListenerProvider;

  /**
   * Stores both providers without calling them.
   */
  public FragmentWiredHeadsetPTTSetup_MembersInjector(Provider<WSDKPreferences> preferencesProvider,
      Provider<WiredHeadsetPTTListener> wiredHeadsetPTTListenerProvider) {
    this.preferencesProvider = preferencesProvider;
    this.wiredHeadsetPTTListenerProvider = wiredHeadsetPTTListenerProvider;
  }

  public static MembersInjector<FragmentWiredHeadsetPTTSetup> create(Provider<WSDKPreferences> preferencesProvider,
      Provider<WiredHeadsetPTTListener> wiredHeadsetPTTListenerProvider) {
    return new FragmentWiredHeadsetPTTSetup_MembersInjector(preferencesProvider, wiredHeadsetPTTListenerProvider);
  }

  @Override
  public void injectMembers(FragmentWiredHeadsetPTTSetup instance) {
    // Preferences are set first; if that provider throws, the listener field is not set.
    injectPreferences(instance, preferencesProvider.get());
    injectWiredHeadsetPTTListener(instance, wiredHeadsetPTTListenerProvider.get());
  }

  public static void injectPreferences(FragmentWiredHeadsetPTTSetup instance, WSDKPreferences preferences) {
    instance.preferences = preferences;
  }

  /**
   * A plain assignment with no null check, so a null from the provider is stored as it is.
   */
  public static void injectWiredHeadsetPTTListener(FragmentWiredHeadsetPTTSetup instance, WiredHeadsetPTTListener wiredHeadsetPTTListener) {
    instance.wiredHeadsetPTTListener = wiredHeadsetPTTListener;
  }
}
