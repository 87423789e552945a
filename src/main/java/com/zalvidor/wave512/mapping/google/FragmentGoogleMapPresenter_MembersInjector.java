/*
 * Sets the four inherited presenter dependencies on a FragmentGoogleMapPresenter from Providers
 * supplied at construction. Each Provider is read only when injectMembers runs, and its value is
 * handed to FragmentWAVEMapPresenter_MembersInjector's static setters.
 */
package com.zalvidor.wave512.mapping.google;

import com.zalvidor.wave512.mapping.FragmentWAVEMapPresenter_MembersInjector;
import com.zalvidor.wave512.thinclient.data.WSDKDataController;
import com.zalvidor.wave512.thinclient.emergency.EmergencyManager;
import com.zalvidor.wave512.thinclient.ptt.PTTManager;
import com.zalvidor.wave512.thinclient.session.WSDKEndpointFilterManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FragmentGoogleMapPresenter_MembersInjector implements MembersInjector<FragmentGoogleMapPresenter> {
  /**
   * The Providers are stored rather than their values, so every injectMembers call asks them
   * again, and whether instances are shared depends on how each Provider was built.
   */
  private final Provider<WSDKDataController> dataControllerProvider;

  private final Provider<PTTManager> pttManagerProvider;

  private final Provider<WSDKEndpointFilterManager> endpointFilterManagerProvider;

  private final Provider<EmergencyManager> emergencyManagerProvider;

  public FragmentGoogleMapPresenter_MembersInjector(
      Provider<WSDKDataController> dataControllerProvider,
      Provider<PTTManager> pttManagerProvider,
      Provider<WSDKEndpointFilterManager> endpointFilterManagerProvider,
      Provider<EmergencyManager> emergencyManagerProvider) {
    this.dataControllerProvider = dataControllerProvider;
    this.pttManagerProvider = pttManagerProvider;
    this.endpointFilterManagerProvider = endpointFilterManagerProvider;
    this.emergencyManagerProvider = emergencyManagerProvider;
  }

  /**
   * Static factory equivalent to the constructor, returning the instance typed as a
   * MembersInjector of the presenter.
   */
  public static MembersInjector<FragmentGoogleMapPresenter> create(
      Provider<WSDKDataController> dataControllerProvider,
      Provider<PTTManager> pttManagerProvider,
      Provider<WSDKEndpointFilterManager> endpointFilterManagerProvider,
      Provider<EmergencyManager> emergencyManagerProvider) {
    return new FragmentGoogleMapPresenter_MembersInjector(dataControllerProvider, pttManagerProvider, endpointFilterManagerProvider, emergencyManagerProvider);
  }

  /**
   * Values go in unchecked: a null from a Provider is written to the field as is. The four get
   * calls happen in the order listed.
   */
  @Override
  public void injectMembers(FragmentGoogleMapPresenter instance) {
    FragmentWAVEMapPresenter_MembersInjector.injectDataController(instance, dataControllerProvider.get());
    FragmentWAVEMapPresenter_MembersInjector.injectPttManager(instance, pttManagerProvider.get());
    FragmentWAVEMapPresenter_MembersInjector.injectEndpointFilterManager(instance, endpointFilterManagerProvider.get());
    FragmentWAVEMapPresenter_MembersInjector.injectEmergencyManager(instance, emergencyManagerProvider.get());
  }
}
