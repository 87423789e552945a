/*
 * Builds the login screen's view model for a ViewModelProvider. Every dependency the view model
 * needs is taken once in the constructor and handed on each time create is called, so each
 * instance shares the same preference, session, analytics, connectivity and power objects.
 */
package com.zalvidor.wave512.login

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.zalvidor.wave512.preferences.PreferenceProvider
import com.zalvidor.wave512.thinclient.analytics.AnalyticsManager
import com.zalvidor.wave512.thinclient.data.WSDKPreferences
import com.zalvidor.wave512.thinclient.sdk.session.SessionManager
import com.zalvidor.wave512.thinclient.session.WaveSessionController
import android.net.ConnectivityManager
import android.os.PowerManager

/**
 * Factory for instantiating a LoginViewModel.
 */
class LoginViewModelFactory(
    private val prefs: WSDKPreferences,
    private val sessionManager: SessionManager,
    private val analyticsManager: AnalyticsManager,
    private val sessionController: WaveSessionController,
    private val connectivityManager: ConnectivityManager,
    private val powerManager: PowerManager,
    private val signOutHandler: AugmentedSessionManagerImpl,
    private val preferenceProvider: PreferenceProvider
) : ViewModelProvider.Factory {

    /**
     * Only an exact match on LoginViewModelImpl is served; asking for the LoginViewModel interface
     * or a subclass throws IllegalArgumentException. The cast to T holds because modelClass is
     * that very class, and signOutHandler is passed where the view model expects its
     * AugmentedSessionManager.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {

        return when {
            modelClass == LoginViewModelImpl::class.java -> {
                LoginViewModelImpl(
                    prefs,
                    sessionManager,
                    sessionController,
                    analyticsManager,
                    connectivityManager,
                    powerManager,
                    signOutHandler,
                    preferenceProvider
                ) as T
            }

            else -> throw IllegalArgumentException("Unknown ViewModel class: $modelClass")
        }
    }
}
