/*
 * Builds a component that fills a Bluetooth device presenter's fields from an
 * ApplicationComponent. A caller gets a Builder from builder(), passes the ApplicationComponent to
 * it and calls build(). On each presenter inject call, the component asks that
 * ApplicationComponent for preferences, the Bluetooth manager and the banner manager. It then
 * writes them into the presenter through FragmentBluetoothDevicePresenter_MembersInjector's static
 * setters, while injecting a view sets nothing.
 */
package com.zalvidor.wave512.bluetooth.fragments.device;

import com.zalvidor.wave512.injection.ApplicationComponent;

import dagger.internal.Preconditions;

public final class DaggerFragmentBluetoothDeviceComponent implements FragmentBluetoothDeviceComponent {
  /**
   * This is the only source of dependencies, and every inject call queries it again rather than
   * reusing earlier results.
   */
  private final ApplicationComponent applicationComponent;

  private DaggerFragmentBluetoothDeviceComponent(ApplicationComponent applicationComponentParam) {
    this.applicationComponent = applicationComponentParam;
  }

  public static Builder builder() {
    return new Builder();
  }

  @Override
  public void inject(FragmentBluetoothDevicePresenter fragmentBluetoothDevicePresenter) {
    injectFragmentBluetoothDevicePresenter(fragmentBluetoothDevicePresenter);
  }

  @Override
  public void inject(FragmentBluetoothDeviceView view) {}

  private FragmentBluetoothDevicePresenter injectFragmentBluetoothDevicePresenter(
      FragmentBluetoothDevicePresenter instance) {
    // Each value is null-checked just before it is assigned. If a later accessor returns null, the
    // fields already written stay set on the presenter.
    FragmentBluetoothDevicePresenter_MembersInjector.injectPreferences(
        instance,
        Preconditions.checkNotNull(
            applicationComponent.exposeWSDKPreferences(),
            "Cannot return null from a non-@Nullable component method"));
    FragmentBluetoothDevicePresenter_MembersInjector.injectBluetoothManager(
        instance,
        Preconditions.checkNotNull(
            applicationComponent.exposeWAVEBluetoothManager(),
            "Cannot return null from a non-@Nullable component method"));
    FragmentBluetoothDevicePresenter_MembersInjector.injectBannerManager(
        instance,
        Preconditions.checkNotNull(
            applicationComponent.exposeBannerManager(),
            "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  public static final class Builder {
    private ApplicationComponent applicationComponent;

    private Builder() {}

    public Builder applicationComponent(ApplicationComponent applicationComponent) {
      // A null argument is rejected here, at the setter, before build() is ever reached.
      this.applicationComponent = Preconditions.checkNotNull(applicationComponent);
      return this;
    }

    public FragmentBluetoothDeviceComponent build() {
      // Throws if applicationComponent(...) was never called, so a component cannot be built
      // without its source.
      Preconditions.checkBuilderRequirement(applicationComponent, ApplicationComponent.class);
      return new DaggerFragmentBluetoothDeviceComponent(applicationComponent);
    }
  }
}
