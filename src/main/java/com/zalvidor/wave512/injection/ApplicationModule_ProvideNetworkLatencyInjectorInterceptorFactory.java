/*
 * Supplies the NetworkLatencyInjectorInterceptor from the application module's no-argument
 * provideNetworkLatencyInjectorInterceptor, with no other dependencies.
 */
package com.zalvidor.wave512.injection;

import com.zalvidor.wave512.thinclient.sdk.network.NetworkLatencyInjectorInterceptor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApplicationModule_ProvideNetworkLatencyInjectorInterceptorFactory implements Factory<NetworkLatencyInjectorInterceptor> {
  private final ApplicationModule module;

  public ApplicationModule_ProvideNetworkLatencyInjectorInterceptorFactory(
      ApplicationModule module) {
    // Only the module is stored; a null module is accepted here and fails at the first get().
    this.module = module;
  }

  @Override
  public NetworkLatencyInjectorInterceptor get() {
    // Each call goes back to the module, and a null result throws a NullPointerException with the
    // message below.
    return Preconditions.checkNotNull(
        module.provideNetworkLatencyInjectorInterceptor(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ApplicationModule_ProvideNetworkLatencyInjectorInterceptorFactory create(ApplicationModule module) {
    return new ApplicationModule_ProvideNetworkLatencyInjectorInterceptorFactory(module);
  }

  /**
   * Static path for callers that already hold the module, with the same null check as get().
   */
  public static NetworkLatencyInjectorInterceptor provideNetworkLatencyInjectorInterceptor(
      ApplicationModule instance) {
    return Preconditions.checkNotNull(
        instance.provideNetworkLatencyInjectorInterceptor(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
