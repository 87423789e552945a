/*
 * Supplies the WaveLegacyNotificationManager for dependency injection by combining three providers
 * (Context, WavePlatformManager, WaveSessionController) with the module's
 * provideWaveNotificationManager method. create() and the constructor only store the module and
 * providers. Work is deferred until get(), which resolves all three dependencies and rejects a
 * null result.
 */
package com.zalvidor.wave512;

import android.content.Context;

import com.zalvidor.wave512.Notifications.WaveLegacyNotificationManager;
import com.zalvidor.wave512.thinclient.media.WavePlatformManager;
import com.zalvidor.wave512.thinclient.session.WaveSessionController;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvideWaveNotificationManagerFactory
  implements Factory<WaveLegacyNotificationManager>
{
  private final ApplicationModule module;
  private final Provider<Context> contextProvider;
  private final Provider<WavePlatformManager> platformManagerProvider;
  private final Provider<WaveSessionController> sessionControllerProvider;
  
  public ApplicationModule_ProvideWaveNotificationManagerFactory(ApplicationModule module, Provider<Context> contextProvider, Provider<WavePlatformManager> platformManagerProvider, Provider<WaveSessionController> sessionControllerProvider)
  {
    // These asserts run only when Java assertions are enabled; otherwise a null argument is
    // stored, and the failure surfaces later as a NullPointerException inside get().
    assert (module != null);
    this.module = module;
    assert (contextProvider != null);
    this.contextProvider = contextProvider;
    assert (platformManagerProvider != null);
    this.platformManagerProvider = platformManagerProvider;
    assert (sessionControllerProvider != null);
    this.sessionControllerProvider = sessionControllerProvider;
  }
  
  @Override
  public WaveLegacyNotificationManager get()
  {
    // Nothing is cached here, so each call asks all three providers again in argument order and
    // may receive new instances. A null from the module throws a NullPointerException.
    return Preconditions.checkNotNull(this.module.provideWaveNotificationManager(this.contextProvider.get(), this.platformManagerProvider.get(), this.sessionControllerProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }
  
  public static Factory<WaveLegacyNotificationManager> create(ApplicationModule module, Provider<Context> contextProvider, Provider<WavePlatformManager> platformManagerProvider, Provider<WaveSessionController> sessionControllerProvider)
  {
    return new ApplicationModule_ProvideWaveNotificationManagerFactory(module, contextProvider, platformManagerProvider, sessionControllerProvider);
  }
  
  /**
   * Lets callers build the manager from concrete arguments; unlike get(), it does not check the
   * result for null.
   */
  public static WaveLegacyNotificationManager proxyProvideWaveNotificationManager(ApplicationModule instance, Context context, WavePlatformManager platformManager, WaveSessionController sessionController)
  {
    return instance.provideWaveNotificationManager(context, platformManager, sessionController);
  }
}
