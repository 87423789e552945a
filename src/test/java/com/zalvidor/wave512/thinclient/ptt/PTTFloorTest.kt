package com.zalvidor.wave512.thinclient.ptt

import android.Manifest
import android.app.Application
import android.os.Looper
import com.zalvidor.wave512.thinclient.ThinclientGraph
import com.zalvidor.wave512.thinclient.channel.Channel
import com.zalvidor.wave512.thinclient.sdk.router.protocol.PTTRequest
import com.zalvidor.wave512.thinclient.sdk.router.protocol.PTTResponse
import com.zalvidor.wave512.thinclient.sdk.router.protocol.PTTUnsolicited
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowMediaPlayer
import java.time.Duration
import kotlin.math.PI
import kotlin.math.sin

/**
 * Push-to-talk floor on a channel, through PTTManager, ChannelManager, the router and the
 * talk-permit tone, with the server's answers to the PTT requests the client puts on the wire.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PTTFloorTest {
    private val dispatch = ChannelId.create(11)
    private lateinit var graph: ThinclientGraph
    private lateinit var channel: Channel

    @Before
    fun setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // the microphone hears a 1 kHz tone, in real time
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            private var n = 0
            override fun readInShortArray(audioData: ShortArray, offsetInShorts: Int, sizeInShorts: Int, isBlocking: Boolean): Int {
                Thread.sleep(20)
                for (i in 0 until sizeInShorts) {
                    audioData[offsetInShorts + i] = (8000 * sin(2 * PI * 1000 * n++ / 16000)).toInt().toShort()
                }
                return sizeInShorts
            }
        })
        // every sound lasts 100 ms
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(TONE_MS, 0) }

        graph = ThinclientGraph()
        channel = graph.openChannel(11, "Dispatch")
    }

    @After
    fun tearDown() {
        graph.pttManager.onButtonRelease(PTTManager.InputSource.PROGRAMMATIC_OVERRIDE)
    }

    @Test
    fun grantedFloorTransmitsAfterTheTalkPermitTone() {
        val on = press()
        graph.receive(PTTResponse.create(mapOf(dispatch to ErrorCode.OK)), on)
        waitFor { graph.pttManager.pttState == PTTManager.PTTState.ReadyToTransmit }
        assertEquals(Channel.PTTState.ON, channel.ptt)
        assertTrue("no audio before the tone ends", graph.sentAudio().isEmpty())

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TONE_MS.toLong()))
        assertEquals(PTTManager.PTTState.Transmitting, graph.pttManager.pttState)
        waitFor { graph.sentAudio().size >= 3 }
        assertTrue(graph.sentAudio().all { graph.codec.getNumberOfSamples(it) == 320 })
    }

    @Test
    fun busyChannelDeniesTheFloor() {
        val on = press()
        graph.receive(PTTResponse.create(mapOf(dispatch to ErrorCode.PTT_BONK)), on)
        idle()

        assertTrue(graph.pttManager.pttState is PTTManager.PTTState.Error)
        assertEquals(Channel.PTTState.OFF, channel.ptt)
        assertFalse(graph.pttManager.isPTTing())
    }

    @Test
    fun releaseAnsweredWithAnEmptyListEndsTheTurn() {
        graph.receive(PTTResponse.create(mapOf(dispatch to ErrorCode.OK)), press())
        idle()

        graph.pttManager.onButtonRelease(PTTManager.InputSource.UI)
        val (off, id) = graph.sent(PTTRequest::class.java).last()
        assertTrue("release asks for no channel", off.channels().isEmpty())
        graph.receive(PTTResponse.create(emptyMap()), id)
        idle()

        assertEquals(PTTManager.PTTState.NotPressed, graph.pttManager.pttState)
        assertEquals(Channel.PTTState.OFF, channel.ptt)
        assertEquals("no request after the answer", 2, graph.sent(PTTRequest::class.java).size)
    }

    @Test
    fun floorLostWhenTheServerDropsTheChannel() {
        graph.receive(PTTResponse.create(mapOf(dispatch to ErrorCode.OK)), press())
        waitFor { graph.pttManager.pttState == PTTManager.PTTState.ReadyToTransmit }

        graph.receive(PTTUnsolicited.create(emptyMap()))
        idle()

        assertTrue(graph.pttManager.pttState is PTTManager.PTTState.Error)
        assertEquals(Channel.PTTState.OFF, channel.ptt)
    }

    /** Presses the button; returns the transaction id of the PTT request it put on the wire. */
    private fun press(): Int {
        graph.pttManager.onButtonPress(PTTManager.InputSource.UI)
        idle()
        assertEquals(PTTManager.PTTState.Pressed, graph.pttManager.pttState)
        val (request, id) = graph.sent(PTTRequest::class.java).single()
        assertEquals(listOf(dispatch), request.channels())
        return id
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The microphone runs on its own thread and posts to the main looper. */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(10)
            idle()
        }
    }

    private companion object {
        const val TONE_MS = 100
    }
}
