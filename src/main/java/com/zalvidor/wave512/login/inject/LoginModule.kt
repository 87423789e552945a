/*
 * Builds a LoginViewModelFactory from dependencies supplied by the graph, then uses it to get the
 * login view model tied to the activity held by this module. ViewModelProvider keys the instance
 * by class within that activity's store, so repeated injections reuse one LoginViewModelImpl while
 * it is retained. Callers receive it typed as the LoginViewModel interface.
 */
package com.zalvidor.wave512.login.inject

import android.net.ConnectivityManager
import android.os.PowerManager
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.zalvidor.wave512.login.AugmentedSessionManagerImpl
import com.zalvidor.wave512.login.LoginViewModel
import com.zalvidor.wave512.login.LoginViewModelFactory
import com.zalvidor.wave512.login.LoginViewModelImpl
import com.zalvidor.wave512.preferences.PreferenceProvider
import com.zalvidor.wave512.thinclient.analytics.AnalyticsManager
import com.zalvidor.wave512.thinclient.data.WSDKPreferences
import com.zalvidor.wave512.thinclient.sdk.session.SessionManager
import com.zalvidor.wave512.thinclient.session.WaveSessionController
import dagger.Module
import dagger.Provides

/**
 * The constructor activity becomes the ViewModel store owner, so each activity needs its own
 * module instance.
 */
@Module
class LoginModule(private val activity: FragmentActivity) {

    @Provides
    fun provideLoginViewModelFactory(
        prefs: WSDKPreferences,
        sessionManager: SessionManager,
        analyticsManager: AnalyticsManager,
        sessionController: WaveSessionController,
        connectivityManager: ConnectivityManager,
        powerManager: PowerManager,
        signOutHandler: AugmentedSessionManagerImpl,
        preferenceProvider: PreferenceProvider
    ): LoginViewModelFactory {
        return LoginViewModelFactory(
            prefs,
            sessionManager,
            analyticsManager,
            sessionController,
            connectivityManager,
            powerManager,
            signOutHandler,
            preferenceProvider
        )
    }

    @Provides
    fun provideLoginViewModel(factory: LoginViewModelFactory): LoginViewModel {
        // The factory is only consulted when the activity's store has no LoginViewModelImpl yet;
        // otherwise the retained instance is returned.
        return ViewModelProvider(activity, factory).get(LoginViewModelImpl::class.java)
    }
}
