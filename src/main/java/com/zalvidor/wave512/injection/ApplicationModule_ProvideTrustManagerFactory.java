/*
 * Supplies an X509TrustManager by resolving an SSLSocketFactory through its Provider and passing
 * it to ApplicationModule.provideTrustManager, failing with a NullPointerException instead of
 * returning null. create builds the Factory, and the static provideTrustManager applies the same
 * check to a socket factory the caller already has.
 */
package com.zalvidor.wave512.injection;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

public final class ApplicationModule_ProvideTrustManagerFactory implements Factory<X509TrustManager> {
  private final ApplicationModule module;

  private final Provider<SSLSocketFactory> sslSocketFactoryProvider;

  public ApplicationModule_ProvideTrustManagerFactory(
      ApplicationModule module, Provider<SSLSocketFactory> sslSocketFactoryProvider) {
    this.module = module;
    this.sslSocketFactoryProvider = sslSocketFactoryProvider;
  }

  @Override
  public X509TrustManager get() {
    // The socket factory is fetched anew on every get(), so whether the same instance comes back
    // depends on how that Provider is bound.
    return Preconditions.checkNotNull(
        module.provideTrustManager(sslSocketFactoryProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ApplicationModule_ProvideTrustManagerFactory create(
      ApplicationModule module, Provider<SSLSocketFactory> sslSocketFactoryProvider) {
    return new ApplicationModule_ProvideTrustManagerFactory(module, sslSocketFactoryProvider);
  }

  public static X509TrustManager provideTrustManager(
      ApplicationModule instance, SSLSocketFactory sslSocketFactory) {
    return Preconditions.checkNotNull(
        instance.provideTrustManager(sslSocketFactory),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
