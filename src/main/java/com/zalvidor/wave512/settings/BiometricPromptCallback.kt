/*
 * Reacts to the result of the biometric prompt on the application settings screen: success stores
 * that biometrics are allowed and reports it to analytics, while dismissal or failure unchecks the
 * switch, stores false and, on failure, shows the message in a snackbar.
 */
package com.zalvidor.wave512.settings

import com.zalvidor.wave512.biometrics.interfaces.AuthenticationCallback
import com.zalvidor.wave512.thinclient.sdk.logging.Log

class BiometricPromptCallback(private val fragment: FragmentSettingsApplication) : AuthenticationCallback {
    override fun onAuthenticationDismissed() {
        // Runs on the UI thread because it changes the preference view; a null message later
        // becomes empty snackbar text.
        fragment.activitySettings.runOnUiThread {
            Log.d("Authentication dismissed")
            fragment.allowBiometricPref?.isChecked = false
            fragment.preferences.areBiometricsAllowed = false
        }
    }

    override fun onAuthenticationSucceeded() {
        Log.d("Authentication succeeded")
        fragment.preferences.areBiometricsAllowed = true
        fragment.analyticsManager.sendBiometricsEnabled()
    }

    override fun onAuthenticationFailed(message: String?) {
        fragment.activitySettings.runOnUiThread {
            Log.d("Authentication failed")
            fragment.allowBiometricPref?.isChecked = false
            fragment.preferences.areBiometricsAllowed = false
            fragment.showSnackBar(message.orEmpty(), false)
        }
    }
}
