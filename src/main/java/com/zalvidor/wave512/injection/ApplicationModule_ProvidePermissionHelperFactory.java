/*
 * Supplies the PermissionHelper from the application module's no-argument providePermissionHelper,
 * with no other dependencies.
 */
package com.zalvidor.wave512.injection;

import com.zalvidor.wave512.util.PermissionHelper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApplicationModule_ProvidePermissionHelperFactory implements Factory<PermissionHelper> {
  private final ApplicationModule module;

  public ApplicationModule_ProvidePermissionHelperFactory(ApplicationModule module) {
    this.module = module;
  }

  @Override
  public PermissionHelper get() {
    // The module method runs on every request; a null return throws a NullPointerException with
    // the message below.
    return Preconditions.checkNotNull(
        module.providePermissionHelper(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ApplicationModule_ProvidePermissionHelperFactory create(ApplicationModule module) {
    return new ApplicationModule_ProvidePermissionHelperFactory(module);
  }

  /**
   * Same null-checked call without a factory instance, for callers holding the module.
   */
  public static PermissionHelper providePermissionHelper(ApplicationModule instance) {
    return Preconditions.checkNotNull(
        instance.providePermissionHelper(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
