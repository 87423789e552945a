/*
 * Builds an EmergencyManager on demand by passing seven dependencies to the application module,
 * each pulled from its own Provider at the moment of the request. The constructor or create()
 * stores the module and the providers. get() resolves every provider, calls the module's
 * provideEmergencyManager with the results and rejects a null return. The static
 * provideEmergencyManager makes the same null-checked call for a caller that already holds the
 * seven objects. No instance is kept here, so each get() makes a fresh module call.
 */
package com.zalvidor.wave512.injection;

import com.zalvidor.wave512.thinclient.analytics.AnalyticsManager;
import com.zalvidor.wave512.thinclient.client.WtcClient;
import com.zalvidor.wave512.thinclient.client.WtcClientPhoneCallManager;
import com.zalvidor.wave512.thinclient.data.WSDKDataController;
import com.zalvidor.wave512.thinclient.data.WSDKPreferences;
import com.zalvidor.wave512.thinclient.emergency.EmergencyManager;
import com.zalvidor.wave512.thinclient.sdk.session.SessionManager;
import com.zalvidor.wave512.thinclient.session.WSDKServerConfigurationInfoManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * All fields are final and set once, so one factory can answer any number of get() calls without
 * further setup.
 */
public final class ApplicationModule_ProvideEmergencyManagerFactory implements Factory<EmergencyManager> {
  private final ApplicationModule module;

  /**
   * Providers are held instead of their values so each dependency is resolved only when get()
   * runs, not when the factory is built.
   */
  private final Provider<WSDKDataController> dataControllerProvider;

  private final Provider<WtcClient> clientProvider;

  private final Provider<WSDKPreferences> preferencesProvider;

  private final Provider<WSDKServerConfigurationInfoManager> configurationInfoManagerProvider;

  private final Provider<AnalyticsManager> analyticsManagerProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  private final Provider<WtcClientPhoneCallManager> phoneCallManagerProvider;

  public ApplicationModule_ProvideEmergencyManagerFactory(ApplicationModule module,
      Provider<WSDKDataController> dataControllerProvider, Provider<WtcClient> clientProvider,
      Provider<WSDKPreferences> preferencesProvider,
      Provider<WSDKServerConfigurationInfoManager> configurationInfoManagerProvider,
      Provider<AnalyticsManager> analyticsManagerProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<WtcClientPhoneCallManager> phoneCallManagerProvider) {
    // Nothing is checked for null here; a null module or provider only fails later, when get()
    // dereferences it.
    this.module = module;
    this.dataControllerProvider = dataControllerProvider;
    this.clientProvider = clientProvider;
    this.preferencesProvider = preferencesProvider;
    this.configurationInfoManagerProvider = configurationInfoManagerProvider;
    this.analyticsManagerProvider = analyticsManagerProvider;
    this.sessionManagerProvider = sessionManagerProvider;
    this.phoneCallManagerProvider = phoneCallManagerProvider;
  }

  @Override
  public EmergencyManager get() {
    // Java evaluates arguments left to right, so the providers are resolved in parameter order
    // from data controller to phone call manager. A null result from the module makes checkNotNull
    // throw a NullPointerException with the message below, while provider values are passed on
    // without a check.
    return Preconditions.checkNotNull(
        module.provideEmergencyManager(dataControllerProvider.get(), clientProvider.get(), preferencesProvider.get(), configurationInfoManagerProvider.get(), analyticsManagerProvider.get(), sessionManagerProvider.get(), phoneCallManagerProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static shorthand for the constructor with the same arguments in the same order; each call
   * returns a new, independent factory.
   */
  public static ApplicationModule_ProvideEmergencyManagerFactory create(ApplicationModule module,
      Provider<WSDKDataController> dataControllerProvider, Provider<WtcClient> clientProvider,
      Provider<WSDKPreferences> preferencesProvider,
      Provider<WSDKServerConfigurationInfoManager> configurationInfoManagerProvider,
      Provider<AnalyticsManager> analyticsManagerProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<WtcClientPhoneCallManager> phoneCallManagerProvider) {
    return new ApplicationModule_ProvideEmergencyManagerFactory(module, dataControllerProvider, clientProvider, preferencesProvider, configurationInfoManagerProvider, analyticsManagerProvider, sessionManagerProvider, phoneCallManagerProvider);
  }

  /**
   * Bypasses the providers: the caller supplies the seven instances directly, and the module's
   * result gets the same null check.
   */
  public static EmergencyManager provideEmergencyManager(ApplicationModule instance,
      WSDKDataController dataController, WtcClient client, WSDKPreferences preferences,
      WSDKServerConfigurationInfoManager configurationInfoManager,
      AnalyticsManager analyticsManager, SessionManager sessionManager,
      WtcClientPhoneCallManager phoneCallManager) {
    return Preconditions.checkNotNull(
        instance.provideEmergencyManager(dataController, client, preferences, configurationInfoManager, analyticsManager, sessionManager, phoneCallManager), "Cannot return null from a non-@Nullable @Provides method");
  }
}
