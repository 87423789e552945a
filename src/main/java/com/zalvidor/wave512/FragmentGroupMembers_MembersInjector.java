/*
 * Fills the three injected fields of FragmentGroupMembers (data controller, session controller and
 * preferences) from Dagger providers that are held from construction on. injectMembers draws one
 * value from each provider on every call, while the static inject methods each set a single field
 * from a provider the caller passes in.
 */
package com.zalvidor.wave512;

import com.zalvidor.wave512.thinclient.data.WSDKDataController;
import com.zalvidor.wave512.thinclient.data.WSDKPreferences;
import com.zalvidor.wave512.thinclient.session.WaveSessionController;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FragmentGroupMembers_MembersInjector implements MembersInjector<FragmentGroupMembers> {
  private final Provider<WSDKDataController> mDataProvider;

  private final Provider<WaveSessionController> mSessionProvider;

  private final Provider<WSDKPreferences> mPreferencesProvider;

  /**
   * The null checks are Java assertions, so they run only when the JVM has assertions enabled;
   * otherwise a null provider is stored and fails later at get().
   */
  public FragmentGroupMembers_MembersInjector(Provider<WSDKDataController> mDataProvider, Provider<WaveSessionController> mSessionProvider, Provider<WSDKPreferences> mPreferencesProvider) {  
      assert mDataProvider != null;
      this.mDataProvider = mDataProvider;
      assert mSessionProvider != null;
      this.mSessionProvider = mSessionProvider;
      assert mPreferencesProvider != null;
      this.mPreferencesProvider = mPreferencesProvider;
  }

  public static MembersInjector<FragmentGroupMembers> create(Provider<WSDKDataController> mDataProvider, Provider<WaveSessionController> mSessionProvider, Provider<WSDKPreferences> mPreferencesProvider) {  
      return new FragmentGroupMembers_MembersInjector(mDataProvider, mSessionProvider, mPreferencesProvider);
  }

  @Override
  public void injectMembers(FragmentGroupMembers instance) {  
    // Rejects null up front, so a missing target fails here with a clear message instead of at the
    // first field assignment.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mData = mDataProvider.get();
    instance.mSession = mSessionProvider.get();
    instance.mPreferences = mPreferencesProvider.get();
  }

  /**
   * Sets only mData, which lets callers inject fields one at a time; the instance is not
   * null-checked here.
   */
  public static void injectMData(FragmentGroupMembers instance, Provider<WSDKDataController> mDataProvider ) {  
    instance.mData = mDataProvider.get();
  }

  public static void injectMSession(FragmentGroupMembers instance, Provider<WaveSessionController> mSessionProvider ) {  
    instance.mSession = mSessionProvider.get();
  }

  public static void injectMPreferences(FragmentGroupMembers instance, Provider<WSDKPreferences> mPreferencesProvider ) {  
    instance.mPreferences = mPreferencesProvider.get();
  }
}
