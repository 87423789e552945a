package com.zalvidor.wave512.login

/**
 * Ui values object used to pre-fill fields in the login view.
 */
data class LoginValues(
    val username: String,
    val password: String,
    val server: String,
    val rememberMe: Boolean
)
