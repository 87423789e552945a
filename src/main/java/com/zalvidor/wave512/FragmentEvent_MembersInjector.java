/*
 * Fills a FragmentEvent's data controller, session controller, preferences and push-to-talk
 * manager fields from four Dagger providers. injectMembers sets all four at once, while the static
 * inject methods each set a single field from a given provider.
 */
package com.zalvidor.wave512;

import com.zalvidor.wave512.thinclient.data.WSDKDataController;
import com.zalvidor.wave512.thinclient.data.WSDKPreferences;
import com.zalvidor.wave512.thinclient.session.PushToTalkManager;
import com.zalvidor.wave512.thinclient.session.WaveSessionController;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FragmentEvent_MembersInjector implements MembersInjector<FragmentEvent> {
  private final Provider<WSDKDataController> mDataProvider;
  private final Provider<WaveSessionController> mSessionProvider;
  private final Provider<WSDKPreferences> mPreferencesProvider;
  private final Provider<PushToTalkManager> mPushToTalkManagerProvider;

  public FragmentEvent_MembersInjector(Provider<WSDKDataController> mDataProvider
      , Provider<WaveSessionController> mSessionProvider
      , Provider<WSDKPreferences> mPreferencesProvider
      , Provider<PushToTalkManager> mPushToTalkManagerProvider
      ) {
    // Each provider must be non-null, but these checks run only when Java assertions are enabled.
    assert mDataProvider != null;
    this.mDataProvider = mDataProvider;
    assert mSessionProvider != null;
    this.mSessionProvider = mSessionProvider;
    assert mPreferencesProvider != null;
    this.mPreferencesProvider = mPreferencesProvider;
    assert mPushToTalkManagerProvider != null;
    this.mPushToTalkManagerProvider = mPushToTalkManagerProvider;
  }

  public static MembersInjector<FragmentEvent> create(Provider<WSDKDataController> mDataProvider
      , Provider<WaveSessionController> mSessionProvider
      , Provider<WSDKPreferences> mPreferencesProvider
      , Provider<PushToTalkManager> mPushToTalkManagerProvider
      ) {  return new FragmentEvent_MembersInjector(mDataProvider, mSessionProvider, mPreferencesProvider, mPushToTalkManagerProvider);
  }

  @Override
  public void injectMembers(FragmentEvent instance) {
    // A null target is rejected before any provider is asked for a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each injection takes a fresh get() from every provider, so whether instances are shared
    // depends on the providers' bindings.
    instance.mData = mDataProvider.get();
    instance.mSession = mSessionProvider.get();
    instance.mPreferences = mPreferencesProvider.get();
    instance.mPushToTalkManager = mPushToTalkManagerProvider.get();
  }

  public static void injectMData(FragmentEvent instance, Provider<WSDKDataController> mDataProvider) {
    instance.mData = mDataProvider.get();
  }

  public static void injectMSession(FragmentEvent instance, Provider<WaveSessionController> mSessionProvider) {
    instance.mSession = mSessionProvider.get();
  }

  public static void injectMPreferences(FragmentEvent instance, Provider<WSDKPreferences> mPreferencesProvider) {
    instance.mPreferences = mPreferencesProvider.get();
  }

  public static void injectMPushToTalkManager(FragmentEvent instance, Provider<PushToTalkManager> mPushToTalkManagerProvider) {
    instance.mPushToTalkManager = mPushToTalkManagerProvider.get();
  }
}
