/*
 * Dagger component for the Google map screen, fragment-scoped and built on ApplicationComponent,
 * that declares field injection into the Google map presenter and view.
 */
package com.zalvidor.wave512.mapping.google

import com.zalvidor.wave512.injection.ApplicationComponent
import com.zalvidor.wave512.mapping.FragmentWAVEMapComponent
import com.zalvidor.wave512.scopes.FragmentScope
import dagger.Component

@FragmentScope
@Component(dependencies = [ApplicationComponent::class])
interface FragmentGoogleMapComponent : FragmentWAVEMapComponent {
    fun inject(target: FragmentGoogleMapPresenter)
    fun inject(target: FragmentGoogleMapView)
}
