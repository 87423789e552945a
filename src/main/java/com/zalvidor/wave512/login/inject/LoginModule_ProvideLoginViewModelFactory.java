/*
 * Supplies a LoginViewModel by passing a LoginViewModelFactory to
 * LoginModule.provideLoginViewModel. get() pulls a new factory from its provider on each call.
 * DaggerLoginComponent skips this wrapper and calls the static provideLoginViewModel directly.
 */
package com.zalvidor.wave512.login.inject;

import com.zalvidor.wave512.login.LoginViewModel;
import com.zalvidor.wave512.login.LoginViewModelFactory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
  "unchecked",
  "rawtypes"
})
public final class LoginModule_ProvideLoginViewModelFactory implements Factory<LoginViewModel> {
  private final LoginModule module;

  private final Provider<LoginViewModelFactory> factoryProvider;

  public LoginModule_ProvideLoginViewModelFactory(LoginModule module,
      Provider<LoginViewModelFactory> factoryProvider) {
    this.module = module;
    this.factoryProvider = factoryProvider;
  }

  @Override
  public LoginViewModel get() {
    return provideLoginViewModel(module, factoryProvider.get());
  }

  public static LoginModule_ProvideLoginViewModelFactory create(LoginModule module,
      Provider<LoginViewModelFactory> factoryProvider) {
    return new LoginModule_ProvideLoginViewModelFactory(module, factoryProvider);
  }

  public static LoginViewModel provideLoginViewModel(LoginModule instance,
      LoginViewModelFactory factory) {
    // A null from the module becomes a NullPointerException with this message instead of reaching
    // the injected field.
    return Preconditions.checkNotNull(instance.provideLoginViewModel(factory), "Cannot return null from a non-@Nullable @Provides method");
  }
}
