/*
 * Supplies a LoginViewModelFactory by passing eight dependencies to
 * LoginModule.provideLoginViewModelFactory. Each dependency comes from its own Provider, read on
 * every get(), so nothing is cached here. The static provideLoginViewModelFactory can also be
 * called with ready objects, which is how DaggerLoginComponent uses it. Either way, a null result
 * from the module throws a NullPointerException instead of being returned.
 */
package com.zalvidor.wave512.login.inject;

import android.net.ConnectivityManager;
import android.os.PowerManager;

import com.zalvidor.wave512.login.AugmentedSessionManagerImpl;
import com.zalvidor.wave512.login.LoginViewModelFactory;
import com.zalvidor.wave512.preferences.PreferenceProvider;
import com.zalvidor.wave512.thinclient.analytics.AnalyticsManager;
import com.zalvidor.wave512.thinclient.data.WSDKPreferences;
import com.zalvidor.wave512.thinclient.sdk.session.SessionManager;
import com.zalvidor.wave512.thinclient.session.WaveSessionController;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
  "unchecked",
  "rawtypes"
})
public final class LoginModule_ProvideLoginViewModelFactoryFactory implements Factory<LoginViewModelFactory> {
  // The module instance whose provider method does the actual construction.
  private final LoginModule module;

  private final Provider<WSDKPreferences> prefsProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  private final Provider<AnalyticsManager> analyticsManagerProvider;

  private final Provider<WaveSessionController> sessionControllerProvider;

  private final Provider<ConnectivityManager> connectivityManagerProvider;

  private final Provider<PowerManager> powerManagerProvider;

  // The sign-out handler dependency is typed as AugmentedSessionManagerImpl, so whatever feeds it
  // must be of that class.
  private final Provider<AugmentedSessionManagerImpl> signOutHandlerProvider;

  private final Provider<PreferenceProvider> preferenceProvider;

  // Stores the providers without calling them, so no dependency is created until get() runs.
  public LoginModule_ProvideLoginViewModelFactoryFactory(LoginModule module,
      Provider<WSDKPreferences> prefsProvider, Provider<SessionManager> sessionManagerProvider,
      Provider<AnalyticsManager> analyticsManagerProvider,
      Provider<WaveSessionController> sessionControllerProvider,
      Provider<ConnectivityManager> connectivityManagerProvider,
      Provider<PowerManager> powerManagerProvider,
      Provider<AugmentedSessionManagerImpl> signOutHandlerProvider,
      Provider<PreferenceProvider> preferenceProvider) {
    this.module = module;
    this.prefsProvider = prefsProvider;
    this.sessionManagerProvider = sessionManagerProvider;
    this.analyticsManagerProvider = analyticsManagerProvider;
    this.sessionControllerProvider = sessionControllerProvider;
    this.connectivityManagerProvider = connectivityManagerProvider;
    this.powerManagerProvider = powerManagerProvider;
    this.signOutHandlerProvider = signOutHandlerProvider;
    this.preferenceProvider = preferenceProvider;
  }

  @Override
  public LoginViewModelFactory get() {
    // Calls every provider once per get() in parameter order, so repeated calls may yield distinct
    // factories, depending on what the providers return.
    return provideLoginViewModelFactory(module, prefsProvider.get(), sessionManagerProvider.get(), analyticsManagerProvider.get(), sessionControllerProvider.get(), connectivityManagerProvider.get(), powerManagerProvider.get(), signOutHandlerProvider.get(), preferenceProvider.get());
  }

  // Static entry point equivalent to the constructor, with the same argument order.
  public static LoginModule_ProvideLoginViewModelFactoryFactory create(LoginModule module,
      Provider<WSDKPreferences> prefsProvider, Provider<SessionManager> sessionManagerProvider,
      Provider<AnalyticsManager> analyticsManagerProvider,
      Provider<WaveSessionController> sessionControllerProvider,
      Provider<ConnectivityManager> connectivityManagerProvider,
      Provider<PowerManager> powerManagerProvider,
      Provider<AugmentedSessionManagerImpl> signOutHandlerProvider,
      Provider<PreferenceProvider> preferenceProvider) {
    return new LoginModule_ProvideLoginViewModelFactoryFactory(module, prefsProvider, sessionManagerProvider, analyticsManagerProvider, sessionControllerProvider, connectivityManagerProvider, powerManagerProvider, signOutHandlerProvider, preferenceProvider);
  }

  public static LoginViewModelFactory provideLoginViewModelFactory(LoginModule instance,
      WSDKPreferences prefs, SessionManager sessionManager, AnalyticsManager analyticsManager,
      WaveSessionController sessionController, ConnectivityManager connectivityManager,
      PowerManager powerManager, AugmentedSessionManagerImpl signOutHandler,
      PreferenceProvider preferenceProvider) {
    // The module's return value is null-checked, so callers of this method never receive a null
    // factory.
    return Preconditions.checkNotNull(instance.provideLoginViewModelFactory(prefs, sessionManager, analyticsManager, sessionController, connectivityManager, powerManager, signOutHandler, preferenceProvider), "Cannot return null from a non-@Nullable @Provides method");
  }
}
