/*
 * Sets an ActivityEmergencyDialog's emergency manager, emergency dialog manager and session
 * manager fields from three javax.inject providers. The constructor and create only keep the
 * providers. injectMembers fetches one value from each with get() and hands it to the matching
 * public static setter, which assigns the field directly.
 */
package com.zalvidor.wave512.activities;

import com.zalvidor.wave512.thinclient.emergency.EmergencyManager;
import com.zalvidor.wave512.thinclient.sdk.session.SessionManager;
import com.zalvidor.wave512.views.EmergencyDialogManager;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * ActivityEmergencyDialog is not a WAVEParentActivity, so only its own three fields are set.
 */
public final class ActivityEmergencyDialog_MembersInjector implements MembersInjector<ActivityEmergencyDialog> {
  private final Provider<EmergencyManager> emergencyManagerProvider;

  private final Provider<EmergencyDialogManager> emergencyDialogManagerProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  public ActivityEmergencyDialog_MembersInjector(Provider<EmergencyManager> emergencyManagerProvider,
      Provider<EmergencyDialogManager> emergencyDialogManagerProvider,
      Provider<SessionManager> sessionManagerProvider) {
    this.emergencyManagerProvider = emergencyManagerProvider;
    this.emergencyDialogManagerProvider = emergencyDialogManagerProvider;
    this.sessionManagerProvider = sessionManagerProvider;
  }

  public static MembersInjector<ActivityEmergencyDialog> create(Provider<EmergencyManager> emergencyManagerProvider,
      Provider<EmergencyDialogManager> emergencyDialogManagerProvider,
      Provider<SessionManager> sessionManagerProvider) {
    // Arguments go to the constructor by position. The three provider types differ, so a
    // misordered call does not compile.
    return new ActivityEmergencyDialog_MembersInjector(emergencyManagerProvider, emergencyDialogManagerProvider, sessionManagerProvider);
  }

  @Override
  public void injectMembers(ActivityEmergencyDialog instance) {
    // Fetched and set in this order. If a get() throws, the earlier fields stay set and the later
    // ones keep their old values.
    injectEmergencyManager(instance, emergencyManagerProvider.get());
    injectEmergencyDialogManager(instance, emergencyDialogManagerProvider.get());
    injectSessionManager(instance, sessionManagerProvider.get());
  }

  public static void injectEmergencyManager(ActivityEmergencyDialog instance, EmergencyManager emergencyManager) {
    instance.emergencyManager = emergencyManager;
  }

  public static void injectEmergencyDialogManager(ActivityEmergencyDialog instance, EmergencyDialogManager emergencyDialogManager) {
    instance.emergencyDialogManager = emergencyDialogManager;
  }

  public static void injectSessionManager(ActivityEmergencyDialog instance, SessionManager sessionManager) {
    // Direct store with no check: null is kept as given, and a second call overwrites the first.
    instance.sessionManager = sessionManager;
  }
}
