/*
 * Drives EmergencyManager through a ThinclientGraph whose emergency executor is a ManualScheduler,
 * so resends happen only when the test moves that clock on. The first test counts the ALARM
 * requests recorded on the graph's wire. It expects one at start and one more per retry period,
 * and a plain RESPONSE naming the alarm does not stop them. After an UNSOLICITED ALARM carrying
 * the secondary acknowledgement, no more are sent. The second test feeds channel activity updates
 * and checks which channels the manager lists as being in remote emergency.
 */
package com.zalvidor.wave512.thinclient

import com.zalvidor.wave512.thinclient.emergency.EmergencyManager
import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage
import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage.OpCode
import com.zalvidor.wave512.thinclient.sdk.router.protocol.ChannelActivityUnsolicited
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointFlags
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointId
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointInfo
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointPropInfo
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointProperties
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** An emergency alarm is sent again every retry period until the server's secondary acknowledgement. */
@RunWith(RobolectricTestRunner::class)
class EmergencyResendTest {
    /**
     * Handed to the graph below as its emergency executor; nothing it schedules runs until
     * advance() is called.
     */
    private val scheduler = ThinclientGraph.ManualScheduler()
    private val graph = ThinclientGraph(RuntimeEnvironment.getApplication(), scheduler)
    /**
     * One retry period in milliseconds; each advance by this much lets the next scheduled resend
     * run.
     */
    private val retry = EmergencyManager.EMERGENCY_REQUEST_RETRY_MS

    @Test
    fun alarmIsResentUntilTheSecondaryAcknowledgement() {
        // With sending enabled, startEmergency must return true and send the first ALARM before
        // any clock advance.
        graph.emergencyManager.onEmergencyAlarmSendEnabled(true)
        assertTrue(graph.emergencyManager.startEmergency(ChannelId.create(11)))
        assertEquals(1, graph.sent(OpCode.ALARM).size)

        scheduler.advance(retry)
        assertEquals(2, graph.sent(OpCode.ALARM).size)

        // the plain reply names the alarm but does not stop the retries
        graph.deliver(ControlMessage(ControlMessage.OpType.RESPONSE, OpCode.ALARM).apply {
            writeString("ref-9")
            // Pairs the reply with the most recent ALARM request by copying that request's
            // transaction id.
            setTransactionId(graph.sent(OpCode.ALARM).last().transactionId.toLong())
        })
        scheduler.advance(retry)
        // Still counting up: the plain RESPONSE left the retry loop running.
        assertEquals(3, graph.sent(OpCode.ALARM).size)

        graph.deliver(ControlMessage(ControlMessage.OpType.UNSOLICITED, OpCode.ALARM).apply {
            // The fields follow the order the client reads an unsolicited ALARM; 11 is the channel
            // the emergency was started on.
            writeInt32(11)
            writeInt8(1)
            writeInt8(2) // radio system's secondary acknowledgement
            // The same reference string as the earlier RESPONSE, tying this acknowledgement to the
            // alarm.
            writeString("ref-9")
            writeString("ep-1")
            writeString("ann")
            writeInt16(0)
            writeInt16(0)
        })
        // Three more periods with no new ALARM show that the retries stopped, while the local
        // emergency itself stays on.
        scheduler.advance(retry * 3)
        assertEquals(3, graph.sent(OpCode.ALARM).size)
        assertTrue(graph.emergencyManager.isInLocalEmergency())
    }

    @Test
    fun emergencyFromAnotherTalkerAfterTheLastOneEndedIsTracked() {
        val dispatch = ChannelId.create(11)
        // First update: bob speaks with the emergency flag set, so channel 11 enters remote
        // emergency.
        graph.deliver(activity(dispatch, member("ep-2", "bob", emergency = true)))
        // bob talks without the flag, which ends the channel's only emergency; carl raises a new one
        graph.deliver(activity(dispatch, member("ep-2", "bob", emergency = false), member("ep-3", "carl", emergency = true)))

        // The channel is still listed once: carl's flag keeps it there after bob's cleared in the
        // same update.
        assertEquals(listOf(dispatch), graph.emergencyManager.getChannelsInRemoteEmergencyState())
    }

    /**
     * A visible, speaking member; only the emergencyTx flag differs between calls.
     */
    private fun member(id: String, user: String, emergency: Boolean): EndpointPropInfo = EndpointPropInfo.builder()
            .endpointInfo(EndpointInfo.builder().endpointId(EndpointId.create(id)).endpointName(user)
                    .endpointFlags(EndpointFlags.builder().visible(true).speaking(true).emergencyTx(emergency).build()).build())
            .properties(EndpointProperties.builder().userName(user).displayName(user).build())
            .build()

    /**
     * Wraps the given members as one channel's activity update, with totalEndpoints equal to how
     * many are passed.
     */
    private fun activity(channel: ChannelId, vararg members: EndpointPropInfo) = ChannelActivityUnsolicited.builder()
            .channelId(channel).totalEndpoints(members.size.toShort()).endpoints(members.toList()).build()
}
