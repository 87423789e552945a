/*
 * Sets the three injectable fields of a FragmentHome (session controller, data controller and
 * preferences) from providers held since construction. create only wraps the constructor.
 * injectMembers calls get() on each provider once per injection, so whether fragments share one
 * instance or get fresh ones depends on the provider. The static inject methods each set one field
 * from a provider the caller passes in.
 */
package com.zalvidor.wave512;

import com.zalvidor.wave512.thinclient.data.WSDKDataController;
import com.zalvidor.wave512.thinclient.data.WSDKPreferences;
import com.zalvidor.wave512.thinclient.session.WaveSessionController;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FragmentHome_MembersInjector implements MembersInjector<FragmentHome> {
  private final Provider<WaveSessionController> mSessionProvider;

  private final Provider<WSDKDataController> mDataProvider;

  private final Provider<WSDKPreferences> mPreferencesProvider;

  public FragmentHome_MembersInjector(
      Provider<WaveSessionController> mSessionProvider,
      Provider<WSDKDataController> mDataProvider,
      Provider<WSDKPreferences> mPreferencesProvider) {  
    // These asserts run only when assertions are enabled; otherwise a null provider is stored and
    // fails later, at get() inside injectMembers.
    assert mSessionProvider != null;
    this.mSessionProvider = mSessionProvider;
    assert mDataProvider != null;
    this.mDataProvider = mDataProvider;
    assert mPreferencesProvider != null;
    this.mPreferencesProvider = mPreferencesProvider;
  }

  public static MembersInjector<FragmentHome> create(
      Provider<WaveSessionController> mSessionProvider,
      Provider<WSDKDataController> mDataProvider,
      Provider<WSDKPreferences> mPreferencesProvider) {  
      return new FragmentHome_MembersInjector(mSessionProvider, mDataProvider, mPreferencesProvider);
  }

  @Override
  public void injectMembers(FragmentHome instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Fields are filled in session, data, preferences order; if a get() throws, the fields already
    // assigned stay set.
    instance.mSession = mSessionProvider.get();
    instance.mData = mDataProvider.get();
    instance.mPreferences = mPreferencesProvider.get();
  }

  /**
   * There is no null check here, so a null instance throws NullPointerException at the field
   * write.
   */
  public static void injectMSession(FragmentHome instance, Provider<WaveSessionController> mSessionProvider) {  
    instance.mSession = mSessionProvider.get();
  }

  public static void injectMData(FragmentHome instance, Provider<WSDKDataController> mDataProvider) {  
    instance.mData = mDataProvider.get();
  }

  public static void injectMPreferences(FragmentHome instance, Provider<WSDKPreferences> mPreferencesProvider) {  
    instance.mPreferences = mPreferencesProvider.get();
  }
}
