/*
 * Stores a user name, password, server address and remember-me flag in the preferences with
 * biometrics allowed, starts ActivityMain, and lets the shadow biometric prompt succeed. The
 * session must then reach SignedIn using the stored credentials. The battery-optimization
 * exemption, the biometric manager's ability to authenticate and the USE_BIOMETRIC permission are
 * all set before the activity is built.
 */
package com.zalvidor.wave512.login

import android.Manifest
import android.hardware.biometrics.BiometricManager
import android.os.PowerManager
import com.zalvidor.wave512.ActivityMain
import com.zalvidor.wave512.screens.StandInApp
import com.zalvidor.wave512.thinclient.sdk.session.SignedIn
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowBiometricPrompt

/** Biometric sign-in on the login screen, remembered credentials. */
@RunWith(RobolectricTestRunner::class)
@Config(application = StandInApp::class)
class BiometricLoginTest {
    @Test
    fun biometricSuccessSignsInWithTheRememberedCredentials() {
        val app = RuntimeEnvironment.getApplication() as StandInApp
        shadowOf(app.getSystemService(PowerManager::class.java)).setIgnoringBatteryOptimizations(app.packageName, true)
        Shadow.extract<ShadowBiometricManager>(app.getSystemService(BiometricManager::class.java)).setCanAuthenticate(true)
        shadowOf(app).grantPermissions(Manifest.permission.USE_BIOMETRIC)
        // Remembered from a sign-in; biometrics turned on in the settings.
        val preferences = app.component.exposeWSDKPreferences()
        preferences.username = "carl"
        preferences.password = "carl-pw"
        preferences.rememberMe = true
        // setServerAddress is a suspend function, so it runs under runBlocking and the address is
        // stored before the activity starts.
        runBlocking { app.component.exposePreferenceProvider().setServerAddress(app.address) }
        preferences.areBiometricsAllowed = true

        Robolectric.buildActivity(ActivityMain::class.java).setup()
        // The prompt is shown asynchronously after the activity starts, so the test waits for it
        // before answering.
        app.idleUntil { ShadowBiometricPrompt.getCurrentPrompt() != null }
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        app.idleUntil { app.component.exposeSessionManager().getState() is SignedIn }

        // Carl's groups: the server took the remembered name and password.
        val signedIn = app.component.exposeSessionManager().getState() as SignedIn
        assertEquals(setOf(101, 103), signedIn.setCredentialsResponse.channels().map { it.channelId().value() }.toSet())
    }
}
