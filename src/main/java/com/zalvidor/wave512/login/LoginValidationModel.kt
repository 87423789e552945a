package com.zalvidor.wave512.login

import com.zalvidor.wave512.util.Event

/**
 * Data model used for validation of the different parts of the form separately.
 */
data class LoginValidationModel(
    val formValidationError: Event<Boolean>? = null,
    val usernameValid: Boolean = true,
    val passwordValid: Boolean = true,
    val serverValid: Boolean = true
)
