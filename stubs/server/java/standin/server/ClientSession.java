/*
 * Each connection does its TLS handshake within ConnectionManager.CONNECTION_TIMEOUT and then
 * reads with no timeout until the socket ends or close() is called; on the way out it always calls
 * server.onClosed before closing. Until SetCredentials names a user from the server's directory,
 * only open-session, credentials, close-session and ping are answered, and ALARM gets
 * SESSION_NOT_OPENED. Other requests get an ERROR reply with SESSION_NOT_OPENED. The active, muted
 * and floor state kept here is read by other sessions when they route media frames and channel
 * pushes. Close-session queues close() on the writer thread behind its reply, so the reply is
 * written before the socket shuts.
 */
package standin.server;

import com.zalvidor.wave512.thinclient.sdk.network.ConnectionManager;
import com.zalvidor.wave512.thinclient.sdk.network.MessageMetadataInterceptor;
import com.zalvidor.wave512.thinclient.sdk.network.io.WtcpMessageSink;
import com.zalvidor.wave512.thinclient.sdk.network.io.WtcpMessageSource;
import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage.OpCode;
import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage.OpType;
import com.zalvidor.wave512.thinclient.sdk.protocol.MediaMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.AppEventRequest;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.AppEventUnsolicited;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.CallAnswerRequest;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.CallAnswerResponse;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.CallHangupRequest;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.CallHangupResponse;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.CallHangupUnsolicited;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.CallMakeRequest;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.CallMakeResponse;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.CallOfferUnsolicited;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.CallProgressUnsolicited;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.ClearEndpointFilterRequest;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.ClearEndpointFilterResponse;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.CloseSessionRequest;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.GetChannelPropertiesUnsolicited;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.MediamsgprivRequest;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.MediamsgprivResponse;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.MediamsgprivUnsolicited;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.MuteChannelRequest;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.MuteChannelResponse;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.OpenSessionRequest;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.OpenSessionResponse;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.PTTOffRequest;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.PTTOnRequest;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.PTTOnResponse;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.PTTRequest;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.PTTResponse;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.PhoneLineStatusUnsolicited;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.SetActiveChannelsRequest;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.SetActiveChannelsResponse;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.SetActivePhoneLinesRequest;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.SetActivePhoneLinesResponse;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.SetCredentialsError;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.SetCredentialsRequest;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.SetCredentialsResponse;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.SetEndpointFilterRequest;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.SetEndpointFilterResponse;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.SetEndpointPropFilterRequest;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.SetEndpointPropertiesRequest;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.TxtmsgRequest;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.TxtmsgResponse;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.TxtmsgUnsolicited;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.CallState;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.CallType;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelInfo;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelProperties;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointFilterType;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointPropInfo;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointProperties;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EventType;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.Frequency;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.Location;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.MediamsgMetadata;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.MessageType;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.MimeType;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.Participant;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ProfileInfo;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.VersionString;

import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.net.ssl.SSLSocket;

import okio.Okio;

/**
 * PLAIN STAND-IN, part of the stand-in push-to-talk server (see {@link StandInServer}): one client
 * connection. It reads WTCP messages with the app's WtcpMessageSource, answers each request
 * (echoing its transaction id) and pushes the unsolicited messages the app waits for. Replies and
 * pushes are numbered by the app's MessageMetadataInterceptor and written, in order, by a writer
 * thread of their own, so no client waits on another. Request handling runs under the server's
 * lock; the fields below are guarded by it.
 */
final class ClientSession implements Runnable {

    private final StandInServer server;
    private final SSLSocket socket;
    private final ExecutorService writer = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "StandInServer-writer");
        thread.setDaemon(true);
        return thread;
    });
    private final MessageMetadataInterceptor numbering = new MessageMetadataInterceptor();
    private volatile WtcpMessageSink sink;
    private volatile boolean closed;

    /** Set once the credentials are accepted. */
    Directory.User user;
    final Set<Integer> activeChannels = new LinkedHashSet<>();
    private final Set<Integer> mutedChannels = new HashSet<>();
    private final Map<Integer, SetEndpointFilterRequest> filters = new HashMap<>();
    private final Set<String> activePhoneLines = new HashSet<>();
    Location location;
    boolean emergencyPtt;

    ClientSession(StandInServer server, SSLSocket socket) {
        this.server = server;
        this.socket = socket;
    }

    @Override
    public void run() {
        try {
            socket.setSoTimeout((int) ConnectionManager.CONNECTION_TIMEOUT);
            socket.startHandshake();
            socket.setSoTimeout(0);
            sink = new WtcpMessageSink(Okio.buffer(Okio.sink(socket)));
            WtcpMessageSource source = new WtcpMessageSource(Okio.buffer(Okio.source(socket)));
            while (!closed) {
                Message message = source.readMessage();
                if (message.getType() == Message.Type.MEDIA) {
                    onMedia((MediaMessage) message);
                } else {
                    onControl((ControlMessage) message);
                }
            }
        } catch (EOFException e) {
            // the client closed the connection
        } catch (IOException | RuntimeException e) {
            if (!closed) {
                StandInServer.log("connection ended: " + e);
            }
        } finally {
            server.onClosed(this);
            close();
        }
    }

    void close() {
        closed = true;
        writer.shutdown();
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    // ---- sending --------------------------------------------------------------------------------

    /** Numbers the message (a reply takes the request's transaction id) and queues it. */
    private synchronized void send(Message message, int transactionId) {
        if (closed) {
            return;
        }
        numbering.interceptOutgoingMessage(message);
        if (transactionId >= 0) {
            ((ControlMessage) message).setTransactionId(transactionId);
        }
        try {
            writer.execute(() -> {
                try {
                    sink.write(message);
                } catch (IOException e) {
                    close();
                }
            });
        } catch (RejectedExecutionException ignored) {
            // closed meanwhile
        }
    }

    private void reply(int transactionId, Object message) {
        send(server.codec.encode(message), transactionId);
    }

    void push(Object message) {
        send(server.codec.encode(message), -1);
    }

    /** A reply with only an error code, for messages whose reply class the app never builds. */
    private void replyCode(int transactionId, OpType opType, OpCode opCode, ErrorCode code) {
        ControlMessage message = new ControlMessage(opType, opCode);
        message.writeInt8((byte) code.getValue());
        send(message, transactionId);
    }

    void pushCallHangup(int callId) {
        push(CallHangupUnsolicited.builder().callId(callId).error(ErrorCode.OK).build());
    }

    // ---- receiving ------------------------------------------------------------------------------

    private void onControl(ControlMessage message) {
        OpCode opCode = message.getOpCode();
        if (message.getOpType() != OpType.REQUEST || opCode == OpCode.UNKNOWN) {
            return; // replies to nothing the stand-in asked, or no opcode to answer under
        }
        int transactionId = message.getTransactionId();
        try {
            if (opCode == OpCode.PING) {
                ControlMessage pong = new ControlMessage(OpType.RESPONSE, OpCode.PING);
                pong.writeInt16(message.readInt16());
                send(pong, transactionId);
                return;
            }
            if (opCode == OpCode.ALARM) {
                synchronized (server) {
                    onAlarm(message, transactionId);
                }
                return;
            }
            Object request = server.codec.decode(message);
            ErrorCode unanswered = ErrorCode.FEATURE_NOT_IMPLEMENTED;
            if (request != null) {
                synchronized (server) {
                    unanswered = handle(request, opCode, transactionId);
                }
            }
            if (unanswered != null) {
                replyCode(transactionId, OpType.ERROR, opCode, unanswered);
            }
        } catch (RuntimeException e) {
            StandInServer.log("failed to answer " + opCode + ": " + e);
            replyCode(transactionId, OpType.ERROR, opCode, ErrorCode.ERROR);
        }
    }

    /** Answers one request; returns null when answered, else the code of the ERROR reply to send. */
    private ErrorCode handle(Object request, OpCode opCode, int transactionId) {
        if (request instanceof OpenSessionRequest) {
            reply(transactionId, OpenSessionResponse.create(server.nextSessionId(),
                    (int) (System.currentTimeMillis() / 1000), VersionString.create(StandInServer.VERSION)));
            return null;
        } else if (request instanceof SetCredentialsRequest) {
            onSetCredentials((SetCredentialsRequest) request, transactionId);
            return null;
        } else if (request instanceof CloseSessionRequest) {
            send(new ControlMessage(OpType.RESPONSE, OpCode.CLOSE_SESSION), transactionId);
            try {
                writer.execute(this::close); // after the reply is written
            } catch (RejectedExecutionException ignored) {
            }
            return null;
        } else if (user == null) {
            return ErrorCode.SESSION_NOT_OPENED;
        } else if (request instanceof SetEndpointPropFilterRequest) {
            replyCode(transactionId, OpType.RESPONSE, opCode, ErrorCode.OK);
        } else if (request instanceof SetEndpointFilterRequest) {
            onSetEndpointFilter((SetEndpointFilterRequest) request, transactionId);
        } else if (request instanceof ClearEndpointFilterRequest) {
            int filterId = ((ClearEndpointFilterRequest) request).filterId();
            filters.remove(filterId);
            reply(transactionId, ClearEndpointFilterResponse.create(filterId, ErrorCode.OK));
        } else if (request instanceof SetActivePhoneLinesRequest) {
            onSetActivePhoneLines((SetActivePhoneLinesRequest) request, transactionId);
        } else if (request instanceof SetActiveChannelsRequest) {
            onSetActiveChannels((SetActiveChannelsRequest) request, transactionId);
        } else if (request instanceof MuteChannelRequest) {
            onMuteChannels((MuteChannelRequest) request, transactionId);
        } else if (request instanceof PTTRequest) {
            onPtt((PTTRequest) request, transactionId);
        } else if (request instanceof TxtmsgRequest) {
            onText((TxtmsgRequest) request, transactionId);
        } else if (request instanceof MediamsgprivRequest) {
            onPrivateText((MediamsgprivRequest) request, transactionId);
        } else if (request instanceof SetEndpointPropertiesRequest) {
            onSetEndpointProperties((SetEndpointPropertiesRequest) request, opCode, transactionId);
        } else if (request instanceof CallMakeRequest) {
            onCallMake((CallMakeRequest) request, transactionId);
        } else if (request instanceof CallAnswerRequest) {
            onCallAnswer(((CallAnswerRequest) request).callId(), transactionId);
        } else if (request instanceof CallHangupRequest) {
            onCallHangup(((CallHangupRequest) request).callId(), transactionId);
        } else if (request instanceof PTTOnRequest) {
            onCallPtt(((PTTOnRequest) request).callId(), true, opCode, transactionId);
        } else if (request instanceof PTTOffRequest) {
            onCallPtt(((PTTOffRequest) request).callId(), false, opCode, transactionId);
        } else if (request instanceof AppEventRequest) {
            return onAppEvent((AppEventRequest) request, transactionId);
        } else {
            return ErrorCode.FEATURE_NOT_IMPLEMENTED;
        }
        return null;
    }

    // ---- sign-in --------------------------------------------------------------------------------

    private void onSetCredentials(SetCredentialsRequest request, int transactionId) {
        Directory.User candidate = server.directory.user(request.username());
        if (candidate == null || !candidate.password.equals(request.password())) {
            StandInServer.log("refused sign-in of " + request.username() + ": wrong user name or password");
            reply(transactionId, SetCredentialsError.create(ErrorCode.INVALID_USERNAME_OR_PASSWORD, null, null, null));
            return;
        }
        // An empty request takes the first profile; a named one is selected by its index.
        List<ProfileInfo> profiles = new ArrayList<>();
        int selected = 0;
        for (Map.Entry<String, String> profile : server.directory.profiles.entrySet()) {
            if (profile.getKey().equals(request.profile())) {
                selected = profiles.size();
            }
            profiles.add(ProfileInfo.create(profile.getKey(), profile.getValue()));
        }
        if (!request.profile().isEmpty() && !server.directory.profiles.containsKey(request.profile())) {
            reply(transactionId, SetCredentialsError.create(ErrorCode.INVALID_PROFILE_ID, profiles, null, null));
            return;
        }
        user = candidate;
        List<ChannelInfo> channels = new ArrayList<>();
        for (Directory.Group group : server.directory.groupsOf(user)) {
            channels.add(ChannelInfo.create(ChannelId.create(group.channelId), group.name));
        }
        List<String> phoneLines = new ArrayList<>();
        phoneLines.add(user.number);
        reply(transactionId, SetCredentialsResponse.create((byte) selected, profiles, channels, phoneLines,
                new ArrayList<>(), new HashMap<>(server.directory.configuration)));
        StandInServer.log("signed in: " + user.name + " (" + channels.size() + " groups)");
    }

    private void onSetActivePhoneLines(SetActivePhoneLinesRequest request, int transactionId) {
        reply(transactionId, SetActivePhoneLinesResponse.create(ErrorCode.OK));
        for (String line : request.phoneLines()) {
            boolean own = user.number.equals(line);
            if (own) {
                activePhoneLines.add(line);
            }
            push(PhoneLineStatusUnsolicited.create(line, own ? ErrorCode.OK : ErrorCode.INVALID_PHONE_LINE));
        }
    }

    // ---- groups ---------------------------------------------------------------------------------

    private void onSetActiveChannels(SetActiveChannelsRequest request, int transactionId) {
        Map<ChannelId, ErrorCode> codes = new LinkedHashMap<>();
        Set<Integer> wanted = new LinkedHashSet<>();
        for (ChannelId channelId : request.channels()) {
            Directory.Group group = server.directory.groups.get(channelId.value());
            if (group == null) {
                codes.put(channelId, ErrorCode.INVALID_CHANNEL_ID);
            } else if (!group.hasMember(user)) {
                codes.put(channelId, ErrorCode.CHANNEL_ACCESS_DENIED);
            } else {
                codes.put(channelId, ErrorCode.OK);
                wanted.add(group.channelId);
            }
        }
        Set<Integer> changed = new HashSet<>(activeChannels);
        changed.addAll(wanted);
        Set<Integer> kept = new HashSet<>(activeChannels);
        kept.retainAll(wanted);
        changed.removeAll(kept);
        for (int channelId : activeChannels) {
            if (!wanted.contains(channelId) && server.floors.get(channelId) == this) {
                server.floors.remove(channelId);
            }
        }
        activeChannels.clear();
        activeChannels.addAll(wanted);
        mutedChannels.retainAll(wanted);

        reply(transactionId, SetActiveChannelsResponse.create(codes));
        for (int channelId : wanted) {
            Directory.Group group = server.directory.groups.get(channelId);
            push(GetChannelPropertiesUnsolicited.create(ChannelId.create(channelId), ChannelProperties.builder()
                    .channelId(ChannelId.create(channelId))
                    .name(group.name)
                    .canTransmit(true)
                    .canReceive(true)
                    .frequencies(group.frequencies)
                    .build()));
            push(server.channelActivity(group, this));
        }
        for (int channelId : changed) {
            for (ClientSession member : server.signedInMembers(server.directory.groups.get(channelId))) {
                if (member != this && member.activeChannels.contains(channelId)) {
                    member.push(server.channelActivity(server.directory.groups.get(channelId), member));
                }
            }
        }
    }

    private void onMuteChannels(MuteChannelRequest request, int transactionId) {
        Map<ChannelId, ErrorCode> codes = new LinkedHashMap<>();
        mutedChannels.clear();
        for (ChannelId channelId : request.channels()) {
            if (activeChannels.contains(channelId.value())) {
                mutedChannels.add(channelId.value());
                codes.put(channelId, ErrorCode.OK);
            } else {
                codes.put(channelId, ErrorCode.CHANNEL_NOT_ACTIVE);
            }
        }
        reply(transactionId, MuteChannelResponse.create(codes));
    }

    /**
     * Filter 1 (type SPC) finds users by the property patterns it names ("UN" "^ann$"), filter 2
     * (type CHANNEL) lists a group's members, filter 3 the members with a location, filter 4 (type
     * ADDRESS_BOOK) every user as an address-book entry. The reply carries a sub-error byte 0 after
     * the error code.
     */
    private void onSetEndpointFilter(SetEndpointFilterRequest request, int transactionId) {
        List<Directory.User> candidates = new ArrayList<>();
        int channelId = request.channel() != null ? request.channel().value() : 0;
        if (request.filterType() == EndpointFilterType.CHANNEL) {
            Directory.Group group = server.directory.groups.get(channelId);
            if (group != null && group.hasMember(user)) {
                for (String member : group.members) {
                    Directory.User memberUser = server.directory.user(member);
                    if (memberUser != null) {
                        candidates.add(memberUser);
                    }
                }
            }
        } else {
            candidates.addAll(server.directory.users.values());
        }
        List<EndpointPropInfo> endpoints = new ArrayList<>();
        for (Directory.User candidate : candidates) {
            if (matches(request.EndpointPropertyNamesAndValuesFilter(), candidate)) {
                endpoints.add(request.filterType() == EndpointFilterType.ADDRESS_BOOK
                        ? server.addressBookEntryOf(candidate) : server.endpointOf(candidate, this, channelId));
            }
        }
        filters.put(request.filterId(), request);
        Message message = server.codec.encode(
                SetEndpointFilterResponse.create(request.filterId(), endpoints, 0, endpoints.size(), ErrorCode.OK));
        message.writeInt8((byte) 0);
        send(message, transactionId);
    }

    /** Each pattern must match: "*" anything (for LOC: any location); UN and N regular expressions. */
    private boolean matches(Map<String, String> patterns, Directory.User candidate) {
        EndpointProperties properties = server.propertiesOf(candidate);
        for (Map.Entry<String, String> pattern : patterns.entrySet()) {
            String value;
            switch (pattern.getKey()) {
                case "UN":
                    value = candidate.name;
                    break;
                case "N":
                    value = candidate.displayName;
                    break;
                case "CallAlias":
                    value = candidate.number;
                    break;
                case "%EP_SPC_ID":
                    value = candidate.endpointId;
                    break;
                case "LOC":
                    if (properties.location() == null) {
                        return false;
                    }
                    continue; // no area search: any location is in
                default:
                    continue; // LACD, LOND: the area around the location
            }
            if (!"*".equals(pattern.getValue()) && !find(pattern.getValue(), value)) {
                return false;
            }
        }
        return true;
    }

    private static boolean find(String regex, String value) {
        try {
            return Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(value).find();
        } catch (PatternSyntaxException e) {
            return regex.equalsIgnoreCase(value);
        }
    }

    // ---- talking --------------------------------------------------------------------------------

    /**
     * A channel list asks for the floor: granted when free or already ours, PTT_BONK when another
     * holds it, CHANNEL_NOT_ACTIVE otherwise. An empty list lets go of every floor held.
     */
    private void onPtt(PTTRequest request, int transactionId) {
        Set<Integer> changed = new LinkedHashSet<>();
        if (request.channels().isEmpty()) {
            for (Map.Entry<Integer, ClientSession> floor : new ArrayList<>(server.floors.entrySet())) {
                if (floor.getValue() == this) {
                    server.floors.remove(floor.getKey());
                    changed.add(floor.getKey());
                }
            }
            reply(transactionId, PTTResponse.create(Collections.emptyMap()));
        } else {
            Map<ChannelId, ErrorCode> codes = new LinkedHashMap<>();
            for (ChannelId channelId : request.channels()) {
                ClientSession talker = server.floors.get(channelId.value());
                if (!activeChannels.contains(channelId.value())) {
                    codes.put(channelId, ErrorCode.CHANNEL_NOT_ACTIVE);
                } else if (talker != null && talker != this) {
                    codes.put(channelId, ErrorCode.PTT_BONK);
                } else {
                    server.floors.put(channelId.value(), this);
                    emergencyPtt = request.isEmergency();
                    codes.put(channelId, ErrorCode.OK);
                    changed.add(channelId.value());
                }
            }
            reply(transactionId, PTTResponse.create(codes));
        }
        for (int channelId : changed) {
            server.broadcastChannelActivity(channelId);
        }
    }

    /** Opus frames go, as they came, to the call partner or the members listening to our channel. */
    private void onMedia(MediaMessage message) {
        byte[] frame = message.getPayload();
        List<ClientSession> receivers = new ArrayList<>();
        synchronized (server) {
            for (StandInServer.Call call : server.calls.values()) {
                if (call.talker == this) {
                    receivers.add(call.other(this));
                }
            }
            for (Map.Entry<Integer, ClientSession> floor : server.floors.entrySet()) {
                if (floor.getValue() != this) {
                    continue;
                }
                for (ClientSession member : server.signedInMembers(server.directory.groups.get(floor.getKey()))) {
                    if (member != this && member.activeChannels.contains(floor.getKey())
                            && !member.mutedChannels.contains(floor.getKey()) && !receivers.contains(member)) {
                        receivers.add(member);
                    }
                }
            }
        }
        for (ClientSession receiver : receivers) {
            MediaMessage copy = new MediaMessage();
            copy.writeByteArray(frame);
            receiver.send(copy, -1);
        }
    }

    // ---- texts and locations --------------------------------------------------------------------

    private void onText(TxtmsgRequest request, int transactionId) {
        Directory.Group group = server.directory.groups.get(request.destinationChannel().value());
        if (group == null || !group.hasMember(user)) {
            reply(transactionId, TxtmsgResponse.create((short) 0, ErrorCode.CHANNEL_ACCESS_DENIED));
            return;
        }
        byte[] text = request.message().getBytes(StandardCharsets.UTF_8);
        reply(transactionId, TxtmsgResponse.create((short) text.length, ErrorCode.OK));
        TxtmsgUnsolicited unsolicited = TxtmsgUnsolicited.builder()
                .sourceEndpoint(EndpointId.create(user.endpointId))
                .sourceUserName(user.name)
                .destinationChannel(ChannelId.create(group.channelId))
                .destinationEndpointId(EndpointId.create(request.destination()))
                .message(request.message())
                .serverTime((int) (System.currentTimeMillis() / 1000))
                .sourceEndpointProperties(server.propertiesOf(user))
                .build();
        for (ClientSession member : server.signedInMembers(group)) {
            if (member != this) {
                member.push(unsolicited);
            }
        }
    }

    /**
     * To every other participant signed in. The text goes as length and bytes (the app's
     * RawData) with a terminating zero, which the app's legacy reader takes as a string.
     */
    private void onPrivateText(MediamsgprivRequest request, int transactionId) {
        reply(transactionId, MediamsgprivResponse.create(ErrorCode.OK));
        List<Participant> participants = new ArrayList<>();
        List<ClientSession> receivers = new ArrayList<>();
        for (String name : request.participants()) {
            Directory.User participant = server.directory.user(name);
            if (participant == null) {
                continue;
            }
            participants.add(Participant.create(participant.number, participant.displayName, participant.name));
            ClientSession session = server.sessionOf(participant);
            if (session != null && session != this && !receivers.contains(session)) {
                receivers.add(session);
            }
        }
        MediamsgprivUnsolicited unsolicited = MediamsgprivUnsolicited.builder()
                .conversationId(request.conversationId())
                .conversationTopic(request.conversationLabel())
                .sourceUserName(user.name)
                .sourceDisplayName(user.displayName)
                .participantList(participants)
                .serverTime((int) (System.currentTimeMillis() / 1000))
                .metadata(MediamsgMetadata.builder()
                        .userName(user.name).displayName(user.displayName).callAlias(user.number).build())
                .sourceEndpointProperties(server.propertiesOf(user))
                .mimeType(request.mimeType() != MimeType.UNKNOWN ? request.mimeType() : MimeType.TEXT)
                .data(request.data())
                .build();
        for (ClientSession receiver : receivers) {
            Message message = server.codec.encode(unsolicited);
            message.writeInt8((byte) 0);
            receiver.send(message, -1);
        }
    }

    /**
     * Keeps the location (LOC) and tells the members of our groups with a GET_ENDPOINT_PROPERTIES
     * unsolicited message {endpoint, [filter 3], {LOC, N, UN, CallAlias, Type}}; an empty LOC
     * removes it.
     */
    private void onSetEndpointProperties(SetEndpointPropertiesRequest request, OpCode opCode, int transactionId) {
        replyCode(transactionId, OpType.RESPONSE, opCode, ErrorCode.OK);
        Directory.Group channel = request.channel() != null ? server.directory.groups.get(request.channel().value()) : null;
        if (channel != null && channel.hasMember(user) && request.properties().frequencyId() != null) {
            channel.frequencyId = request.properties().frequencyId();
        }
        Location newLocation = request.properties().location();
        if (newLocation == null) {
            return;
        }
        location = newLocation == Location.NONE ? null : newLocation;
        Map<String, String> properties = new LinkedHashMap<>();
        properties.put("LOC", newLocation.serialize());
        properties.put("N", user.displayName);
        properties.put("UN", user.name);
        properties.put("CallAlias", user.number);
        properties.put("Type", "1");
        Set<ClientSession> peers = new LinkedHashSet<>();
        for (Directory.Group group : server.directory.groupsOf(user)) {
            peers.addAll(server.signedInMembers(group));
        }
        peers.remove(this);
        for (ClientSession peer : peers) {
            ControlMessage message = new ControlMessage(OpType.UNSOLICITED, OpCode.GET_ENDPOINT_PROPERTIES);
            message.writeString(user.endpointId);
            message.writeInt16((short) 1);
            message.writeInt32(3);
            message.writeInt16((short) (properties.size() * 2));
            for (Map.Entry<String, String> property : properties.entrySet()) {
                message.writeString(property.getKey());
                message.writeString(property.getValue());
            }
            peer.send(message, -1);
        }
    }

    // ---- emergency ------------------------------------------------------------------------------

    /**
     * ALARM (legacy layout {channel, event type, alarm type, descriptor}): the reply carries a
     * reference id; the members of the channel get ALARM unsolicited {channel, event type, 1 (raised
     * by a client), ref id, endpoint, user, source properties, descriptor}; the sender then gets the
     * same with message type 4, the acknowledgement that stops its retries.
     */
    private void onAlarm(ControlMessage request, int transactionId) {
        int channelId = request.readInt32();
        byte eventType = request.readInt8();
        request.readInt8(); // alarm type
        int count = request.readInt16();
        List<String> descriptor = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            descriptor.add(request.readString());
        }
        Directory.Group group = server.directory.groups.get(channelId);
        if (user == null || group == null || !group.hasMember(user)) {
            replyCode(transactionId, OpType.ERROR, OpCode.ALARM,
                    user == null ? ErrorCode.SESSION_NOT_OPENED : ErrorCode.CHANNEL_ACCESS_DENIED);
            return;
        }
        String refId = server.nextAlarmRefId();
        ControlMessage response = new ControlMessage(OpType.RESPONSE, OpCode.ALARM);
        response.writeString(refId);
        send(response, transactionId);
        for (ClientSession member : server.signedInMembers(group)) {
            if (member != this) {
                member.send(alarmUnsolicited(channelId, eventType, (byte) 1, refId, descriptor), -1);
            }
        }
        send(alarmUnsolicited(channelId, eventType, (byte) 4, refId, descriptor), -1);
    }

    private ControlMessage alarmUnsolicited(int channelId, byte eventType, byte messageType, String refId,
                                            List<String> descriptor) {
        ControlMessage message = new ControlMessage(OpType.UNSOLICITED, OpCode.ALARM);
        message.writeInt32(channelId);
        message.writeInt8(eventType);
        message.writeInt8(messageType);
        message.writeString(refId);
        message.writeString(user.endpointId);
        message.writeString(user.name);
        String[] source = {"N", user.displayName, "UN", user.name, "CallAlias", user.number, "Type", "1"};
        message.writeInt16((short) source.length);
        for (String value : source) {
            message.writeString(value);
        }
        message.writeInt16((short) descriptor.size());
        for (String value : descriptor) {
            message.writeString(value);
        }
        return message;
    }

    // ---- radio frequencies ----------------------------------------------------------------------

    /**
     * A radio APPEVENT (CONVENTIONAL_RADIO_SYSTEM_CONTROL) on a group with frequencies: the reply
     * carries a reference id; the members of the group then get APPEVENT unsolicited, the radio
     * system's acknowledgement, whose descriptor names the group's frequency (FRQ). Other events
     * and groups without frequencies have no radio system here.
     */
    private ErrorCode onAppEvent(AppEventRequest request, int transactionId) {
        Directory.Group group = server.directory.groups.get(request.channelId().value());
        if (request.eventType() != EventType.CONVENTIONAL_RADIO_SYSTEM_CONTROL || group == null
                || group.frequencies.isEmpty()) {
            return ErrorCode.FEATURE_NOT_IMPLEMENTED;
        } else if (!group.hasMember(user)) {
            return ErrorCode.CHANNEL_ACCESS_DENIED;
        }
        String refId = server.nextAppEventRefId();
        ControlMessage response = new ControlMessage(OpType.RESPONSE, OpCode.APPEVENT);
        response.writeString(refId);
        send(response, transactionId);
        String frequencyId = group.frequencies.get(0).id();
        for (Frequency frequency : group.frequencies) {
            if (frequency.id().equals(group.frequencyId)) {
                frequencyId = frequency.id();
            }
        }
        Map<String, String> source = new LinkedHashMap<>();
        source.put("N", user.displayName);
        source.put("UN", user.name);
        source.put("CallAlias", user.number);
        source.put("Type", "1");
        AppEventUnsolicited unsolicited = AppEventUnsolicited.builder()
                .channelId(ChannelId.create(group.channelId))
                .eventType(EventType.CONVENTIONAL_RADIO_SYSTEM_CONTROL)
                .messageType(MessageType.RADIO_SYSTEM_2ND_ACK)
                .refId(refId)
                .endpointId(EndpointId.create(user.endpointId))
                .name(user.name)
                .sourceProperties(source)
                .descriptor(Collections.singletonMap("FRQ", frequencyId))
                .build();
        for (ClientSession member : server.signedInMembers(group)) {
            member.push(unsolicited);
        }
        return null;
    }

    // ---- private calls --------------------------------------------------------------------------

    /**
     * The callee is the signed-in user whose number is called and whose phone line is active: it
     * gets CALL_OFFER (and auto-answers); the caller gets the reply and CALL_PROGRESS proceeding.
     */
    private void onCallMake(CallMakeRequest request, int transactionId) {
        Directory.User callee = server.directory.userByNumber(request.destination());
        ClientSession calleeSession = callee != null ? server.sessionOf(callee) : null;
        if (calleeSession == null || calleeSession == this || !calleeSession.activePhoneLines.contains(callee.number)) {
            reply(transactionId, CallMakeResponse.builder().callId(0).destination(request.destination())
                    .error(callee == null ? ErrorCode.INVALID_E164_NUMBER : ErrorCode.PHONE_LINE_UNAVAILABLE).build());
            return;
        }
        int callId = server.nextCallId();
        server.calls.put(callId, new StandInServer.Call(callId, this, calleeSession));
        reply(transactionId, CallMakeResponse.builder().callId(callId).destination(request.destination())
                .error(ErrorCode.OK).build());
        push(CallProgressUnsolicited.builder().callId(callId).callState(CallState.PROCEEDING)
                .endpointInfoAndProperties(server.endpointOf(callee, this, 0)).build());
        calleeSession.push(CallOfferUnsolicited.builder()
                .callId(callId)
                .callerId(user.number)
                .callType(request.type() != CallType.UNKNOWN ? request.type() : CallType.E164_NUMBER)
                .callerInfo(user.displayName)
                .callee(callee.number)
                .endpointInfoAndProperties(server.endpointOf(user, calleeSession, 0))
                .build());
    }

    private void onCallAnswer(int callId, int transactionId) {
        StandInServer.Call call = server.calls.get(callId);
        if (call == null || call.callee != this) {
            reply(transactionId, CallAnswerResponse.create(callId, ErrorCode.INVALID_CALL_ID));
            return;
        }
        call.answered = true;
        reply(transactionId, CallAnswerResponse.create(callId, ErrorCode.OK));
        for (ClientSession party : new ClientSession[] {call.caller, call.callee}) {
            party.push(CallProgressUnsolicited.builder().callId(callId).callState(CallState.CONNECTED)
                    .endpointInfoAndProperties(server.endpointOf(call.other(party).user, party, 0)).build());
        }
    }

    private void onCallHangup(int callId, int transactionId) {
        StandInServer.Call call = server.calls.get(callId);
        if (call == null || (call.caller != this && call.callee != this)) {
            reply(transactionId, CallHangupResponse.builder().callId(callId).error(ErrorCode.INVALID_CALL_ID).build());
            return;
        }
        server.calls.remove(callId);
        reply(transactionId, CallHangupResponse.builder().callId(callId).error(ErrorCode.OK).build());
        call.other(this).pushCallHangup(callId);
    }

    /** PTT_ON takes the call's floor (CALL_PTT_BUSY while the partner holds it); PTT_OFF lets go. */
    private void onCallPtt(int callId, boolean on, OpCode opCode, int transactionId) {
        StandInServer.Call call = server.calls.get(callId);
        ErrorCode code;
        if (call == null || (call.caller != this && call.callee != this)) {
            code = ErrorCode.INVALID_CALL_ID;
        } else if (!call.answered) {
            code = ErrorCode.CALL_PTT_NOT_ACTIVE;
        } else if (on && call.talker != null && call.talker != this) {
            code = ErrorCode.CALL_PTT_BUSY;
        } else {
            code = ErrorCode.OK;
            call.talker = on ? this : (call.talker == this ? null : call.talker);
        }
        if (on) {
            reply(transactionId, PTTOnResponse.create(callId, code));
        } else {
            ControlMessage response = new ControlMessage(OpType.RESPONSE, opCode);
            response.writeInt32(callId);
            response.writeInt8((byte) code.getValue());
            send(response, transactionId);
        }
    }
}
