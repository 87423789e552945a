/*
 * Drives the login screen. The view model and the biometrics manager arrive through the
 * constructor, user input is forwarded to LoginViewModel, and four LiveData streams (field values,
 * UI state, debug state and validation) are rendered back into the views. One-shot actions come as
 * Event fields: error screens, navigation, the biometric prompt, the battery optimization request
 * and snackbars. Each is checked through consumed and then consume()d, so it acts once even when
 * the same model is delivered again. Text watchers report every edit with all three field values,
 * and a local flag mutes them while view model values are written into the fields.
 */
package com.zalvidor.wave512.login

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.text.InputType
import android.view.MenuItem
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.inputmethod.EditorInfo
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.widget.PopupMenu
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.google.android.material.snackbar.Snackbar
import com.zalvidor.wave512.R
import com.zalvidor.wave512.biometrics.BiometricsManager
import com.zalvidor.wave512.biometrics.interfaces.AuthenticationCallback
import com.zalvidor.wave512.connecting.ActivityConnectingView
import com.zalvidor.wave512.thinclient.sdk.logging.Log
import com.zalvidor.wave512.util.SnackbarHelper
import com.zalvidor.wave512.util.afterTextChanged
import com.zalvidor.wave512.util.hideKeyboard
import com.zalvidor.wave512.util.setInputTypeIfDifferent
import com.zalvidor.wave512.views.InteractiveDisabledButton
import com.zalvidor.wave512.views.SecureEditText

const val REQUEST_IGNORE_BATTERY_OPTIMIZATIONS = 1

class LoginFragment(
    private val viewModel: LoginViewModel,
    private val biometricsManager: BiometricsManager
) : Fragment(R.layout.fragment_login) {

    // Connects the various views and functionality from the form to the logic
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Log.d("Login onViewCreated")
        // Set before the observers below are registered, so the value is in place before the first
        // state is rendered.
        viewModel.biometricsLoginSupported = biometricsManager.areBiometricsAvailable()
        //Observe user data to react when it updates
        var propagateLoginDataChanged = true //Used to ignore changes made while applying view model values
        // setText on a field calls its afterTextChanged watcher synchronously, so the flag is
        // cleared around the update. Writing a username from the model runs the watcher with the
        // flag false, and nothing is sent back to loginDataChanged.
        viewModel.uiValues.observe(viewLifecycleOwner) { uiValues ->
            propagateLoginDataChanged = false
            loginValuesChanged(uiValues)
            propagateLoginDataChanged = true
        }

        //Observe login ui model to react when a user sends a login attempt
        viewModel.uiState.observe(viewLifecycleOwner) { uiModel ->
            loginUiModelChanged(uiModel)
        }

        //Observe debug ui model
        viewModel.uiDebugState.observe(viewLifecycleOwner) { debugUiModel ->
            loginUiDebugModelChanged(debugUiModel)
        }

        //Observe validation data
        viewModel.uiValidationState.observe(viewLifecycleOwner) { validationModel ->
            loginValidationModelChanged(validationModel)
        }

        requireView().findViewById<TextView>(R.id.title).setOnClickListener {
            viewModel.onTitleClicked()
        }

        // Returning true consumes the long press, so it is not also handled as a click.
        requireView().findViewById<TextView>(R.id.debug_text).setOnLongClickListener {
            viewModel.onDebugClicked()
            true
        }

        //Create listeners to monitor credential input by the user
        requireView().findViewById<SecureEditText>(R.id.username_input).afterTextChanged {
            // Each watcher sends the full triple, reading the other two fields from the views, so
            // the view model always receives all three current values.
            if (propagateLoginDataChanged)
                viewModel.loginDataChanged(
                    it,
                    requireView().findViewById<SecureEditText>(R.id.password_input).text.toString(),
                    requireView().findViewById<SecureEditText>(R.id.server_input).text.toString()
                )
        }

        requireView().findViewById<SecureEditText>(R.id.password_input).afterTextChanged {
            if (propagateLoginDataChanged)
                viewModel.loginDataChanged(
                    requireView().findViewById<SecureEditText>(R.id.username_input).text.toString(),
                    it,
                    requireView().findViewById<SecureEditText>(R.id.server_input).text.toString()
                )
        }

        requireView().findViewById<SecureEditText>(R.id.server_input).afterTextChanged {
            if (propagateLoginDataChanged)
                viewModel.loginDataChanged(
                    requireView().findViewById<SecureEditText>(R.id.username_input).text.toString(),
                    requireView().findViewById<SecureEditText>(R.id.password_input).text.toString(),
                    it
                )
        }

        //Submit the user credentials when the IME action done is pressed on the login screen
        requireView().findViewById<SecureEditText>(R.id.password_input)
            .setOnEditorActionListener(loginEditorActionListener)

        // Password and server share the listener, so pressing Done on either field submits.
        requireView().findViewById<SecureEditText>(R.id.server_input)
            .setOnEditorActionListener(loginEditorActionListener)

        //Update view model when the rember me checkbox is changed by the user
        requireView().findViewById<CheckBox>(R.id.remember_me)
            .setOnCheckedChangeListener { _, isChecked ->
                viewModel.rememberMeChanged(isChecked)
            }

        //Submit the user credentials when the login button is pressed
        requireView().findViewById<InteractiveDisabledButton>(R.id.login_button).setOnClickListener {
            doLogin()
        }

        //Display the server address input fields when the change server address button is pressed
        requireView().findViewById<TextView>(R.id.login_change_server_address).setOnClickListener {
            viewModel.changeServerClicked()
        }

        //Add version to login screen
        val textView = requireView().findViewById<TextView>(R.id.app_version)
        textView.text = getString(R.string.login_screen_version, "4.10.1")
    }

    override fun onResume() {
        super.onResume()
        viewModel.onLoginScreenResumed()
    }

    override fun onPause() {
        super.onPause()
        // Hides the biometric prompt so it does not stay up while the screen is paused.
        biometricsManager.hidePrompt()
    }

    //Logic listening for when the values in the view model change.
    //Updates the form fields with the values from the view model.
    private fun loginValuesChanged(loginValues: LoginValues) {
        // Fields are written only when their text differs, which keeps the cursor in place when
        // the model echoes back the text the user just typed.
        if (requireView().findViewById<SecureEditText>(R.id.username_input).text.toString() != loginValues.username)
            requireView().findViewById<SecureEditText>(R.id.username_input)
                .setText(loginValues.username)

        if (requireView().findViewById<SecureEditText>(R.id.password_input).text.toString() != loginValues.password)
            requireView().findViewById<SecureEditText>(R.id.password_input)
                .setText(loginValues.password)

        if (requireView().findViewById<SecureEditText>(R.id.server_input).text.toString() != loginValues.server) {
            //if the field is currently focused and the server URI was automatically initialized,
            //the cursor gets set at the start of the field, making it hard to enter characters.
            //In that specific case, trick it by deleting the text and adding it with
            //.append(), which sets the cursor at the end.
            //Otherwise, just call normal setText to keep the cursor at its current position.
            val hasFocus =
                (requireView().findViewById<SecureEditText>(R.id.server_input).text != null) && (requireView().findViewById<SecureEditText>(R.id.server_input).selectionStart == requireView().findViewById<SecureEditText>(R.id.server_input).selectionEnd)
                        && (requireView().findViewById<SecureEditText>(R.id.server_input).length() == requireView().findViewById<SecureEditText>(R.id.server_input).selectionEnd)
            // hasFocus is true when the text is non-null and the cursor is a collapsed selection
            // at the end. An empty field with the cursor at 0 gives true, so the text is cleared
            // and appended, which leaves the cursor after the new server. The text "ab" with the
            // cursor at 1 gives false, so setText is used.
            if (hasFocus) {
                requireView().findViewById<SecureEditText>(R.id.server_input).text = null
                requireView().findViewById<SecureEditText>(R.id.server_input).append(loginValues.server)
            } else
                requireView().findViewById<SecureEditText>(R.id.server_input)
                    .setText(loginValues.server)
        }

        if (requireView().findViewById<CheckBox>(R.id.remember_me).isChecked != loginValues.rememberMe)
            requireView().findViewById<CheckBox>(R.id.remember_me).isChecked =
                loginValues.rememberMe
    }

    //Logic to handle the different states of the login ui model
    private fun loginUiModelChanged(loginUiModel: LoginUiModel) {
        Log.d("loginUiModelChanged: $loginUiModel")

        //Update button
        requireView().findViewById<InteractiveDisabledButton>(R.id.login_button)
            .pretendEnabled(loginUiModel.enableLoginButton)

        //Update visible form fields
        requireView().findViewById<Group>(R.id.server_group)
            .visibility = if (loginUiModel.serverVisible) {
            View.VISIBLE
        } else {
            View.GONE
        }

        // The server group and the change-server link are always opposite: one is visible and the
        // other is gone.
        requireView().findViewById<TextView>(R.id.login_change_server_address)
            .visibility = if (loginUiModel.serverVisible) {
            View.GONE
        } else {
            View.VISIBLE
        }

        requireView().findViewById<CheckBox>(R.id.remember_me).visibility =
            if (loginUiModel.rememberMeVisible) {
                View.VISIBLE
            } else {
                View.GONE
            }

        // use the next action when the server field is visible, otherwise the done action
        requireView().findViewById<SecureEditText>(R.id.password_input).setImeActionLabel(
            getString(R.string.login_button),
            if (loginUiModel.serverVisible) EditorInfo.IME_ACTION_NEXT else EditorInfo.IME_ACTION_DONE
        )
        // Switches the username and server fields between masked and clear input according to
        // inputFieldsSecure.
        setInputType(loginUiModel.inputFieldsSecure)

        //Update progress indicator
        if (loginUiModel.showProgress) {
            // Runs on every emission that has showProgress set, hiding the keyboard and starting
            // ActivityConnectingView each time.
            hideKeyboard()
            showLoginProgress()
        } else {
            // Any state without progress pops every destination above navigation_login while
            // keeping navigation_login itself. This runs before the error handling below, so an
            // error screen opened in the same call is not popped.
            findNavController().popBackStack(R.id.navigation_login, false)
        }

        //Show login errors
        if (loginUiModel.loginError?.consumed == false) {
            // consume() returns the error; types other than the three handled are ignored.
            when (val error = loginUiModel.loginError.consume()) {
                is StringResourceLoginError -> showLoginError(error.stringResource)
                is DeviceUserAuthLoginError -> showLoginError(error)
                is NetworkUnavailableLoginError -> showNetworkUnavailableLoginError()
                else -> Unit
            }
        }

        //Update post authentication flow, navigate to home
        if (loginUiModel.loggedIn) {
            // Navigates to home and then finishes the hosting activity.
            findNavController().navigate(LoginFragmentDirections.actionLoginToHome())
            requireActivity().finish()
        }

        //Request user confirmation to whitelist the app from optimizations
        if (loginUiModel.showBatteryOptimizationsExclusionRequest?.consumed == false) {
            // Content of false still marks the event consumed but does nothing.
            if (loginUiModel.showBatteryOptimizationsExclusionRequest.consume() == true) {
                findNavController().navigate(LoginFragmentDirections.actionLoginToBatteryOptimizationsExclusionRequest())
            }
        }

        //Request to whitelist the app from optimizations if requested by the view model
        if (loginUiModel.requestBatteryOptimizationsExclusion?.consumed == false) {
            if (loginUiModel.requestBatteryOptimizationsExclusion.consume() == true) {
                val intent = Intent()
                intent.action =
                    Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS
                intent.data = Uri.parse("package:${requireContext().packageName}")
                // When no activity handles the intent, nothing starts and onActivityResult is not
                // reached for this request. Request code 1 matches the branch in onActivityResult.
                if (intent.resolveActivity(requireContext().packageManager) != null) {
                    startActivityForResult(intent, 1)
                }
            }
        }

        //Show the biometric prompt
        if (loginUiModel.showBiometricPrompt?.consumed == false) {
            // The callbacks forward success and failure to the view model; a null failure message
            // is passed through orEmpty, and dismissal is only logged.
            if (loginUiModel.showBiometricPrompt.consume() == true) {
                val activity = requireActivity()
                biometricsManager.showPrompt(
                    activity,
                    BiometricsManager.PromptType.AUTHENTICATE,
                    object : AuthenticationCallback {
                        override fun onAuthenticationDismissed() {
                            Log.d("Biometric authentication dismissed")
                        }

                        override fun onAuthenticationSucceeded() {
                            Log.d("Biometric authentication succeeded")
                            viewModel.onBiometricAuthenticationSucceeded()
                        }

                        override fun onAuthenticationFailed(statusMessage: String?) {
                            Log.d("Biometric authentication failed")
                            viewModel.onBiometricAuthenticationFailed(statusMessage.orEmpty())
                        }
                    }
                )
            }
        }

        //Show a message if requested by the view model
        if (loginUiModel.showSnackbar?.consumed == false) {
            // The event content is consumed as the message, and its text is set to white before
            // SnackbarHelper configures and shows it.
            val snackbar = Snackbar.make(
                requireView(),
                loginUiModel.showSnackbar.consume(),
                Snackbar.LENGTH_LONG
            )
            snackbar.view.findViewById<TextView>(R.id.snackbar_text)
                .setTextColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.white
                    )
                )
            SnackbarHelper.configureForMaterial(snackbar).show()
        }

        //Enable or disable the server input field
        requireView().findViewById<SecureEditText>(R.id.server_input).isEnabled =
            loginUiModel.enableServerInput
        // The divider color combines the latest validation value with enableServerInput. If no
        // validation has been emitted yet, serverValid counts as false and the invalid color is
        // used. loginValidationModelChanged computes the same color from the other side, so
        // whichever stream updates last, the divider reflects both.
        requireView().findViewById<View>(R.id.server_divider).setBackgroundColor(
            getInputValidationColor(
                viewModel.uiValidationState.value?.serverValid == true,
                loginUiModel.enableServerInput
            )
        )
    }

    private fun loginUiDebugModelChanged(loginDebugUIModel: LoginDebugUIModel) {
        Log.d("loginUiDebugModelChanged: $loginDebugUIModel")

        if (loginDebugUIModel.debugEnabled) {
            requireView().findViewById<TextView>(R.id.debug_text).visibility = View.VISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.debug_text).visibility = View.GONE
        }

        //show developer menu item options
        if (loginDebugUIModel.displayDebugMenu?.consumed == false) {
            // The popup is anchored to debug_text and built fresh for each event.
            if (loginDebugUIModel.displayDebugMenu.consume() == true) {
                val popup = PopupMenu(
                    requireContext(),
                    requireView().findViewById<TextView>(R.id.debug_text)
                )
                popup.menuInflater.inflate(
                    R.menu.login_debug_menu, popup.menu
                )

                //exclude logs and settings if not available
                if (!viewModel.debugMenuContainsLogs) {
                    // Items are removed when the view model reports them unavailable, so their
                    // click branches below run only for items that were shown.
                    popup.menu.removeItem(R.id.debug_logs)
                }
                if (!viewModel.debugMenuContainsInternalSettings) {
                    popup.menu.removeItem(R.id.internal_settings)
                }
                popup.setOnMenuItemClickListener { item: MenuItem? ->
                    when (item!!.itemId) {
                        // Item ids not listed fall through; the listener always returns true,
                        // which marks the click as handled.
                        R.id.disable_debug -> viewModel.onDisableDebugClicked()
                        R.id.debug_logs -> viewModel.onDebugLogsClicked()
                        R.id.force_crash -> viewModel.onForceCrashClicked()
                        R.id.internal_settings -> viewModel.onInternalSettingsClicked()
                    }
                    true
                }
                popup.show()
            }
        }

        if (loginDebugUIModel.showLogs?.consumed == false) {
            if (loginDebugUIModel.showLogs.consume() == true) {
                findNavController().navigate(LoginFragmentDirections.actionLoginToDebug())
            }
        }

        if (loginDebugUIModel.showInternalSettings?.consumed == false) {
            if (loginDebugUIModel.showInternalSettings.consume() == true) {
                findNavController().navigate(LoginFragmentDirections.actionLoginToInternalSettings())
            }
        }
    }

    private fun loginValidationModelChanged(loginValidationModel: LoginValidationModel) {
        Log.d("loginValidationChanged: $loginValidationModel")

        //update validation fields ie errors
        requireView().findViewById<View>(R.id.username_divider).setBackgroundColor(
            getInputValidationColor(
                loginValidationModel.usernameValid
            )
        )
        requireView().findViewById<View>(R.id.password_divider).setBackgroundColor(
            getInputValidationColor(
                loginValidationModel.passwordValid
            )
        )
        // Uses the current enableServerInput; a missing UI state counts as disabled, so a valid
        // server then gets the disabled color.
        requireView().findViewById<View>(R.id.server_divider).setBackgroundColor(
            getInputValidationColor(
                loginValidationModel.serverValid,
                viewModel.uiState.value?.enableServerInput == true
            )
        )
        // Focus requests run server, then password, then username, so the last invalid field wins.
        // With password and server both invalid, focus ends in password.
        if (!loginValidationModel.serverValid)
            requireView().findViewById<SecureEditText>(R.id.server_input).requestFocus()
        if (!loginValidationModel.passwordValid)
            requireView().findViewById<SecureEditText>(R.id.password_input).requestFocus()
        if (!loginValidationModel.usernameValid)
            requireView().findViewById<SecureEditText>(R.id.username_input).requestFocus()

        // The shake plays once per validation error event, and the event is consumed right after
        // the animation starts.
        if (loginValidationModel.formValidationError?.consumed == false) {
            requireView().findViewById<InteractiveDisabledButton>(R.id.login_button)
                .startAnimation(invalidLoginAnimation)
            loginValidationModel.formValidationError.consume()
        }
    }

    //Get user credentials and pass them to the view model to try and authenticate
    private fun doLogin() {
        // Reads the current field text rather than uiValues, so the login uses exactly what is on
        // screen.
        viewModel.login(
            requireView().findViewById<SecureEditText>(R.id.username_input).text.toString(),
            requireView().findViewById<SecureEditText>(R.id.password_input).text.toString(),
            requireView().findViewById<SecureEditText>(R.id.server_input).text.toString()
        )
    }

    //Listens for when the user presses the "Done" button in the keyboard while focused on a
    //text field
    private val loginEditorActionListener =
        TextView.OnEditorActionListener { _, actionId, _ ->
            when (actionId) {
                // Only Done is handled; other actions return false so the keyboard's default
                // behavior, such as moving to the next field, still runs.
                EditorInfo.IME_ACTION_DONE -> {
                    doLogin()
                    return@OnEditorActionListener true
                }
            }
            false
        }

    //toggles in which mode the username and server input fields are displayed
    //(ie clear text or secure)
    private fun setInputType(inputFieldsSecure: Boolean) {
        // Secure mode gives username a password variation without suggestions and gives server a
        // password variation. Clear mode gives username a visible-password variation without
        // suggestions and gives server plain text.
        if (inputFieldsSecure) {
            requireView().findViewById<SecureEditText>(R.id.username_input).setInputTypeIfDifferent(
                InputType.TYPE_TEXT_VARIATION_PASSWORD or
                        InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS or
                        InputType.TYPE_CLASS_TEXT
            )
            requireView().findViewById<SecureEditText>(R.id.server_input).setInputTypeIfDifferent(
                InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            )
        } else {
            requireView().findViewById<SecureEditText>(R.id.username_input).setInputTypeIfDifferent(
                InputType.TYPE_CLASS_TEXT or
                        InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS or
                        InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
            )
            requireView().findViewById<SecureEditText>(R.id.server_input).setInputTypeIfDifferent(
                InputType.TYPE_CLASS_TEXT
            )
        }
    }

    /**
     * Colors are resolved lazily on first use against the current theme; requireContext throws if
     * that first use happens while the fragment is detached.
     */
    private val validInputColor by lazy {
        ResourcesCompat.getColor(
            resources,
            R.color.login_input_line,
            requireContext().theme
        )
    }

    private val invalidInputColor by lazy {
        ResourcesCompat.getColor(
            resources,
            R.color.login_input_line_invalid,
            requireContext().theme
        )
    }

    private val disabledInputColor by lazy {
        ResourcesCompat.getColor(
            resources,
            R.color.login_input_line_disabled,
            requireContext().theme
        )
    }

    /**
     * Invalid takes precedence over disabled. valid=false with enabled=false gives
     * invalidInputColor, valid=true with enabled=false gives disabledInputColor, and both true
     * give validInputColor.
     */
    private fun getInputValidationColor(valid: Boolean, enabled: Boolean = true): Int =
        if (!valid) {
            invalidInputColor
        } else {
            if (enabled) {
                validInputColor
            } else {
                disabledInputColor
            }
        }

    private val invalidLoginAnimation: Animation by lazy {
        AnimationUtils.loadAnimation(requireContext(), R.anim.small_shake)
    }

    /**
     * Opens the message destination with the login error title, the resource text as the body and
     * the OK label.
     */
    private fun showLoginError(errorTextResource: Int) {
        val message = getString(errorTextResource)
        Log.i("Showing login error: $message")
        findNavController().navigate(
            LoginFragmentDirections.actionLoginToMessage(
                getString(R.string.login_error_title),
                getString(errorTextResource),
                getString(R.string.login_error_ok_button)
            )
        )
    }

    /**
     * Builds the body from the error text, the contact-administrator sentence and contactInfo,
     * then a blank line, the device id label and deviceId on its own line. No title is passed.
     */
    private fun showLoginError(loginError: DeviceUserAuthLoginError) {
        val message =
            getString(loginError.stringResource) + " " +
                    resources.getString(R.string.contact_administrator_for_assistance) +
                    " " + loginError.contactInfo + "\n\n" +
                    resources.getString(R.string.wave_device_id) + "\n" +
                    loginError.deviceId

        Log.i("Showing login error: $message")
        findNavController().navigate(
            LoginFragmentDirections.actionLoginToMessage(
                null,
                message,
                getString(R.string.close)
            )
        )
    }

    private fun showNetworkUnavailableLoginError() {
        Log.i("Showing no network login error")
        findNavController().navigate(LoginFragmentDirections.actionLoginToLoginErrorNoNetwork())
    }

    /**
     * Progress is shown in a separate ActivityConnectingView activity rather than in this
     * fragment.
     */
    private fun showLoginProgress() {
        Log.i("Showing login progress")
        startActivity(Intent(requireContext(), ActivityConnectingView::class.java))
    }

    // Callback for battery optimization exclusion request
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Request code 1 matches startActivityForResult above. resultCode is not checked, so the
        // view model is notified whenever that settings screen returns.
        when (requestCode) {
            1 -> {
                viewModel.onRequestIgnoreBatteryOptimizationsResult()
            }
        }
    }
}
