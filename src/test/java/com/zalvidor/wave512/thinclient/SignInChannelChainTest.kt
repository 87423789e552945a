/*
 * Runs a sign-in against the recording wire of a ThinclientGraph, answering each request by hand
 * with reply() and feeding server pushes with deliver(). startSignIn adds the channel availability
 * and set-up chains as pre-sign-in interceptors. It then answers OPEN_SESSION and SET_CREDENTIALS,
 * offering the channels Dispatch (11) and Yard (12). The first test checks the order of sign-in.
 * SET_ACTIVE_CHANNELS names both channels, and MUTE_CHANNEL is sent only after both have reported
 * activity. SignedIn comes only once an activity carries a SELF-flagged member. The second test
 * then checks which incoming TxtmsgUnsolicited messages become WSDKTextEvents, and with what
 * content and name.
 */
package com.zalvidor.wave512.thinclient

import com.zalvidor.wave512.thinclient.model.events.WSDKTextEvent
import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage.OpCode
import com.zalvidor.wave512.thinclient.sdk.router.protocol.ChannelActivityUnsolicited
import com.zalvidor.wave512.thinclient.sdk.router.protocol.MuteChannelResponse
import com.zalvidor.wave512.thinclient.sdk.router.protocol.OpenSessionResponse
import com.zalvidor.wave512.thinclient.sdk.router.protocol.SetActiveChannelsRequest
import com.zalvidor.wave512.thinclient.sdk.router.protocol.SetActiveChannelsResponse
import com.zalvidor.wave512.thinclient.sdk.router.protocol.SetCredentialsResponse
import com.zalvidor.wave512.thinclient.sdk.router.protocol.TxtmsgUnsolicited
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelInfo
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointFlags
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointId
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointInfo
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointPropInfo
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointProperties
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ProfileInfo
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.VersionString
import com.zalvidor.wave512.thinclient.sdk.session.SignedIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Sign-in waits for a channel activity on every activated channel, the mute reply, and an activity
 * that carries the user's own (SELF) entry; incoming group texts then become feed events.
 */
@RunWith(RobolectricTestRunner::class)
class SignInChannelChainTest {
    /**
     * Default arguments: a recording Wire as the connection and a ManualScheduler for emergencies.
     */
    private val graph = ThinclientGraph(RuntimeEnvironment.getApplication())
    private val dispatch = ChannelId.create(11)
    private val yard = ChannelId.create(12)

    @Test
    fun signInWaitsForActivityOnEachChannelAndTheSelfEntry() {
        startSignIn()
        // Decoded as the server would decode it, so this checks the request's channel list, not
        // only that a request was sent.
        assertEquals(setOf(dispatch, yard),
                graph.lastSent(OpCode.SET_ACTIVE_CHANNELS, SetActiveChannelsRequest::class.java).channels().toSet())
        // Both channels answer OK, so the chain goes on to wait for activity on each.
        graph.reply(OpCode.SET_ACTIVE_CHANNELS, SetActiveChannelsResponse.create(mapOf(dispatch to ErrorCode.OK, yard to ErrorCode.OK)))

        graph.deliver(activity(dispatch, member("ep-2", "bob", self = false)))
        // Only dispatch has reported so far, so the chain must still hold back MUTE_CHANNEL.
        assertTrue("no mute request before every channel reported", graph.sent(OpCode.MUTE_CHANNEL).isEmpty())
        graph.deliver(activity(yard, member("ep-2", "bob", self = false)))
        // An empty result map answers the MUTE_CHANNEL request that yard's activity allowed.
        graph.reply(OpCode.MUTE_CHANNEL, MuteChannelResponse.create(mapOf()))
        // Every activity so far has only bob with self=false, so sign-in is still waiting.
        assertFalse("signed in without the own entry", graph.sessionManager.getState() is SignedIn)

        // One SELF entry on either channel completes sign-in; yard's earlier activity already
        // counted.
        graph.deliver(activity(dispatch, member("ep-1", "ann", self = true)))
        assertTrue(graph.sessionManager.getState() is SignedIn)
        assertEquals(2, graph.channelManager.getActivatedChannels().size)
    }

    @Test
    fun groupTextBecomesAnEventWithoutTheAlertPrefix() {
        startSignIn()
        // Unlike the first test, yard never reports activity here and no MUTE_CHANNEL reply is
        // given; only ann's SELF entry follows.
        graph.reply(OpCode.SET_ACTIVE_CHANNELS, SetActiveChannelsResponse.create(mapOf(dispatch to ErrorCode.OK, yard to ErrorCode.OK)))
        graph.deliver(activity(dispatch, member("ep-1", "ann", self = true)))

        // Sent from ep-1, ann's own SELF endpoint; no event is expected for it.
        graph.deliver(text("ep-1", "ann", "mine"))
        // The event should hold the text after the [[ALERT1]] prefix.
        graph.deliver(text("ep-2", "bob", "[[ALERT1]]Gate 4 open"))

        val events = graph.dataController.getEvents().filterIsInstance<WSDKTextEvent>()
        // Exactly one event: ann's own text is left out and bob's prefix is removed.
        assertEquals(listOf("Gate 4 open"), events.map { it.content })
        // The event name is the destination channel's name from SET_CREDENTIALS, not the sender's.
        assertEquals("Dispatch", events.single().name)
    }

    private fun startSignIn() {
        graph.sessionManager.signIn("ann", "pw", "", "proxy.test")
        // Runs the work signIn posted to the main looper; reply() below takes the last
        // OPEN_SESSION request sent, so that request must already be on the wire.
        graph.idle()
        // Added after signIn starts but before the SET_CREDENTIALS reply, as the two-client test
        // does in onSigningIn.
        graph.sessionManager.addPreSignInInterceptor(graph.channelManager.createChannelAvailabilityChain())
        graph.sessionManager.addPreSignInInterceptor(graph.channelManager.createChannelSetupChain())
        // Answers with a session id, a server time and a version string.
        graph.reply(OpCode.OPEN_SESSION, OpenSessionResponse.create("s-1", 1700000000, VersionString.create("15.14.0.0")))
        // Credentials accepted with one profile and the two channels that SET_ACTIVE_CHANNELS then
        // asks for.
        graph.reply(OpCode.SET_CREDENTIALS, SetCredentialsResponse.create(0, listOf(ProfileInfo.create("p1", "Day")),
                listOf(ChannelInfo.create(dispatch, "Dispatch"), ChannelInfo.create(yard, "Yard")),
                listOf("5551000"), listOf(), mapOf()))
    }

    /**
     * Only the self flag varies; displayName is the user name upper-cased and callAlias is built
     * from the endpoint id.
     */
    private fun member(id: String, user: String, self: Boolean): EndpointPropInfo = EndpointPropInfo.builder()
            .endpointInfo(EndpointInfo.builder().endpointId(EndpointId.create(id)).endpointName(user)
                    .endpointFlags(EndpointFlags.builder().visible(true).self(self).build()).build())
            .properties(EndpointProperties.builder().userName(user).displayName(user.uppercase()).callAlias("555$id").build())
            .build()

    private fun activity(channel: ChannelId, vararg members: EndpointPropInfo) = ChannelActivityUnsolicited.builder()
            .channelId(channel).totalEndpoints(members.size.toShort()).endpoints(members.toList()).build()

    /**
     * Every text goes to the Dispatch channel with a fixed server time; the sender's id, user name
     * and message are the only inputs.
     */
    private fun text(from: String, user: String, message: String) = TxtmsgUnsolicited.builder()
            .sourceEndpoint(EndpointId.create(from)).sourceUserName(user).destinationChannel(dispatch)
            .destinationEndpointId(EndpointId.create("0")).message(message).serverTime(1700000100)
            .sourceEndpointProperties(EndpointProperties.builder().displayName(user).callAlias("5552").build()).build()
}
