package com.zalvidor.wave512.screens

import android.os.Looper
import android.os.PowerManager
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zalvidor.wave512.ActivityMain
import com.zalvidor.wave512.ApplicationWave
import com.zalvidor.wave512.R
import com.zalvidor.wave512.activities.ActivityHome
import com.zalvidor.wave512.fragments.FragmentEventGroup
import com.zalvidor.wave512.start.HostKeyStore
import com.zalvidor.wave512.thinclient.sdk.network.ConnectionManagerImpl
import com.zalvidor.wave512.thinclient.sdk.network.Connector
import com.zalvidor.wave512.thinclient.sdk.network.MessageProcessor
import com.zalvidor.wave512.thinclient.sdk.router.MessageRouterImpl
import com.zalvidor.wave512.thinclient.sdk.router.WtcpMessageConverter
import com.zalvidor.wave512.thinclient.sdk.router.protocol.SetActiveChannelsRequest
import com.zalvidor.wave512.thinclient.sdk.router.protocol.SetActiveChannelsResponse
import com.zalvidor.wave512.thinclient.sdk.session.BaseSessionManagerListener
import com.zalvidor.wave512.thinclient.sdk.session.DefaultProfileSelector
import com.zalvidor.wave512.thinclient.sdk.session.PreSignInInterceptor
import com.zalvidor.wave512.thinclient.sdk.session.SessionManager
import com.zalvidor.wave512.thinclient.sdk.session.SignedIn
import java.nio.file.Files
import java.nio.file.Paths
import java.security.KeyStore
import java.time.Duration
import java.util.concurrent.Executors
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import okhttp3.OkHttpClient
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import standin.server.StandInServer

/**
 * The app for the screen tests: before ApplicationWave starts, it starts the stand-in server on a
 * free loopback port and names the server's trust store as this run's, as the README's run does,
 * and installs the host's key store, as the start does.
 */
open class StandInApp : ApplicationWave() {
    lateinit var server: StandInServer
    lateinit var address: String

    /** Lines added to the server's data file (e.g. configuration entries). */
    protected open val extraServerData = emptyList<String>()

    override fun onCreate() {
        val state = Files.createTempDirectory("standin")
        val data = state.resolve("users.txt")
        Files.write(data, Files.readAllLines(Paths.get("stubs/server/users.txt")) + extraServerData)
        server = StandInServer(data, state)
        address = "wtcp://127.0.0.1:" + server.start(0)
        System.setProperty("javax.net.ssl.trustStore", server.trustStore().toString())
        System.setProperty("javax.net.ssl.trustStorePassword", StandInServer.TRUST_STORE_PASSWORD)
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
        HostKeyStore.install()
        super.onCreate()
    }

    /** Signs in as the user through the app's session controller and waits until signed in. */
    fun signIn(user: String = "ann") {
        component.exposeWaveSessionController().requestSignin(user, "$user-pw", "", address)
        idleUntil { component.exposeSessionManager().getState() is SignedIn }
    }

    /** Signs ann in through the sign-in form, as the user does, and waits until signed in. */
    fun signInThroughForm(rememberMe: Boolean = false) {
        shadowOf(getSystemService(PowerManager::class.java)).setIgnoringBatteryOptimizations(packageName, true)
        val main = Robolectric.buildActivity(ActivityMain::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        main.findViewById<EditText>(R.id.username_input).setText("ann")
        main.findViewById<EditText>(R.id.password_input).setText("ann-pw")
        main.findViewById<EditText>(R.id.server_input).setText(address)
        main.findViewById<CheckBox>(R.id.remember_me).isChecked = rememberMe
        main.findViewById<View>(R.id.login_button).performClick()
        idleUntil { component.exposeSessionManager().getState() is SignedIn }
    }

    /** Signs in, starts the home screen and waits for its groups list to fill. */
    fun home(): ActivityHome {
        signIn()
        val home = Robolectric.buildActivity(ActivityHome::class.java).setup().get()
        idleUntil { home.findViewById<RecyclerView>(R.id.home_groups_recycler_view)?.adapter?.itemCount == 4 }
        return home
    }

    /** Opens a group from the groups tab, as a tap on its row does, and waits for its screen. */
    fun openGroup(home: ActivityHome, name: String): FragmentEventGroup {
        val list = home.findViewById<RecyclerView>(R.id.home_groups_recycler_view)
        list.measure(exactly(1000), exactly(2000))
        list.layout(0, 0, 1000, 2000)
        (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.home_group_row_name)?.text == name }
            .performClick()
        idleUntil { (home.supportFragmentManager.findFragmentByTag("EVENT_GROUP") as? FragmentEventGroup)?.isResumed == true }
        return home.supportFragmentManager.findFragmentByTag("EVENT_GROUP") as FragmentEventGroup
    }

    /**
     * Signs another user in with a second client as the app joins one (connection, converter,
     * router, session; its groups are activated as the channel set-up does) and returns its
     * router, to talk to the app through the server.
     */
    fun otherClient(user: String): MessageRouterImpl {
        val trust = KeyStore.getInstance("PKCS12").apply {
            Files.newInputStream(server.trustStore()).use { load(it, StandInServer.TRUST_STORE_PASSWORD.toCharArray()) }
        }
        val trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).apply { init(trust) }.trustManagers
        val tls = SSLContext.getInstance("TLS").apply { init(null, trustManagers, null) }.socketFactory
        val connection = ConnectionManagerImpl(MessageProcessor.Factory(), Connector.Factory(tls) { OkHttpClient() },
            Executors.newSingleThreadExecutor())
        val router = MessageRouterImpl(connection)
        val converter = WtcpMessageConverter { }
        converter.setMessageListener(router)
        connection.setMessageListener(converter)
        val session = SessionManager(connection, router, "device-$user", "MOT-MOBILECOMM-test", Runnable::run, DefaultProfileSelector)
        session.addListener(object : BaseSessionManagerListener() {
            override fun onSigningIn() {
                session.addPreSignInInterceptor(object : PreSignInInterceptor() {
                    override fun onPreSignIn(chain: Chain) {
                        router.sendRequest(SetActiveChannelsRequest.create(chain.setCredentialsResponse.channels().map { it.channelId() }),
                            SetActiveChannelsResponse::class.java, Any::class.java).subscribe { _, _ -> }
                        chain.proceed()
                    }
                })
            }
        })
        session.signIn(user, "$user-pw", "", address)
        idleUntil { session.getState() is SignedIn }
        return router
    }

    /** Runs the main looper until the condition holds (the server answers on other threads). */
    fun idleUntil(seconds: Int = 30, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000L
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            // Moving the clock on also runs the frames, so views are laid out.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    companion object {
        fun exactly(size: Int) = View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY)
    }
}
