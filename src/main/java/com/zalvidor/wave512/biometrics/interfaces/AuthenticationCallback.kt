/*
 * Receives one of three authentication outcomes: success, failure with an optional message, or
 * dismissal.
 */
package com.zalvidor.wave512.biometrics.interfaces

interface AuthenticationCallback {
    fun onAuthenticationSucceeded()
    fun onAuthenticationFailed(message: String?)
    fun onAuthenticationDismissed()
}
