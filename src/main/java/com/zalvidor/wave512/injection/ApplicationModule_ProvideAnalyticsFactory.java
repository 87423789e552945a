package com.zalvidor.wave512.injection;

import com.zalvidor.wave512.thinclient.analytics.Analytics;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Supplies the Analytics backend with no dependency except the module. Every get() calls
 * provideAnalytics again, and a null result throws NullPointerException.
 */
public final class ApplicationModule_ProvideAnalyticsFactory implements Factory<Analytics> {
  private final ApplicationModule module;

  public ApplicationModule_ProvideAnalyticsFactory(ApplicationModule module) {
    this.module = module;
  }

  @Override
  public Analytics get() {
    return provideAnalytics(module);
  }

  public static ApplicationModule_ProvideAnalyticsFactory create(ApplicationModule module) {
    return new ApplicationModule_ProvideAnalyticsFactory(module);
  }

  /**
   * A null from the module throws NullPointerException here instead of reaching callers.
   */
  public static Analytics provideAnalytics(ApplicationModule instance) {
    return Preconditions.checkNotNull(
        instance.provideAnalytics(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
