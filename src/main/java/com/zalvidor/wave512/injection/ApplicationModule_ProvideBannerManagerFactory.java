/*
 * Builds the BannerManager by handing the emergency manager, PTTManager, preferences and
 * AnalyticsManager to ApplicationModule.provideBannerManager. get() calls the four providers in
 * that order and then the static provideBannerManager, which null-checks the module's result. The
 * module and the providers are the only state and are set once.
 */
package com.zalvidor.wave512.injection;

import com.zalvidor.wave512.thinclient.analytics.AnalyticsManager;
import com.zalvidor.wave512.thinclient.data.WSDKPreferences;
import com.zalvidor.wave512.thinclient.emergency.EmergencyManager;
import com.zalvidor.wave512.thinclient.ptt.PTTManager;
import com.zalvidor.wave512.views.BannerManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Supplies BannerManager from the emergency manager, PTTManager, preferences and analytics.
 * Each get() asks every provider again.
 */
public final class ApplicationModule_ProvideBannerManagerFactory implements Factory<BannerManager> {
  private final ApplicationModule module;

  private final Provider<EmergencyManager> emergencyManagerProvider;

  /**
   * Holds the PTTManager provider under the name pushToTalkManager, the same name as the parameter
   * passed to the module.
   */
  private final Provider<PTTManager> pushToTalkManagerProvider;

  private final Provider<WSDKPreferences> preferencesProvider;

  private final Provider<AnalyticsManager> analyticsManagerProvider;

  public ApplicationModule_ProvideBannerManagerFactory(ApplicationModule module,
      Provider<EmergencyManager> emergencyManagerProvider,
      Provider<PTTManager> pushToTalkManagerProvider,
      Provider<WSDKPreferences> preferencesProvider,
      Provider<AnalyticsManager> analyticsManagerProvider) {
    this.module = module;
    this.emergencyManagerProvider = emergencyManagerProvider;
    this.pushToTalkManagerProvider = pushToTalkManagerProvider;
    this.preferencesProvider = preferencesProvider;
    this.analyticsManagerProvider = analyticsManagerProvider;
  }

  @Override
  public BannerManager get() {
    // Each get() calls all four providers again. If the AnalyticsManager provider is unscoped, for
    // example, its module method runs again on every BannerManager request.
    return provideBannerManager(module, emergencyManagerProvider.get(), pushToTalkManagerProvider.get(), preferencesProvider.get(), analyticsManagerProvider.get());
  }

  public static ApplicationModule_ProvideBannerManagerFactory create(ApplicationModule module,
      Provider<EmergencyManager> emergencyManagerProvider,
      Provider<PTTManager> pushToTalkManagerProvider,
      Provider<WSDKPreferences> preferencesProvider,
      Provider<AnalyticsManager> analyticsManagerProvider) {
    return new ApplicationModule_ProvideBannerManagerFactory(module, emergencyManagerProvider, pushToTalkManagerProvider, preferencesProvider, analyticsManagerProvider);
  }

  /**
   * A null from the module throws NullPointerException here instead of reaching callers.
   */
  public static BannerManager provideBannerManager(ApplicationModule instance,
      EmergencyManager emergencyManager,
      PTTManager pushToTalkManager,
      WSDKPreferences preferences,
      AnalyticsManager analyticsManager) {
    // Code that already holds the four services can call this without a factory, and it applies
    // the same null check.
    return Preconditions.checkNotNull(
        instance.provideBannerManager(emergencyManager, pushToTalkManager, preferences, analyticsManager),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
