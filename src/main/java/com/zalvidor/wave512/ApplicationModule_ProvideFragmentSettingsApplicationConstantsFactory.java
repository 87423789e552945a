/*
 * Dagger factory that exposes ApplicationModule.provideFragmentSettingsApplicationConstants as a
 * Provider. Each get() takes one Context from its provider and asks the module for a constants
 * object, rejecting null with NullPointerException. The module binding is unscoped and this class
 * caches nothing, so every call builds a new instance.
 */
package com.zalvidor.wave512;

import android.content.Context;

import com.zalvidor.wave512.settings.FragmentSettingsApplicationConstants;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvideFragmentSettingsApplicationConstantsFactory implements Factory<FragmentSettingsApplicationConstants> {
  private final ApplicationModule module;
  private final Provider<Context> contextProvider;

  public ApplicationModule_ProvideFragmentSettingsApplicationConstantsFactory(
      ApplicationModule module,
      Provider<Context> contextProvider) {
    // Enforced only when assertions are enabled.
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public FragmentSettingsApplicationConstants get() {
    // A new constants object is built from the injected Context on every call.
    return Preconditions.checkNotNull(
        module.provideFragmentSettingsApplicationConstants(contextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<FragmentSettingsApplicationConstants> create(
      ApplicationModule module,
      Provider<Context> contextProvider) {
    // Static entry point equivalent to the constructor.
    return new ApplicationModule_ProvideFragmentSettingsApplicationConstantsFactory(module, contextProvider);
  }

  /** Proxies {@link ApplicationModule#provideFragmentSettingsApplicationConstants(Context)}. */
  public static FragmentSettingsApplicationConstants proxyProvideFragmentSettingsApplicationConstants(
      ApplicationModule instance,
      Context context) {
    // Skips the provider and the null check.
    return instance.provideFragmentSettingsApplicationConstants(context);
  }
}
