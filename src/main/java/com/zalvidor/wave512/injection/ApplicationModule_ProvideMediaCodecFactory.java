/*
 * Supplies the WtcMediaCodec from the application module's no-argument provideMediaCodec, with no
 * other dependencies.
 */
package com.zalvidor.wave512.injection;

import com.zalvidor.wave512.thinclient.media.WtcMediaCodec;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApplicationModule_ProvideMediaCodecFactory implements Factory<WtcMediaCodec> {
  private final ApplicationModule module;

  public ApplicationModule_ProvideMediaCodecFactory(ApplicationModule module) {
    this.module = module;
  }

  @Override
  public WtcMediaCodec get() {
    // Every request calls the module again; a null return throws a NullPointerException with the
    // message below.
    return Preconditions.checkNotNull(
        module.provideMediaCodec(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ApplicationModule_ProvideMediaCodecFactory create(ApplicationModule module) {
    return new ApplicationModule_ProvideMediaCodecFactory(module);
  }

  /**
   * Same checked call for callers that hold only the module.
   */
  public static WtcMediaCodec provideMediaCodec(ApplicationModule instance) {
    return Preconditions.checkNotNull(
        instance.provideMediaCodec(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
