package com.zalvidor.wave512

import android.content.Intent
import android.net.Uri
import com.google.android.gms.wearable.DataMap
import com.zalvidor.wave512.screens.StandInApp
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
        assertEquals(WaveWearService::class.java.name, app.packageManager.queryIntentServices(request, 0).single().serviceInfo.name)
        val service = Robolectric.buildService(WaveWearService::class.java).create().get()

        service.onMessageReceived(WearDataLayer.message("/share_groups", null))
        app.idleUntil { WearDataLayer.lastSent("/share_groups") != null }

        val groups = WearDataLayer.lastSent("/share_groups")!!.getDataMapArrayList(WaveWearService.GROUPS_DATA_KEY)
        assertEquals(listOf("Dispatch 101", "Yard 102"), groups!!.map { "${it.getString(WaveWearService.NAME_KEY)} ${it.getString(WaveWearService.ID_KEY)}" })
    }

    @Test
    fun dictatedTextReachesTheGroup() {
        app.signIn()
        app.idleUntil { app.component.exposeWSDKDataController().getSelfEndpoint() != null }
        val bob = app.otherClient("bob").register(TxtmsgUnsolicited::class.java).test()
        val service = Robolectric.buildService(WaveWearService::class.java).create().get()
        val text = DataMap().apply { putString(WaveWearService.ID_KEY, "101"); putString(WaveWearService.TEXT_KEY, "Gate 4 open") }

        service.onMessageReceived(WearDataLayer.message("/text_outgoing", text.toByteArray()))
        app.idleUntil { bob.valueCount() == 1 }

        assertEquals("Gate 4 open", bob.values().single().message())
        assertTrue(WearDataLayer.lastSent("/text_outgoing")!!.getBoolean(WaveWearService.TEXT_SUCCESSFUL_KEY))
    }

    @Test
    fun anotherUsersGroupTextGoesToTheWatchWithItsGroup() {
        app.signIn()
        Robolectric.buildService(WaveWearService::class.java).create().startCommand(0, 0)
        app.otherClient("bob").sendRequest(TxtmsgRequest.builder().destinationChannel(ChannelId.create(102)).message("Gate 4 open").build(),
            TxtmsgResponse::class.java, Any::class.java).subscribe { _, _ -> }
        app.idleUntil { WearDataLayer.lastSent("/text_incoming") != null }

        val text = WearDataLayer.lastSent("/text_incoming")!!
        assertEquals("102 Bob Baker Gate 4 open false", listOf(WaveWearService.ID_KEY, WaveWearService.FROM_KEY, WaveWearService.TEXT_KEY)
            .joinToString(" ") { "${text.getString(it)}" } + " " + text.getBoolean(WaveWearService.SELF_KEY))
    }
}
