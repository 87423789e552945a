/*
 * Injects the four dependency fields of FragmentESRIMapPresenter from Provider instances given at
 * construction. Each injectMembers call asks every provider for a value anew and passes it to the
 * base presenter injector's static setters, so the presenter gets the same fields as a base
 * presenter. Whether repeated injections share objects depends only on how the providers are
 * scoped.
 */
package com.zalvidor.wave512.mapping.esri;

import com.zalvidor.wave512.mapping.FragmentWAVEMapPresenter_MembersInjector;
import com.zalvidor.wave512.thinclient.data.WSDKDataController;
import com.zalvidor.wave512.thinclient.emergency.EmergencyManager;
import com.zalvidor.wave512.thinclient.ptt.PTTManager;
import com.zalvidor.wave512.thinclient.session.WSDKEndpointFilterManager;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class FragmentESRIMapPresenter_MembersInjector implements MembersInjector<FragmentESRIMapPresenter> {
  private final Provider<WSDKDataController> dataControllerProvider;

  private final Provider<PTTManager> pttManagerProvider;

  private final Provider<WSDKEndpointFilterManager> endpointFilterManagerProvider;

  private final Provider<EmergencyManager> emergencyManagerProvider;

  // The providers are stored without a null check; a null provider shows up only when
  // injectMembers calls get() on it and throws NullPointerException.
  public FragmentESRIMapPresenter_MembersInjector(
      Provider<WSDKDataController> dataControllerProvider,
      Provider<PTTManager> pttManagerProvider,
      Provider<WSDKEndpointFilterManager> endpointFilterManagerProvider,
      Provider<EmergencyManager> emergencyManagerProvider) {
    this.dataControllerProvider = dataControllerProvider;
    this.pttManagerProvider = pttManagerProvider;
    this.endpointFilterManagerProvider = endpointFilterManagerProvider;
    this.emergencyManagerProvider = emergencyManagerProvider;
  }

  public static MembersInjector<FragmentESRIMapPresenter> create(
      Provider<WSDKDataController> dataControllerProvider,
      Provider<PTTManager> pttManagerProvider,
      Provider<WSDKEndpointFilterManager> endpointFilterManagerProvider,
      Provider<EmergencyManager> emergencyManagerProvider) {
    return new FragmentESRIMapPresenter_MembersInjector(dataControllerProvider, pttManagerProvider, endpointFilterManagerProvider, emergencyManagerProvider);
  }

  @Override
  public void injectMembers(FragmentESRIMapPresenter instance) {
    // The fields belong to the base presenter, so the base injector's setters are used. A failing
    // get() partway through leaves the earlier fields already assigned.
    FragmentWAVEMapPresenter_MembersInjector.injectDataController(instance, dataControllerProvider.get());
    FragmentWAVEMapPresenter_MembersInjector.injectPttManager(instance, pttManagerProvider.get());
    FragmentWAVEMapPresenter_MembersInjector.injectEndpointFilterManager(instance, endpointFilterManagerProvider.get());
    FragmentWAVEMapPresenter_MembersInjector.injectEmergencyManager(instance, emergencyManagerProvider.get());
  }
}
