/*
 * Supplies a WAVEBluetoothHelper from ApplicationModule.provideWAVEBluetoothHelper, feeding it the
 * WSDKPreferences obtained from the stored Provider. Nothing is resolved at construction or in
 * create. Each get() asks the Provider, calls the module method, and throws NullPointerException
 * if that method returns null.
 */
package com.zalvidor.wave512.injection;

import com.zalvidor.wave512.thinclient.bluetooth.utils.WAVEBluetoothHelper;
import com.zalvidor.wave512.thinclient.data.WSDKPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvideWAVEBluetoothHelperFactory implements Factory<WAVEBluetoothHelper> {
  private final ApplicationModule module;

  private final Provider<WSDKPreferences> preferencesProvider;

  public ApplicationModule_ProvideWAVEBluetoothHelperFactory(
      ApplicationModule module, Provider<WSDKPreferences> preferencesProvider) {
    this.module = module;
    this.preferencesProvider = preferencesProvider;
  }

  @Override
  public WAVEBluetoothHelper get() {
    return Preconditions.checkNotNull(
        module.provideWAVEBluetoothHelper(preferencesProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ApplicationModule_ProvideWAVEBluetoothHelperFactory create(
      ApplicationModule module, Provider<WSDKPreferences> preferencesProvider) {
    return new ApplicationModule_ProvideWAVEBluetoothHelperFactory(module, preferencesProvider);
  }

  /**
   * Makes the same null-checked call as get(), but takes the preferences directly, so no Provider
   * is consulted.
   */
  public static WAVEBluetoothHelper provideWAVEBluetoothHelper(
      ApplicationModule instance, WSDKPreferences preferences) {
    return Preconditions.checkNotNull(
        instance.provideWAVEBluetoothHelper(preferences),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
