/*
 * Builds a ConnectionManager by calling ApplicationModule.provideConnectionManager with three
 * inputs taken from providers. The SSLSocketFactory and the latency interceptor are fetched at
 * once on every get. The OkHttpClient provider is only wrapped, so the module gets a handle it may
 * resolve later or not at all.
 */
package com.zalvidor.wave512.injection;

import com.zalvidor.wave512.thinclient.sdk.network.ConnectionManager;
import com.zalvidor.wave512.thinclient.sdk.network.NetworkLatencyInjectorInterceptor;

import dagger.Lazy;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;
import javax.net.ssl.SSLSocketFactory;

import okhttp3.OkHttpClient;

/**
 * Supplies ConnectionManager. The OkHttpClient goes in as a Lazy, so it is not built until the
 * connector first needs it.
 */
public final class ApplicationModule_ProvideConnectionManagerFactory implements Factory<ConnectionManager> {
  private final ApplicationModule module;

  private final Provider<SSLSocketFactory> sslSocketFactoryProvider;

  /**
   * Kept as a raw Provider because get wraps it afresh on each call instead of resolving it.
   */
  private final Provider<OkHttpClient> okHttpClientProvider;

  private final Provider<NetworkLatencyInjectorInterceptor> latencyInjectorProvider;

  public ApplicationModule_ProvideConnectionManagerFactory(ApplicationModule module,
      Provider<SSLSocketFactory> sslSocketFactoryProvider,
      Provider<OkHttpClient> okHttpClientProvider,
      Provider<NetworkLatencyInjectorInterceptor> latencyInjectorProvider) {
    this.module = module;
    this.sslSocketFactoryProvider = sslSocketFactoryProvider;
    this.okHttpClientProvider = okHttpClientProvider;
    this.latencyInjectorProvider = latencyInjectorProvider;
  }

  @Override
  public ConnectionManager get() {
    // DoubleCheck.lazy yields a Lazy whose first get asks the provider and whose later gets return
    // that same client. A new Lazy is made on each call here, so two ConnectionManagers each hold
    // their own cache.
    return provideConnectionManager(module, sslSocketFactoryProvider.get(), DoubleCheck.lazy(okHttpClientProvider), latencyInjectorProvider.get());
  }

  public static ApplicationModule_ProvideConnectionManagerFactory create(ApplicationModule module,
      Provider<SSLSocketFactory> sslSocketFactoryProvider,
      Provider<OkHttpClient> okHttpClientProvider,
      Provider<NetworkLatencyInjectorInterceptor> latencyInjectorProvider) {
    return new ApplicationModule_ProvideConnectionManagerFactory(module, sslSocketFactoryProvider, okHttpClientProvider, latencyInjectorProvider);
  }

  /**
   * A null from the module throws NullPointerException here instead of reaching callers.
   */
  public static ConnectionManager provideConnectionManager(ApplicationModule instance,
      SSLSocketFactory sslSocketFactory,
      Lazy<OkHttpClient> okHttpClient,
      NetworkLatencyInjectorInterceptor latencyInjector) {
    // Takes a Lazy rather than a client, so a caller that uses this static form directly must
    // supply its own Lazy wrapper.
    return Preconditions.checkNotNull(
        instance.provideConnectionManager(sslSocketFactory, okHttpClient, latencyInjector),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
