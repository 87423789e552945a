/*
 * Dagger factory that exposes ApplicationModule.providePushToTalkManager as a Provider. Each get()
 * draws a context and a platform manager from their providers, passes them to the module and
 * rejects a null result. The class keeps no instance, so each call constructs a new manager even
 * though the module method is @Singleton.
 */
package com.zalvidor.wave512;

import android.content.Context;

import com.zalvidor.wave512.thinclient.media.WavePlatformManager;
import com.zalvidor.wave512.thinclient.session.PushToTalkManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvidePushToTalkManagerFactory implements Factory<PushToTalkManager> {
  private final ApplicationModule module;
  private final Provider<Context> contextProvider;
  private final Provider<WavePlatformManager> wavePlatformManagerProvider;

  public ApplicationModule_ProvidePushToTalkManagerFactory(
      ApplicationModule module,
      Provider<Context> contextProvider,
      Provider<WavePlatformManager> wavePlatformManagerProvider) {
    // These asserts apply only when assertions are enabled.
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert wavePlatformManagerProvider != null;
    this.wavePlatformManagerProvider = wavePlatformManagerProvider;
  }

  @Override
  public PushToTalkManager get() {
    // The platform manager comes from its own provider, so whatever sharing that provider gives is
    // what the new manager receives.
    return Preconditions.checkNotNull(
        module.providePushToTalkManager(contextProvider.get(), wavePlatformManagerProvider.get()), 
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<PushToTalkManager> create(
      ApplicationModule module,
      Provider<Context> contextProvider,
      Provider<WavePlatformManager> wavePlatformManagerProvider) {
    // Static entry point equivalent to the constructor.
    return new ApplicationModule_ProvidePushToTalkManagerFactory(
          module, contextProvider, wavePlatformManagerProvider);
  }

  /** Proxies {@link ApplicationModule#providePushToTalkManager(Context, WavePlatformManager)}. */
  public static PushToTalkManager proxyProvidePushToTalkManager(
      ApplicationModule instance,
      Context context,
      WavePlatformManager wavePlatformManager) {
    // Direct call to the module, with no providers and no null check.
    return instance.providePushToTalkManager(context, wavePlatformManager);
  }
}
