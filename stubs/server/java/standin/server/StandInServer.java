package standin.server;

import com.zalvidor.wave512.thinclient.sdk.router.protocol.ChannelActivityUnsolicited;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointFlags;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointInfo;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointPropInfo;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointProperties;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.UserType;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * PLAIN STAND-IN for the push-to-talk server (the "proxy") that the app signs in to, which these
 * machines lack. It is no part of the app: it lets the app's sign-in, groups, talk, text, private
 * call, location and emergency jobs run against something on this machine. It speaks WTCP over
 * TLS on loopback (127.0.0.1) only, built on the app's own protocol classes (framing in
 * thinclient/sdk/protocol and sdk/network/io, the message adapters of thinclient/sdk/router/protocol
 * through the app's MessageRouterImpl), so both sides use the same bytes. Users, groups and the
 * configuration map come from a small data file (stubs/server/users.txt).
 *
 * <p>Settings (system properties): {@code standin.port} (default 4502), {@code standin.users}
 * (default stubs/server/users.txt), {@code standin.dir} (default target/standin: the server's key
 * store, made at the first start with Bouncy Castle, and the trust store the app's run names).
 * Start: {@code mvn -B -q compile exec:java@server}. The app is pointed at it with the server
 * address {@code wtcp://127.0.0.1:4502}, and its run trusts it with
 * {@code -Djavax.net.ssl.trustStore=target/standin/truststore.p12 -Djavax.net.ssl.trustStorePassword=changeit}.
 */
public final class StandInServer {

    public static final int DEFAULT_PORT = 4502;
    public static final String TRUST_STORE_PASSWORD = "changeit";
    public static final String VERSION = "15.14.0.0";
    static final String PROFILE_ID = "1";
    static final String PROFILE_NAME = "Standard";

    private static final char[] KEY_STORE_PASSWORD = "standin".toCharArray();
    private static final String ALIAS = "standin";

    final Directory directory;
    final Codec codec = new Codec();
    final List<ClientSession> sessions = new CopyOnWriteArrayList<>();
    /** Talker of each channel whose floor is held. Guarded by this server. */
    final Map<Integer, ClientSession> floors = new HashMap<>();
    /** Private calls by call id. Guarded by this server. */
    final Map<Integer, Call> calls = new HashMap<>();
    private int lastCallId;
    private int lastAlarmId;
    private int lastAppEventId;
    private int lastSessionId;

    private final Path stateDirectory;
    private final SSLContext sslContext;
    private ServerSocket serverSocket;
    private Thread acceptor;

    static final class Call {
        final int id;
        final ClientSession caller;
        final ClientSession callee;
        boolean answered;
        ClientSession talker;

        Call(int id, ClientSession caller, ClientSession callee) {
            this.id = id;
            this.caller = caller;
            this.callee = callee;
        }

        ClientSession other(ClientSession session) {
            return session == caller ? callee : caller;
        }
    }

    public StandInServer(Path usersFile, Path stateDirectory) throws IOException, GeneralSecurityException {
        this.directory = Directory.read(usersFile);
        this.stateDirectory = stateDirectory;
        this.sslContext = createSslContext();
    }

    public static void main(String[] args) throws Exception {
        int port = Integer.getInteger("standin.port", DEFAULT_PORT);
        Path users = Paths.get(System.getProperty("standin.users", "stubs/server/users.txt"));
        Path dir = Paths.get(System.getProperty("standin.dir", "target/standin"));
        StandInServer server = new StandInServer(users, dir);
        int bound = server.start(port);
        System.out.println("Stand-in push-to-talk server (a plain stand-in for the proxy these machines lack)");
        System.out.println("  listening on 127.0.0.1:" + bound + " (TLS), data file " + users.toAbsolutePath());
        System.out.println("  users: " + String.join(", ", server.directory.users.keySet()));
        System.out.println("  server address for the app: wtcp://127.0.0.1:" + bound);
        System.out.println("  trust store for the app's run: -Djavax.net.ssl.trustStore=" + server.trustStore()
                + " -Djavax.net.ssl.trustStorePassword=" + TRUST_STORE_PASSWORD
                + " -Djavax.net.ssl.trustStoreType=PKCS12");
        server.acceptor.join();
    }

    /** Listens on 127.0.0.1; port 0 takes a free port. Returns the port listened on. */
    public synchronized int start(int port) throws IOException {
        serverSocket = sslContext.getServerSocketFactory()
                .createServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        acceptor = new Thread(this::accept, "StandInServer-accept");
        acceptor.start();
        return serverSocket.getLocalPort();
    }

    /** Closes the listening socket and every client connection, and waits (bounded) for the threads. */
    public void stop() throws InterruptedException {
        Thread thread;
        synchronized (this) {
            thread = acceptor;
            try {
                if (serverSocket != null) {
                    serverSocket.close();
                }
            } catch (IOException ignored) {
            }
        }
        for (ClientSession session : sessions) {
            session.close();
        }
        if (thread != null) {
            thread.join(TimeUnit.SECONDS.toMillis(5));
        }
    }

    /** The PKCS12 trust store holding the server's certificate (password {@link #TRUST_STORE_PASSWORD}). */
    public Path trustStore() {
        return stateDirectory.resolve("truststore.p12").toAbsolutePath();
    }

    private void accept() {
        while (true) {
            Socket socket;
            try {
                socket = serverSocket.accept();
            } catch (IOException e) {
                return; // closed by stop()
            }
            ClientSession session = new ClientSession(this, (SSLSocket) socket);
            sessions.add(session);
            Thread reader = new Thread(session, "StandInServer-client");
            reader.setDaemon(true);
            reader.start();
        }
    }

    synchronized int nextCallId() {
        return ++lastCallId;
    }

    synchronized String nextAlarmRefId() {
        return "standin-alarm-" + (++lastAlarmId);
    }

    synchronized String nextAppEventRefId() {
        return "standin-appevent-" + (++lastAppEventId);
    }

    synchronized String nextSessionId() {
        return "standin-session-" + (++lastSessionId);
    }

    static void log(String message) {
        System.out.println("[stand-in server] " + message);
    }

    // ---- what the clients are told about each other -------------------------------------------

    /** Signed-in sessions of users in the group, in sign-in order. */
    List<ClientSession> signedInMembers(Directory.Group group) {
        List<ClientSession> result = new ArrayList<>();
        for (ClientSession session : sessions) {
            if (session.user != null && group.hasMember(session.user)) {
                result.add(session);
            }
        }
        return result;
    }

    ClientSession sessionOf(Directory.User user) {
        ClientSession found = null;
        for (ClientSession session : sessions) {
            if (session.user == user) {
                found = session;
            }
        }
        return found;
    }

    /** The endpoint properties of a user: its endpoint id, user name, display name, number, type and location. */
    EndpointProperties propertiesOf(Directory.User user) {
        ClientSession session = sessionOf(user);
        return EndpointProperties.builder()
                .endpointId(user.endpointId)
                .userName(user.name)
                .displayName(user.displayName)
                .callAlias(user.number)
                .userType(UserType.WAVE_MOBILE_COMMUNICATOR)
                .location(session != null ? session.location : null)
                .build();
    }

    /**
     * A user as the viewer sees it: SELF when it is the viewer's own, VISIBLE when signed in,
     * SPEAKING when it holds the channel's floor (and EMERGENCYTX for an emergency PTT).
     */
    EndpointPropInfo endpointOf(Directory.User user, ClientSession viewer, int channelId) {
        ClientSession session = sessionOf(user);
        ClientSession talker = channelId > 0 ? floors.get(channelId) : null;
        boolean speaking = talker != null && talker.user == user;
        EndpointFlags flags = EndpointFlags.builder()
                .visible(session != null)
                .self(viewer != null && viewer.user == user)
                .speaking(speaking)
                .emergencyTx(speaking && talker.emergencyPtt)
                .build();
        EndpointInfo info = EndpointInfo.builder()
                .endpointId(EndpointId.create(user.endpointId))
                .endpointFlags(flags)
                .endpointName(user.name)
                .build();
        return EndpointPropInfo.builder().endpointInfo(info).properties(propertiesOf(user)).build();
    }

    /**
     * A user's address-book entry (filter 4): the app makes a contact only of an entry whose
     * endpoint id is the address book's own ("0"); the user name rides in the entry's name, and N,
     * CallAlias and Type are what its contact rows, private text and private call read.
     */
    EndpointPropInfo addressBookEntryOf(Directory.User user) {
        EndpointInfo info = EndpointInfo.builder()
                .endpointId(EndpointId.ENDPOINT_ID_ADDRESS_BOOK)
                .endpointFlags(EndpointFlags.builder().build())
                .endpointName(user.name)
                .build();
        EndpointProperties properties = EndpointProperties.builder()
                .displayName(user.displayName)
                .callAlias(user.number)
                .userType(UserType.WAVE_MOBILE_COMMUNICATOR)
                .build();
        return EndpointPropInfo.builder().endpointInfo(info).properties(properties).build();
    }

    /** CHANNEL_ACTIVITY for the viewer: itself (SELF) and the members that have the channel active. */
    ChannelActivityUnsolicited channelActivity(Directory.Group group, ClientSession viewer) {
        List<EndpointPropInfo> endpoints = new ArrayList<>();
        endpoints.add(endpointOf(viewer.user, viewer, group.channelId));
        for (ClientSession member : signedInMembers(group)) {
            if (member != viewer && member.user != viewer.user && member.activeChannels.contains(group.channelId)) {
                endpoints.add(endpointOf(member.user, viewer, group.channelId));
            }
        }
        return ChannelActivityUnsolicited.builder()
                .channelId(ChannelId.create(group.channelId))
                .totalEndpoints((short) endpoints.size())
                .endpoints(endpoints)
                .build();
    }

    /** Tells every session that has the channel active who is on it and who talks. */
    void broadcastChannelActivity(int channelId) {
        Directory.Group group = directory.groups.get(channelId);
        if (group == null) {
            return;
        }
        for (ClientSession member : signedInMembers(group)) {
            if (member.activeChannels.contains(channelId)) {
                member.push(channelActivity(group, member));
            }
        }
    }

    /** A session ended: its floors, calls and channels are let go and the others told. */
    synchronized void onClosed(ClientSession session) {
        if (!sessions.remove(session)) {
            return;
        }
        List<Integer> channels = new ArrayList<>(session.activeChannels);
        floors.values().removeIf(talker -> talker == session);
        session.activeChannels.clear();
        for (Call call : new ArrayList<>(calls.values())) {
            if (call.caller == session || call.callee == session) {
                calls.remove(call.id);
                call.other(session).pushCallHangup(call.id);
            }
        }
        Directory.User user = session.user;
        session.user = null;
        for (int channelId : channels) {
            broadcastChannelActivity(channelId);
        }
        log("closed: " + (user != null ? user.name : "(not signed in)"));
    }

    // ---- TLS ------------------------------------------------------------------------------------

    /**
     * The server's key and self-signed certificate (for 127.0.0.1 and localhost) are made with
     * Bouncy Castle at the first start and kept in the state directory, so a restarted server
     * keeps the certificate the app's trust store holds.
     */
    private SSLContext createSslContext() throws IOException, GeneralSecurityException {
        Files.createDirectories(stateDirectory);
        File keyStoreFile = stateDirectory.resolve("server.p12").toFile();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        if (keyStoreFile.isFile()) {
            try (InputStream in = Files.newInputStream(keyStoreFile.toPath())) {
                keyStore.load(in, KEY_STORE_PASSWORD);
            }
        } else {
            keyStore.load(null, null);
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            KeyPair keyPair = generator.generateKeyPair();
            keyStore.setKeyEntry(ALIAS, keyPair.getPrivate(), KEY_STORE_PASSWORD,
                    new Certificate[] {selfSignedCertificate(keyPair)});
            try (OutputStream out = Files.newOutputStream(keyStoreFile.toPath())) {
                keyStore.store(out, KEY_STORE_PASSWORD);
            }
        }

        KeyStore trustStore = KeyStore.getInstance("PKCS12");
        trustStore.load(null, null);
        trustStore.setCertificateEntry(ALIAS, keyStore.getCertificate(ALIAS));
        try (OutputStream out = Files.newOutputStream(trustStore())) {
            trustStore.store(out, TRUST_STORE_PASSWORD.toCharArray());
        }

        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, KEY_STORE_PASSWORD);
        // The default provider: under Robolectric that is Conscrypt, whose EC parameters the
        // JDK's own TLS cannot use in the same JVM
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), null, null);
        return context;
    }

    private static X509Certificate selfSignedCertificate(KeyPair keyPair) throws GeneralSecurityException {
        try {
            X500Name name = new X500Name("CN=localhost, O=Stand-in push-to-talk server");
            long now = System.currentTimeMillis();
            JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(now),
                    new Date(now - TimeUnit.DAYS.toMillis(1)), new Date(now + TimeUnit.DAYS.toMillis(3650)),
                    name, keyPair.getPublic());
            builder.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(new GeneralName[] {
                    new GeneralName(GeneralName.iPAddress, "127.0.0.1"),
                    new GeneralName(GeneralName.dNSName, "localhost")}));
            builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(false));
            builder.addExtension(Extension.keyUsage, true,
                    new KeyUsage(KeyUsage.digitalSignature | KeyUsage.keyEncipherment));
            builder.addExtension(Extension.extendedKeyUsage, false, new ExtendedKeyUsage(KeyPurposeId.id_kp_serverAuth));
            PrivateKey key = keyPair.getPrivate();
            return new JcaX509CertificateConverter()
                    .getCertificate(builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(key)));
        } catch (IOException | org.bouncycastle.operator.OperatorCreationException e) {
            throw new GeneralSecurityException(e);
        }
    }
}
