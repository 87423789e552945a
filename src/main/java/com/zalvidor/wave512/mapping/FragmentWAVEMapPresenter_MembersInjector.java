/*
 * Sets the four service fields of a FragmentWAVEMapPresenter in one of two ways: from stored
 * providers through injectMembers, or directly through the static setters, which the map component
 * calls with values it has already fetched. The setters write package-visible fields by plain
 * assignment and do no null check of their own.
 */
package com.zalvidor.wave512.mapping;

import com.zalvidor.wave512.thinclient.data.WSDKDataController;
import com.zalvidor.wave512.thinclient.emergency.EmergencyManager;
import com.zalvidor.wave512.thinclient.ptt.PTTManager;
import com.zalvidor.wave512.thinclient.session.WSDKEndpointFilterManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FragmentWAVEMapPresenter_MembersInjector implements MembersInjector<FragmentWAVEMapPresenter> {
  /**
   * Providers are kept instead of resolved values, so each injectMembers call asks every provider
   * again.
   */
  private final Provider<WSDKDataController> dataControllerProvider;

  private final Provider<PTTManager> pttManagerProvider;

  private final Provider<WSDKEndpointFilterManager> endpointFilterManagerProvider;

  private final Provider<EmergencyManager> emergencyManagerProvider;

  public FragmentWAVEMapPresenter_MembersInjector(Provider<WSDKDataController> dataControllerProvider,
      Provider<PTTManager> pttManagerProvider,
      Provider<WSDKEndpointFilterManager> endpointFilterManagerProvider,
      Provider<EmergencyManager> emergencyManagerProvider) {
    this.dataControllerProvider = dataControllerProvider;
    this.pttManagerProvider = pttManagerProvider;
    this.endpointFilterManagerProvider = endpointFilterManagerProvider;
    this.emergencyManagerProvider = emergencyManagerProvider;
  }

  /**
   * Works the same as the constructor; the arguments pass through unchanged and unchecked.
   */
  public static MembersInjector<FragmentWAVEMapPresenter> create(
      Provider<WSDKDataController> dataControllerProvider, Provider<PTTManager> pttManagerProvider,
      Provider<WSDKEndpointFilterManager> endpointFilterManagerProvider,
      Provider<EmergencyManager> emergencyManagerProvider) {
    return new FragmentWAVEMapPresenter_MembersInjector(dataControllerProvider, pttManagerProvider, endpointFilterManagerProvider, emergencyManagerProvider);
  }

  @Override
  public void injectMembers(FragmentWAVEMapPresenter instance) {
    // The order is data controller, PTT manager, endpoint filter manager, emergency manager. If a
    // provider's get throws, the fields before it are already written.
    injectDataController(instance, dataControllerProvider.get());
    injectPttManager(instance, pttManagerProvider.get());
    injectEndpointFilterManager(instance, endpointFilterManagerProvider.get());
    injectEmergencyManager(instance, emergencyManagerProvider.get());
  }

  /**
   * Overwrites any earlier value, and passing null clears the field.
   */
  public static void injectDataController(FragmentWAVEMapPresenter instance,
      WSDKDataController dataController) {
    instance.dataController = dataController;
  }

  public static void injectPttManager(FragmentWAVEMapPresenter instance, PTTManager pttManager) {
    instance.pttManager = pttManager;
  }

  public static void injectEndpointFilterManager(FragmentWAVEMapPresenter instance,
      WSDKEndpointFilterManager endpointFilterManager) {
    instance.endpointFilterManager = endpointFilterManager;
  }

  public static void injectEmergencyManager(FragmentWAVEMapPresenter instance,
      EmergencyManager emergencyManager) {
    instance.emergencyManager = emergencyManager;
  }
}
