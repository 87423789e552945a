/*
 * Supplies a SessionManager to the dependency graph by resolving four dependencies through their
 * Providers and handing them to ApplicationModule.provideSessionManager. The constructor and
 * create only store the module and the Providers, so nothing is resolved until get() is called.
 * Each call to get() resolves the Providers and calls the module method again. The static
 * provideSessionManager makes the same null-checked call for callers that already hold the four
 * instances.
 */
package com.zalvidor.wave512.injection;

import com.zalvidor.wave512.thinclient.data.WSDKPreferences;
import com.zalvidor.wave512.thinclient.sdk.network.ConnectionManager;
import com.zalvidor.wave512.thinclient.sdk.router.MessageRouter;
import com.zalvidor.wave512.thinclient.sdk.session.ProfileSelector;
import com.zalvidor.wave512.thinclient.sdk.session.SessionManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvideSessionManagerFactory implements Factory<SessionManager> {
  private final ApplicationModule module;

  private final Provider<ConnectionManager> connectionManagerProvider;

  private final Provider<MessageRouter> messageRouterProvider;

  private final Provider<WSDKPreferences> preferencesProvider;

  private final Provider<ProfileSelector> profileSelectorProvider;

  /**
   * Stores references only; a null module or Provider is not caught here and shows up as a
   * NullPointerException on the first get().
   */
  public ApplicationModule_ProvideSessionManagerFactory(ApplicationModule module,
      Provider<ConnectionManager> connectionManagerProvider,
      Provider<MessageRouter> messageRouterProvider,
      Provider<WSDKPreferences> preferencesProvider,
      Provider<ProfileSelector> profileSelectorProvider) {
    this.module = module;
    this.connectionManagerProvider = connectionManagerProvider;
    this.messageRouterProvider = messageRouterProvider;
    this.preferencesProvider = preferencesProvider;
    this.profileSelectorProvider = profileSelectorProvider;
  }

  @Override
  public SessionManager get() {
    // Java evaluates these arguments left to right, so the Providers are resolved in this order:
    // connection manager, message router, preferences, profile selector. If one throws, the later
    // ones are not asked and the module method is never called. A null result becomes a
    // NullPointerException carrying the given message instead of a null SessionManager.
    return Preconditions.checkNotNull(
        module.provideSessionManager(
            connectionManagerProvider.get(), 
            messageRouterProvider.get(), 
            preferencesProvider.get(), 
            profileSelectorProvider.get()), 
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ApplicationModule_ProvideSessionManagerFactory create(ApplicationModule module,
      Provider<ConnectionManager> connectionManagerProvider,
      Provider<MessageRouter> messageRouterProvider,
      Provider<WSDKPreferences> preferencesProvider,
      Provider<ProfileSelector> profileSelectorProvider) {
    return new ApplicationModule_ProvideSessionManagerFactory(module, connectionManagerProvider, messageRouterProvider, preferencesProvider, profileSelectorProvider);
  }

  /**
   * Lets a caller that already holds the four instances get a SessionManager without any Provider;
   * the null check and message match get().
   */
  public static SessionManager provideSessionManager(ApplicationModule instance,
      ConnectionManager connectionManager,
      MessageRouter messageRouter,
      WSDKPreferences preferences,
      ProfileSelector profileSelector) {
    return Preconditions.checkNotNull(
        instance.provideSessionManager(connectionManager, messageRouter, preferences, profileSelector),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
