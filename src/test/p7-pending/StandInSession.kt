package com.zalvidor.wave512

import android.os.Looper
import com.zalvidor.wave512.thinclient.sdk.session.SignedIn
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import standin.server.StandInServer
import java.nio.file.Files
import java.nio.file.Paths

/**
 * The stand-in server for the P7 screen tests: one per test class, trusted the way a run trusts
 * it (javax.net.ssl.trustStore, read when the app makes its socket factory), and sign-in through
 * the app's own session objects as the login screen does it.
 */
object StandInSession {
    private var server: StandInServer? = null
    lateinit var address: String

    /** [extraConfig]: lines added to the server's data file for this test class. */
    fun start(vararg extraConfig: String) {
        val dir = Files.createTempDirectory("standin")
        val users = dir.resolve("users.txt")
        Files.write(users, Files.readAllLines(Paths.get("stubs/server/users.txt")) + extraConfig)
        val standIn = StandInServer(users, dir)
        address = "wtcp://127.0.0.1:" + standIn.start(0)
        server = standIn
        System.setProperty("javax.net.ssl.trustStore", standIn.trustStore().toString())
        System.setProperty("javax.net.ssl.trustStorePassword", StandInServer.TRUST_STORE_PASSWORD)
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
    }

    fun stop() {
        server?.stop()
        listOf("javax.net.ssl.trustStore", "javax.net.ssl.trustStorePassword", "javax.net.ssl.trustStoreType")
                .forEach { System.clearProperty(it) }
    }

    fun signIn(app: ApplicationWave, user: String = "ann") {
        app.component.exposeLoginFlow()
        app.component.exposeWaveSessionController().requestSignin(user, "$user-pw", "", address)
        waitFor("$user signed in") { app.component.exposeSessionManager().getState() is SignedIn }
    }

    /** Replies arrive on the connection's thread and are handed to the main looper, run here. */
    fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20000
        while (!condition()) {
            assertTrue("timed out: $what", System.currentTimeMillis() < end)
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }
}
