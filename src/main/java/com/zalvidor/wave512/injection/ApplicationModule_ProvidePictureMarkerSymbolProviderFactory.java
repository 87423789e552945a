/*
 * Supplies the PictureMarkerSymbolProvider from the application module's no-argument
 * providePictureMarkerSymbolProvider, with no other dependencies to resolve.
 */
package com.zalvidor.wave512.injection;

import com.zalvidor.wave512.mapping.esri.PictureMarkerSymbolProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApplicationModule_ProvidePictureMarkerSymbolProviderFactory implements Factory<PictureMarkerSymbolProvider> {
  private final ApplicationModule module;

  public ApplicationModule_ProvidePictureMarkerSymbolProviderFactory(ApplicationModule module) {
    this.module = module;
  }

  @Override
  public PictureMarkerSymbolProvider get() {
    // The module is called again on every request, and a null return throws a NullPointerException
    // with the message below.
    return Preconditions.checkNotNull(
        module.providePictureMarkerSymbolProvider(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ApplicationModule_ProvidePictureMarkerSymbolProviderFactory create(ApplicationModule module) {
    return new ApplicationModule_ProvidePictureMarkerSymbolProviderFactory(module);
  }

  /**
   * Same null-checked module call for callers that hold only the module and want no factory
   * object.
   */
  public static PictureMarkerSymbolProvider providePictureMarkerSymbolProvider(
      ApplicationModule instance) {
    return Preconditions.checkNotNull(
        instance.providePictureMarkerSymbolProvider(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
