/*
 * Dagger factory that exposes ApplicationModule.provideActivityConnectingPresenter as a Provider.
 * On each get() it pulls one value each from the context, session and preferences providers and
 * passes them to the module. The module method is unscoped, so every get() yields a new presenter,
 * while the providers decide whether their inputs are shared. A null result fails at once with
 * NullPointerException instead of reaching an injected field.
 */
package com.zalvidor.wave512;

import android.content.Context;

import com.zalvidor.wave512.thinclient.data.WSDKPreferences;
import com.zalvidor.wave512.thinclient.session.WaveSessionController;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvideActivityConnectingPresenterFactory implements Factory<ActivityConnectingPresenter> {
  private final ApplicationModule module;
  private final Provider<Context> contextProvider;
  private final Provider<WaveSessionController> sessionProvider;
  private final Provider<WSDKPreferences> preferencesProvider;

  public ApplicationModule_ProvideActivityConnectingPresenterFactory(
      ApplicationModule module,
      Provider<Context> contextProvider,
      Provider<WaveSessionController> sessionProvider,
      Provider<WSDKPreferences> preferencesProvider) {
    // These asserts take effect only when assertions are enabled; otherwise nulls are stored as
    // given and surface at get().
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert sessionProvider != null;
    this.sessionProvider = sessionProvider;
    assert preferencesProvider != null;
    this.preferencesProvider = preferencesProvider;
  }

  @Override
  public ActivityConnectingPresenter get() {
    // Providers are read in the order context, session, preferences on every call, so singleton
    // inputs come back shared and unscoped ones are rebuilt.
    return Preconditions.checkNotNull(
        module.provideActivityConnectingPresenter(
            contextProvider.get(), sessionProvider.get(), preferencesProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static entry point used to wire this factory into a component; it has the same effect as the
   * constructor.
   */
  public static Factory<ActivityConnectingPresenter> create(
      ApplicationModule module,
      Provider<Context> contextProvider,
      Provider<WaveSessionController> sessionProvider,
      Provider<WSDKPreferences> preferencesProvider) {
    return new ApplicationModule_ProvideActivityConnectingPresenterFactory(
          module, contextProvider, sessionProvider, preferencesProvider);
  }

  /** Proxies {@link ApplicationModule#provideActivityConnectingPresenter(Context, WaveSessionController, WSDKPreferences)}. */
  public static ActivityConnectingPresenter proxyProvideActivityConnectingPresenter(
      ApplicationModule instance,
      Context context,
      WaveSessionController session,
      WSDKPreferences preferences) {
    // Calls the module directly with ready values, bypassing the providers and the null check.
    return instance.provideActivityConnectingPresenter(context, session, preferences);
  }
}
