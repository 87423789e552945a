/*
 * Dagger component scoped to the activity; it takes its bindings from ApplicationComponent and
 * fills the @Inject fields of the device screen's presenter and view.
 */
package com.zalvidor.wave512.bluetooth.fragments.device

import com.zalvidor.wave512.injection.ApplicationComponent
import com.zalvidor.wave512.scopes.ActivityScope

import dagger.Component

@ActivityScope
@Component(dependencies = [ApplicationComponent::class])
interface FragmentBluetoothDeviceComponent {

    fun inject(target: FragmentBluetoothDevicePresenter)
    fun inject(target: FragmentBluetoothDeviceView)


}
