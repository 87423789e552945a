/*
 * Tests sign-in end to end against a StandInServer that is started on a free loopback port before
 * each test and stopped after it. client() wires a ConnectionManagerImpl, a WtcpMessageConverter
 * and a MessageRouterImpl into a SessionManager. Its listener puts either the
 * SetCredentialsResponse or the SignOutReason on a queue, and the test polls that queue for the
 * outcome. TLS trusts the certificates in the trust store the server writes into the temporary
 * folder. Every connection is recorded, so stopServer can disconnect each one before stopping the
 * server.
 */
package com.zalvidor.wave512.thinclient.sdk.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.zalvidor.wave512.thinclient.sdk.network.ConnectionManagerImpl;
import com.zalvidor.wave512.thinclient.sdk.network.Connector;
import com.zalvidor.wave512.thinclient.sdk.network.MessageProcessor;
import com.zalvidor.wave512.thinclient.sdk.router.MessageRouterImpl;
import com.zalvidor.wave512.thinclient.sdk.router.WtcpMessageConverter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.SetActiveChannelsRequest;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.SetActiveChannelsResponse;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.SetCredentialsResponse;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelInfo;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import okhttp3.OkHttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.server.StandInServer;

/**
 * Sign-in through the app's SessionManager, ConnectionManagerImpl, connector, TLS and
 * MessageRouterImpl (behind the WtcpMessageConverter, as the app joins them), against the
 * stand-in server on a free loopback port, trusted through the trust store it writes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StandInSignInTest {

    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();
    /**
     * Caps each test at 90 seconds, which is above the 30-second polls.
     */
    @Rule
    public final Timeout timeout = Timeout.seconds(90);

    private StandInServer server;
    private String address;
    /**
     * Filled by client() so that stopServer can disconnect every connection a test made.
     */
    private final List<ConnectionManagerImpl> connections = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        // The users file is resolved against the working directory, and the server writes its
        // trust store under the temporary folder's root.
        server = new StandInServer(Paths.get("stubs/server/users.txt"), folder.getRoot().toPath());
        // Passing 0 lets the server pick a free port, and the value start returns becomes the port
        // in the address.
        address = "wtcp://127.0.0.1:" + server.start(0);
    }

    @After
    public void stopServer() throws Exception {
        // Connections are closed before the server stops, so no client is still talking to a
        // stopped server.
        for (ConnectionManagerImpl connection : connections) {
            connection.disconnect();
        }
        server.stop();
    }

    @Test
    public void signInReachesSignedInWithTheDataFilesGroups() throws Exception {
        BlockingQueue<Object> outcome = new LinkedBlockingQueue<>();
        SessionManager session = client(outcome);

        session.signIn("ann", "ann-pw", "", address);

        // poll returns null if nothing is queued within 30 seconds, and the assertion message then
        // reports null.
        Object signedIn = outcome.poll(30, TimeUnit.SECONDS);
        assertTrue("signed in, not " + signedIn, signedIn instanceof SetCredentialsResponse);
        List<String> groups = new ArrayList<>();
        for (ChannelInfo channel : ((SetCredentialsResponse) signedIn).channels()) {
            groups.add(channel.channelName());
        }
        // List equality also checks the order in which the reply lists the groups.
        assertEquals(Arrays.asList("Dispatch", "Yard"), groups);
        assertTrue(session.getState() instanceof SignedIn);
        assertEquals("ep-ann", session.getSelfEndpointID());
    }

    @Test
    public void wrongPasswordSignsOutWithTheReasonOfItsCode() throws Exception {
        BlockingQueue<Object> outcome = new LinkedBlockingQueue<>();
        SessionManager session = client(outcome);

        session.signIn("ann", "not-her-password", "", address);

        // An outcome of any other kind, such as a SetCredentialsResponse, or null after a timeout,
        // fails this equality.
        assertEquals(SignOutReason.INVALID_USERNAME_OR_PASSWORD, outcome.poll(30, TimeUnit.SECONDS));
    }

    /**
     * A client as the app joins it. An interceptor here activates the groups of the credentials
     * reply, as the channel set-up chain of ChannelManager does in the app (LoginFlow adds it);
     * sign-in then waits, in SessionManager, for the self entry of their channel activity.
     */
    private SessionManager client(BlockingQueue<Object> outcome) throws Exception {
        // Connection work runs on its own single thread, separate from the test thread that polls.
        ConnectionManagerImpl connection = new ConnectionManagerImpl(new MessageProcessor.Factory(),
                new Connector.Factory(trustingTheServer(), OkHttpClient::new), Executors.newSingleThreadExecutor());
        connections.add(connection);
        MessageRouterImpl router = new MessageRouterImpl(connection);
        // Messages go from the connection to the converter and then to the router, and the
        // converter's legacy-message callback drops what it gets.
        WtcpMessageConverter converter = new WtcpMessageConverter(legacyMessage -> { });
        converter.setMessageListener(router);
        connection.setMessageListener(converter);

        // Runnable::run makes the session's executor run each task at once on the calling thread.
        SessionManager session = new SessionManager(connection, router, "device-1",
                "MOT-MOBILECOMM-test-AND-35-x86", Runnable::run, DefaultProfileSelector.INSTANCE);
        session.addListener(new BaseSessionManagerListener() {
            @Override
            public void onSigningIn() {
                // The interceptor is added inside onSigningIn rather than at construction, and
                // each call of onSigningIn adds another one.
                session.addPreSignInInterceptor(new PreSignInInterceptor() {
                    @Override
                    public void onPreSignIn(Chain chain) {
                        List<ChannelId> channels = new ArrayList<>();
                        for (ChannelInfo channel : chain.getSetCredentialsResponse().channels()) {
                            channels.add(channel.channelId());
                        }
                        // Both the reply and any error of the activation request are ignored.
                        router.sendRequest(SetActiveChannelsRequest.create(channels),
                                SetActiveChannelsResponse.class, null).subscribe((response, error) -> { });
                        // The chain goes on at once, without waiting for the
                        // SetActiveChannelsResponse.
                        chain.proceed();
                    }
                });
            }

            @Override
            public void onSignedIn(SetCredentialsResponse response) {
                outcome.add(response);
            }

            @Override
            public void onSignedOut(SignOutReason reason, String contact, String deviceId) {
                outcome.add(reason);
            }
        });
        return session;
    }

    private SSLSocketFactory trustingTheServer() throws Exception {
        // The store must be opened with StandInServer.TRUST_STORE_PASSWORD, the same password the
        // server's store uses.
        KeyStore trustStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(server.trustStore())) {
            trustStore.load(in, StandInServer.TRUST_STORE_PASSWORD.toCharArray());
        }
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(trustStore);
        SSLContext context = SSLContext.getInstance("TLS");
        // With null key managers no client certificate is offered, and a null random source
        // selects the default one.
        context.init(null, trust.getTrustManagers(), null);
        return context.getSocketFactory();
    }
}
