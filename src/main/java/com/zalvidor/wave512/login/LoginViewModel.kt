package com.zalvidor.wave512.login

import androidx.lifecycle.LiveData

/**
 * Contract between the login screen and its view model: screen state flows out through LiveData
 * and user actions come in as method calls. One-shot effects travel as Event fields inside the
 * posted models.
 */
interface LoginViewModel {
    /**
     * Values used to pre-fill the form, kept apart from the flags in uiState.
     */
    val uiValues: LiveData<LoginValues>
    val uiState: LiveData<LoginUiModel>
    /**
     * Updated through loginDataChanged rather than through uiState.
     */
    val uiValidationState: LiveData<LoginValidationModel>
    val uiDebugState: LiveData<LoginDebugUIModel>
    /**
     * The only writable property, so every implementation must accept assignment from the caller.
     */
    var biometricsLoginSupported: Boolean
    val debugMenuContainsLogs: Boolean
    val debugMenuContainsInternalSettings: Boolean

    /**
     * Triggers a login validation and posts values to [uiValidationState] for UI to observe state.
     */
    fun loginDataChanged(
        username: String,
        password: String,
        server: String
    )

    /**
     * Performs a changeServer request.
     */
    fun changeServerClicked()

    /**
     * Performs a login with the given credentials.
     */
    fun login(
        username: String,
        password: String,
        server: String
    )

    /**
     * Notifies the view model that the remember me setting value has changed.
     */
    fun rememberMeChanged(checked: Boolean)

    /**
     * Request the user to exclude the app from battery optimizations.
     */
    fun requestBatteryOptimizationsExclusion()

    /**
     * Will be called to process the resulting action when the user decides to proceed with the battery optimizations
     * exclusion request. This route will be called for both, successful exclusion and denied by the user.
     */
    fun onRequestIgnoreBatteryOptimizationsResult()

    /**
     * Called when biometric authentication was successful.
     */
    fun onBiometricAuthenticationSucceeded()

    /**
     * Called when biometric authentication failed. [message] provides some details about this failure.
     */
    fun onBiometricAuthenticationFailed(message: String)

    /**
     * Called when the login screen is resumed.
     */
    fun onLoginScreenResumed()

    /**
     * Should be called when the user clicks the title text on the login screen.
     */
    fun onTitleClicked()

    /**
     * Should be called when the user clicks 'Collect logs...'.
     */
    fun onDebugLogsClicked()

    /**
     * Should be called when the user clicks 'Internal Settings'.
     */
    fun onInternalSettingsClicked()

    /**
     * Should be called when the user clicks 'Force Crash'
     */
    fun onForceCrashClicked()

    /**
     * Should be called when the user clicks the 'Disable Debug' menu.
     */
    fun onDisableDebugClicked()

    /**
     * Should be called when the user clicks the 'Debug' menu item.
     */
    fun onDebugClicked()
}
