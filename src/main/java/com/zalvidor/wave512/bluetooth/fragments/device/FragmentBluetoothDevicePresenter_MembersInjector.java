/*
 * Assigns a Bluetooth device presenter's preferences, Bluetooth manager and banner manager fields.
 * An instance holds one Provider per field, and injectMembers pulls a value from each Provider and
 * passes it to the matching static setter. Those setters can also be called directly with ready
 * values, as DaggerFragmentBluetoothDeviceComponent does. Because the setters write the
 * presenter's fields directly, those fields must be accessible from this package.
 */
package com.zalvidor.wave512.bluetooth.fragments.device;

import com.zalvidor.wave512.thinclient.bluetooth.managers.WAVEBluetoothManager;
import com.zalvidor.wave512.thinclient.data.WSDKPreferences;
import com.zalvidor.wave512.views.BannerManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FragmentBluetoothDevicePresenter_MembersInjector
    implements MembersInjector<FragmentBluetoothDevicePresenter> {
  /**
   * Each Provider is only queried inside injectMembers, once per call, never at construction.
   */
  private final Provider<WSDKPreferences> preferencesProvider;

  private final Provider<WAVEBluetoothManager> bluetoothManagerProvider;

  private final Provider<BannerManager> bannerManagerProvider;

  public FragmentBluetoothDevicePresenter_MembersInjector(
      Provider<WSDKPreferences> preferencesProvider,
      Provider<WAVEBluetoothManager> bluetoothManagerProvider,
      Provider<BannerManager> bannerManagerProvider) {
    this.preferencesProvider = preferencesProvider;
    this.bluetoothManagerProvider = bluetoothManagerProvider;
    this.bannerManagerProvider = bannerManagerProvider;
  }

  /**
   * Does the same as the constructor. Providers are stored without a null check, so a null
   * provider fails only when injectMembers calls get() on it.
   */
  public static MembersInjector<FragmentBluetoothDevicePresenter> create(
      Provider<WSDKPreferences> preferencesProvider,
      Provider<WAVEBluetoothManager> bluetoothManagerProvider,
      Provider<BannerManager> bannerManagerProvider) {
    return new FragmentBluetoothDevicePresenter_MembersInjector(
        preferencesProvider, bluetoothManagerProvider, bannerManagerProvider);
  }

  @Override
  public void injectMembers(FragmentBluetoothDevicePresenter instance) {
    // Fields are filled in the order preferences, Bluetooth manager, banner manager. If a provider
    // throws, the fields set before it stay assigned.
    injectPreferences(instance, preferencesProvider.get());
    injectBluetoothManager(instance, bluetoothManagerProvider.get());
    injectBannerManager(instance, bannerManagerProvider.get());
  }

  public static void injectPreferences(
      FragmentBluetoothDevicePresenter instance, WSDKPreferences preferences) {
    // Plain assignment with no null check, so a null value is stored unless the caller checks
    // first, as the device component does.
    instance.preferences = preferences;
  }

  public static void injectBluetoothManager(
      FragmentBluetoothDevicePresenter instance,
      WAVEBluetoothManager bluetoothManager) {
    instance.bluetoothManager = bluetoothManager;
  }

  public static void injectBannerManager(
      FragmentBluetoothDevicePresenter instance, BannerManager bannerManager) {
    instance.bannerManager = bannerManager;
  }
}
