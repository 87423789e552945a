/*
 * Writes five dependencies into a Bluetooth scan presenter: preferences, Bluetooth manager,
 * analytics manager, permission helper and banner manager. Each field has its own static setter.
 * injectMembers fetches one value from each stored Provider and passes it to the matching setter,
 * while DaggerFragmentBluetoothScanComponent calls the setters directly with values it has
 * null-checked. The provider fields, the constructor and create parameters, the injectMembers
 * lines and the setters all follow the same order.
 */
package com.zalvidor.wave512.bluetooth.fragments.scan;

import com.zalvidor.wave512.thinclient.analytics.AnalyticsManager;
import com.zalvidor.wave512.thinclient.bluetooth.managers.WAVEBluetoothManager;
import com.zalvidor.wave512.thinclient.data.WSDKPreferences;
import com.zalvidor.wave512.util.PermissionHelper;
import com.zalvidor.wave512.views.BannerManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FragmentBluetoothScanPresenter_MembersInjector
    implements MembersInjector<FragmentBluetoothScanPresenter> {
  /**
   * Each of the five providers is read only through get() in injectMembers, and that happens again
   * on every call.
   */
  private final Provider<WSDKPreferences> preferencesProvider;

  private final Provider<WAVEBluetoothManager> bluetoothManagerProvider;

  private final Provider<AnalyticsManager> analyticsManagerProvider;

  private final Provider<PermissionHelper> permissionHelperProvider;

  private final Provider<BannerManager> bannerManagerProvider;

  public FragmentBluetoothScanPresenter_MembersInjector(
      Provider<WSDKPreferences> preferencesProvider,
      Provider<WAVEBluetoothManager> bluetoothManagerProvider,
      Provider<AnalyticsManager> analyticsManagerProvider,
      Provider<PermissionHelper> permissionHelperProvider,
      Provider<BannerManager> bannerManagerProvider) {
    this.preferencesProvider = preferencesProvider;
    this.bluetoothManagerProvider = bluetoothManagerProvider;
    this.analyticsManagerProvider = analyticsManagerProvider;
    this.permissionHelperProvider = permissionHelperProvider;
    this.bannerManagerProvider = bannerManagerProvider;
  }

  /**
   * Does the same as the constructor. Every parameter has a distinct type, so passing providers in
   * the wrong order fails to compile.
   */
  public static MembersInjector<FragmentBluetoothScanPresenter> create(
      Provider<WSDKPreferences> preferencesProvider,
      Provider<WAVEBluetoothManager> bluetoothManagerProvider,
      Provider<AnalyticsManager> analyticsManagerProvider,
      Provider<PermissionHelper> permissionHelperProvider,
      Provider<BannerManager> bannerManagerProvider) {
    return new FragmentBluetoothScanPresenter_MembersInjector(
        preferencesProvider,
        bluetoothManagerProvider,
        analyticsManagerProvider,
        permissionHelperProvider,
        bannerManagerProvider);
  }

  @Override
  public void injectMembers(FragmentBluetoothScanPresenter instance) {
    // The sequence matches the setter declarations. If a provider throws, the fields already set
    // stay in place and the later ones are not touched.
    injectPreferences(instance, preferencesProvider.get());
    injectBluetoothManager(instance, bluetoothManagerProvider.get());
    injectAnalyticsManager(instance, analyticsManagerProvider.get());
    injectPermissionHelper(instance, permissionHelperProvider.get());
    injectBannerManager(instance, bannerManagerProvider.get());
  }

  public static void injectPreferences(
      FragmentBluetoothScanPresenter instance, WSDKPreferences preferences) {
    instance.preferences = preferences;
  }

  public static void injectBluetoothManager(
      FragmentBluetoothScanPresenter instance,
      WAVEBluetoothManager bluetoothManager) {
    instance.bluetoothManager = bluetoothManager;
  }

  /**
   * The scan component fills this AnalyticsManager field from exposeAnalyticsHelper().
   */
  public static void injectAnalyticsManager(
      FragmentBluetoothScanPresenter instance, AnalyticsManager analyticsManager) {
    instance.analyticsManager = analyticsManager;
  }

  public static void injectPermissionHelper(
      FragmentBluetoothScanPresenter instance, PermissionHelper permissionHelper) {
    // Direct field write with no null check, and the same holds for every setter in this class.
    instance.permissionHelper = permissionHelper;
  }

  public static void injectBannerManager(
      FragmentBluetoothScanPresenter instance, BannerManager bannerManager) {
    instance.bannerManager = bannerManager;
  }
}
