/*
 * Injects an EmergencyBroadcastReceiver with its emergency manager, emergency dialog manager and
 * analytics manager. injectMembers fetches each from its provider in that order and assigns it
 * through a static setter, and each setter writes one field without checks.
 */
package com.zalvidor.wave512.receivers;

import com.zalvidor.wave512.thinclient.analytics.AnalyticsManager;
import com.zalvidor.wave512.thinclient.emergency.EmergencyManager;
import com.zalvidor.wave512.views.EmergencyDialogManager;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Assigns each @Inject field of EmergencyBroadcastReceiver straight from its provider. The fields must stay
 * visible from this package.
 */
public final class EmergencyBroadcastReceiver_MembersInjector implements MembersInjector<EmergencyBroadcastReceiver> {
  private final Provider<EmergencyManager> emergencyManagerProvider;

  /**
   * Supplies an EmergencyDialogManager, the type that
   * ApplicationModule_ProvideEmergencyDialogManagerFactory builds from ten dependencies.
   */
  private final Provider<EmergencyDialogManager> emergencyDialogManagerProvider;

  private final Provider<AnalyticsManager> analyticsManagerProvider;

  public EmergencyBroadcastReceiver_MembersInjector(Provider<EmergencyManager> emergencyManagerProvider,
      Provider<EmergencyDialogManager> emergencyDialogManagerProvider,
      Provider<AnalyticsManager> analyticsManagerProvider) {
    this.emergencyManagerProvider = emergencyManagerProvider;
    this.emergencyDialogManagerProvider = emergencyDialogManagerProvider;
    this.analyticsManagerProvider = analyticsManagerProvider;
  }

  public static MembersInjector<EmergencyBroadcastReceiver> create(Provider<EmergencyManager> emergencyManagerProvider,
      Provider<EmergencyDialogManager> emergencyDialogManagerProvider,
      Provider<AnalyticsManager> analyticsManagerProvider) {
    return new EmergencyBroadcastReceiver_MembersInjector(emergencyManagerProvider, emergencyDialogManagerProvider, analyticsManagerProvider);
  }

  @Override
  public void injectMembers(EmergencyBroadcastReceiver instance) {
    // The emergency manager is set first and the analytics manager last; a provider that throws
    // leaves the later fields untouched.
    injectEmergencyManager(instance, emergencyManagerProvider.get());
    injectEmergencyDialogManager(instance, emergencyDialogManagerProvider.get());
    // A new analytics value is fetched on each injectMembers, so injecting the receiver again
    // replaces the earlier one.
    injectAnalyticsManager(instance, analyticsManagerProvider.get());
  }

  public static void injectEmergencyManager(EmergencyBroadcastReceiver instance, EmergencyManager emergencyManager) {
    instance.emergencyManager = emergencyManager;
  }

  public static void injectEmergencyDialogManager(EmergencyBroadcastReceiver instance, EmergencyDialogManager emergencyDialogManager) {
    // Setting this field alone, without injectMembers, leaves the other two fields as they were.
    instance.emergencyDialogManager = emergencyDialogManager;
  }

  public static void injectAnalyticsManager(EmergencyBroadcastReceiver instance, AnalyticsManager analyticsManager) {
    instance.analyticsManager = analyticsManager;
  }
}
