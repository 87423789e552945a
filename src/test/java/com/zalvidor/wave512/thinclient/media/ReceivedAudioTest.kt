package com.zalvidor.wave512.thinclient.media

import android.app.Application
import com.zalvidor.wave512.thinclient.ThinclientGraph
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import kotlin.math.PI
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * A talker's voice: a tone Opus-encoded in 20 ms frames at 16 kHz, relayed to the client, is
 * decoded by its media processor and handed to the speaker as the same tone.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ReceivedAudioTest {

    @Test
    fun talkersOpusToneIsDecodedForTheSpeaker() {
        val graph = ThinclientGraph()
        val talker = OPUSCodec()

        for (frame in 0 until 10) {
            val tone = ShortArray(320) { (8000 * sin(2 * PI * 1000 * (frame * 320 + it) / 16000)).toInt().toShort() }
            val encoded = ByteArray(640)
            val length = talker.encode(tone, encoded)
            assertTrue("encoded length $length", length in 1 until 640)
            graph.receiveAudio(encoded.copyOf(length))
        }

        assertEquals(10, graph.played.size)
        val heard = graph.played.last()
        assertEquals(320, heard.size)
        // 1 kHz for 20 ms: 20 periods, 40 zero crossings; loudness near the input's (5657 RMS)
        val crossings = (1 until heard.size).count { (heard[it - 1] < 0) != (heard[it] < 0) }
        assertEquals(40.0, crossings.toDouble(), 3.0)
        val rms = sqrt(heard.sumOf { it.toDouble() * it } / heard.size)
        assertTrue("rms $rms", rms in 3000.0..8000.0)
    }
}
