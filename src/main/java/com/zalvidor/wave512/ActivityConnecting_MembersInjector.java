/*
 * A Dagger MembersInjector for ActivityConnecting. It holds one Provider per injected field, and
 * injectMembers takes a value from each and writes it directly into the activity's presenter,
 * session and preferences fields. The static inject methods set a single field the same way, for
 * code that injects one member at a time.
 */
package com.zalvidor.wave512;

import com.zalvidor.wave512.thinclient.data.WSDKPreferences;
import com.zalvidor.wave512.thinclient.session.WaveSessionController;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ActivityConnecting_MembersInjector implements MembersInjector<ActivityConnecting> {
  private final Provider<ActivityConnectingPresenter> activityConnectingPresenterProvider;
  private final Provider<WaveSessionController> mSessionProvider;
  private final Provider<WSDKPreferences> mPreferencesProvider;

  public ActivityConnecting_MembersInjector(
      Provider<ActivityConnectingPresenter> activityConnectingPresenterProvider, Provider<WaveSessionController> mSessionProvider, Provider<WSDKPreferences> mPreferencesProvider) {
    // Java assertions are off unless the JVM enables them, so a null provider normally gets
    // through here and fails later with a NullPointerException when get() is called.
    assert activityConnectingPresenterProvider != null;
    this.activityConnectingPresenterProvider = activityConnectingPresenterProvider;
    assert mSessionProvider != null;
    this.mSessionProvider = mSessionProvider;
    assert mPreferencesProvider != null;
    this.mPreferencesProvider = mPreferencesProvider;
  }

  public static MembersInjector<ActivityConnecting> create(
      Provider<ActivityConnectingPresenter> activityConnectingPresenterProvider, Provider<WaveSessionController> mSessionProvider, Provider<WSDKPreferences> mPreferencesProvider) { 
      return new ActivityConnecting_MembersInjector(activityConnectingPresenterProvider, mSessionProvider, mPreferencesProvider);
  }

  @Override
  public void injectMembers(ActivityConnecting instance) {
    // A null target is rejected before any provider is asked for a value, so no provider's get()
    // runs for it.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each provider's get() is called once per injection, in order: presenter, then session, then
    // preferences.
    instance.activityConnectingPresenter = activityConnectingPresenterProvider.get();
    instance.mSession = mSessionProvider.get();
    instance.mPreferences = mPreferencesProvider.get();
  }

  public static void injectActivityConnectingPresenter(
      ActivityConnecting instance, Provider<ActivityConnectingPresenter> activityConnectingPresenterProvider) {
    instance.activityConnectingPresenter = activityConnectingPresenterProvider.get();
  }

  public static void injectMSession(ActivityConnecting instance, Provider<WaveSessionController> mSessionProvider) {
    instance.mSession = mSessionProvider.get();
  }

  public static void injectMPreferences(ActivityConnecting instance, Provider<WSDKPreferences> mPreferencesProvider) {
    instance.mPreferences = mPreferencesProvider.get();
  }
}
