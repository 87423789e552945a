/*
 * Dagger members injector for FragmentBluetoothScan: it fills the fragment's mSession and
 * mPreferences fields with the values its two providers return. injectMembers sets both fields,
 * and the static helpers each set one.
 */
package com.zalvidor.wave512.bluetooth;

import com.zalvidor.wave512.thinclient.data.WSDKPreferences;
import com.zalvidor.wave512.thinclient.session.WaveSessionController;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FragmentBluetoothScan_MembersInjector implements MembersInjector<FragmentBluetoothScan> {
  private final Provider<WaveSessionController> mSessionProvider;
  private final Provider<WSDKPreferences> mPreferencesProvider;

  /**
   * The asserts check for null providers only when Java assertions are enabled.
   */
  public FragmentBluetoothScan_MembersInjector(Provider<WaveSessionController> mSessionProvider, Provider<WSDKPreferences> mPreferencesProvider) {  
    assert mSessionProvider != null;
    this.mSessionProvider = mSessionProvider;
    assert mPreferencesProvider != null;
    this.mPreferencesProvider = mPreferencesProvider;
  }

  public static MembersInjector<FragmentBluetoothScan> create(Provider<WaveSessionController> mSessionProvider, Provider<WSDKPreferences> mPreferencesProvider) {  
      return new FragmentBluetoothScan_MembersInjector(mSessionProvider, mPreferencesProvider);
  }

  @Override
  public void injectMembers(FragmentBluetoothScan instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mSession = mSessionProvider.get();
    instance.mPreferences = mPreferencesProvider.get();
  }

  /**
   * Unlike injectMembers, this helper and the next one do not check the instance for null before
   * assigning.
   */
  public static void injectMSession(FragmentBluetoothScan instance, Provider<WaveSessionController> mSessionProvider) {
    instance.mSession = mSessionProvider.get();
  }

  public static void injectMPreferences(FragmentBluetoothScan instance, Provider<WSDKPreferences> mPreferencesProvider) {
    instance.mPreferences = mPreferencesProvider.get();
  }
}
