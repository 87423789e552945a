/*
 * Activity-scoped Dagger component that takes its bindings from ApplicationComponent and fills the
 * @Inject members of the scan view and presenter.
 */
package com.zalvidor.wave512.bluetooth.fragments.scan

import com.zalvidor.wave512.injection.ApplicationComponent
import com.zalvidor.wave512.scopes.ActivityScope

import dagger.Component

@ActivityScope
@Component(
    dependencies = [ApplicationComponent::class]
)
interface FragmentBluetoothScanComponent {
  fun inject(target: FragmentBluetoothScanView)
  fun inject(target: FragmentBluetoothScanPresenter)
}
