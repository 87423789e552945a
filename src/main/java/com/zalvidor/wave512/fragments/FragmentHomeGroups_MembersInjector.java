/*
 * Fills eight fields of a FragmentHomeGroups, among them the data connection manager and the
 * emergency manager alongside channel, data, preference, session and analytics objects. The
 * providers are saved at construction. Each injectMembers call takes one object from every
 * provider, top to bottom, and stores it through the matching static setter.
 */
package com.zalvidor.wave512.fragments;

import com.zalvidor.wave512.thinclient.analytics.AnalyticsManager;
import com.zalvidor.wave512.thinclient.channel.ChannelManager;
import com.zalvidor.wave512.thinclient.data.WSDKDataController;
import com.zalvidor.wave512.thinclient.data.WSDKPreferences;
import com.zalvidor.wave512.thinclient.emergency.EmergencyManager;
import com.zalvidor.wave512.thinclient.sdk.session.SessionManager;
import com.zalvidor.wave512.thinclient.session.WaveDataConnectionManager;
import com.zalvidor.wave512.thinclient.session.WaveSessionController;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Assigns each @Inject field of FragmentHomeGroups straight from its provider. The fields must stay
 * visible from this package.
 */
public final class FragmentHomeGroups_MembersInjector implements MembersInjector<FragmentHomeGroups> {
  private final Provider<ChannelManager> channelManagerProvider;

  private final Provider<WSDKDataController> dataControllerProvider;

  private final Provider<EmergencyManager> emergencyManagerProvider;

  private final Provider<WSDKPreferences> preferencesProvider;

  /**
   * Supplies the WaveSessionController. Here it goes into the field named sessionController, where
   * the other fragments in this package use session.
   */
  private final Provider<WaveSessionController> sessionControllerProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  /**
   * Provides the WaveDataConnectionManager, a field that only this fragment among those in the
   * package receives.
   */
  private final Provider<WaveDataConnectionManager> waveDataConnectionManagerProvider;

  private final Provider<AnalyticsManager> analyticsManagerProvider;

  /**
   * Only assigns the eight providers; nothing is resolved until injectMembers runs.
   */
  public FragmentHomeGroups_MembersInjector(Provider<ChannelManager> channelManagerProvider,
      Provider<WSDKDataController> dataControllerProvider,
      Provider<EmergencyManager> emergencyManagerProvider,
      Provider<WSDKPreferences> preferencesProvider,
      Provider<WaveSessionController> sessionControllerProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<WaveDataConnectionManager> waveDataConnectionManagerProvider,
      Provider<AnalyticsManager> analyticsManagerProvider) {
    this.channelManagerProvider = channelManagerProvider;
    this.dataControllerProvider = dataControllerProvider;
    this.emergencyManagerProvider = emergencyManagerProvider;
    this.preferencesProvider = preferencesProvider;
    this.sessionControllerProvider = sessionControllerProvider;
    this.sessionManagerProvider = sessionManagerProvider;
    this.waveDataConnectionManagerProvider = waveDataConnectionManagerProvider;
    this.analyticsManagerProvider = analyticsManagerProvider;
  }

  /**
   * Static factory that builds a new injector from the same arguments, in the same order as the
   * constructor.
   */
  public static MembersInjector<FragmentHomeGroups> create(Provider<ChannelManager> channelManagerProvider,
      Provider<WSDKDataController> dataControllerProvider,
      Provider<EmergencyManager> emergencyManagerProvider,
      Provider<WSDKPreferences> preferencesProvider,
      Provider<WaveSessionController> sessionControllerProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<WaveDataConnectionManager> waveDataConnectionManagerProvider,
      Provider<AnalyticsManager> analyticsManagerProvider) {
    return new FragmentHomeGroups_MembersInjector(channelManagerProvider, dataControllerProvider, emergencyManagerProvider, preferencesProvider, sessionControllerProvider, sessionManagerProvider, waveDataConnectionManagerProvider, analyticsManagerProvider);
  }

  @Override
  public void injectMembers(FragmentHomeGroups instance) {
    // If a get() throws partway through, the fields already assigned keep their new values and the
    // later ones are left unchanged.
    injectChannelManager(instance, channelManagerProvider.get());
    injectDataController(instance, dataControllerProvider.get());
    injectEmergencyManager(instance, emergencyManagerProvider.get());
    injectPreferences(instance, preferencesProvider.get());
    // The session controller is written before the session manager, and each goes into its own
    // field.
    injectSessionController(instance, sessionControllerProvider.get());
    injectSessionManager(instance, sessionManagerProvider.get());
    injectWaveDataConnectionManager(instance, waveDataConnectionManagerProvider.get());
    injectAnalyticsManager(instance, analyticsManagerProvider.get());
  }

  public static void injectChannelManager(FragmentHomeGroups instance, ChannelManager channelManager) {
    instance.channelManager = channelManager;
  }

  public static void injectDataController(FragmentHomeGroups instance, WSDKDataController dataController) {
    instance.dataController = dataController;
  }

  public static void injectEmergencyManager(FragmentHomeGroups instance, EmergencyManager emergencyManager) {
    instance.emergencyManager = emergencyManager;
  }

  public static void injectPreferences(FragmentHomeGroups instance, WSDKPreferences preferences) {
    instance.preferences = preferences;
  }

  /**
   * Writes sessionController. The SessionManager goes into a separate field through
   * injectSessionManager.
   */
  public static void injectSessionController(FragmentHomeGroups instance, WaveSessionController sessionController) {
    instance.sessionController = sessionController;
  }

  public static void injectSessionManager(FragmentHomeGroups instance, SessionManager sessionManager) {
    instance.sessionManager = sessionManager;
  }

  public static void injectWaveDataConnectionManager(FragmentHomeGroups instance, WaveDataConnectionManager waveDataConnectionManager) {
    instance.waveDataConnectionManager = waveDataConnectionManager;
  }

  /**
   * Last setter; analytics is the final field that injectMembers fills.
   */
  public static void injectAnalyticsManager(FragmentHomeGroups instance, AnalyticsManager analyticsManager) {
    instance.analyticsManager = analyticsManager;
  }
}
