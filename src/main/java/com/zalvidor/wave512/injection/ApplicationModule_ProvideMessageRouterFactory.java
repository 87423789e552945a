/*
 * Builds a MessageRouter from a ConnectionManager taken from a Provider when the router is
 * requested. get() resolves the connection manager, passes it to the module's provideMessageRouter
 * and rejects a null result. The static provideMessageRouter makes the same checked call with a
 * ConnectionManager already in hand.
 */
package com.zalvidor.wave512.injection;

import com.zalvidor.wave512.thinclient.sdk.network.ConnectionManager;
import com.zalvidor.wave512.thinclient.sdk.router.MessageRouter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvideMessageRouterFactory implements Factory<MessageRouter> {
  private final ApplicationModule module;

  /**
   * Resolved on each get(), not when the factory is built, so the connection manager is only
   * obtained once a router is actually needed.
   */
  private final Provider<ConnectionManager> connectionManagerProvider;

  public ApplicationModule_ProvideMessageRouterFactory(ApplicationModule module,
      Provider<ConnectionManager> connectionManagerProvider) {
    this.module = module;
    this.connectionManagerProvider = connectionManagerProvider;
  }

  @Override
  public MessageRouter get() {
    // A null router throws a NullPointerException with the message below; the connection manager
    // itself goes to the module without a check.
    return Preconditions.checkNotNull(
        module.provideMessageRouter(connectionManagerProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ApplicationModule_ProvideMessageRouterFactory create(ApplicationModule module,
      Provider<ConnectionManager> connectionManagerProvider) {
    return new ApplicationModule_ProvideMessageRouterFactory(module, connectionManagerProvider);
  }

  /**
   * Direct variant for callers that already hold the module and a connection manager.
   */
  public static MessageRouter provideMessageRouter(ApplicationModule instance,
      ConnectionManager connectionManager) {
    return Preconditions.checkNotNull(
        instance.provideMessageRouter(connectionManager), "Cannot return null from a non-@Nullable @Provides method");
  }
}
