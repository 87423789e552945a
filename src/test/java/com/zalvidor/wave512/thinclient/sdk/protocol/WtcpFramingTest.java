/*
 * Pins the WTCP wire format by writing messages into an Okio Buffer and reading them back. Round
 * trips go through writeTo and Message.from. Multipart input goes through WtcpMessageSource, which
 * joins continued frames into one message. The legacy test passes a factory-built WtcpMessage
 * through WtcpMessageConverter in both directions. Header bytes are compared literally, so any
 * change to bit layout or length counting shows up.
 */
package com.zalvidor.wave512.thinclient.sdk.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.zalvidor.wave512.thinclient.sdk.network.io.WtcpMessageSource;
import com.zalvidor.wave512.thinclient.sdk.router.WtcpMessageConverter;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.WtcpMessage;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.WtcpMessageFactory;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.datatypes.WtcInt32;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.headers.WtcpControlHeader;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import okio.Buffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * WTCP framing: 4-byte header, control and media sub-headers, multipart reassembly, and the legacy
 * message layer converted to and from it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WtcpFramingTest {

    @Test
    public void controlMessageRoundTrip() throws IOException {
        ControlMessage request = new ControlMessage(ControlMessage.OpType.REQUEST, ControlMessage.OpCode.SET_CREDENTIALS);
        request.writeString("alice");
        request.writeInt16((short) 7);
        request.setSequenceNumber(5);
        request.setControlSequenceNumber(9);
        request.setTransactionId(300);
        request.setLatency(42);
        Buffer wire = new Buffer();
        request.writeTo(wire);

        // version 1 | type 4 | sequence 5, length 8 + 6 + 2; latency, control sequence,
        // op word (REQUEST << 10 | version bit 13 | 0x07), transaction id
        byte[] expectedHeaders = {0x30, 0x05, 0x00, 16, 0x00, 42, 0x00, 9, 0x24, 0x07, 0x01, 0x2C};
        // Worked: 0x3005 is (1 << 13) | (4 << 10) | 5; 16 is 8 sub-header bytes + "alice" with its
        // terminator (6) + the 2-byte short; 0x2407 is 0x2000 | (1 << 10) | 0x07; 0x012C is 300.
        assertArrayEquals(expectedHeaders, Arrays.copyOf(wire.snapshot().toByteArray(), 12));

        // Reads back the bytes just written to the same buffer, consuming them.
        ControlMessage parsed = (ControlMessage) Message.from(wire);
        assertEquals(ControlMessage.OpCode.SET_CREDENTIALS, parsed.getOpCode());
        assertEquals(ControlMessage.OpType.REQUEST, parsed.getOpType());
        assertEquals(300, parsed.getTransactionId());
        assertEquals(42, parsed.getLatency());
        assertFalse(parsed.isMultiPart());
        // Payload fields are read back in the order they were written.
        assertEquals("alice", parsed.readString());
        assertEquals(7, parsed.readInt16());
    }

    @Test
    public void multipartControlMessageIsReassembled() throws IOException {
        Buffer wire = new Buffer();
        // 0x8000 sets the top bit of the transaction word, marking that another part follows; both
        // parts carry transaction 12.
        writeControlFrame(wire, 0x8000 | 12, "first ".getBytes(StandardCharsets.UTF_8));
        // Only the last part carries the string terminator, so the joined payload reads as one
        // string.
        writeControlFrame(wire, 12, "second\0".getBytes(StandardCharsets.UTF_8));

        ControlMessage message = (ControlMessage) new WtcpMessageSource(wire).readMessage();

        // After reassembly the message no longer counts as multipart, and both frames have been
        // consumed.
        assertFalse(message.isMultiPart());
        assertEquals(12, message.getTransactionId());
        assertEquals(ControlMessage.OpType.UNSOLICITED, message.getOpType());
        assertEquals(ControlMessage.OpCode.CHANNEL_ACTIVITY, message.getOpCode());
        assertEquals("first second", message.readString());
        assertTrue(wire.exhausted());
    }

    @Test
    public void mediaMessageRoundTrip() throws IOException {
        byte[] opusFrame = {1, 2, 3, (byte) 0xFF};
        MediaMessage media = new MediaMessage();
        media.writeByteArray(opusFrame);
        media.setSequenceNumber(3);
        media.setMediaSequenceNumber(17);
        Buffer wire = new Buffer();
        media.writeTo(wire);

        // version 1 | type 5 | sequence 3, length 2 + 4, T=0 C=0 media sequence 17
        byte[] expectedHeaders = {0x34, 0x03, 0x00, 6, 0x00, 17};
        // 0x3403 is (1 << 13) | (5 << 10) | 3, and 0x0011 is media sequence 17 with both flag bits
        // clear.
        assertArrayEquals(expectedHeaders, Arrays.copyOf(wire.snapshot().toByteArray(), 6));

        MediaMessage parsed = (MediaMessage) Message.from(wire);
        // The payload survives byte for byte, including the 0xFF byte.
        assertArrayEquals(opusFrame, parsed.getPayload());
    }

    @Test(expected = MessageParsingException.class)
    public void otherProtocolVersionIsRejected() throws IOException {
        // Version 2 in the top three bits, type 4 and a correct 8-byte body, so only the version
        // is wrong.
        Buffer wire = new Buffer().writeShort((2 << 13) | (4 << 10)).writeShort(8).write(new byte[8]);
        Message.from(wire);
    }

    @Test
    public void legacyMessageConvertsBothWays() throws IOException {
        AtomicReference<WtcpMessage> received = new AtomicReference<>();
        WtcpMessageConverter converter = new WtcpMessageConverter(received::set);
        // Legacy opcode 0x17 with an int and a string, which the converter turns into a
        // SET_ENDPOINT_PROP_FILTER request.
        WtcpMessage legacy = new WtcpMessageFactory().get(0x17, new Object[] {new WtcInt32(1), "UN"});

        ControlMessage message = (ControlMessage) converter.convert(legacy);

        assertEquals(ControlMessage.OpCode.SET_ENDPOINT_PROP_FILTER, message.getOpCode());
        assertEquals(ControlMessage.OpType.REQUEST, message.getOpType());
        Buffer wire = new Buffer();
        message.writeTo(wire);
        // Parsing a clone leaves wire unread for the receive direction below.
        ControlMessage sent = (ControlMessage) Message.from(wire.clone());
        assertEquals(1, sent.readInt32());
        assertEquals("UN", sent.readString());

        // The converted message reaches the callback given to the converter, which stores it in
        // received.
        converter.onMessageReceived(Message.from(wire));

        WtcpControlHeader subHeader = (WtcpControlHeader) received.get().getSubHeader();
        assertEquals(0x17, subHeader.getOpCode());
        // The transaction id survives conversion back into the legacy sub-header.
        assertEquals(message.getTransactionId(), subHeader.transactionIDAndContinuationBit.getTransactionId());
        assertEquals(1, received.get().stream.readInt32());
        assertEquals("UN", received.get().stream.readString());
    }

    private static void writeControlFrame(Buffer wire, int transactionWord, byte[] payload) {
        // Version 1, type 4 and sequence 0; the next short counts the 8 sub-header bytes plus the
        // payload.
        wire.writeShort((1 << 13) | (4 << 10));
        wire.writeShort(8 + payload.length);
        wire.writeShort(0);
        wire.writeShort(1);
        // After latency 0 and control sequence 1 come op type 3 with the version bit and opcode
        // 0x0C, which the reassembly test reads as UNSOLICITED CHANNEL_ACTIVITY.
        wire.writeShort((3 << 10) | (1 << 13) | 0x0C);
        wire.writeShort(transactionWord);
        wire.write(payload);
    }
}
