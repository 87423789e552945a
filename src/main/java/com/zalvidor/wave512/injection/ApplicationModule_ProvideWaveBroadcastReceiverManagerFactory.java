/*
 * Supplies a WaveBroadcastReceiverManager by having ApplicationModule build one from a
 * WavePlatformManager. The constructor or create() stores the module and a WavePlatformManager
 * provider. Each get() takes a WavePlatformManager from that provider and passes both to the
 * static provideWaveBroadcastReceiverManager, which calls the module and rejects a null result.
 */
package com.zalvidor.wave512.injection;

import com.zalvidor.wave512.thinclient.media.WavePlatformManager;
import com.zalvidor.wave512.thinclient.session.WaveBroadcastReceiverManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvideWaveBroadcastReceiverManagerFactory
    implements Factory<WaveBroadcastReceiverManager> {
  private final ApplicationModule module;

  /**
   * This provider is queried on every get(). Whether the WavePlatformManager is shared or new each
   * time depends on the provider's own scoping, not on this class.
   */
  private final Provider<WavePlatformManager> wavePlatformManagerProvider;

  public ApplicationModule_ProvideWaveBroadcastReceiverManagerFactory(
      ApplicationModule module, Provider<WavePlatformManager> wavePlatformManagerProvider) {
    this.module = module;
    this.wavePlatformManagerProvider = wavePlatformManagerProvider;
  }

  @Override
  public WaveBroadcastReceiverManager get() {
    return provideWaveBroadcastReceiverManager(module, wavePlatformManagerProvider.get());
  }

  public static ApplicationModule_ProvideWaveBroadcastReceiverManagerFactory create(
      ApplicationModule module, Provider<WavePlatformManager> wavePlatformManagerProvider) {
    return new ApplicationModule_ProvideWaveBroadcastReceiverManagerFactory(
        module, wavePlatformManagerProvider);
  }

  public static WaveBroadcastReceiverManager provideWaveBroadcastReceiverManager(
      ApplicationModule instance, WavePlatformManager wavePlatformManager) {
    // If the module method returns null, checkNotNull throws a NullPointerException with this
    // message, so callers never receive null.
    return Preconditions.checkNotNull(
        instance.provideWaveBroadcastReceiverManager(wavePlatformManager),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
