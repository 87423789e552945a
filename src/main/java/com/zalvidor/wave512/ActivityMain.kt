/*
 * Hosts the login navigation flow. Dependencies are injected through a Dagger login component,
 * then a fragment factory builds LoginFragment with the injected view model and biometrics
 * manager, and the navigation graph starts with the launch intent's extras. The application's
 * visible-activity reference is set to this activity only while the login destination is shown, on
 * destination change and on resume. On pause the activity passes itself to
 * clearVisibleActivityReference. Injection and the factory must be in place before super.onCreate.
 */
package com.zalvidor.wave512

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentFactory
import androidx.navigation.fragment.NavHostFragment
import com.zalvidor.wave512.biometrics.BiometricsManager
import com.zalvidor.wave512.login.LoginFragment
import com.zalvidor.wave512.login.LoginViewModel
import com.zalvidor.wave512.login.inject.DaggerLoginComponent
import com.zalvidor.wave512.login.inject.LoginModule
import com.zalvidor.wave512.thinclient.data.WSDKPreferences
import javax.inject.Inject

class ActivityMain : FragmentActivity(R.layout.activity_main) {
    @Inject
    lateinit var preferences: WSDKPreferences

    @Inject
    lateinit var viewModel: LoginViewModel

    @Inject
    lateinit var biometricsManager: BiometricsManager

    @Inject
    lateinit var applicationWave: ApplicationWave

    override fun onCreate(savedInstanceState: Bundle?) {
        // The factory below reads viewModel and biometricsManager, so injection must come first or
        // those lateinit reads would throw.
        DaggerLoginComponent.builder()
            .applicationComponent(ApplicationWave.getInstance().component)
            .loginModule(LoginModule(this))
            .build()
            .inject(this)

        supportFragmentManager.apply {
            // This must be set before super.onCreate, which recreates saved fragments; otherwise a
            // restored LoginFragment would be instantiated through the default path.
            fragmentFactory = object : FragmentFactory() {
                override fun instantiate(classLoader: ClassLoader, className: String): Fragment {
                    return if (className == LoginFragment::class.java.name) {
                        LoginFragment(viewModel, biometricsManager)
                    } else {
                        super.instantiate(classLoader, className)
                    }
                }
            }
        }

        // super.onCreate() affects NavHostFragment logic
        super.onCreate(savedInstanceState)

        val navHostFragment =
            supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        val navController = navHostFragment.navController

        // The extras become the start destination's arguments.
        navController.setGraph(R.navigation.main_nav, intent.extras)

        navController.addOnDestinationChangedListener { _, destination, _ ->
            if (destination.id == R.id.navigation_login) {
                // Only the login destination registers this activity as the visible one. onPause
                // clears it again and onResume sets it again while login is shown.
                ApplicationWave.getInstance().currentVisibleActivityReference = this
            }
        }

        applicationWave.setOrientationForTablets(this, preferences.getScreenOrientation())
    }

    override fun onResume() {
        super.onResume()
        val navHostFragment =
            supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        // The destination listener fires only on changes, so returning to an already shown login
        // screen needs this check.
        if (navHostFragment.navController.currentDestination?.id == R.id.navigation_login) {
            ApplicationWave.getInstance().currentVisibleActivityReference = this
        }
    }

    override fun onPause() {
        super.onPause()
        ApplicationWave.getInstance().clearVisibleActivityReference(this)
    }
}
