package com.zalvidor.wave512.thinclient

import com.zalvidor.wave512.thinclient.emergency.EmergencyManager
import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage
import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage.OpCode
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** An emergency alarm is sent again every retry period until the server's secondary acknowledgement. */
@RunWith(RobolectricTestRunner::class)
class EmergencyResendTest {
    private val scheduler = ThinclientGraph.ManualScheduler()
    private val graph = ThinclientGraph(RuntimeEnvironment.getApplication(), scheduler)
    private val retry = EmergencyManager.EMERGENCY_REQUEST_RETRY_MS

    @Test
    fun alarmIsResentUntilTheSecondaryAcknowledgement() {
        graph.emergencyManager.onEmergencyAlarmSendEnabled(true)
        assertTrue(graph.emergencyManager.startEmergency(ChannelId.create(11)))
        assertEquals(1, graph.sent(OpCode.ALARM).size)

        scheduler.advance(retry)
        assertEquals(2, graph.sent(OpCode.ALARM).size)

        // the plain reply names the alarm but does not stop the retries
        graph.deliver(ControlMessage(ControlMessage.OpType.RESPONSE, OpCode.ALARM).apply {
            writeString("ref-9")
            setTransactionId(graph.sent(OpCode.ALARM).last().transactionId.toLong())
        })
        scheduler.advance(retry)
        assertEquals(3, graph.sent(OpCode.ALARM).size)

        graph.deliver(ControlMessage(ControlMessage.OpType.UNSOLICITED, OpCode.ALARM).apply {
            writeInt32(11)
            writeInt8(1)
            writeInt8(2) // radio system's secondary acknowledgement
            writeString("ref-9")
            writeString("ep-1")
            writeString("ann")
            writeInt16(0)
            writeInt16(0)
        })
        scheduler.advance(retry * 3)
        assertEquals(3, graph.sent(OpCode.ALARM).size)
        assertTrue(graph.emergencyManager.isInLocalEmergency())
    }
}
