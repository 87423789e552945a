/*
 * Runs sign-in messages through two MessageRouterImpl instances, whose connections are Wire
 * objects that keep the bytes of every sent message. A client request is read from clientWire and
 * decoded by the server router through receive(). A server reply is produced by encodeOnServer()
 * and fed to the client router with onMessageReceived, where the TestObserver from sendRequest
 * must get exactly one value. One test compares the client's bytes with a hand-written array.
 * Another has Wire deliver the reply from inside sendMessage, before the send returns.
 */
package com.zalvidor.wave512.thinclient.sdk.router;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.zalvidor.wave512.thinclient.sdk.network.ConnectionManager;
import com.zalvidor.wave512.thinclient.sdk.network.Interceptor;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.OpenSessionError;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.OpenSessionRequest;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.OpenSessionResponse;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.SetCredentialsError;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.SetCredentialsRequest;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.SetCredentialsResponse;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.AudioType;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelInfo;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ProfileInfo;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.VersionString;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.observers.TestObserver;
import okio.Buffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Sign-in exchanges through two MessageRouterImpl instances, a client and a server, joined by the
 * WTCP bytes each one hands to its connection: what one encodes, the other decodes.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageRouterSignInTest {

    /**
     * Each router has its own Wire, so client and server bytes never mix; JUnit makes a fresh pair
     * for each test.
     */
    private final Wire clientWire = new Wire();
    private final MessageRouterImpl client = new MessageRouterImpl(clientWire);
    private final Wire serverWire = new Wire();
    private final MessageRouterImpl server = new MessageRouterImpl(serverWire);

    @Test
    public void openSessionRequestAndReply() throws IOException {
        OpenSessionRequest request = OpenSessionRequest.builder()
                .audioType(AudioType.OPUS_NB_VOICE)
                .audioScale((byte) 2)
                .sessionTimeout((byte) 120)
                .platformString("MOT-MOBILECOMM-5.0-AND-35-x86")
                .deviceId("device-1")
                .build();
        // test() subscribes and records what the request emits; by the next line the request bytes
        // are in clientWire.
        TestObserver<Response<OpenSessionResponse, OpenSessionError>> reply =
                client.sendRequest(request, OpenSessionResponse.class, OpenSessionError.class).test();

        // Decoding on the server must give back an equal request, so encoding and decoding agree
        // field by field.
        assertEquals(request, receive(server, clientWire.last(), OpenSessionRequest.class));

        OpenSessionResponse response = OpenSessionResponse.create("session-7", 1700000000, VersionString.create("15.14.0.0"));
        // The server router's bytes are parsed and handed to the client, as its connection would
        // do.
        client.onMessageReceived(Message.from(new Buffer().write(encodeOnServer(response))));

        // Exactly one value: the reply completes the pending request once.
        reply.assertValueCount(1);
        assertEquals(response, reply.values().get(0).getResponse());
    }

    @Test
    public void replyHandedOverWhileTheRequestIsBeingSentReachesTheRequest() throws IOException {
        OpenSessionResponse response = OpenSessionResponse.create("session-7", 1700000000, VersionString.create("15.14.0.0"));
        Message replyAtOnce = Message.from(new Buffer().write(encodeOnServer(response)));
        // The reply reaches the client from inside sendMessage, while the request is still being
        // sent; the request must receive it and not miss it.
        clientWire.onSend = () -> client.onMessageReceived(replyAtOnce);

        TestObserver<Response<OpenSessionResponse, OpenSessionError>> reply = client.sendRequest(
                OpenSessionRequest.builder().audioType(AudioType.OPUS_NB_VOICE).audioScale((byte) 2)
                        .sessionTimeout((byte) 120).platformString("MOT-MOBILECOMM-5.0-AND-35-x86").deviceId("device-1").build(),
                OpenSessionResponse.class, OpenSessionError.class).test();

        reply.assertValueCount(1);
        assertEquals(response, reply.values().get(0).getResponse());
    }

    @Test
    public void setCredentialsRequestHasTheLegacyByteLayout() throws IOException {
        SetCredentialsRequest request = SetCredentialsRequest.builder()
                .username("ann").password("pw").license("L").profile("").build();
        // The reply is not awaited here; only the bytes written on subscribe are checked.
        client.sendRequest(request, SetCredentialsResponse.class, SetCredentialsError.class).test();

        // Worked: 0x12 is 18, the 8 sub-header bytes plus "ann" and terminator (4), "pw" and
        // terminator (3), "L" and terminator (2), and a lone terminator for the empty profile (1).
        byte[] expected = {
                0x30, 0x00, 0x00, 0x12,                  // version 1, CONTROL, sequence 0; 18 bytes follow
                0x00, 0x00, 0x00, 0x00, 0x24, 0x07, 0x00, 0x00, // latency, control sequence, REQUEST SET_CREDENTIALS, transaction 0
                'a', 'n', 'n', 0, 'p', 'w', 0, 'L', 0, 0 // user, password, licence, no profile
        };
        assertArrayEquals(expected, clientWire.last());
        // The same bytes, decoded by the server router, give back an equal request.
        assertEquals(request, receive(server, expected, SetCredentialsRequest.class));
    }

    @Test
    public void setCredentialsReplyCarriesProfilesChannelsAndConfiguration() throws IOException {
        TestObserver<Response<SetCredentialsResponse, SetCredentialsError>> reply = client.sendRequest(
                SetCredentialsRequest.builder().username("ann").password("pw").license("L").profile("").build(),
                SetCredentialsResponse.class, SetCredentialsError.class).test();

        List<ProfileInfo> profiles = Arrays.asList(ProfileInfo.create("p1", "Day shift"), ProfileInfo.create("p2", "Night shift"));
        List<ChannelInfo> channels = Arrays.asList(ChannelInfo.create(ChannelId.create(11), "Dispatch"),
                ChannelInfo.create(ChannelId.create(12), "Yard"));
        Map<String, String> configuration = new HashMap<>();
        configuration.put("custom.emergency_alarm.send_enabled", "Y");
        configuration.put("mobile_analytics.enabled", "N");
        // Selected profile index 1 picks the second entry, Night shift, as the last check expects.
        SetCredentialsResponse response = SetCredentialsResponse.create((byte) 1, profiles, channels,
                Arrays.asList("5551000"), new ArrayList<>(), configuration);
        client.onMessageReceived(Message.from(new Buffer().write(encodeOnServer(response))));

        reply.assertValueCount(1);
        SetCredentialsResponse received = reply.values().get(0).getResponse();
        // Equality after a full encode and decode covers the profiles, channels, both lists and
        // the configuration map.
        assertEquals(response, received);
        assertEquals("Night shift", received.getSelectedProfile().profileName());
    }

    @Test
    public void wrongPasswordComesBackAsTheErrorReply() throws IOException {
        TestObserver<Response<SetCredentialsResponse, SetCredentialsError>> reply = client.sendRequest(
                SetCredentialsRequest.builder().username("ann").password("wrong").license("L").profile("").build(),
                SetCredentialsResponse.class, SetCredentialsError.class).test();

        client.onMessageReceived(Message.from(new Buffer().write(encodeOnServer(
                SetCredentialsError.create(ErrorCode.INVALID_USERNAME_OR_PASSWORD, null, null, null)))));

        reply.assertValueCount(1);
        // An error reply fills getError and leaves getResponse null.
        assertNull(reply.values().get(0).getResponse());
        assertEquals(ErrorCode.INVALID_USERNAME_OR_PASSWORD, reply.values().get(0).getError().error());
    }

    /** Decodes bytes on the wire with the given router, as its connection would hand them over. */
    private static <T> T receive(MessageRouterImpl router, byte[] bytes, Class<T> type) throws IOException {
        // Subscribes before the message arrives, so the router has an observer to hand the decoded
        // value to.
        TestObserver<T> observer = router.register(type).test();
        router.onMessageReceived(Message.from(new Buffer().write(bytes)));
        observer.assertValueCount(1);
        return observer.values().get(0);
    }

    /** The server router encodes a reply; the reply waits for nothing, so it is let go at once. */
    private byte[] encodeOnServer(Object reply) {
        // No response or error class is given and the subscription is disposed at once; only the
        // bytes it leaves in serverWire are wanted.
        server.sendRequest(reply, null, null).test().dispose();
        return serverWire.last();
    }

    /**
     * A connection that keeps the bytes of each message it is asked to send, then runs onSend, as
     * a network thread may hand over the reply before sendMessage returns.
     */
    private static final class Wire implements ConnectionManager {
        /**
         * Bytes of each message in sending order; last() reads the newest and throws if nothing
         * has been sent.
         */
        private final List<byte[]> sent = new ArrayList<>();
        /**
         * Does nothing by default; a test may set it to deliver a reply during the send.
         */
        private Runnable onSend = () -> { };

        byte[] last() {
            return sent.get(sent.size() - 1);
        }

        @Override
        public boolean sendMessage(Message message) {
            Buffer buffer = new Buffer();
            try {
                // Any IOException becomes an AssertionError, so an encoding failure fails the
                // test.
                message.writeTo(buffer);
            } catch (IOException e) {
                throw new AssertionError(e);
            }
            sent.add(buffer.readByteArray());
            // Runs after the bytes are stored, so a reply delivered here follows a request already
            // recorded.
            onSend.run();
            // Every send reports success.
            return true;
        }

        @Override
        public State getConnectionState() {
            // Always CONNECTED. The remaining methods do nothing, because the tests deliver every
            // message by hand.
            return State.CONNECTED;
        }

        @Override
        public void addInterceptor(Interceptor interceptor) {
        }

        @Override
        public void addConnectionStateListener(ConnectionStateChangeListener stateChangeListener) {
        }

        @Override
        public void removeConnectionStateListener(ConnectionStateChangeListener stateChangeListener) {
        }

        @Override
        public void setMessageListener(MessageListener messageListener) {
        }

        @Override
        public void connect(String serverAddress) {
        }

        @Override
        public void reconnect() {
        }

        @Override
        public void disconnect() {
        }

        @Override
        public void notifyNetworkAvailable(boolean connected) {
        }

        @Override
        public void connectionStale() {
        }
    }
}
