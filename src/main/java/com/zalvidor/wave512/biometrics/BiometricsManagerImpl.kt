/*
 * Checks whether the device can use biometrics and shows the androidx biometric prompt, with this
 * object acting as the prompt's result listener. showPrompt launches a coroutine that waits until
 * the activity is resumed. It then marks a prompt as showing, pauses briefly, stores the caller's
 * callback and builds the prompt. The library reports back through onAuthenticationSucceeded or
 * onAuthenticationError. Each of these, like hidePrompt, forwards the outcome to the stored
 * callback if there is one, then clears the callback, the prompt and the showing flag so a later
 * showPrompt can run. A success also turns on the remember-me preference.
 */
package com.zalvidor.wave512.biometrics

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope

import com.zalvidor.wave512.R
import com.zalvidor.wave512.biometrics.interfaces.AuthenticationCallback
import com.zalvidor.wave512.thinclient.data.WSDKPreferences
import com.zalvidor.wave512.thinclient.sdk.logging.Log

import kotlinx.coroutines.delay

/**
 * Manager class for the Biometrics logic
 */
class BiometricsManagerImpl(
    private val context: Context,
    private val preferences: WSDKPreferences
) : BiometricPrompt.AuthenticationCallback(), BiometricsManager {

    /**
     * Set only inside showPrompt's coroutine; cleared by both result paths and by hidePrompt.
     */
    private var biometricPrompt: BiometricPrompt? = null

    /**
     * Blocks new showPrompt calls while true; it is set once the coroutine starts running, not
     * when showPrompt is called.
     */
    private var isPromptShowing: Boolean = false
    /**
     * Listener for the current prompt; null when no prompt is pending, so later results are
     * dropped.
     */
    private var callback: AuthenticationCallback? = null

    companion object {
        /**
         * Milliseconds waited after the activity is resumed, before the prompt is built.
         */
        private const val PROMPT_DELAY = 300L
    }

    override fun areBiometricsAvailable(): Boolean {
        val errorCode = BiometricManager.from(context).canAuthenticate()
        // Any code other than these three hardware or enrollment failures goes on to the
        // permission check, so even a usable sensor still needs the runtime permission.
        return if (errorCode != BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE &&
            errorCode != BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED &&
            errorCode != BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE) {
            // From Android P (API 28) the USE_BIOMETRIC permission is checked; older versions
            // check USE_FINGERPRINT.
            val permissionsGranted = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                ActivityCompat.checkSelfPermission(
                    context,
                    Manifest.permission.USE_BIOMETRIC
                ) == PackageManager.PERMISSION_GRANTED
            } else {
                ActivityCompat.checkSelfPermission(
                    context,
                    Manifest.permission.USE_FINGERPRINT
                ) == PackageManager.PERMISSION_GRANTED
            }
            Log.d("Are Biometrics Available: permissionsGranted=${permissionsGranted}")
            permissionsGranted
        }
        else {
            Log.d("Are Biometrics Available: ErrorCode=${errorCode}")
            false
        }
    }

    /**
     * Called when a biometrics login attempt succeed.
     *
     * @param result The success result of the authentication challenge
     */
    override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
        super.onAuthenticationSucceeded(result)
        Log.d("Authentication succeeded")
        preferences.setRememberMe(true)
        callback?.onAuthenticationSucceeded()
        callback = null
        biometricPrompt = null
        isPromptShowing = false
    }

    /**
     * Called when a biometrics login attempt fails or is dismissed
     * @param errMsgId the external error ID
     * @param errString the external error text
     */
    override fun onAuthenticationError(errMsgId: Int, errString: CharSequence) {
        super.onAuthenticationError(errMsgId, errString)
        Log.d("Fingerprint Authentication error: $errString ID: $errMsgId")
        when(errMsgId) {
            // User or system cancellation and the negative button count as a dismissal rather than
            // a failure, so no error message is built.
            BiometricPrompt.ERROR_USER_CANCELED, BiometricPrompt.ERROR_CANCELED, BiometricPrompt.ERROR_NEGATIVE_BUTTON -> {
                callback?.onAuthenticationDismissed()
            }
            else -> {
                // Other codes are mapped to a user-facing string; for example, ERROR_LOCKOUT gives
                // the too-many-attempts text.
                callback?.onAuthenticationFailed(getErrorMessage(errMsgId))
            }
        }
        // Cleared after notifying, so the callback is told only once and the next showPrompt is
        // allowed.
        callback = null
        biometricPrompt = null
        isPromptShowing = false
    }

    /**
     * This method shows the biometric prompt window
     */
    override fun showPrompt(activity: FragmentActivity, promptType: BiometricsManager.PromptType, callback: AuthenticationCallback) {
        Log.d("Will show authentication prompt: ${!isPromptShowing}")
        // A call made while a prompt is flagged as showing, or with a destroyed activity, is
        // ignored, and its callback never hears back.
        if (!isPromptShowing && !activity.isDestroyed) {

            // The body suspends until the activity is at least resumed and belongs to the
            // activity's lifecycle scope.
            activity.lifecycleScope.launchWhenResumed {
                isPromptShowing = true

                delay(PROMPT_DELAY)

                // Stored just before the prompt is built, replacing any earlier callback.
                this@BiometricsManagerImpl.callback = callback

                val cancelText = activity.getString(R.string.cancel)

                val titleText = when (promptType) {
                    BiometricsManager.PromptType.AUTHENTICATE -> activity.getString(R.string.login_button)
                    BiometricsManager.PromptType.REGISTER -> activity.getString(R.string.biometric_authentication_popup_verify)
                }

                val subtitleText = when (promptType) {
                    BiometricsManager.PromptType.AUTHENTICATE -> activity.getString(R.string.biometric_authentication_popup_verify)
                    // Register prompts have an empty subtitle because the verify text is already
                    // their title.
                    BiometricsManager.PromptType.REGISTER -> ""
                }

                biometricPrompt = BiometricPrompt(
                    activity,
                    ContextCompat.getMainExecutor(
                        context
                    ), this@BiometricsManagerImpl
                )

                // Device PIN or pattern is not offered, so the negative button text gives the only
                // way to cancel.
                val promptInfo = BiometricPrompt.PromptInfo.Builder()
                    .setTitle(titleText)
                    .setSubtitle(subtitleText)
                    .setNegativeButtonText(cancelText)
                    .setDeviceCredentialAllowed(false)
                    .build()

                Log.d("Showing biometric prompt")
                biometricPrompt?.authenticate(promptInfo)
            }
        }
    }

    override fun hidePrompt() {
        Log.d("Hide prompt called: $isPromptShowing")
        // The showing prompt is cancelled and the references and flag are reset; a result
        // arriving afterwards reaches no callback.
        biometricPrompt?.cancelAuthentication()
        biometricPrompt = null
        callback = null
        isPromptShowing = false
    }

    /**
     * Turns a prompt error code into a localized message: ERROR_NO_BIOMETRICS and ERROR_LOCKOUT
     * have their own strings, and every other code gets the generic one.
     */
    private fun getErrorMessage(errorCode: Int): String {
        return when(errorCode) {
            BiometricPrompt.ERROR_NO_BIOMETRICS -> {
                context.resources.getString(R.string.biometric_authentication_error_no_biometrics)
            }
            BiometricPrompt.ERROR_LOCKOUT -> {
                context.resources.getString(R.string.biometric_authentication_error_too_many_attempts)
            }
            else -> {
                context.resources.getString(R.string.biometric_authentication_error_generic)
            }
        }
    }
}
