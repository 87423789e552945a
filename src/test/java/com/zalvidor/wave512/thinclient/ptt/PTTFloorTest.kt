/*
 * Tests the push-to-talk floor from button press to transmitted audio. A press must put one PTT
 * request naming channel 11 on the wire, and graph.reply then feeds back the server's answer. Each
 * test checks PTTManager's state, the channel's PTT flag and the audio sent. setUp fakes the
 * microphone with a real-time tone and makes every played sound last TONE_MS, so the talk-permit
 * tone ends only when the main looper clock is moved forward. The microphone thread posts to the
 * main looper, so waits poll and idle the graph. tearDown releases the button so no test leaves a
 * press behind.
 */
package com.zalvidor.wave512.thinclient.ptt

import android.Manifest
import android.app.Application
import android.os.Looper
import com.zalvidor.wave512.thinclient.ThinclientGraph
import com.zalvidor.wave512.thinclient.channel.Channel
import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage.OpCode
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
    /**
     * Must match the channel opened in setUp (id 11), since requests and replies are compared
     * against it.
     */
    private val dispatch = ChannelId.create(11)
    private lateinit var graph: ThinclientGraph
    private lateinit var channel: Channel

    @Before
    fun setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // the microphone hears a 1 kHz tone, in real time
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            // One sample counter across all reads, so the tone continues from one buffer to the
            // next without a phase jump.
            private var n = 0
            override fun readInShortArray(audioData: ShortArray, offsetInShorts: Int, sizeInShorts: Int, isBlocking: Boolean): Int {
                // Paces each read at roughly the time the audio would take to record.
                Thread.sleep(20)
                for (i in 0 until sizeInShorts) {
                    // At 16 kHz a 1 kHz sine repeats every 16 samples; an amplitude of 8000 stays
                    // well inside the Short range.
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
        // A PROGRAMMATIC_OVERRIDE release ends any press a test left open, whatever source started
        // it.
        graph.pttManager.onButtonRelease(PTTManager.InputSource.PROGRAMMATIC_OVERRIDE)
    }

    @Test
    fun grantedFloorTransmitsAfterTheTalkPermitTone() {
        press()
        graph.reply(OpCode.PTT, PTTResponse.create(mapOf(dispatch to ErrorCode.OK)))
        // OK for channel 11 grants the floor; the manager then sits in ReadyToTransmit while the
        // tone plays.
        waitFor { graph.pttManager.pttState == PTTManager.PTTState.ReadyToTransmit }
        assertEquals(Channel.PTTState.ON, channel.ptt)
        // Nothing is sent yet, because the looper clock has not reached the end of the tone.
        assertTrue("no audio before the tone ends", graph.sentAudio().isEmpty())

        // Advancing the main looper by TONE_MS ends the tone, which moves the manager to
        // Transmitting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TONE_MS.toLong()))
        assertEquals(PTTManager.PTTState.Transmitting, graph.pttManager.pttState)
        waitFor { graph.sentAudio().size >= 3 }
        // Each sent frame decodes to 320 samples, 20 ms at 16 kHz.
        assertTrue(graph.sentAudio().all { graph.codec.getNumberOfSamples(it) == 320 })
    }

    @Test
    fun busyChannelDeniesTheFloor() {
        press()
        // PTT_BONK for the channel refuses the floor; the checks below run right after the reply,
        // with no waiting.
        graph.reply(OpCode.PTT, PTTResponse.create(mapOf(dispatch to ErrorCode.PTT_BONK)))

        assertTrue(graph.pttManager.pttState is PTTManager.PTTState.Error)
        assertEquals(Channel.PTTState.OFF, channel.ptt)
        assertFalse(graph.pttManager.isPTTing())
    }

    @Test
    fun releaseAnsweredWithAnEmptyListEndsTheTurn() {
        press()
        graph.reply(OpCode.PTT, PTTResponse.create(mapOf(dispatch to ErrorCode.OK)))

        graph.pttManager.onButtonRelease(PTTManager.InputSource.UI)
        // A release is a PTT request with an empty channel list.
        assertTrue("release asks for no channel", graph.lastSent(OpCode.PTT, PTTRequest::class.java).channels().isEmpty())
        graph.reply(OpCode.PTT, PTTResponse.create(emptyMap()))

        assertEquals(PTTManager.PTTState.NotPressed, graph.pttManager.pttState)
        assertEquals(Channel.PTTState.OFF, channel.ptt)
        // Two requests in all, one for the press and one for the release; the empty answer must
        // not trigger a third.
        assertEquals("no request after the answer", 2, graph.sent(OpCode.PTT).size)
    }

    @Test
    fun floorLostWhenTheServerDropsTheChannel() {
        press()
        graph.reply(OpCode.PTT, PTTResponse.create(mapOf(dispatch to ErrorCode.OK)))
        waitFor { graph.pttManager.pttState == PTTManager.PTTState.ReadyToTransmit }

        // An unsolicited PTT message with no channels takes the floor away while the tone is still
        // playing.
        graph.deliver(PTTUnsolicited.create(emptyMap()))

        assertTrue(graph.pttManager.pttState is PTTManager.PTTState.Error)
        assertEquals(Channel.PTTState.OFF, channel.ptt)
    }

    /** Presses the button: the floor is asked for the opened channel. */
    private fun press() {
        graph.pttManager.onButtonPress(PTTManager.InputSource.UI)
        // Runs the work the press posted, so the request is sent and the state is set before the
        // checks.
        graph.idle()
        assertEquals(PTTManager.PTTState.Pressed, graph.pttManager.pttState)
        assertEquals(1, graph.sent(OpCode.PTT).size)
        assertEquals(listOf(dispatch), graph.lastSent(OpCode.PTT, PTTRequest::class.java).channels())
    }

    /** The microphone runs on its own thread and posts to the main looper. */
    private fun waitFor(condition: () -> Boolean) {
        // A 5 s deadline. Sleeping 10 ms lets the microphone thread run, and graph.idle then
        // drains what it posted.
        val end = System.currentTimeMillis() + 5000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(10)
            graph.idle()
        }
    }

    private companion object {
        const val TONE_MS = 100
    }
}
