/*
 * Writes the preferences, Bluetooth manager and analytics manager fields of a Bluetooth scan view.
 * injectMembers reads one value from each stored Provider and hands it to the matching static
 * setter. DaggerFragmentBluetoothScanComponent skips the providers and calls those setters itself
 * with values it has null-checked. Unlike FragmentBluetoothScanPresenter_MembersInjector, this
 * class sets no permission helper or banner manager.
 */
package com.zalvidor.wave512.bluetooth.fragments.scan;

import com.zalvidor.wave512.thinclient.analytics.AnalyticsManager;
import com.zalvidor.wave512.thinclient.bluetooth.managers.WAVEBluetoothManager;
import com.zalvidor.wave512.thinclient.data.WSDKPreferences;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FragmentBluetoothScanView_MembersInjector
    implements MembersInjector<FragmentBluetoothScanView> {
  /**
   * The class keeps providers rather than values, so each injectMembers call invokes get() on them
   * again.
   */
  private final Provider<WSDKPreferences> preferencesProvider;

  private final Provider<WAVEBluetoothManager> bluetoothManagerProvider;

  private final Provider<AnalyticsManager> analyticsManagerProvider;

  public FragmentBluetoothScanView_MembersInjector(
      Provider<WSDKPreferences> preferencesProvider,
      Provider<WAVEBluetoothManager> bluetoothManagerProvider,
      Provider<AnalyticsManager> analyticsManagerProvider) {
    this.preferencesProvider = preferencesProvider;
    this.bluetoothManagerProvider = bluetoothManagerProvider;
    this.analyticsManagerProvider = analyticsManagerProvider;
  }

  /**
   * Does the same as the constructor, and the providers are not null-checked here.
   */
  public static MembersInjector<FragmentBluetoothScanView> create(
      Provider<WSDKPreferences> preferencesProvider,
      Provider<WAVEBluetoothManager> bluetoothManagerProvider,
      Provider<AnalyticsManager> analyticsManagerProvider) {
    return new FragmentBluetoothScanView_MembersInjector(
        preferencesProvider, bluetoothManagerProvider, analyticsManagerProvider);
  }

  @Override
  public void injectMembers(FragmentBluetoothScanView instance) {
    // Fields are set in declaration order, and a throwing provider leaves the remaining fields
    // unset.
    injectPreferences(instance, preferencesProvider.get());
    injectBluetoothManager(instance, bluetoothManagerProvider.get());
    injectAnalyticsManager(instance, analyticsManagerProvider.get());
  }

  public static void injectPreferences(
      FragmentBluetoothScanView instance, WSDKPreferences preferences) {
    instance.preferences = preferences;
  }

  public static void injectBluetoothManager(
      FragmentBluetoothScanView instance,
      WAVEBluetoothManager bluetoothManager) {
    instance.bluetoothManager = bluetoothManager;
  }

  public static void injectAnalyticsManager(
      FragmentBluetoothScanView instance, AnalyticsManager analyticsManager) {
    // Stores the given AnalyticsManager directly, including null if the caller passes it.
    instance.analyticsManager = analyticsManager;
  }
}
