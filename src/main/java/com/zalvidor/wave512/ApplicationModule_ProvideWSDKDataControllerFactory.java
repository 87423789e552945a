/*
 * Dagger factory for the data controller binding, which has no dependencies. Each get() asks the
 * module, which constructs a new controller, and throws NullPointerException on null. This class
 * caches nothing itself.
 */
package com.zalvidor.wave512;

import com.zalvidor.wave512.thinclient.data.WSDKDataController;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApplicationModule_ProvideWSDKDataControllerFactory implements Factory<WSDKDataController> {
  private final ApplicationModule module;

  public ApplicationModule_ProvideWSDKDataControllerFactory(ApplicationModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public WSDKDataController get() {
    return Preconditions.checkNotNull(
        module.provideWSDKDataController(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<WSDKDataController> create(ApplicationModule module) {
    return new ApplicationModule_ProvideWSDKDataControllerFactory(module);
  }

  /** Proxies {@link ApplicationModule#provideWSDKDataController()}. */
  public static WSDKDataController proxyProvideWSDKDataController(ApplicationModule instance) {
    // Skips the null check applied in get().
    return instance.provideWSDKDataController();
  }
}
