/*
 * Copies three dependencies into an ActivityLogin: the presenter, the session controller and the
 * preferences, each taken from its own Provider. The constructor or create keeps the providers.
 * injectMembers then calls get on each one and writes the result into the matching field of the
 * given activity. The static inject methods set one field at a time from a provider passed in.
 */
package com.zalvidor.wave512;

import com.zalvidor.wave512.thinclient.data.WSDKPreferences;
import com.zalvidor.wave512.thinclient.session.WaveSessionController;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ActivityLogin_MembersInjector implements MembersInjector<ActivityLogin> {
  private final Provider<ActivityLoginPresenter> activityLoginPresenterProvider;
  private final Provider<WaveSessionController> mSessionProvider;
  private final Provider<WSDKPreferences> mPreferencesProvider;

  public ActivityLogin_MembersInjector(
      Provider<ActivityLoginPresenter> activityLoginPresenterProvider,
      Provider<WaveSessionController> mSessionProvider,
      Provider<WSDKPreferences> mPreferencesProvider) {
    // These asserts run only when the JVM has assertions enabled; otherwise a null provider is
    // stored and fails later, when get is called on it.
    assert activityLoginPresenterProvider != null;
    this.activityLoginPresenterProvider = activityLoginPresenterProvider;
    assert mSessionProvider != null;
    this.mSessionProvider = mSessionProvider;
    assert mPreferencesProvider != null;
    this.mPreferencesProvider = mPreferencesProvider;
  }

  public static MembersInjector<ActivityLogin> create(
      Provider<ActivityLoginPresenter> activityLoginPresenterProvider,
      Provider<WaveSessionController> mSessionProvider,
      Provider<WSDKPreferences> mPreferencesProvider) {
    return new ActivityLogin_MembersInjector(
        activityLoginPresenterProvider, mSessionProvider, mPreferencesProvider);
  }

  @Override
  public void injectMembers(ActivityLogin instance) {
    // A null activity is rejected with NullPointerException before any provider is asked for a
    // value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.activityLoginPresenter = activityLoginPresenterProvider.get();
    instance.mSession = mSessionProvider.get();
    instance.mPreferences = mPreferencesProvider.get();
  }

  /**
   * The single-field setters have no null check on the activity, so a null instance fails on the
   * field write instead.
   */
  public static void injectActivityLoginPresenter(
      ActivityLogin instance, Provider<ActivityLoginPresenter> activityLoginPresenterProvider) {
    instance.activityLoginPresenter = activityLoginPresenterProvider.get();
  }

  public static void injectMSession(
      ActivityLogin instance, Provider<WaveSessionController> mSessionProvider) {
    instance.mSession = mSessionProvider.get();
  }

  public static void injectMPreferences(
      ActivityLogin instance, Provider<WSDKPreferences> mPreferencesProvider) {
    instance.mPreferences = mPreferencesProvider.get();
  }
}
