/*
 * Builds an OkHttpClient from an SSLSocketFactory and an X509TrustManager, each taken from its own
 * Provider. get() resolves both, passes them to the module's provideOkHttpClient and rejects a
 * null client. The static provideOkHttpClient does the same with instances the caller already has.
 */
package com.zalvidor.wave512.injection;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

public final class ApplicationModule_ProvideOkHttpClientFactory implements Factory<OkHttpClient> {
  private final ApplicationModule module;

  /**
   * Both TLS inputs are kept as providers, so neither is obtained until a client is requested.
   */
  private final Provider<SSLSocketFactory> sslSocketFactoryProvider;

  private final Provider<X509TrustManager> trustManagerProvider;

  public ApplicationModule_ProvideOkHttpClientFactory(ApplicationModule module,
      Provider<SSLSocketFactory> sslSocketFactoryProvider,
      Provider<X509TrustManager> trustManagerProvider) {
    this.module = module;
    this.sslSocketFactoryProvider = sslSocketFactoryProvider;
    this.trustManagerProvider = trustManagerProvider;
  }

  @Override
  public OkHttpClient get() {
    // The socket factory is resolved before the trust manager because arguments are evaluated left
    // to right. A null client throws a NullPointerException with the message below; null inputs
    // are passed to the module unchecked.
    return Preconditions.checkNotNull(
        module.provideOkHttpClient(sslSocketFactoryProvider.get(), trustManagerProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ApplicationModule_ProvideOkHttpClientFactory create(ApplicationModule module,
      Provider<SSLSocketFactory> sslSocketFactoryProvider,
      Provider<X509TrustManager> trustManagerProvider) {
    return new ApplicationModule_ProvideOkHttpClientFactory(module, sslSocketFactoryProvider, trustManagerProvider);
  }

  /**
   * Takes the socket factory and trust manager directly, in the module method's order, with the
   * same check on the result.
   */
  public static OkHttpClient provideOkHttpClient(ApplicationModule instance,
      SSLSocketFactory sslSocketFactory, X509TrustManager trustManager) {
    return Preconditions.checkNotNull(
        instance.provideOkHttpClient(sslSocketFactory, trustManager), "Cannot return null from a non-@Nullable @Provides method");
  }
}
