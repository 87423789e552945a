/*
 * Builds a PTTManager from a MediaProcessor and a SessionManager, each taken from its own
 * Provider. get() resolves both, passes them to the module's providePTTManager and rejects a null
 * result. The static providePTTManager repeats that checked call for a caller that already holds
 * both objects.
 */
package com.zalvidor.wave512.injection;

import com.zalvidor.wave512.thinclient.media.MediaProcessor;
import com.zalvidor.wave512.thinclient.ptt.PTTManager;
import com.zalvidor.wave512.thinclient.sdk.session.SessionManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvidePTTManagerFactory implements Factory<PTTManager> {
  private final ApplicationModule module;

  /**
   * Kept as providers so the media processor and session manager are obtained only when a
   * PTTManager is requested, not when this factory is created.
   */
  private final Provider<MediaProcessor> mediaProcessorProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  public ApplicationModule_ProvidePTTManagerFactory(ApplicationModule module,
      Provider<MediaProcessor> mediaProcessorProvider,
      Provider<SessionManager> sessionManagerProvider) {
    this.module = module;
    this.mediaProcessorProvider = mediaProcessorProvider;
    this.sessionManagerProvider = sessionManagerProvider;
  }

  @Override
  public PTTManager get() {
    // The media processor is resolved before the session manager because arguments are evaluated
    // left to right. A null PTTManager throws a NullPointerException with the message below.
    return Preconditions.checkNotNull(
        module.providePTTManager(mediaProcessorProvider.get(), sessionManagerProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ApplicationModule_ProvidePTTManagerFactory create(ApplicationModule module,
      Provider<MediaProcessor> mediaProcessorProvider,
      Provider<SessionManager> sessionManagerProvider) {
    return new ApplicationModule_ProvidePTTManagerFactory(module, mediaProcessorProvider, sessionManagerProvider);
  }

  /**
   * Takes ready instances in the module method's order and applies the same null check to the
   * result.
   */
  public static PTTManager providePTTManager(ApplicationModule instance,
      MediaProcessor mediaProcessor, SessionManager sessionManager) {
    return Preconditions.checkNotNull(
        instance.providePTTManager(mediaProcessor, sessionManager), "Cannot return null from a non-@Nullable @Provides method");
  }
}
