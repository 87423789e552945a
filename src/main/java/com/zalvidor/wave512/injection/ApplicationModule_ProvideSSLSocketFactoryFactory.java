/*
 * Supplies the SSLSocketFactory from the application module's no-argument provideSSLSocketFactory,
 * and the OkHttpClient factory can draw its socket factory from here.
 */
package com.zalvidor.wave512.injection;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.net.ssl.SSLSocketFactory;

public final class ApplicationModule_ProvideSSLSocketFactoryFactory implements Factory<SSLSocketFactory> {
  private final ApplicationModule module;

  public ApplicationModule_ProvideSSLSocketFactoryFactory(ApplicationModule module) {
    this.module = module;
  }

  @Override
  public SSLSocketFactory get() {
    // Every request calls the module again; a null return throws a NullPointerException with the
    // message below.
    return Preconditions.checkNotNull(
        module.provideSSLSocketFactory(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ApplicationModule_ProvideSSLSocketFactoryFactory create(ApplicationModule module) {
    return new ApplicationModule_ProvideSSLSocketFactoryFactory(module);
  }

  /**
   * Same checked call for callers that hold only the module.
   */
  public static SSLSocketFactory provideSSLSocketFactory(ApplicationModule instance) {
    return Preconditions.checkNotNull(
        instance.provideSSLSocketFactory(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
