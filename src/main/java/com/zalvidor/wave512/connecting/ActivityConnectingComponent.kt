/*
 * Activity-scoped Dagger component, depending on ApplicationComponent, that member-injects the
 * connecting screen's view and presenter.
 */
package com.zalvidor.wave512.connecting

import com.zalvidor.wave512.injection.ApplicationComponent
import com.zalvidor.wave512.scopes.ActivityScope

import dagger.Component

@ActivityScope
@Component(
    dependencies = [ApplicationComponent::class]
)
interface ActivityConnectingComponent {
  fun inject(target: ActivityConnectingView)
  fun inject(target: ActivityConnectingPresenter)
}
