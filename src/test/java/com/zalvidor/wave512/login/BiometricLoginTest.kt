package com.zalvidor.wave512.login

import android.Manifest
import android.hardware.biometrics.BiometricManager
import android.os.PowerManager
import android.security.KeyPairGeneratorSpec
import com.zalvidor.wave512.ActivityMain
import com.zalvidor.wave512.screens.StandInApp
import com.zalvidor.wave512.thinclient.sdk.session.SignedIn
import java.io.InputStream
import java.io.OutputStream
import java.security.Key
import java.security.KeyPairGenerator
import java.security.KeyPairGeneratorSpi
import java.security.KeyStore
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.PublicKey
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.runBlocking
import org.junit.After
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

/** Job 2: biometric sign-in on the login screen, remembered credentials. */
@RunWith(RobolectricTestRunner::class)
@Config(application = BiometricLoginTest.App::class)
class BiometricLoginTest {
    /** The screens' app, with an "AndroidKeyStore" (Robolectric has none) before it starts. */
    class App : StandInApp() {
        override fun onCreate() {
            Security.addProvider(TestKeyStore())
            super.onCreate()
        }
    }

    @After
    fun removeKeyStore() = Security.removeProvider("AndroidKeyStore")

    @Test
    fun biometricSuccessSignsInWithTheRememberedCredentials() {
        val app = RuntimeEnvironment.getApplication() as App
        shadowOf(app.getSystemService(PowerManager::class.java)).setIgnoringBatteryOptimizations(app.packageName, true)
        Shadow.extract<ShadowBiometricManager>(app.getSystemService(BiometricManager::class.java)).setCanAuthenticate(true)
        shadowOf(app).grantPermissions(Manifest.permission.USE_BIOMETRIC)
        // Remembered from a sign-in; biometrics turned on in the settings.
        val preferences = app.component.exposeWSDKPreferences()
        preferences.username = "carl"
        preferences.password = "carl-pw"
        preferences.rememberMe = true
        runBlocking { app.component.exposePreferenceProvider().setServerAddress(app.address) }
        preferences.areBiometricsAllowed = true

        Robolectric.buildActivity(ActivityMain::class.java).setup()
        app.idleUntil { ShadowBiometricPrompt.getCurrentPrompt() != null }
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        app.idleUntil { app.component.exposeSessionManager().getState() is SignedIn }

        // Carl's groups: the server took the remembered name and password.
        val signedIn = app.component.exposeSessionManager().getState() as SignedIn
        assertEquals(setOf(101, 103), signedIn.setCredentialsResponse.channels().map { it.channelId().value() }.toSet())
    }

    /** Test-only "AndroidKeyStore": JDK RSA pairs kept in memory by alias, as SecretKeyWrapper uses it. */
    class TestKeyStore : Provider("AndroidKeyStore", "1.0", "test") {
        init {
            put("KeyStore.AndroidKeyStore", Store::class.java.name)
            put("KeyPairGenerator.RSA", Generator::class.java.name)
        }

        companion object {
            val entries = ConcurrentHashMap<String, KeyStore.PrivateKeyEntry>()
            fun no(): Nothing = throw UnsupportedOperationException()
        }

        class Generator : KeyPairGeneratorSpi() {
            private var alias = ""
            override fun initialize(k: Int, r: SecureRandom?) = no()
            override fun initialize(p: AlgorithmParameterSpec, r: SecureRandom?) {
                alias = (p as KeyPairGeneratorSpec).keystoreAlias
            }
            override fun generateKeyPair() =
                KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair().also {
                    entries[alias] = KeyStore.PrivateKeyEntry(it.private, arrayOf(Cert(it.public)))
                }
        }

        /** Public key only (as SecretKeyWrapper reads). */
        class Cert(private val key: PublicKey) : Certificate("X.509") {
            override fun getPublicKey() = key
            override fun getEncoded() = no()
            override fun verify(k: PublicKey?) = no()
            override fun verify(k: PublicKey?, p: String?) = no()
            override fun toString() = "Cert"
        }

        class Store : KeyStoreSpi() {
            override fun engineLoad(s: InputStream?, p: CharArray?) {}
            override fun engineContainsAlias(a: String) = entries.containsKey(a)
            override fun engineIsKeyEntry(a: String) = no()
            override fun engineIsCertificateEntry(a: String) = no()
            override fun engineGetEntry(a: String, p: KeyStore.ProtectionParameter?) = entries[a]
            override fun engineGetKey(a: String, p: CharArray?) = no()
            override fun engineGetCertificateChain(a: String) = entries[a]?.certificateChain
            override fun engineGetCertificate(a: String) = no()
            override fun engineAliases() = no()
            override fun engineSize() = no()
            override fun engineDeleteEntry(a: String) = no()
            override fun engineGetCreationDate(a: String) = no()
            override fun engineSetKeyEntry(a: String, k: Key, p: CharArray?, c: Array<Certificate>?) = no()
            override fun engineSetKeyEntry(a: String, k: ByteArray, c: Array<Certificate>?) = no()
            override fun engineSetCertificateEntry(a: String, c: Certificate) = no()
            override fun engineGetCertificateAlias(c: Certificate) = no()
            override fun engineStore(s: OutputStream?, p: CharArray?) = no()
        }
    }
}
