/*
 * Activity-scoped Dagger graph for login that builds on the application component and injects the
 * main activity and two login fragments.
 */
package com.zalvidor.wave512.login.inject

import com.zalvidor.wave512.ActivityMain
import com.zalvidor.wave512.injection.ApplicationComponent
import com.zalvidor.wave512.login.BatteryOptimizationsExclusionRequestFragment
import com.zalvidor.wave512.login.LoginErrorNoNetworkFragment
import com.zalvidor.wave512.scopes.ActivityScope
import dagger.Component

/**
 * Neither provider in LoginModule has a scope, so each injection calls them again rather than
 * reusing a cached factory.
 */
@ActivityScope
@Component(
    dependencies = [ApplicationComponent::class],
    modules = [LoginModule::class]
)
interface LoginComponent {
    fun inject(activityMain: ActivityMain)
    fun inject(loginErrorNoNetworkFragment: LoginErrorNoNetworkFragment)
    fun inject(batteryExclusionRequestFragment: BatteryOptimizationsExclusionRequestFragment)
}
