package com.zalvidor.wave512.login

import com.zalvidor.wave512.util.Event

/**
 * Data model of the ui state of the log in view.
 */
data class LoginUiModel(
    val showProgress: Boolean = false,
    val loggedIn: Boolean = false,
    val serverVisible: Boolean = true,
    val rememberMeVisible: Boolean =  true,
    val enableLoginButton: Boolean = false,
    val enableServerInput: Boolean = false,
    val inputFieldsSecure: Boolean = false,
    val showBatteryOptimizationsExclusionRequest: Event<Boolean>? = null,
    val requestBatteryOptimizationsExclusion: Event<Boolean>? = null,
    val loginError: Event<LoginError>? = null,
    val showBiometricPrompt: Event<Boolean>? = null,
    val showSnackbar: Event<String>? = null
)
