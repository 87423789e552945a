package com.zalvidor.wave512.biometrics

import androidx.fragment.app.FragmentActivity

import com.zalvidor.wave512.biometrics.interfaces.AuthenticationCallback

/**
 * Public interface for a Biometrics Manager object.
 *
 */
interface BiometricsManager {
    /**
     * AUTHENTICATE and REGISTER differ only in the prompt's wording; both report through the same
     * callback.
     */
    enum class PromptType {
        AUTHENTICATE,
        REGISTER
    }

    /**
     * Checks if biometric authentication can be used on the system
     * (ie: faceprint, fingerprint)
     *
     * @return True if biometrics are available on the system, false otherwise
     */
    fun areBiometricsAvailable(): Boolean

    /**
     * Shows a biometric prompt for example for verification of a biometric.
     *
     * @param activity The activity the prompt is shown in
     * @param promptType The kind of prompt to show
     * @param callback Receives the result of the authentication
     */
    fun showPrompt(activity: FragmentActivity, promptType: PromptType, callback: AuthenticationCallback)

    /**
     * Hides any biometrics prompt currently showing.
     */
    fun hidePrompt()
}
