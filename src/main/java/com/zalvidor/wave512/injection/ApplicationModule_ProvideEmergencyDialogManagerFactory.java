/*
 * Assembles an EmergencyDialogManager from ten collaborators, each drawn from its own provider.
 * get resolves every provider in a fixed order and hands the results, with the module, to the
 * static provideEmergencyDialogManager. That method forwards them to the module method and checks
 * that the result is non-null. The factory's only state is the module and the provider references
 * set in the constructor, and none of the built objects is kept between calls.
 */
package com.zalvidor.wave512.injection;

import com.zalvidor.wave512.notifications.WaveNotificationManager;
import com.zalvidor.wave512.thinclient.analytics.AnalyticsManager;
import com.zalvidor.wave512.thinclient.channel.ChannelManager;
import com.zalvidor.wave512.thinclient.data.WSDKDataController;
import com.zalvidor.wave512.thinclient.data.WSDKPreferences;
import com.zalvidor.wave512.thinclient.emergency.EmergencyButtonPressManager;
import com.zalvidor.wave512.thinclient.emergency.EmergencyManager;
import com.zalvidor.wave512.thinclient.media.WavePlatformManager;
import com.zalvidor.wave512.thinclient.sdk.session.SessionManager;
import com.zalvidor.wave512.thinclient.session.WaveSessionController;
import com.zalvidor.wave512.views.EmergencyDialogManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Supplies EmergencyDialogManager by handing ten provider-supplied dependencies to
 * ApplicationModule.provideEmergencyDialogManager. Nothing is cached here.
 */
public final class ApplicationModule_ProvideEmergencyDialogManagerFactory implements Factory<EmergencyDialogManager> {
  private final ApplicationModule module;

  /**
   * The provider fields are final and set once, so a given factory always resolves through the
   * same ten providers.
   */
  private final Provider<EmergencyManager> emergencyManagerProvider;

  private final Provider<EmergencyButtonPressManager> emergencyButtonPressManagerProvider;

  private final Provider<WSDKDataController> dataControllerProvider;

  private final Provider<WSDKPreferences> preferencesProvider;

  /**
   * Despite the similar name, this supplies a WaveSessionController while sessionManagerProvider
   * supplies a SessionManager; the two go to the module as separate arguments.
   */
  private final Provider<WaveSessionController> sessionProvider;

  private final Provider<AnalyticsManager> analyticsManagerProvider;

  private final Provider<WavePlatformManager> platformManagerProvider;

  private final Provider<ChannelManager> channelManagerProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  /**
   * WaveNotificationManager is also the type whose own fields
   * WaveNotificationManager_MembersInjector fills.
   */
  private final Provider<WaveNotificationManager> notificationManagerProvider;

  public ApplicationModule_ProvideEmergencyDialogManagerFactory(ApplicationModule module,
      Provider<EmergencyManager> emergencyManagerProvider,
      Provider<EmergencyButtonPressManager> emergencyButtonPressManagerProvider,
      Provider<WSDKDataController> dataControllerProvider,
      Provider<WSDKPreferences> preferencesProvider,
      Provider<WaveSessionController> sessionProvider,
      Provider<AnalyticsManager> analyticsManagerProvider,
      Provider<WavePlatformManager> platformManagerProvider,
      Provider<ChannelManager> channelManagerProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<WaveNotificationManager> notificationManagerProvider) {
    this.module = module;
    this.emergencyManagerProvider = emergencyManagerProvider;
    this.emergencyButtonPressManagerProvider = emergencyButtonPressManagerProvider;
    this.dataControllerProvider = dataControllerProvider;
    this.preferencesProvider = preferencesProvider;
    this.sessionProvider = sessionProvider;
    this.analyticsManagerProvider = analyticsManagerProvider;
    this.platformManagerProvider = platformManagerProvider;
    this.channelManagerProvider = channelManagerProvider;
    this.sessionManagerProvider = sessionManagerProvider;
    this.notificationManagerProvider = notificationManagerProvider;
  }

  @Override
  public EmergencyDialogManager get() {
    // Java evaluates arguments left to right, so the providers are asked in parameter order. If
    // one throws, the later providers are never asked and the module method is not reached. Each
    // get resolves all ten again, so a dialog manager is never built from values left over from an
    // earlier call.
    return provideEmergencyDialogManager(module, emergencyManagerProvider.get(), emergencyButtonPressManagerProvider.get(), dataControllerProvider.get(), preferencesProvider.get(), sessionProvider.get(), analyticsManagerProvider.get(), platformManagerProvider.get(), channelManagerProvider.get(), sessionManagerProvider.get(), notificationManagerProvider.get());
  }

  public static ApplicationModule_ProvideEmergencyDialogManagerFactory create(ApplicationModule module,
      Provider<EmergencyManager> emergencyManagerProvider,
      Provider<EmergencyButtonPressManager> emergencyButtonPressManagerProvider,
      Provider<WSDKDataController> dataControllerProvider,
      Provider<WSDKPreferences> preferencesProvider,
      Provider<WaveSessionController> sessionProvider,
      Provider<AnalyticsManager> analyticsManagerProvider,
      Provider<WavePlatformManager> platformManagerProvider,
      Provider<ChannelManager> channelManagerProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<WaveNotificationManager> notificationManagerProvider) {
    // Every provider has a distinct type, so passing them in the wrong order fails to compile
    // rather than misrouting a dependency.
    return new ApplicationModule_ProvideEmergencyDialogManagerFactory(module, emergencyManagerProvider, emergencyButtonPressManagerProvider, dataControllerProvider, preferencesProvider, sessionProvider, analyticsManagerProvider, platformManagerProvider, channelManagerProvider, sessionManagerProvider, notificationManagerProvider);
  }

  /**
   * A null from the module throws NullPointerException here instead of reaching callers.
   */
  public static EmergencyDialogManager provideEmergencyDialogManager(ApplicationModule instance,
      EmergencyManager emergencyManager,
      EmergencyButtonPressManager emergencyButtonPressManager,
      WSDKDataController dataController,
      WSDKPreferences preferences,
      WaveSessionController session,
      AnalyticsManager analyticsManager,
      WavePlatformManager platformManager,
      ChannelManager channelManager,
      SessionManager sessionManager,
      WaveNotificationManager notificationManager) {
    // Usable without a factory when all ten values are already in hand; it does nothing beyond the
    // module call and the null check.
    return Preconditions.checkNotNull(
        instance.provideEmergencyDialogManager(emergencyManager, emergencyButtonPressManager, dataController, preferences, session, analyticsManager, platformManager, channelManager, sessionManager, notificationManager),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
