/*
 * Dagger component for the ArcGIS map fragment. It extends the base map component and adds the
 * ArcGIS presenter and view as injection targets.
 */
package com.zalvidor.wave512.mapping.esri

import com.zalvidor.wave512.injection.ApplicationComponent
import com.zalvidor.wave512.mapping.FragmentWAVEMapComponent
import com.zalvidor.wave512.scopes.FragmentScope
import dagger.Component

@FragmentScope
@Component(
    dependencies = [ApplicationComponent::class]
)
interface FragmentESRIMapComponent : FragmentWAVEMapComponent {

    fun inject(presenter: FragmentESRIMapPresenter)

    fun inject(view: FragmentESRIMapView)

}
