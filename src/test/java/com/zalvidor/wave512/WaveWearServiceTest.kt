package com.zalvidor.wave512

import android.content.Intent
import android.net.Uri
import com.google.android.gms.wearable.DataMap
import com.zalvidor.wave512.screens.StandInApp
import com.zalvidor.wave512.thinclient.sdk.router.protocol.PTTRequest
import com.zalvidor.wave512.thinclient.sdk.router.protocol.PTTResponse
import com.zalvidor.wave512.thinclient.sdk.router.protocol.TxtmsgRequest
import com.zalvidor.wave512.thinclient.sdk.router.protocol.TxtmsgResponse
import com.zalvidor.wave512.thinclient.sdk.router.protocol.TxtmsgUnsolicited
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The phone side of the watch app, signed in to the stand-in server, driven through the Wear data layer. */
@RunWith(RobolectricTestRunner::class)
@Config(application = StandInApp::class, shadows = [WearDataLayer.ShadowNodeApi::class, WearDataLayer.ShadowMessageApi::class])
class WaveWearServiceTest {
    private val app = RuntimeEnvironment.getApplication() as StandInApp

    @After
    fun stop() = app.server.stop()

    @Test
    fun shareGroupsRequestIsAnsweredWithTheUsersGroups() {
        app.signIn()
        // registered for the data layer's messages on its paths
        val request = Intent("com.google.android.gms.wearable.MESSAGE_RECEIVED", Uri.parse("wear://node/share_groups")).setPackage(app.packageName)
        // Checks that the manifest routes a message received on the share_groups path to this
        // service; single() fails if no service matches or if several do.
        assertEquals(WaveWearService::class.java.name, app.packageManager.queryIntentServices(request, 0).single().serviceInfo.name)
        val service = Robolectric.buildService(WaveWearService::class.java).create().get()

        service.onMessageReceived(WearDataLayer.message("/share_groups", null))
        // The reply comes back asynchronously, so the test waits until a message shows up on the
        // same path.
        app.idleUntil { WearDataLayer.lastSent("/share_groups") != null }

        val groups = WearDataLayer.lastSent("/share_groups")!!.getDataMapArrayList(WaveWearService.GROUPS_DATA_KEY)
        // Each group entry is rendered as "name id", so one comparison checks both keys and the
        // order in which the service lists the groups.
        assertEquals(listOf("Dispatch 101", "Yard 102"), groups!!.map { "${it.getString(WaveWearService.NAME_KEY)} ${it.getString(WaveWearService.ID_KEY)}" })
    }

    @Test
    fun dictatedTextReachesTheGroup() {
        app.signIn()
        // Waits until the data controller knows the signed-in user's own endpoint before any text
        // is sent.
        app.idleUntil { app.component.exposeWSDKDataController().getSelfEndpoint() != null }
        val bob = app.otherClient("bob").register(TxtmsgUnsolicited::class.java).test()
        val service = Robolectric.buildService(WaveWearService::class.java).create().get()
        // The outgoing text is built the way a watch would send it: a DataMap naming group 101
        // under ID_KEY with the body under TEXT_KEY, sent as its byte array.
        val text = DataMap().apply { putString(WaveWearService.ID_KEY, "101"); putString(WaveWearService.TEXT_KEY, "Gate 4 open") }

        service.onMessageReceived(WearDataLayer.message("/text_outgoing", text.toByteArray()))
        app.idleUntil { bob.valueCount() == 1 }

        assertEquals("Gate 4 open", bob.values().single().message())
        // Besides delivering the text, the service sends a success flag back on the same path.
        assertTrue(WearDataLayer.lastSent("/text_outgoing")!!.getBoolean(WaveWearService.TEXT_SUCCESSFUL_KEY))
    }

    @Test
    fun serviceStartedByTheHomeScreenSendsTalkTextAndSignOutToTheWatch() {
        app.home()
        // Reads started services in order until it finds WaveWearService; the sequence ends at the
        // first null, so first() throws if the home screen did not start the service.
        val started = generateSequence { shadowOf(app).nextStartedService }.first { it.component?.className == WaveWearService::class.java.name }
        // The service is created with the intent the home screen used, and the start command is
        // delivered to it.
        Robolectric.buildService(WaveWearService::class.java, started).create().startCommand(0, 1)
        val bob = app.otherClient("bob")
        val dispatch = ChannelId.create(101)
        // Every message sent on the path, decoded, oldest first; lastSent only gives the newest,
        // which is not enough when several updates share a path.
        fun sent(path: String) = WearDataLayer.SENT.filter { it.path == path }.map { DataMap.fromByteArray(it.data) }

        // The other client requests push-to-talk on group 101, and the service should then send
        // that group's current talker to the watch through /update_ep.
        bob.sendRequest(PTTRequest.builder().channels(listOf(dispatch)).isEmergency(false).build(), PTTResponse::class.java, Any::class.java).subscribe { _, _ -> }
        app.idleUntil { sent("/update_ep").any { it.getString(WaveWearService.ID_KEY) == "101" && it.getString(WaveWearService.EPS_KEY) == "Bob Baker" } }
        bob.sendRequest(TxtmsgRequest.builder().destinationChannel(dispatch).message("Gate 4 open").build(),
            TxtmsgResponse::class.java, Any::class.java).subscribe { _, _ -> }
        app.idleUntil { WearDataLayer.lastSent("/text_incoming") != null }
        val text = WearDataLayer.lastSent("/text_incoming")!!
        // SELF_KEY is false because the text came from the other client, not from the signed-in
        // user.
        assertEquals("101 Bob Baker Gate 4 open false", listOf(WaveWearService.ID_KEY, WaveWearService.FROM_KEY, WaveWearService.TEXT_KEY)
            .joinToString(" ") { "${text.getString(it)}" } + " " + text.getBoolean(WaveWearService.SELF_KEY))

        app.component.exposeSessionManager().signOut()
        // Signing out has to reach the watch as a message on /not_connected.
        app.idleUntil { WearDataLayer.SENT.any { it.path == "/not_connected" } }
    }
}
