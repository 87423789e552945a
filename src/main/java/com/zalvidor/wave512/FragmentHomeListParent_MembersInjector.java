/*
 * Dagger members injector for FragmentHomeListParent. It keeps one Provider for each injected
 * field. injectMembers calls get on each provider and assigns the results into the fragment's
 * package-private preferences, session and data fields. The static helpers do the same for a
 * single field each.
 */
package com.zalvidor.wave512;

import com.zalvidor.wave512.thinclient.data.WSDKDataController;
import com.zalvidor.wave512.thinclient.data.WSDKPreferences;
import com.zalvidor.wave512.thinclient.session.WaveSessionController;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FragmentHomeListParent_MembersInjector implements MembersInjector<FragmentHomeListParent> {
  private final Provider<WSDKPreferences> mPreferencesProvider;

  private final Provider<WaveSessionController> mSessionProvider;

  private final Provider<WSDKDataController> mDataProvider;

  public FragmentHomeListParent_MembersInjector(
      Provider<WSDKPreferences> mPreferencesProvider,
      Provider<WaveSessionController> mSessionProvider,
      Provider<WSDKDataController> mDataProvider) {
    // assert checks run only when assertions are enabled; without them a null provider is kept and
    // shows up as a NullPointerException at the first get.
    assert mPreferencesProvider != null;
    this.mPreferencesProvider = mPreferencesProvider;
    assert mSessionProvider != null;
    this.mSessionProvider = mSessionProvider;
    assert mDataProvider != null;
    this.mDataProvider = mDataProvider;
  }

  /**
   * Static factory equivalent to calling the constructor with the same three providers.
   */
  public static MembersInjector<FragmentHomeListParent> create(
      Provider<WSDKPreferences> mPreferencesProvider,
      Provider<WaveSessionController> mSessionProvider,
      Provider<WSDKDataController> mDataProvider) {
    return new FragmentHomeListParent_MembersInjector(
        mPreferencesProvider, mSessionProvider, mDataProvider);
  }

  @Override
  public void injectMembers(FragmentHomeListParent instance) {
    // A null fragment is rejected with an explicit NullPointerException before any field is
    // touched.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each call pulls a value from its provider; whether it is new or shared depends on how that
    // binding is scoped.
    instance.mPreferences = mPreferencesProvider.get();
    instance.mSession = mSessionProvider.get();
    instance.mData = mDataProvider.get();
  }

  /**
   * Injects only mPreferences, calling get on the given provider once.
   */
  public static void injectMPreferences(
      FragmentHomeListParent instance, Provider<WSDKPreferences> mPreferencesProvider) {
    instance.mPreferences = mPreferencesProvider.get();
  }

  public static void injectMSession(
      FragmentHomeListParent instance, Provider<WaveSessionController> mSessionProvider) {
    instance.mSession = mSessionProvider.get();
  }

  public static void injectMData(
      FragmentHomeListParent instance, Provider<WSDKDataController> mDataProvider) {
    instance.mData = mDataProvider.get();
  }
}
