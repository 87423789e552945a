/*
 * Fills the four injected fields of an ActivityPrivateCall: the session controller, the data
 * controller, the preferences and the push-to-talk manager. The values come from providers held
 * since construction. injectMembers calls get once per provider, in field order, and stores each
 * result. The static inject methods set a single field from a provider passed in.
 * ActivityPrivateCall uses mPushToTalkManager and mSession in onCreate right after its inject
 * call, so the fields must be set by then.
 */
package com.zalvidor.wave512;

import com.zalvidor.wave512.thinclient.data.WSDKDataController;
import com.zalvidor.wave512.thinclient.data.WSDKPreferences;
import com.zalvidor.wave512.thinclient.session.PushToTalkManager;
import com.zalvidor.wave512.thinclient.session.WaveSessionController;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ActivityPrivateCall_MembersInjector
    implements MembersInjector<ActivityPrivateCall> {
  private final Provider<WaveSessionController> mSessionProvider;
  private final Provider<WSDKDataController> mDataProvider;
  private final Provider<WSDKPreferences> mPreferencesProvider;
  private final Provider<PushToTalkManager> mPushToTalkManagerProvider;

  public ActivityPrivateCall_MembersInjector(
      Provider<WaveSessionController> mSessionProvider,
      Provider<WSDKDataController> mDataProvider,
      Provider<WSDKPreferences> mPreferencesProvider,
      Provider<PushToTalkManager> mPushToTalkManagerProvider) {
    // These asserts take effect only with assertions enabled; without them a null provider is
    // stored and fails only when get is called on it.
    assert mSessionProvider != null;
    this.mSessionProvider = mSessionProvider;
    assert mDataProvider != null;
    this.mDataProvider = mDataProvider;
    assert mPreferencesProvider != null;
    this.mPreferencesProvider = mPreferencesProvider;
    assert mPushToTalkManagerProvider != null;
    this.mPushToTalkManagerProvider = mPushToTalkManagerProvider;
  }

  public static MembersInjector<ActivityPrivateCall> create(
      Provider<WaveSessionController> mSessionProvider,
      Provider<WSDKDataController> mDataProvider,
      Provider<WSDKPreferences> mPreferencesProvider,
      Provider<PushToTalkManager> mPushToTalkManagerProvider) {
    return new ActivityPrivateCall_MembersInjector(
        mSessionProvider, mDataProvider, mPreferencesProvider, mPushToTalkManagerProvider);
  }

  @Override
  public void injectMembers(ActivityPrivateCall instance) {
    // A null activity raises NullPointerException before any provider is used.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mSession = mSessionProvider.get();
    instance.mData = mDataProvider.get();
    instance.mPreferences = mPreferencesProvider.get();
    instance.mPushToTalkManager = mPushToTalkManagerProvider.get();
  }

  public static void injectMSession(
      ActivityPrivateCall instance, Provider<WaveSessionController> mSessionProvider) {
    instance.mSession = mSessionProvider.get();
  }

  public static void injectMData(
      ActivityPrivateCall instance, Provider<WSDKDataController> mDataProvider) {
    instance.mData = mDataProvider.get();
  }

  public static void injectMPreferences(
      ActivityPrivateCall instance, Provider<WSDKPreferences> mPreferencesProvider) {
    instance.mPreferences = mPreferencesProvider.get();
  }

  /**
   * Like the other single-field setters, this has no null check, so a null instance fails on the
   * field write.
   */
  public static void injectMPushToTalkManager(
      ActivityPrivateCall instance, Provider<PushToTalkManager> mPushToTalkManagerProvider) {
    instance.mPushToTalkManager = mPushToTalkManagerProvider.get();
  }
}
