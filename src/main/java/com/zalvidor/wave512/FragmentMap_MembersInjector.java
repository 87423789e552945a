/*
 * Sets the five injectable fields of a FragmentMap (session controller, preferences, location
 * manager, data controller and endpoint filter manager) from providers given to the constructor.
 * create only wraps the constructor. injectMembers must get a non-null fragment and calls get() on
 * every provider each time it runs, so repeated injection may replace instances unless the
 * providers return the same object. The static inject methods set one field each from a provider
 * the caller supplies, bypassing the stored ones.
 */
package com.zalvidor.wave512;

import com.zalvidor.wave512.thinclient.data.WSDKDataController;
import com.zalvidor.wave512.thinclient.data.WSDKPreferences;
import com.zalvidor.wave512.thinclient.location.WaveLocationManager;
import com.zalvidor.wave512.thinclient.session.WaveEndpointFilterManager;
import com.zalvidor.wave512.thinclient.session.WaveSessionController;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FragmentMap_MembersInjector implements MembersInjector<FragmentMap> {
  private final Provider<WaveSessionController> mSessionProvider;

  private final Provider<WSDKPreferences> mPreferencesProvider;

  private final Provider<WaveLocationManager> mLocationManagerProvider;

  private final Provider<WSDKDataController> mDataProvider;

  private final Provider<WaveEndpointFilterManager> mEndpointFilterManagerProvider;

  public FragmentMap_MembersInjector(
      Provider<WaveSessionController> mSessionProvider,
      Provider<WSDKPreferences> mPreferencesProvider,
      Provider<WaveLocationManager> mLocationManagerProvider,
      Provider<WSDKDataController> mDataProvider,
      Provider<WaveEndpointFilterManager> mEndpointFilterManagerProvider) {  
    // These asserts only apply when assertions are enabled; otherwise a null provider is kept and
    // surfaces as a NullPointerException at get() during injectMembers.
    assert mSessionProvider != null;
    this.mSessionProvider = mSessionProvider;
    assert mPreferencesProvider != null;
    this.mPreferencesProvider = mPreferencesProvider;
    assert mLocationManagerProvider != null;
    this.mLocationManagerProvider = mLocationManagerProvider;
    assert mDataProvider != null;
    this.mDataProvider = mDataProvider;
    assert mEndpointFilterManagerProvider != null;
    this.mEndpointFilterManagerProvider = mEndpointFilterManagerProvider;
  }

  public static MembersInjector<FragmentMap> create(
      Provider<WaveSessionController> mSessionProvider,
      Provider<WSDKPreferences> mPreferencesProvider,
      Provider<WaveLocationManager> mLocationManagerProvider,
      Provider<WSDKDataController> mDataProvider,
      Provider<WaveEndpointFilterManager> mEndpointFilterManagerProvider) {  
      // Arguments keep the constructor's order (session, preferences, location manager, data,
      // endpoint filter manager), which differs from the import order; the distinct generic types
      // make a swapped argument a compile error.
      return new FragmentMap_MembersInjector(mSessionProvider, mPreferencesProvider, mLocationManagerProvider, mDataProvider, mEndpointFilterManagerProvider);
  }

  @Override
  public void injectMembers(FragmentMap instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Assignment follows the same order as the constructor; a provider that throws leaves earlier
    // fields filled and later ones untouched.
    instance.mSession = mSessionProvider.get();
    instance.mPreferences = mPreferencesProvider.get();
    instance.mLocationManager = mLocationManagerProvider.get();
    instance.mData = mDataProvider.get();
    instance.mEndpointFilterManager = mEndpointFilterManagerProvider.get();
  }

  /**
   * Unlike injectMembers, the static setters skip the null check, so a null instance fails with
   * NullPointerException at the assignment.
   */
  public static void injectMSession(FragmentMap instance, Provider<WaveSessionController> mSessionProvider) {  
    instance.mSession = mSessionProvider.get();
  }

  public static void injectMPreferences(FragmentMap instance, Provider<WSDKPreferences> mPreferencesProvider) {  
    instance.mPreferences = mPreferencesProvider.get();
  }

  public static void injectMLocationManager(FragmentMap instance, Provider<WaveLocationManager> mLocationManagerProvider) {  
    instance.mLocationManager = mLocationManagerProvider.get();
  }

  public static void injectMData(FragmentMap instance, Provider<WSDKDataController> mDataProvider) {  
    instance.mData = mDataProvider.get();
  }

  public static void injectMEndpointFilterManager(FragmentMap instance, Provider<WaveEndpointFilterManager> mEndpointFilterManagerProvider) {  
    instance.mEndpointFilterManager = mEndpointFilterManagerProvider.get();
  }
}
