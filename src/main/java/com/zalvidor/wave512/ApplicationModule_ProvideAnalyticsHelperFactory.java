/*
 * Dagger factory that exposes ApplicationModule.provideAnalyticsHelper as a Provider. It feeds the
 * module one context, preferences and tracker drawn from their providers. The result is checked
 * for null. The class holds no cache, so every get() calls the module again; the
 * once-per-component rule of @Singleton is not enforced here.
 */
package com.zalvidor.wave512;

import android.content.Context;

import com.google.android.gms.analytics.Tracker;
import com.zalvidor.wave512.thinclient.analytics.AnalyticsHelper;
import com.zalvidor.wave512.thinclient.data.WSDKPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvideAnalyticsHelperFactory implements Factory<AnalyticsHelper> {
  private final ApplicationModule module;
  private final Provider<Context> contextProvider;
  private final Provider<WSDKPreferences> preferencesProvider;
  private final Provider<Tracker> trackerProvider;

  public ApplicationModule_ProvideAnalyticsHelperFactory(
      ApplicationModule module,
      Provider<Context> contextProvider,
      Provider<WSDKPreferences> preferencesProvider,
      Provider<Tracker> trackerProvider) {
    // These checks act only when assertions are enabled.
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert preferencesProvider != null;
    this.preferencesProvider = preferencesProvider;
    assert trackerProvider != null;
    this.trackerProvider = trackerProvider;
  }

  @Override
  public AnalyticsHelper get() {
    // Passes context, preferences, tracker in module order; the module itself reorders them for
    // the helper's constructor.
    return Preconditions.checkNotNull(
        module.provideAnalyticsHelper(
            contextProvider.get(), preferencesProvider.get(), trackerProvider.get()), 
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static entry point equivalent to the constructor.
   */
  public static Factory<AnalyticsHelper> create(
      ApplicationModule module,
      Provider<Context> contextProvider,
      Provider<WSDKPreferences> preferencesProvider,
      Provider<Tracker> trackerProvider) {
    return new ApplicationModule_ProvideAnalyticsHelperFactory(
          module, contextProvider, preferencesProvider, trackerProvider);
  }

  /** Proxies {@link ApplicationModule#provideAnalyticsHelper(Context, WSDKPreferences, Tracker)}. */
  public static AnalyticsHelper proxyProvideAnalyticsHelper(
      ApplicationModule instance,
      Context context,
      WSDKPreferences preferences,
      Tracker tracker) {
    // Goes straight to the module without providers or the null check.
    return instance.provideAnalyticsHelper(context, preferences, tracker);
  }
}
