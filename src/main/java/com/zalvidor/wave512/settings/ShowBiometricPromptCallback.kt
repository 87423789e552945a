package com.zalvidor.wave512.settings

// Old copy, out of the build (pom.xml exclude list, OLD): the nested callback class of
// FragmentSettingsApplication.8.kt, moved here unchanged when the FragmentSettingsApplication
// pieces were merged. It implements an earlier AuthenticationCallback (onAuthenticationError,
// onAuthenticationFailed()) and calls Dialogs.getPromptDialog and requestPreferenceScreen, which
// the tree does not hold. The current copy is BiometricPromptCallback.kt.

import com.zalvidor.wave512.R
import com.zalvidor.wave512.biometrics.interfaces.AuthenticationCallback

    /**
     * This holds the fragment strongly for as long as the biometric prompt keeps the callback.
     */
    private class ShowBiometricPromptCallback(private val settingsFragment: FragmentSettingsApplication) :
        AuthenticationCallback {

        override fun onAuthenticationError(errorCode: Int, errorMessage: String) {
            // errorCode 5 is treated as a user cancel and shows nothing, neither a snackbar nor a
            // dialog.
            val isCanceledByUser = errorCode == 5

            if (errorCode != 0 && !isCanceledByUser) {
                // Only errorCode 2 gets the specific "canceled" text; every other nonzero code
                // except 5 gets the generic error.
                val message = if (errorCode == 2) settingsFragment.getString(R.string.biometric_authentication_canceled)
                else settingsFragment.getString(R.string.biometric_authentication_error_generic)
                settingsFragment.showSnackBar(message, false)
            } else if (!isCanceledByUser) {
                val dialog = Dialogs.getPromptDialog(
                    settingsFragment.activitySettings,
                    settingsFragment.getString(R.string.biometric_success_message),
                    true
                )
                dialog.show()
            }
        }

        override fun onAuthenticationFailed() {
            settingsFragment.showSnackBar(settingsFragment.getString(R.string.biometric_authentication_failed), false)
        }

        override fun onAuthenticationSucceeded() {
            // Only a successful authentication moves on to requestPreferenceScreen.
            settingsFragment.requestPreferenceScreen()
        }
    }
