/*
 * Dagger factory that exposes ApplicationModule.provideActivityLoginPresenter as a Provider. It
 * holds the module plus providers for the context, session, connect info and preferences. Each
 * get() draws one value from each provider, builds a presenter through the module and rejects a
 * null result with NullPointerException. Nothing is cached, so each call returns a new presenter.
 */
package com.zalvidor.wave512;

import android.content.Context;

import com.zalvidor.wave512.thinclient.data.WSDKPreferences;
import com.zalvidor.wave512.thinclient.session.WaveConnectInfo;
import com.zalvidor.wave512.thinclient.session.WaveSessionController;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvideActivityLoginPresenterFactory implements Factory<ActivityLoginPresenter> {
  private final ApplicationModule module;
  private final Provider<Context> contextProvider;
  private final Provider<WaveSessionController> sessionProvider;
  private final Provider<WaveConnectInfo> connectInfoProvider;
  private final Provider<WSDKPreferences> preferencesProvider;

  public ApplicationModule_ProvideActivityLoginPresenterFactory(
      ApplicationModule module,
      Provider<Context> contextProvider,
      Provider<WaveSessionController> sessionProvider,
      Provider<WaveConnectInfo> connectInfoProvider,
      Provider<WSDKPreferences> preferencesProvider) {
    // These asserts act only when assertions are enabled; with them off, a null provider is kept
    // and fails later, in get().
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert sessionProvider != null;
    this.sessionProvider = sessionProvider;
    assert connectInfoProvider != null;
    this.connectInfoProvider = connectInfoProvider;
    assert preferencesProvider != null;
    this.preferencesProvider = preferencesProvider;
  }

  @Override
  public ActivityLoginPresenter get() {
    // Because the connect-info binding is unscoped, each presenter built here receives its own
    // WaveConnectInfo. The session and preferences, by contrast, are the shared singletons.
    return Preconditions.checkNotNull(
        module.provideActivityLoginPresenter(
            contextProvider.get(), sessionProvider.get(), connectInfoProvider.get(), preferencesProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static entry point with the same effect as the constructor; argument order must match the
   * field order used in get().
   */
  public static Factory<ActivityLoginPresenter> create(
      ApplicationModule module,
      Provider<Context> contextProvider,
      Provider<WaveSessionController> sessionProvider,
      Provider<WaveConnectInfo> connectInfoProvider,
      Provider<WSDKPreferences> preferencesProvider) {
    return new ApplicationModule_ProvideActivityLoginPresenterFactory(
          module, contextProvider, sessionProvider, connectInfoProvider, preferencesProvider);
  }

  /** Proxies {@link ApplicationModule#provideActivityLoginPresenter(Context, WaveSessionController, WaveConnectInfo, WSDKPreferences)}. */
  public static ActivityLoginPresenter proxyProvideActivityLoginPresenter(
      ApplicationModule instance,
      Context context,
      WaveSessionController session,
      WaveConnectInfo connectInfo,
      WSDKPreferences preferences) {
    // Direct call with values already in hand; no providers are consulted and no null check is
    // made.
    return instance.provideActivityLoginPresenter(context, session, connectInfo, preferences);
  }
}
