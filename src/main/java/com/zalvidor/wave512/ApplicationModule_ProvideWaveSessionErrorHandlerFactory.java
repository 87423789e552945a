/*
 * Supplies a WaveSessionErrorHandler by passing a Context from the injected provider to
 * ApplicationModule.provideWaveSessionErrorHandler and rejecting a null result. The component
 * builds it through create and wraps it in DoubleCheck, so get normally runs once per component.
 */
package com.zalvidor.wave512;

import android.content.Context;

import com.zalvidor.wave512.thinclient.session.WaveSessionErrorHandler;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvideWaveSessionErrorHandlerFactory implements Factory<WaveSessionErrorHandler> {
  private final ApplicationModule module;
  private final Provider<Context> contextProvider;

  public ApplicationModule_ProvideWaveSessionErrorHandlerFactory(ApplicationModule module, Provider<Context> contextProvider) {  
    // These asserts run only when assertions are enabled; otherwise the arguments are stored as
    // given.
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public WaveSessionErrorHandler get() {  
    // The context is fetched on each call, and a null handler throws NullPointerException with the
    // message below.
    return Preconditions.checkNotNull(
        module.provideWaveSessionErrorHandler(contextProvider.get()), 
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<WaveSessionErrorHandler> create(ApplicationModule module, Provider<Context> contextProvider) {  
    return new ApplicationModule_ProvideWaveSessionErrorHandlerFactory(module, contextProvider);
  }

  /** Proxies {@link ApplicationModule#provideWaveSessionErrorHandler(Context)}. */
  public static WaveSessionErrorHandler proxyProvideWaveSessionErrorHandler(ApplicationModule instance, Context context) {  
    // This direct call skips the null check that get applies.
    return instance.provideWaveSessionErrorHandler(context);
  }
}
