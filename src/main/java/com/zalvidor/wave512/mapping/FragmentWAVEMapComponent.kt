/*
 * Dagger component, scoped to a fragment, that takes its bindings from ApplicationComponent and
 * injects the map presenter and the map view.
 */
package com.zalvidor.wave512.mapping

import com.zalvidor.wave512.injection.ApplicationComponent
import com.zalvidor.wave512.scopes.FragmentScope
import dagger.Component

@FragmentScope
@Component(
    dependencies = [ApplicationComponent::class]
)
interface FragmentWAVEMapComponent {

    fun inject(presenter: FragmentWAVEMapPresenter)

    fun inject(view: FragmentWAVEMapView)

}
