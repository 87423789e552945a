/*
 * Dagger factory for the ApplicationWave binding. get() returns the application stored in the
 * module, throwing NullPointerException if that is null. Because the module returns a final field,
 * every call yields the same object.
 */
package com.zalvidor.wave512;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApplicationModule_ProvideApplicationWaveFactory implements Factory<ApplicationWave> {
  private final ApplicationModule module;

  public ApplicationModule_ProvideApplicationWaveFactory(ApplicationModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public ApplicationWave get() {
    return Preconditions.checkNotNull(
        module.provideApplicationWave(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ApplicationWave> create(ApplicationModule module) {
    return new ApplicationModule_ProvideApplicationWaveFactory(module);
  }

  /** Proxies {@link ApplicationModule#provideApplicationWave()}. */
  public static ApplicationWave proxyProvideApplicationWave(ApplicationModule instance) {
    // Returns the module's application without the null check.
    return instance.provideApplicationWave();
  }
}
