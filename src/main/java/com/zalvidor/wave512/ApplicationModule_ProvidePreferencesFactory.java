/*
 * Supplies Preferences for dependency injection by passing the Context from contextProvider into
 * the module's providePreferences method. Each get() call queries the provider and the module
 * afresh, and a null result makes Preconditions.checkNotNull throw a NullPointerException.
 */
package com.zalvidor.wave512;

import android.content.Context;

import com.zalvidor.wave512.data.Preferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvidePreferencesFactory
  implements Factory<Preferences>
{
  private final ApplicationModule module;
  private final Provider<Context> contextProvider;
  
  public ApplicationModule_ProvidePreferencesFactory(ApplicationModule module, Provider<Context> contextProvider)
  {
    assert (module != null);
    this.module = module;
    assert (contextProvider != null);
    this.contextProvider = contextProvider;
  }
  
  @Override
  public Preferences get()
  {
    return Preconditions.checkNotNull(this.module.providePreferences(this.contextProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }
  
  public static Factory<Preferences> create(ApplicationModule module, Provider<Context> contextProvider)
  {
    return new ApplicationModule_ProvidePreferencesFactory(module, contextProvider);
  }
  
  /**
   * Calls the module directly with a ready Context, without the provider lookup or the null check
   * that get() applies.
   */
  public static Preferences proxyProvidePreferences(ApplicationModule instance, Context context)
  {
    return instance.providePreferences(context);
  }
}
