/*
 * Wraps ApplicationModule.provideConnectionQoS as a Factory. Each get fetches a
 * NetworkLatencyInjectorInterceptor from its provider and passes it, with the module, to the
 * static provideConnectionQoS, which makes the call and rejects a null result.
 */
package com.zalvidor.wave512.injection;

import com.zalvidor.wave512.thinclient.sdk.network.NetworkLatencyInjectorInterceptor;
import com.zalvidor.wave512.thinclient.sdk.router.ConnectionQoS;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Supplies ConnectionQoS from the latency interceptor. Nothing is cached here.
 */
public final class ApplicationModule_ProvideConnectionQoSFactory implements Factory<ConnectionQoS> {
  private final ApplicationModule module;

  /**
   * The ConnectionManager factory is fed the same interceptor type; whether both get one shared
   * instance depends on how this provider is bound.
   */
  private final Provider<NetworkLatencyInjectorInterceptor> latencyInjectorProvider;

  public ApplicationModule_ProvideConnectionQoSFactory(ApplicationModule module,
      Provider<NetworkLatencyInjectorInterceptor> latencyInjectorProvider) {
    this.module = module;
    this.latencyInjectorProvider = latencyInjectorProvider;
  }

  @Override
  public ConnectionQoS get() {
    return provideConnectionQoS(module, latencyInjectorProvider.get());
  }

  public static ApplicationModule_ProvideConnectionQoSFactory create(ApplicationModule module,
      Provider<NetworkLatencyInjectorInterceptor> latencyInjectorProvider) {
    return new ApplicationModule_ProvideConnectionQoSFactory(module, latencyInjectorProvider);
  }

  /**
   * A null from the module throws NullPointerException here instead of reaching callers.
   */
  public static ConnectionQoS provideConnectionQoS(ApplicationModule instance,
      NetworkLatencyInjectorInterceptor latencyInjector) {
    // Callers that already hold an interceptor can use this static form and skip the provider
    // lookup.
    return Preconditions.checkNotNull(
        instance.provideConnectionQoS(latencyInjector),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
