/*
 * Drives the login screen: it builds initial field values, UI flags, validation and debug state
 * from preferences, starts sign-in through WaveSessionController, and turns session callbacks and
 * sign-out metadata back into UI events. Every UI flag change goes through updateUiState, which
 * copies the current LoginUiModel so only the named fields change. Auto login can start from
 * screen resume, from connection callbacks and from biometric success, and is guarded by network
 * state, session state and a one-shot attempt flag. A login first requires exclusion from battery
 * optimizations; until then only a request event is raised, and the login resumes through
 * onRequestIgnoreBatteryOptimizationsResult. Listeners registered in init are removed again in
 * onCleared.
 */
package com.zalvidor.wave512.login

import android.net.ConnectivityManager
import android.os.PowerManager
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.microsoft.appcenter.crashes.Crashes
import com.zalvidor.wave512.R
import com.zalvidor.wave512.preferences.PreferenceProvider
import com.zalvidor.wave512.thinclient.analytics.AnalyticsManager
import com.zalvidor.wave512.thinclient.data.WSDKPreferences
import com.zalvidor.wave512.thinclient.sdk.logging.Log
import com.zalvidor.wave512.thinclient.sdk.router.protocol.SetCredentialsResponse
import com.zalvidor.wave512.thinclient.sdk.session.RestoringSession
import com.zalvidor.wave512.thinclient.sdk.session.SessionManager
import com.zalvidor.wave512.thinclient.sdk.session.SignOutReason
import com.zalvidor.wave512.thinclient.sdk.session.SignedIn
import com.zalvidor.wave512.thinclient.sdk.session.SignedOut
import com.zalvidor.wave512.thinclient.sdk.session.SigningIn
import com.zalvidor.wave512.thinclient.session.WaveConnectionCallback
import com.zalvidor.wave512.thinclient.session.WaveSessionController
import com.zalvidor.wave512.util.Event
import com.zalvidor.wave512.util.FileLogger
import com.zalvidor.wave512.util.value
import java.security.MessageDigest
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

/**
 * SHA-256 hash of the debug key.
 */
private val DEBUG_KEY_HASH = byteArrayOf(
    0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
    0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
    0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
    0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00
)

/**
 * Acts as view model, session listener and connection callback at once, so the session and
 * connection managers call straight into it until onCleared.
 */
class LoginViewModelImpl constructor(
    val preferences: WSDKPreferences,
    val sessionManager: SessionManager,
    val sessionController: WaveSessionController,
    val analytics: AnalyticsManager,
    private val connectivityManager: ConnectivityManager,
    private val powerManager: PowerManager,
    private val augmentedSessionManager: AugmentedSessionManager,
    private val preferenceProvider: PreferenceProvider,
) : ViewModel(), SessionManager.SessionManagerListener, WaveConnectionCallback, LoginViewModel {

    // These debug flags can only be written inside this class, through the private setters.
    override var debugMenuContainsLogs = false
        private set
    override var debugMenuContainsInternalSettings = false
        private set

    // Set once autoLogin reaches login; from then on autoLoginIfNeeded no longer chooses auto
    // login for this instance, though the biometric prompt is not gated by it.
    private var autoLoginAttempted = false
    // Set by the view; shouldShowBiometricPrompt needs it to be true before any prompt is raised.
    override var biometricsLoginSupported = false

    // The server field is shown unless collapsing is on and an address is saved; for example,
    // collapseServerAddress true with an empty saved address still shows it. Remember me is hidden
    // once biometrics are allowed.
    private val _uiState = MutableLiveData(
        LoginUiModel(
            serverVisible = !preferences.collapseServerAddress || preferenceProvider.serverAddress.value.isEmpty(),
            rememberMeVisible = preferences.isRememberMeEnabled && !preferences.areBiometricsAllowed,
            enableServerInput = preferenceProvider.isServerAddressEditable.value,
            inputFieldsSecure = preferences.shouldSignInFieldsBeSecure,
        )
    )
    override val uiState: LiveData<LoginUiModel>
        get() = _uiState

    private val _uiValidationState = MutableLiveData(LoginValidationModel())
    override val uiValidationState: LiveData<LoginValidationModel>
        get() = _uiValidationState

    // The password is pre-filled only when remember me is on and biometrics are not allowed;
    // otherwise the field starts empty while preferences still hold the password.
    private val _uiValues = MutableLiveData(
        LoginValues(
            username = preferences.username,
            password = if (preferences.rememberMe && !preferences.areBiometricsAllowed) preferences.password else "",
            server = preferenceProvider.serverAddress.value,
            rememberMe = preferences.rememberMe
        )
    )
    override val uiValues: LiveData<LoginValues>
        get() = _uiValues

    private val _uiDebugState = MutableLiveData(
        LoginDebugUIModel(
            debugEnabled = preferences.debugEnabled
        )
    )
    override val uiDebugState: LiveData<LoginDebugUIModel>
        get() = _uiDebugState

    // The listener is added before the state is read, so a transition after registration still
    // arrives through the callbacks.
    init {
        // Add listeners.
        sessionManager.addListener(this)

        // Get the current session state to determine if the login process is already underway or has taken place.
        val sessionState = sessionManager.getState()
        // Only SignedIn, SigningIn and RestoringSession change the initial model; any other state
        // keeps the defaults.
        when (sessionState) {
            is SignedIn -> updateUiState(loggedIn = true)
            is SigningIn,
            is RestoringSession -> updateUiState(showProgress = true)
            else -> Unit
        }

        // Runs for the life of viewModelScope. Consuming the metadata marks it as handled, so a
        // given sign-out is acted on once, either here or in onLoginScreenResumed.
        viewModelScope.launch {
            augmentedSessionManager.signOutMetadataState.collect {
                // Metadata that arrives while the session is not SignedOut is left unconsumed, for
                // onLoginScreenResumed to pick up later.
                if (sessionManager.getState() is SignedOut && !it.consumed) {
                    it.consume().let { metadata ->
                        onSignedOut(
                            metadata.signOutReason,
                            metadata.extendedSignOutReason,
                            metadata.administrativeContact,
                            metadata.deviceId)
                    }
                }
            }
        }

        // Keeps enableServerInput in step with the editable flag after the first value, which is
        // read when _uiState is built.
        viewModelScope.launch {
            preferenceProvider.isServerAddressEditable.collect { enabled ->
                updateUiState(enableServerInput = enabled)
            }
        }

        // Removed again in onCleared, together with the session listener.
        sessionController.dataConnectionManager.addListener(this)

        // Update state of login button.
        enableLogin(isLoginValid(_uiValues.value().username, _uiValues.value().password, _uiValues.value().server))
    }

    // Clears wasLoggedInPreviously and hides progress, then picks a LoginError, optional new field
    // values and validation flags, posts them, and reports failures to analytics. Any extended
    // reason other than NONE takes priority; signOutReason is then used only for the analytics
    // string.
    fun onSignedOut(
        signOutReason: SignOutReason,
        extendedSignOutReason: ExtendedSignOutReason,
        administrativeContact: String?,
        deviceId: String?
    ) {
        Log.v("onSignedOut($signOutReason, $extendedSignOutReason, $administrativeContact, $deviceId)")

        // With this cleared, autoLoginIfNeeded can only pass its first check through startState 2
        // or 3.
        preferences.wasLoggedInPreviously = false

        // First update the ui state.
        updateUiState(showProgress = false, loggedIn = false)

        var loginErrorMessage: LoginError? = null

        var valuesModel: LoginValues? = null

        // Of the extended reasons, only NO_DATA_CONNECTION and ACTIVE_CELL_CALL yield an error;
        // any other one is logged and shows nothing.
        if (extendedSignOutReason != ExtendedSignOutReason.NONE) {
            loginErrorMessage = when (extendedSignOutReason) {
                ExtendedSignOutReason.NO_DATA_CONNECTION -> {
                    NetworkUnavailableLoginError
                }
                ExtendedSignOutReason.ACTIVE_CELL_CALL -> {
                    StringResourceLoginError(R.string.login_error_cell)
                }
                else -> {
                    Log.w("Extended sign out reason not handled: $extendedSignOutReason")
                    null
                }
            }
        } else {
            // Each listed reason except SIGN_OUT_CALLED yields an error message.
            when (signOutReason) {
                SignOutReason.SIGN_OUT_CALLED -> {
                    // Restores remember me and password from preferences. For example, rememberMe
                    // true with biometrics off re-fills the saved password; any other combination
                    // empties the field.
                    valuesModel = _uiValues.value().copy(
                        rememberMe = preferences.rememberMe,
                        password = if (preferences.rememberMe && !preferences.areBiometricsAllowed) preferences.password else "",
                    )
                    updateUiState(showProgress = false, loggedIn = false)
                }
                SignOutReason.INVALID_USERNAME_OR_PASSWORD -> {
                    // With the stored password wiped, autoLoginIfNeeded's password check fails, so
                    // bad credentials are not retried automatically.
                    preferences.password = ""
                    valuesModel = _uiValues.value().copy(
                        password = ""
                    )
                    // Replaces the whole validation model, so serverValid and formValidationError
                    // go back to their defaults.
                    _uiValidationState.value = LoginValidationModel(
                        usernameValid = false, passwordValid = false
                    )
                    loginErrorMessage = StringResourceLoginError(R.string.login_error_bad_username_password)
                }
                SignOutReason.USER_HAS_NO_PROFILE -> {
                    loginErrorMessage = StringResourceLoginError(R.string.login_error_no_profile)
                }
                SignOutReason.MAX_USERS -> {
                    loginErrorMessage = StringResourceLoginError(R.string.login_error_users_limit_reached)
                }
                SignOutReason.DEVICE_AUTH_REQ -> {
                    // The device errors carry the administrative contact and device id, with null
                    // turned into an empty string.
                    loginErrorMessage = DeviceUserAuthLoginError(
                        stringResource = R.string.login_error_device_requires_approval,
                        contactInfo = administrativeContact ?: "",
                        deviceId = deviceId ?: "")
                }
                SignOutReason.DEVICE_NOT_AUTH -> {
                    loginErrorMessage = DeviceUserAuthLoginError(
                        stringResource = R.string.login_error_device_no_longer_authorized,
                        contactInfo = administrativeContact ?: "",
                        deviceId = deviceId ?: "")
                }
                // Both user authorization reasons show the same string; only analytics tells them
                // apart, as FAIL_USER_AUTHORIZATION_PENDING and FAIL_USER_NOT_AUTHORIZED.
                SignOutReason.USER_DEVICE_AUTH_REQ -> {
                    loginErrorMessage = DeviceUserAuthLoginError(
                        stringResource = R.string.login_error_user_not_authorized,
                        contactInfo = administrativeContact ?: "",
                        deviceId = deviceId ?: "")
                }
                SignOutReason.USER_DEVICE_NOT_AUTH -> {
                    loginErrorMessage = DeviceUserAuthLoginError(
                        stringResource = R.string.login_error_user_not_authorized,
                        contactInfo = administrativeContact ?: "",
                        deviceId = deviceId ?: "")
                }
                SignOutReason.PROFILE_CAN_NOT_BE_SELECTED -> {
                    loginErrorMessage = StringResourceLoginError(R.string.login_error_profile_can_not_be_selected)
                }
                SignOutReason.INVALID_LICENSE -> {
                    loginErrorMessage = StringResourceLoginError(R.string.login_error_invalid_license)
                }
                SignOutReason.CONNECTION_FAILED_GENERIC -> {
                    loginErrorMessage = StringResourceLoginError(R.string.login_error_no_servers)
                }
                SignOutReason.TOO_MANY -> {
                    loginErrorMessage = StringResourceLoginError(R.string.login_error_limit_reached)
                }
                // Marks only the server field invalid, leaving username and password valid.
                SignOutReason.SECURE_CONNECTION_FAILED -> {
                    _uiValidationState.value = LoginValidationModel(
                        serverValid = false
                    )
                    loginErrorMessage = StringResourceLoginError(R.string.login_insecure_server_address_warning)
                }
                SignOutReason.CONNECTION_TIMEOUT -> {
                    loginErrorMessage = StringResourceLoginError(R.string.login_error_connection_timeout)
                }
                SignOutReason.UNKNOWN_HOST -> {
                    _uiValidationState.value = LoginValidationModel(
                        serverValid = false
                    )
                    loginErrorMessage = StringResourceLoginError(R.string.login_error_server_not_found)
                }
                // Shows the same message as UNKNOWN_HOST; analytics records it as FAIL_LOCATOR.
                SignOutReason.NO_PROXIES_AVAILABLE -> {
                    _uiValidationState.value = LoginValidationModel(
                        serverValid = false
                    )
                    loginErrorMessage = StringResourceLoginError(R.string.login_error_server_not_found)
                }
            }
        }

        // Then report the error.
        loginErrorMessage?.let {
            // A new Event is built for each sign-out, so a repeated reason still produces a
            // distinct value.
            updateUiState(showProgress = false, loggedIn = false, loginError = Event(it))
        }

        // Update values if necessary.
        valuesModel?.let {
            // valuesModel is set only for SIGN_OUT_CALLED and INVALID_USERNAME_OR_PASSWORD.
            _uiValues.value = it
        }

        // The check looks at signOutReason alone, so SIGN_OUT_CALLED is not reported even when an
        // extended reason is set.
        if (signOutReason != SignOutReason.SIGN_OUT_CALLED)  {
            analytics.sendLoginFailure(getSignOutReasonAnalyticsString(signOutReason, extendedSignOutReason))
        }
    }

    // Combines sign out reason and extended sign out reason into a single string for analytics tracking.
    private fun getSignOutReasonAnalyticsString(signOutReason: SignOutReason, extendedSignOutReason: ExtendedSignOutReason): String {
        // The extended reason wins: NO_DATA_CONNECTION with TOO_MANY gives "FAIL_DATA". With NONE
        // the sign-out reason decides, so TOO_MANY gives "FAIL_LIMIT_REACHED".
        return when (extendedSignOutReason) {
            ExtendedSignOutReason.NO_DATA_CONNECTION -> "FAIL_DATA"
            ExtendedSignOutReason.ACTIVE_CELL_CALL -> "CELL_CALL"
            ExtendedSignOutReason.NONE -> when(signOutReason) {
                SignOutReason.INVALID_USERNAME_OR_PASSWORD -> "FAIL_CREDENTIALS"
                SignOutReason.USER_HAS_NO_PROFILE -> "FAIL_NO_PROFILES"
                SignOutReason.INVALID_LICENSE -> "DEFAULT_UNKNOWN"
                SignOutReason.TOO_MANY -> "FAIL_LIMIT_REACHED"
                SignOutReason.DEVICE_NOT_AUTH -> "FAIL_DEVICE_NOT_AUTHORIZED"
                SignOutReason.DEVICE_AUTH_REQ -> "FAIL_DEVICE_AUTHORIZATION_PENDING"
                SignOutReason.USER_DEVICE_NOT_AUTH -> "FAIL_USER_NOT_AUTHORIZED"
                SignOutReason.USER_DEVICE_AUTH_REQ -> "FAIL_USER_AUTHORIZATION_PENDING"
                SignOutReason.PROFILE_CAN_NOT_BE_SELECTED -> "PROFILE_CAN_NOT_BE_SELECTED"
                SignOutReason.MAX_USERS -> "FAIL_LOCATOR_MAX_USERS"
                SignOutReason.CONNECTION_FAILED_GENERIC -> "GENERIC_UNKNOWN"
                SignOutReason.SECURE_CONNECTION_FAILED -> "SECURE_CONNECTION_FAILED"
                SignOutReason.CONNECTION_TIMEOUT -> "CONNECTION_TIMEOUT"
                SignOutReason.UNKNOWN_HOST -> "UNKNOWN_HOST"
                SignOutReason.NO_PROXIES_AVAILABLE -> "FAIL_LOCATOR"
                SignOutReason.SIGN_OUT_CALLED -> "SUCCESS"
            }
        }
    }

    // Removes both listeners added in init, so the managers stop calling into a cleared view
    // model.
    override fun onCleared() {
        sessionController.dataConnectionManager.removeListener(this)
        sessionManager.removeListener(this)
    }

    // Only the stored server is trimmed; validation and the biometrics comparison get the server
    // text as typed.
    override fun loginDataChanged(username: String, password: String, server: String) {
        _uiValues.value = _uiValues.value().copy(
            username = username,
            password = password,
            server = server.trim()
        )
        // The button is enabled only when all three fields are non-blank; for example, a server of
        // "   " keeps it disabled.
        enableLogin(isLoginValid(username, password, server))

        // If login credentials have changed then change biometrics allowed preference value.
        invalidateBiometricsAllowed(username, password, server)
    }

    // Saved to preferences right away rather than at login, where shouldShowBiometricPrompt and
    // onSignedOut read it.
    override fun rememberMeChanged(checked: Boolean) {
        _uiValues.value = _uiValues.value().copy(rememberMe = checked)
        preferences.rememberMe = checked
    }

    // Until the app is excluded from battery optimizations, only the request event is raised and
    // nothing is saved or sent.
    override fun login(username: String, password: String, server: String) {
        Log.d("login($username, [redacted], $server)")

        if (!appExcludedFromBatteryOptimizations()) {
            updateUiState(showBatteryOptimizationsExclusionRequest = Event(true))
        } else {
            if (isLoginValid(username, password, server)) {
                // A fresh model clears any earlier field errors before sign-in starts.
                _uiValidationState.value = LoginValidationModel()

                // Save username and password so it can be used automatically next time.
                preferences.username = username
                // The password is saved whatever rememberMe is; rememberMe and the biometrics flag
                // only decide whether the field is pre-filled later.
                preferences.password = password

                // Save server address.
                viewModelScope.launch {
                    // The save runs in a coroutine while requestSignin gets server directly, so
                    // sign-in does not wait for it.
                    preferenceProvider.setServerAddress(server)
                }

                // The stored profile id is sent only when no profile name is selected; otherwise
                // an empty string is sent.
                sessionController.requestSignin(
                    username,
                    password,
                    if (preferenceProvider.selectedProfileName.value.isEmpty()) preferences.selectedProfileId else "",
                    server)
            } else {
                // Invalid credentials - let the user know.
                _uiValidationState.value = LoginValidationModel(
                    formValidationError = Event(true),
                    usernameValid = username.isNotBlank(),
                    passwordValid = password.isNotBlank(),
                    serverValid = server.isNotBlank()
                )
            }
        }
    }

    // Blank means empty or whitespace only.
    private fun isLoginValid(username: String, password: String, server: String) =
        username.isNotBlank() && password.isNotBlank() && server.isNotBlank()

    // Any difference from the saved username, server or password turns biometrics off; editing one
    // character of the username is enough. Nothing here turns it back on.
    private fun invalidateBiometricsAllowed(username: String, password: String, server: String) {
        // If login credentials have changed then change biometrics allowed preference value.
        if (username != preferences.username
            || server != preferenceProvider.serverAddress.value
            || password != preferences.password) {
            preferences.areBiometricsAllowed = false
        }
    }

    // Posting only on a real change avoids a new uiState emission on every keystroke.
    private fun enableLogin(enable: Boolean) {
        if (_uiState.value().enableLoginButton != enable) {
            updateUiState(enableLoginButton = enable)
        }
    }

    // Only reveals the server field; whether it can be edited still follows
    // isServerAddressEditable.
    override fun changeServerClicked() {
        updateUiState(serverVisible = true)
    }

    // Hashes the UTF-8 bytes of the current password field with SHA-256. On a match it persists
    // debug mode, turns on file logging, updates the debug state and clears the password field;
    // without a match nothing changes.
    override fun onTitleClicked() {
        // Check value entered in password field.
        val digestMessage = MessageDigest.getInstance("SHA-256")
        digestMessage.update(uiValues.value().password.toByteArray())

        val digest = digestMessage.digest()

        // contentEquals needs equal length and every byte to match.
        if (DEBUG_KEY_HASH.contentEquals(digest)) {
            Log.d("Debug mode enabled")

            preferences.debugEnabled = true
            FileLogger.setEnabled(true)
            _uiDebugState.value = _uiDebugState.value().copy(debugEnabled = true)

            // Clear password once this check is complete.
            _uiValues.value = _uiValues.value().copy(password = "")
        }
    }

    // Only raises an event; the view decides how to show the menu.
    override fun onDebugClicked() {
        _uiDebugState.value = _uiDebugState.value().copy(displayDebugMenu = Event(true))
    }

    // Logging is turned off before the logs are cleared, and the preference is updated before the
    // UI state.
    override fun onDisableDebugClicked() {
        Log.d("Debug mode disabled")

        preferences.debugEnabled = false
        FileLogger.setEnabled(false)
        FileLogger.clearLogs()

        _uiDebugState.value = _uiDebugState.value().copy(debugEnabled = false)
    }

    override fun onForceCrashClicked() {
        // Makes App Center Crashes raise a test crash.
        Crashes.generateTestCrash()
    }

    // The view reads this event to open log collection.
    override fun onDebugLogsClicked() {
        _uiDebugState.value = _uiDebugState.value().copy(showLogs = Event(true))
    }

    // The view reads this event to open internal settings.
    override fun onInternalSettingsClicked() {
        _uiDebugState.value = _uiDebugState.value().copy(showInternalSettings = Event(true))
    }

    // Only raises the event; the view asks the user, and the answer comes back through
    // onRequestIgnoreBatteryOptimizationsResult.
    override fun requestBatteryOptimizationsExclusion() {
        updateUiState(requestBatteryOptimizationsExclusion = Event(true))
    }

    override fun onRequestIgnoreBatteryOptimizationsResult() {
        // Called after the user has answered the battery optimizations exclusion request.
        // If the app is now excluded, we can progress with the login.
        if (appExcludedFromBatteryOptimizations()) {
            // Re-enters login with the current field values; the battery check now passes, so
            // validation and sign-in follow.
            login(_uiValues.value().username, _uiValues.value().password, _uiValues.value().server)
        } else {
            Log.d("onRequestIgnoreBatteryOptimizationsResult called but app not excluded from battery optimizations")
        }
    }

    private fun appExcludedFromBatteryOptimizations(): Boolean {
        // Checks the exclusion for the package of sessionController's context.
        return powerManager.isIgnoringBatteryOptimizations(sessionController.context.packageName)
    }

    // Acts only while SignedOut. Unconsumed metadata is consumed here, so the collector in init
    // will not handle it again. A user sign-out leads to the auto login check and skips
    // onSignedOut, so its field restore and wasLoggedInPreviously reset don't happen on this path;
    // any other reason shows its error.
    override fun onLoginScreenResumed() {
        if (sessionManager.getState() is SignedOut) {
            val signOutMetadata = augmentedSessionManager.signOutMetadataState.value
            if (signOutMetadata.consumed) {
                autoLoginIfNeeded()
            } else {
                val metadata = signOutMetadata.consume()
                if (metadata.signOutReason == SignOutReason.SIGN_OUT_CALLED) {
                    autoLoginIfNeeded()
                } else {
                    onSignedOut(
                        metadata.signOutReason,
                        metadata.extendedSignOutReason,
                        metadata.administrativeContact,
                        metadata.deviceId)
                }
            }
        }
    }

    override fun onBiometricAuthenticationSucceeded() {
        // Goes straight to autoLogin, past the startState and autoLoginAttempted checks; network
        // and SignedOut are still required.
        autoLogin()
    }

    override fun onBiometricAuthenticationFailed(message: String) {
        // The failure message is shown as a snackbar, and no retry is started.
        updateUiState(showSnackbar = Event(message))
    }

    // Only types 4 and 3 while SignedOut trigger the auto login check; other types are only
    // logged.
    override fun onConnectionCallback(type: Int) {
        Log.d("onConnectionCallback: $type")

        if ((type == 4 || type == 3) && sessionManager.getState() is SignedOut) {
            autoLoginIfNeeded()
        }
    }

    // The progress indicator stays until onSignedIn or onSignedOut clears it.
    override fun onSigningIn() {
        updateUiState(showProgress = true)
    }

    override fun onRestoringSession() {
        updateUiState(showProgress = true)
    }

    // Hides progress and marks the user logged in; the credentials response is not read.
    override fun onSignedIn(setCredentialsResponse: SetCredentialsResponse) {
        updateUiState(showProgress = false, loggedIn = true)
    }

    // Each parameter defaults to the current value, so callers name only what changes.
    // inputFieldsSecure and rememberMeVisible are not parameters and keep their initial values
    // through copy. For example, updateUiState(showProgress = true) leaves an earlier loginError
    // Event in the model.
    private fun updateUiState(
        showProgress: Boolean = _uiState.value().showProgress,
        loggedIn: Boolean = _uiState.value().loggedIn,
        serverVisible: Boolean = _uiState.value().serverVisible,
        enableLoginButton: Boolean = _uiState.value().enableLoginButton,
        showBatteryOptimizationsExclusionRequest: Event<Boolean>? = _uiState.value().showBatteryOptimizationsExclusionRequest,
        requestBatteryOptimizationsExclusion: Event<Boolean>? = _uiState.value().requestBatteryOptimizationsExclusion,
        loginError: Event<LoginError>? = _uiState.value().loginError,
        showBiometricPrompt: Event<Boolean>? = _uiState.value().showBiometricPrompt,
        showSnackbar: Event<String>? = _uiState.value().showSnackbar,
        enableServerInput: Boolean = _uiState.value().enableServerInput) {
        _uiState.value = _uiState.value().copy (
            showProgress = showProgress,
            loggedIn = loggedIn,
            serverVisible = serverVisible,
            enableLoginButton = enableLoginButton,
            enableServerInput = enableServerInput,
            showBatteryOptimizationsExclusionRequest = showBatteryOptimizationsExclusionRequest,
            requestBatteryOptimizationsExclusion = requestBatteryOptimizationsExclusion,
            loginError = loginError,
            showBiometricPrompt = showBiometricPrompt,
            showSnackbar = showSnackbar
        )
    }

    // The biometric prompt takes priority and is not gated by shouldAutoLogin. For example,
    // startState 2 with a saved username, password and server and no earlier attempt gives true.
    // shouldShowBiometricPrompt runs on every call and resets skipBiometricsOnce.
    private fun autoLoginIfNeeded() {
        val shouldAutoLogin = (preferences.startState == 2 ||
                preferences.startState == 3 ||
                preferences.wasLoggedInPreviously)
                && preferences.password.isNotEmpty()
                && preferences.username.isNotEmpty()
                && preferenceProvider.serverAddress.value.isNotEmpty()
                && !autoLoginAttempted

        Log.d("Should attempt auto login: $shouldAutoLogin")

        if (shouldShowBiometricPrompt()) {
            updateUiState(showBiometricPrompt = Event(true))
        } else if (shouldAutoLogin) {
            autoLogin()
        }
    }

    private fun shouldShowBiometricPrompt(): Boolean {
        val isRememberMeEnabled = preferences.isRememberMeEnabled
        val areBiometricsAllowed = preferences.areBiometricsAllowed
        val skipBiometricsOnce = preferences.skipBiometricsOnce
        val isRememberMeChecked = preferences.rememberMe

        // Example: remember me enabled and checked, biometrics allowed and supported, skip flag
        // false gives true; with the skip flag true it gives false for this call only, since the
        // flag is reset just after.
        val canShow = (isRememberMeEnabled && areBiometricsAllowed && biometricsLoginSupported && !skipBiometricsOnce) && isRememberMeChecked

        // The skip flag only applies to a single check, so reset it.
        preferences.skipBiometricsOnce = false

        Log.d("Can show biometric authentication prompt: $canShow" +
                "\nisRememberMeEnabled = $isRememberMeEnabled" +
                "\nskipBiometricsOnce = $skipBiometricsOnce" +
                "\nareBiometricsAllowed = $areBiometricsAllowed" +
                "\nisRememberMeChecked = $isRememberMeChecked")

        return canShow
    }

    // Returns silently without a connected or connecting network, and does nothing unless
    // SignedOut. Because it goes through login, the battery check and field validation still
    // apply.
    private fun autoLogin() {
        // Attempt to sign in automatically if there is a network for the app to connect over.
        val activeNetwork = connectivityManager.activeNetworkInfo
        if (activeNetwork == null || !activeNetwork.isConnectedOrConnecting) {
            return
        }

        if (sessionManager.getState() is SignedOut) {
            // 1 is not among the values that autoLoginIfNeeded accepts (2 or 3), so a later check
            // passes only through wasLoggedInPreviously.
            preferences.startState = 1

            // Set before login is called, so a login stopped at the battery check still counts as
            // the attempt.
            autoLoginAttempted = true

            // Get username, password and server values from preferences.
            val username = preferences.username
            val password = preferences.password
            login(username, password, preferenceProvider.serverAddress.value)
        }
    }
}
