/*
 * Runs two full client graphs, ann and bob, each on a real ConnectionManagerImpl over TLS. Both
 * connect to a StandInServer started on a free loopback port, with users read from
 * stubs/server/users.txt. setUp signs the two users in one after the other, each waiting for
 * SignedIn and a self endpoint. tearDown releases any PTT press, disconnects every connection and
 * stops the server. Replies arrive on connection threads and are posted to the main looper, so
 * every check goes through waitFor, which polls while idling that looper. Each test acts on ann,
 * with a PTT press or a group text, and watches bob's data controller for the result.
 */
package com.zalvidor.wave512.thinclient

import android.Manifest
import android.app.Application
import android.os.Looper
import com.zalvidor.wave512.thinclient.model.events.WSDKTextEvent
import com.zalvidor.wave512.thinclient.ptt.PTTManager
import com.zalvidor.wave512.thinclient.sdk.network.ConnectionManagerImpl
import com.zalvidor.wave512.thinclient.sdk.network.Connector
import com.zalvidor.wave512.thinclient.sdk.network.MessageProcessor
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId
import com.zalvidor.wave512.thinclient.sdk.session.BaseSessionManagerListener
import com.zalvidor.wave512.thinclient.sdk.session.SignedIn
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAudioRecord
import standin.server.StandInServer
import java.nio.file.Files
import java.nio.file.Paths
import java.security.KeyStore
import java.util.concurrent.Executors
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory

/**
 * Two clients, ann and bob, each the thin-client objects as the app joins them on its own
 * ConnectionManagerImpl, TLS and router, signed in to the stand-in server on a free loopback port.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class StandInTwoClientsTest {
    /**
     * Its root is passed to the server as its second path; JUnit deletes it after each test.
     */
    @get:Rule val folder = TemporaryFolder()

    private val dispatch = ChannelId.create(101)
    private lateinit var server: StandInServer
    /**
     * Each connection is added before its sign-in wait, so tearDown disconnects it even if that
     * sign-in timed out.
     */
    private val connections = mutableListOf<ConnectionManagerImpl>()
    private lateinit var ann: ThinclientGraph
    private lateinit var bob: ThinclientGraph

    @Before
    fun setUp() {
        server = StandInServer(Paths.get("stubs/server/users.txt"), folder.root.toPath())
        // Port 0 asks for a free port; the value start returns is used as the port in the address.
        val address = "wtcp://127.0.0.1:" + server.start(0)
        ann = signIn("ann", address)
        bob = signIn("bob", address)
    }

    @After
    fun tearDown() {
        // Guarded because ann stays unset if setUp failed before her sign-in; the release ends any
        // transmission the PTT test left running.
        if (::ann.isInitialized) ann.pttManager.onButtonRelease(PTTManager.InputSource.PROGRAMMATIC_OVERRIDE)
        connections.forEach { it.disconnect() }
        server.stop()
    }

    @Test
    fun pttGrantOnOneClientShowsTheTalkerOnTheOther() {
        // Granted so the Microphone may record; the source below then supplies the frames.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // the microphone hears silence, in real time
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInShortArray(audioData: ShortArray, offsetInShorts: Int, sizeInShorts: Int, isBlocking: Boolean): Int {
                // Sleeping 20 ms per read paces frames like a real microphone; the array is not
                // written, and every requested short is reported as read.
                Thread.sleep(20)
                return sizeInShorts
            }
        })
        // Dispatch becomes ann's PTT target; this has to happen before the button press.
        ann.channelManager.setOpenedChannel(ann.channelManager.getChannel(dispatch))

        ann.pttManager.onButtonPress(PTTManager.InputSource.UI)

        // The display name bob's client shows for ann while she holds PTT.
        waitFor("bob sees ann talk") { bob.dataController.getSpeakingEndpointsDisplayNamesForGroup(dispatch) == "Ann Archer" }
    }

    @Test
    fun groupTextArrivesAsAnEventOnTheOtherClient() {
        ann.dataController.sendGroupTextMessage("Gate 4 open", dispatch)

        waitFor("bob's text event") { bob.dataController.getEvents().any { it is WSDKTextEvent } }
        val event = bob.dataController.getEvents().filterIsInstance<WSDKTextEvent>().single()
        // content is the text, name the channel's name and username the sender's login.
        assertEquals(listOf("Gate 4 open", "Dispatch", "ann"), listOf(event.content, event.name, event.username))
    }

    /** Signs a user in as LoginFlow does: the channel availability and set-up chains, then signed in. */
    private fun signIn(user: String, address: String): ThinclientGraph {
        // Each client gets its own single-thread executor, its own Connector factory and a TLS
        // socket factory that accepts the server's certificate.
        val connection = ConnectionManagerImpl(MessageProcessor.Factory(),
                Connector.Factory(trustingTheServer(), ::OkHttpClient), Executors.newSingleThreadExecutor())
        connections.add(connection)
        // The graph's default Wire and ManualScheduler are still created, but all traffic goes
        // over connection.
        val graph = ThinclientGraph(connection = connection)
        // The interceptors are added when signing in begins, before any server reply is handled,
        // as in the app's login flow.
        graph.sessionManager.addListener(object : BaseSessionManagerListener() {
            override fun onSigningIn() {
                graph.sessionManager.addPreSignInInterceptor(graph.channelManager.createChannelAvailabilityChain())
                graph.sessionManager.addPreSignInInterceptor(graph.channelManager.createChannelSetupChain())
            }
        })
        graph.sessionManager.signIn(user, "$user-pw", "", address)
        // Also waits for the self endpoint, so callers get a graph that already knows its own
        // entry.
        waitFor("$user signed in") { graph.sessionManager.getState() is SignedIn && graph.dataController.getSelfEndpoint() != null }
        return graph
    }

    /**
     * Builds TLS trust managers only from the certificates in the server's PKCS12 trust store; no
     * key managers or random source are given.
     */
    private fun trustingTheServer() = SSLContext.getInstance("TLS").apply {
        val trustStore = KeyStore.getInstance("PKCS12").apply {
            Files.newInputStream(server.trustStore()).use { load(it, StandInServer.TRUST_STORE_PASSWORD.toCharArray()) }
        }
        init(null, TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).apply { init(trustStore) }.trustManagers, null)
    }.socketFactory

    /**
     * Replies come on the connection's thread and are handed to the main looper, which runs here.
     * (A Timeout rule would run the test off Robolectric's main thread: each wait is bounded instead.)
     */
    private fun waitFor(what: String, condition: () -> Boolean) {
        // A 20-second bound per wait, checked between polls.
        val end = System.currentTimeMillis() + 20000
        while (!condition()) {
            // Fails the test with the named condition once the bound has passed.
            assertTrue("timed out: $what", System.currentTimeMillis() < end)
            Thread.sleep(20)
            // Runs what connection threads posted to the main looper, so the next check sees it.
            shadowOf(Looper.getMainLooper()).idle()
        }
    }
}
