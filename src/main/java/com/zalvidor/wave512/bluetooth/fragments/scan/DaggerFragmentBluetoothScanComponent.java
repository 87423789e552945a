/*
 * Builds the component for the Bluetooth scan screen, filling both its presenter and its view from
 * one ApplicationComponent. After builder(), applicationComponent(...) and build(), each inject
 * call goes to a private helper. That helper reads each needed dependency from the
 * ApplicationComponent, rejects null and writes the value through the matching MembersInjector's
 * static setters. The presenter gets five dependencies (preferences, Bluetooth manager, analytics
 * helper, permission helper and banner manager), while the view gets only the first three. The
 * ApplicationComponent is queried afresh on every inject call.
 */
package com.zalvidor.wave512.bluetooth.fragments.scan;

import com.zalvidor.wave512.injection.ApplicationComponent;

import dagger.internal.Preconditions;

public final class DaggerFragmentBluetoothScanComponent implements FragmentBluetoothScanComponent {
  /**
   * Set once in the constructor and shared by both inject paths, so the presenter and the view
   * draw from the same source.
   */
  private final ApplicationComponent applicationComponent;

  private DaggerFragmentBluetoothScanComponent(ApplicationComponent applicationComponentParam) {
    this.applicationComponent = applicationComponentParam;
  }

  public static Builder builder() {
    return new Builder();
  }

  @Override
  public void inject(FragmentBluetoothScanPresenter fragmentBluetoothScanPresenter) {
    injectFragmentBluetoothScanPresenter(fragmentBluetoothScanPresenter);
  }

  @Override
  public void inject(FragmentBluetoothScanView view) {
    // Unlike the presenter, the view gets no permission helper or banner manager.
    injectFragmentBluetoothScanView(view);
  }

  private FragmentBluetoothScanPresenter injectFragmentBluetoothScanPresenter(
      FragmentBluetoothScanPresenter instance) {
    FragmentBluetoothScanPresenter_MembersInjector.injectPreferences(
        instance,
        Preconditions.checkNotNull(
            applicationComponent.exposeWSDKPreferences(),
            "Cannot return null from a non-@Nullable component method"));
    FragmentBluetoothScanPresenter_MembersInjector.injectBluetoothManager(
        instance,
        Preconditions.checkNotNull(
            applicationComponent.exposeWAVEBluetoothManager(),
            "Cannot return null from a non-@Nullable component method"));
    // The value from exposeAnalyticsHelper() goes into the field the presenter calls
    // analyticsManager. The names differ, but the accessor's return type must fit the setter's
    // AnalyticsManager parameter.
    FragmentBluetoothScanPresenter_MembersInjector.injectAnalyticsManager(
        instance,
        Preconditions.checkNotNull(
            applicationComponent.exposeAnalyticsHelper(),
            "Cannot return null from a non-@Nullable component method"));
    FragmentBluetoothScanPresenter_MembersInjector.injectPermissionHelper(
        instance,
        Preconditions.checkNotNull(
            applicationComponent.exposePermissionHelper(),
            "Cannot return null from a non-@Nullable component method"));
    // Comes last, so if any earlier lookup returns null, checkNotNull throws and this field is
    // left unset.
    FragmentBluetoothScanPresenter_MembersInjector.injectBannerManager(
        instance,
        Preconditions.checkNotNull(
            applicationComponent.exposeBannerManager(),
            "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * Mirrors the presenter helper for the view's three fields, using the same order, the same
   * accessors and the same null checks.
   */
  private FragmentBluetoothScanView injectFragmentBluetoothScanView(FragmentBluetoothScanView instance) {
    FragmentBluetoothScanView_MembersInjector.injectPreferences(
        instance,
        Preconditions.checkNotNull(
            applicationComponent.exposeWSDKPreferences(),
            "Cannot return null from a non-@Nullable component method"));
    FragmentBluetoothScanView_MembersInjector.injectBluetoothManager(
        instance,
        Preconditions.checkNotNull(
            applicationComponent.exposeWAVEBluetoothManager(),
            "Cannot return null from a non-@Nullable component method"));
    FragmentBluetoothScanView_MembersInjector.injectAnalyticsManager(
        instance,
        Preconditions.checkNotNull(
            applicationComponent.exposeAnalyticsHelper(),
            "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  public static final class Builder {
    private ApplicationComponent applicationComponent;

    private Builder() {}

    public Builder applicationComponent(ApplicationComponent applicationComponent) {
      // A null argument fails here, immediately, rather than later at build().
      this.applicationComponent = Preconditions.checkNotNull(applicationComponent);
      return this;
    }

    public FragmentBluetoothScanComponent build() {
      // Throws if applicationComponent(...) was never called.
      Preconditions.checkBuilderRequirement(applicationComponent, ApplicationComponent.class);
      return new DaggerFragmentBluetoothScanComponent(applicationComponent);
    }
  }
}
