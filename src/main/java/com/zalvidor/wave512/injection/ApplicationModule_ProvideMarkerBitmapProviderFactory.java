/*
 * Supplies the MarkerBitmapProvider from the application module's no-argument
 * provideMarkerBitmapProvider, with no other dependencies.
 */
package com.zalvidor.wave512.injection;

import com.zalvidor.wave512.mapping.google.MarkerBitmapProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApplicationModule_ProvideMarkerBitmapProviderFactory implements Factory<MarkerBitmapProvider> {
  private final ApplicationModule module;

  public ApplicationModule_ProvideMarkerBitmapProviderFactory(ApplicationModule module) {
    this.module = module;
  }

  @Override
  public MarkerBitmapProvider get() {
    // The module method runs on every request; a null return throws a NullPointerException with
    // the message below.
    return Preconditions.checkNotNull(
        module.provideMarkerBitmapProvider(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ApplicationModule_ProvideMarkerBitmapProviderFactory create(ApplicationModule module) {
    return new ApplicationModule_ProvideMarkerBitmapProviderFactory(module);
  }

  /**
   * Same null-checked call without a factory instance, for callers holding the module.
   */
  public static MarkerBitmapProvider provideMarkerBitmapProvider(ApplicationModule instance) {
    return Preconditions.checkNotNull(
        instance.provideMarkerBitmapProvider(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
