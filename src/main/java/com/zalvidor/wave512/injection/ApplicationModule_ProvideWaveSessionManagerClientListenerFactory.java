/*
 * Returns the WaveSessionManagerClientListener made by
 * ApplicationModule.provideWaveSessionManagerClientListener, which takes no dependencies. Each
 * get() calls the module anew and turns a null result into a NullPointerException.
 */
package com.zalvidor.wave512.injection;

import com.zalvidor.wave512.thinclient.session.WaveSessionManagerClientListener;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApplicationModule_ProvideWaveSessionManagerClientListenerFactory
    implements Factory<WaveSessionManagerClientListener> {
  private final ApplicationModule module;

  public ApplicationModule_ProvideWaveSessionManagerClientListenerFactory(
      ApplicationModule module) {
    this.module = module;
  }

  @Override
  public WaveSessionManagerClientListener get() {
    // Nothing is cached, so each call reaches the module.
    return provideWaveSessionManagerClientListener(module);
  }

  public static ApplicationModule_ProvideWaveSessionManagerClientListenerFactory create(
      ApplicationModule module) {
    return new ApplicationModule_ProvideWaveSessionManagerClientListenerFactory(module);
  }

  /**
   * Static form for callers that hold the module and do not need a factory instance.
   */
  public static WaveSessionManagerClientListener provideWaveSessionManagerClientListener(
      ApplicationModule instance) {
    // Rejects a null listener so consumers such as the session controller never receive null.
    return Preconditions.checkNotNull(
        instance.provideWaveSessionManagerClientListener(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
