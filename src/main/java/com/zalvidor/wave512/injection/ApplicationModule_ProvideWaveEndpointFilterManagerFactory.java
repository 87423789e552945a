/*
 * Builds a WSDKEndpointFilterManager from a SessionManager through ApplicationModule. get()
 * resolves the SessionManager and then calls the static provideWaveEndpointFilterManager. That
 * method delegates to the module and turns a null result into a NullPointerException, so consumers
 * can treat the value as non-null.
 */
package com.zalvidor.wave512.injection;

import com.zalvidor.wave512.thinclient.sdk.session.SessionManager;
import com.zalvidor.wave512.thinclient.session.WSDKEndpointFilterManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvideWaveEndpointFilterManagerFactory
    implements Factory<WSDKEndpointFilterManager> {
  private final ApplicationModule module;

  /**
   * This provider is read on every get(). Nothing in this class holds the SessionManager between
   * calls.
   */
  private final Provider<SessionManager> sessionManagerProvider;

  public ApplicationModule_ProvideWaveEndpointFilterManagerFactory(
      ApplicationModule module, Provider<SessionManager> sessionManagerProvider) {
    this.module = module;
    this.sessionManagerProvider = sessionManagerProvider;
  }

  @Override
  public WSDKEndpointFilterManager get() {
    // If sessionManagerProvider.get() throws, the module method is never called and the exception
    // propagates to the caller.
    return provideWaveEndpointFilterManager(module, sessionManagerProvider.get());
  }

  public static ApplicationModule_ProvideWaveEndpointFilterManagerFactory create(
      ApplicationModule module, Provider<SessionManager> sessionManagerProvider) {
    return new ApplicationModule_ProvideWaveEndpointFilterManagerFactory(
        module, sessionManagerProvider);
  }

  public static WSDKEndpointFilterManager provideWaveEndpointFilterManager(
      ApplicationModule instance, SessionManager sessionManager) {
    // Null from the module is rejected here with the message below.
    return Preconditions.checkNotNull(
        instance.provideWaveEndpointFilterManager(sessionManager),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
