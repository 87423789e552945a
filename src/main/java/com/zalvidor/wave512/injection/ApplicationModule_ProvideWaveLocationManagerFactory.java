/*
 * Assembles a WSDKLocationManager from a MessageRouter, a SessionManager and a PreferenceProvider
 * through ApplicationModule.provideWaveLocationManager. The constructor or create() stores the
 * module and the three providers. get() resolves all three, left to right, before delegating to
 * the static provideWaveLocationManager, which calls the module and refuses a null result. No
 * instance is cached here, so every get() asks the module to build one.
 */
package com.zalvidor.wave512.injection;

import com.zalvidor.wave512.preferences.PreferenceProvider;
import com.zalvidor.wave512.thinclient.location.WSDKLocationManager;
import com.zalvidor.wave512.thinclient.sdk.router.MessageRouter;
import com.zalvidor.wave512.thinclient.sdk.session.SessionManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvideWaveLocationManagerFactory
    implements Factory<WSDKLocationManager> {
  private final ApplicationModule module;

  private final Provider<MessageRouter> messageRouterProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  /**
   * This field holds a Provider of PreferenceProvider; it is the dependency provider, not the
   * preferences object itself.
   */
  private final Provider<PreferenceProvider> preferenceProvider;

  /**
   * The parameter order must match create() and provideWaveLocationManager(), because all three
   * pass these dependencies by position.
   */
  public ApplicationModule_ProvideWaveLocationManagerFactory(
      ApplicationModule module,
      Provider<MessageRouter> messageRouterProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<PreferenceProvider> preferenceProvider) {
    this.module = module;
    this.messageRouterProvider = messageRouterProvider;
    this.sessionManagerProvider = sessionManagerProvider;
    this.preferenceProvider = preferenceProvider;
  }

  @Override
  public WSDKLocationManager get() {
    // Java evaluates arguments left to right, so the router is resolved first, then the session
    // manager, then the preferences. If any of these throws, the later providers and the module
    // method are skipped.
    return provideWaveLocationManager(
        module, messageRouterProvider.get(), sessionManagerProvider.get(), preferenceProvider.get());
  }

  public static ApplicationModule_ProvideWaveLocationManagerFactory create(
      ApplicationModule module,
      Provider<MessageRouter> messageRouterProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<PreferenceProvider> preferenceProvider) {
    return new ApplicationModule_ProvideWaveLocationManagerFactory(
        module, messageRouterProvider, sessionManagerProvider, preferenceProvider);
  }

  public static WSDKLocationManager provideWaveLocationManager(
      ApplicationModule instance,
      MessageRouter messageRouter,
      SessionManager sessionManager,
      PreferenceProvider preferenceProvider) {
    // A null result makes checkNotNull throw a NullPointerException with this message.
    return Preconditions.checkNotNull(
        instance.provideWaveLocationManager(messageRouter, sessionManager, preferenceProvider),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
