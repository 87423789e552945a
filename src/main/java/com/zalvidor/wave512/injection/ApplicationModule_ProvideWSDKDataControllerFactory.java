/*
 * Supplies a WSDKDataController by resolving seven dependencies through their Providers and
 * passing them to ApplicationModule.provideWSDKDataController. The class holds only the module and
 * the Providers. Each get() resolves all seven and calls the module method again, so whether a
 * dependency is reused depends on how its Provider is bound. A null result is rejected with a
 * NullPointerException, and the static provideWSDKDataController applies the same check when the
 * caller supplies the seven instances itself.
 */
package com.zalvidor.wave512.injection;

import com.zalvidor.wave512.thinclient.analytics.AnalyticsManager;
import com.zalvidor.wave512.thinclient.data.WSDKDataController;
import com.zalvidor.wave512.thinclient.location.WSDKLocationManager;
import com.zalvidor.wave512.thinclient.media.WavePlatformManager;
import com.zalvidor.wave512.thinclient.sdk.router.MessageRouter;
import com.zalvidor.wave512.thinclient.sdk.session.SessionManager;
import com.zalvidor.wave512.thinclient.session.WSDKEndpointFilterManager;
import com.zalvidor.wave512.thinclient.session.WaveDataConnectionManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvideWSDKDataControllerFactory implements Factory<WSDKDataController> {
  private final ApplicationModule module;

  private final Provider<WSDKEndpointFilterManager> endpointFilterManagerProvider;

  private final Provider<AnalyticsManager> analyticsManagerProvider;

  private final Provider<WaveDataConnectionManager> waveDataConnectionManagerProvider;

  private final Provider<MessageRouter> messageRouterProvider;

  private final Provider<WSDKLocationManager> locationManagerProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  private final Provider<WavePlatformManager> platformManagerProvider;

  /**
   * The constructor performs no checks, so a null Provider fails only when get() reaches it. The
   * order of the Providers here has no effect on resolution; get() decides that order by the order
   * it passes values to the module method.
   */
  public ApplicationModule_ProvideWSDKDataControllerFactory(ApplicationModule module,
      Provider<WSDKEndpointFilterManager> endpointFilterManagerProvider,
      Provider<AnalyticsManager> analyticsManagerProvider,
      Provider<WaveDataConnectionManager> waveDataConnectionManagerProvider,
      Provider<MessageRouter> messageRouterProvider,
      Provider<WSDKLocationManager> locationManagerProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<WavePlatformManager> platformManagerProvider) {
    this.module = module;
    this.endpointFilterManagerProvider = endpointFilterManagerProvider;
    this.analyticsManagerProvider = analyticsManagerProvider;
    this.waveDataConnectionManagerProvider = waveDataConnectionManagerProvider;
    this.messageRouterProvider = messageRouterProvider;
    this.locationManagerProvider = locationManagerProvider;
    this.sessionManagerProvider = sessionManagerProvider;
    this.platformManagerProvider = platformManagerProvider;
  }

  @Override
  public WSDKDataController get() {
    // Arguments are evaluated left to right: endpoint filter manager, analytics, data connection,
    // message router, location, session, platform. An exception from any Provider stops the chain
    // before the later Providers and the module method run. A null from the module method becomes
    // a NullPointerException with the stated message.
    return Preconditions.checkNotNull(
        module.provideWSDKDataController(
            endpointFilterManagerProvider.get(), 
            analyticsManagerProvider.get(), 
            waveDataConnectionManagerProvider.get(), 
            messageRouterProvider.get(), 
            locationManagerProvider.get(), 
            sessionManagerProvider.get(), 
            platformManagerProvider.get()), 
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Only calls the constructor with the same eight arguments in the same order.
   */
  public static ApplicationModule_ProvideWSDKDataControllerFactory create(
      ApplicationModule module,
      Provider<WSDKEndpointFilterManager> endpointFilterManagerProvider,
      Provider<AnalyticsManager> analyticsManagerProvider,
      Provider<WaveDataConnectionManager> waveDataConnectionManagerProvider,
      Provider<MessageRouter> messageRouterProvider,
      Provider<WSDKLocationManager> locationManagerProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<WavePlatformManager> platformManagerProvider) {
    return new ApplicationModule_ProvideWSDKDataControllerFactory(module, endpointFilterManagerProvider, analyticsManagerProvider, waveDataConnectionManagerProvider, messageRouterProvider, locationManagerProvider, sessionManagerProvider, platformManagerProvider);
  }

  /**
   * Bypasses every Provider: the caller passes the seven resolved instances in the order get()
   * would resolve them, and the result gets the same null check.
   */
  public static WSDKDataController provideWSDKDataController(
      ApplicationModule instance,
      WSDKEndpointFilterManager endpointFilterManager,
      AnalyticsManager analyticsManager,
      WaveDataConnectionManager waveDataConnectionManager,
      MessageRouter messageRouter,
      WSDKLocationManager locationManager,
      SessionManager sessionManager,
      WavePlatformManager platformManager) {
    return Preconditions.checkNotNull(
        instance.provideWSDKDataController(
            endpointFilterManager, 
            analyticsManager, 
            waveDataConnectionManager, 
            messageRouter, 
            locationManager, 
            sessionManager, 
            platformManager), 
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
