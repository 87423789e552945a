/*
 * Routes protocol traffic between a ConnectionManager and reactive subscribers. Incoming control
 * messages are decoded by a ProtocolAdapter holding type and message adapters. Each decoded
 * message is paired with its transaction id and pushed as a Notification item onto one serialized
 * subject, while media messages go raw onto a second subject. register hands out filtered views of
 * these subjects. sendRequest encodes a request, waits on the control subject for a reply with the
 * same transaction id and an expected success or error class, and sends only once subscribed.
 * Connection-state changes are pushed as error notifications instead of terminating the subject,
 * so pending requests fail while the stream keeps serving later ones.
 */
package com.zalvidor.wave512.thinclient.sdk.router;

import com.zalvidor.wave512.thinclient.sdk.logging.Log;
import com.zalvidor.wave512.thinclient.sdk.network.ConnectionManager;
import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.MediaMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.ProtocolAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.AppEventErrorAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.AppEventRequestAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.AppEventResponseAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.AppEventUnsolicitedAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.CallAnswerErrorAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.CallAnswerRequestAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.CallAnswerResponseAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.CallHangupErrorAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.CallHangupRequestAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.CallHangupResponseAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.CallHangupUnsolicitedAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.CallMakeErrorAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.CallMakeRequestAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.CallMakeResponseAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.CallOfferUnsolicitedAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.CallProgressUnsolicitedAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.ChannelActivityErrorAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.ChannelActivityRequestAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.ChannelActivityResponseAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.ChannelActivityUnsolicitedAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.ClearEndpointFilterErrorAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.ClearEndpointFilterRequestAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.ClearEndpointFilterResponseAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.CloseSessionRequestAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.CloseSessionResponseAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.CloseSessionUnsolicitedAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.ConfigChangeUnsolicitedAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.EndpointCountChangedAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.EndpointLookupErrorAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.EndpointLookupRequestAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.EndpointLookupResponseAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.GetChannelPropertiesErrorAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.GetChannelPropertiesRequestAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.GetChannelPropertiesResponseAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.GetChannelPropertiesUnsolicitedAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.GetEndpointPropertiesErrorAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.GetEndpointPropertiesRequestAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.GetEndpointPropertiesResponseAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.GetEndpointPropertiesUnsolicitedAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.MediamsgprivErrorAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.MediamsgprivRequestAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.MediamsgprivResponseAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.MediamsgprivUnsolicitedAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.MuteChannelRequestAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.MuteChannelResponse;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.OpenSessionErrorAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.OpenSessionRequestAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.OpenSessionResponseAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.PTTOffErrorAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.PTTOffRequestAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.PTTOffResponseAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.PTTOffUnsolicitedAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.PTTOnErrorAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.PTTOnRequestAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.PTTOnResponseAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.PTTOnUnsolicitedAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.PTTRequestAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.PTTResponseAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.PTTUnsolicitedAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.PhoneLineStatusUnsolicitedAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.SetActiveChannelsRequestAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.SetActiveChannelsResponse;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.SetActivePhoneLinesErrorAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.SetActivePhoneLinesRequestAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.SetActivePhoneLinesResponseAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.SetChannelPropertiesErrorAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.SetChannelPropertiesRequestAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.SetChannelPropertiesResponseAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.SetCredentialsError;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.SetCredentialsRequestAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.SetCredentialsResponseAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.SetEndpointFilterErrorAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.SetEndpointFilterRequestAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.SetEndpointFilterResponseAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.SetEndpointPropFilterErrorAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.SetEndpointPropFilterRequestAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.SetEndpointPropFilterResponseAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.SetEndpointPropertiesErrorAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.SetEndpointPropertiesRequest;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.SetEndpointPropertiesResponseAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.TxtmsgErrorAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.TxtmsgRequestAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.TxtmsgResponseAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.TxtmsgUnsolicitedAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.AnchorInfoAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.AnchorType;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.AudioType;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ByteAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.CallState;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.CallType;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelIdAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelIdErrorCodeAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelInfoAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelProperties;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ConfigChangeType;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointFilterType;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointFlagsAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointIdAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointInfoAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointPropFilterType;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointPropInfoAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointProperties;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EventType;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.IntAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.MediamsgMetadata;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.MessageType;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.MimeType;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ParticipantAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ProfileInfoAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.RawData;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ShortAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.StringAdapter;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.SubErrorCode;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.VersionString;

import io.reactivex.Completable;
import io.reactivex.Notification;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import javax.annotation.CheckReturnValue;

/**
 * The constructor registers this object only as a connection-state listener; onMessageReceived
 * runs only for whoever hands it messages through the MessageListener interface.
 */
public class MessageRouterImpl implements ConnectionManager.MessageListener, ConnectionManager.ConnectionStateChangeListener, MessageRouter {
    private final ConnectionManager connectionManager;
    /**
     * A plain PublishSubject: subscribers see only media messages emitted after they subscribe,
     * and nothing is buffered for late subscribers.
     */
    private Subject<MediaMessage> mediaMessageStream;
    /**
     * Carries decoded control messages as onNext notifications and connection failures as onError
     * notifications, both as ordinary items, so the subject itself never terminates and can
     * outlive any number of disconnections.
     */
    private Subject<Notification<MessageTransactionId>> messageStream;
    /**
     * Built by the field initializer, so it already exists when the constructor calls
     * initProtocolAdapter; it converts wire messages to typed objects in fromMessage and typed
     * objects to wire messages in toMessage.
     */
    private final ProtocolAdapter protocolAdapter = new ProtocolAdapter();

    public MessageRouterImpl(ConnectionManager connectionManager) {
        // Adapters must be in place before any message can be decoded or any request encoded.
        initProtocolAdapter();
        connectionManager.addConnectionStateListener(this);
        this.connectionManager = connectionManager;
        PublishSubject<Notification<MessageTransactionId>> subject = PublishSubject.create();
        this.messageStream = subject;
        // From here on every emit goes through the serialized wrapper, so onNext calls from the
        // message callback and the connection-state callback are delivered one at a time, as the
        // Subject contract requires.
        this.messageStream = subject.toSerialized();
        // Subscribed first and never disposed, so the logger sees every notification for the life
        // of this router; a PublishSubject replays nothing to later subscribers.
        this.messageStream.subscribe(MessageRouterImpl::logNotification);
        this.mediaMessageStream = PublishSubject.create();
    }

    /**
     * onNext items are logged at verbose level with the decoded object and its transaction id; any
     * other notification is treated as an error and logged as a warning, which in this class is
     * always a ConnectionStateChangedException rendered through its toString.
     */
    private static void logNotification(Notification<MessageTransactionId> n) {
        if (n.isOnNext()) {
            Log.v("Received event: " + n.getValue().messageType + ", transactionId: " + n.getValue().transactionId);
            return;
        }
        Log.w("Received error event: " + n.getError());
    }

    /**
     * Registers value adapters (primitive, enum and compound field types) and then one adapter per
     * request, response, error and unsolicited message. processControlMessage treats an
     * IllegalArgumentException from fromMessage as an unknown message, so a message kind that
     * these adapters cannot decode is logged and dropped.
     */
    private void initProtocolAdapter() {
        this.protocolAdapter.addAdapter(new AnchorInfoAdapter());
        this.protocolAdapter.addAdapter(new AnchorType.Adapter());
        this.protocolAdapter.addAdapter(new AudioType.Adapter());
        this.protocolAdapter.addAdapter(new ByteAdapter());
        this.protocolAdapter.addAdapter(new CallState.Adapter());
        this.protocolAdapter.addAdapter(new CallType.Adapter());
        this.protocolAdapter.addAdapter(new ChannelIdAdapter());
        this.protocolAdapter.addAdapter(new ChannelInfoAdapter());
        this.protocolAdapter.addAdapter(new ChannelProperties.Adapter());
        this.protocolAdapter.addAdapter(new ConfigChangeType.Adapter());
        this.protocolAdapter.addAdapter(new EndpointFilterType.Adapter());
        this.protocolAdapter.addAdapter(new EndpointFlagsAdapter());
        this.protocolAdapter.addAdapter(new EndpointIdAdapter());
        this.protocolAdapter.addAdapter(new EndpointInfoAdapter());
        this.protocolAdapter.addAdapter(new EndpointPropFilterType.Adapter());
        this.protocolAdapter.addAdapter(new EndpointPropInfoAdapter());
        this.protocolAdapter.addAdapter(new EndpointProperties.Adapter());
        this.protocolAdapter.addAdapter(new MediamsgMetadata.Adapter());
        this.protocolAdapter.addAdapter(new MimeType.Adapter());
        this.protocolAdapter.addAdapter(new ErrorCode.Adapter());
        this.protocolAdapter.addAdapter(new EventType.Adapter());
        this.protocolAdapter.addAdapter(new IntAdapter());
        this.protocolAdapter.addAdapter(new MessageType.Adapter());
        this.protocolAdapter.addAdapter(new ParticipantAdapter());
        this.protocolAdapter.addAdapter(new ProfileInfoAdapter());
        this.protocolAdapter.addAdapter(new RawData.Adapter());
        this.protocolAdapter.addAdapter(new ShortAdapter());
        this.protocolAdapter.addAdapter(new StringAdapter());
        this.protocolAdapter.addAdapter(new SubErrorCode.Adapter());
        this.protocolAdapter.addAdapter(new VersionString.Adapter());
        this.protocolAdapter.addAdapter(new ChannelIdErrorCodeAdapter());
        // From here on the adapters are for whole messages rather than field types.
        this.protocolAdapter.addAdapter(new AppEventRequestAdapter());
        this.protocolAdapter.addAdapter(new AppEventResponseAdapter());
        this.protocolAdapter.addAdapter(new AppEventErrorAdapter());
        this.protocolAdapter.addAdapter(new AppEventUnsolicitedAdapter());
        this.protocolAdapter.addAdapter(new CallAnswerErrorAdapter());
        this.protocolAdapter.addAdapter(new CallAnswerRequestAdapter());
        this.protocolAdapter.addAdapter(new CallAnswerResponseAdapter());
        this.protocolAdapter.addAdapter(new CallHangupErrorAdapter());
        this.protocolAdapter.addAdapter(new CallHangupRequestAdapter());
        this.protocolAdapter.addAdapter(new CallHangupResponseAdapter());
        this.protocolAdapter.addAdapter(new CallHangupUnsolicitedAdapter());
        this.protocolAdapter.addAdapter(new CallMakeErrorAdapter());
        this.protocolAdapter.addAdapter(new CallMakeRequestAdapter());
        this.protocolAdapter.addAdapter(new CallMakeResponseAdapter());
        this.protocolAdapter.addAdapter(new CallOfferUnsolicitedAdapter());
        this.protocolAdapter.addAdapter(new CallProgressUnsolicitedAdapter());
        this.protocolAdapter.addAdapter(new ChannelActivityErrorAdapter());
        this.protocolAdapter.addAdapter(new ChannelActivityRequestAdapter());
        this.protocolAdapter.addAdapter(new ChannelActivityResponseAdapter());
        this.protocolAdapter.addAdapter(new ChannelActivityUnsolicitedAdapter());
        this.protocolAdapter.addAdapter(new ClearEndpointFilterErrorAdapter());
        this.protocolAdapter.addAdapter(new ClearEndpointFilterRequestAdapter());
        this.protocolAdapter.addAdapter(new ClearEndpointFilterResponseAdapter());
        this.protocolAdapter.addAdapter(new CloseSessionRequestAdapter());
        this.protocolAdapter.addAdapter(new CloseSessionResponseAdapter());
        this.protocolAdapter.addAdapter(new CloseSessionUnsolicitedAdapter());
        this.protocolAdapter.addAdapter(new ConfigChangeUnsolicitedAdapter());
        this.protocolAdapter.addAdapter(new EndpointCountChangedAdapter());
        this.protocolAdapter.addAdapter(new EndpointLookupErrorAdapter());
        this.protocolAdapter.addAdapter(new EndpointLookupRequestAdapter());
        this.protocolAdapter.addAdapter(new EndpointLookupResponseAdapter());
        this.protocolAdapter.addAdapter(new GetChannelPropertiesErrorAdapter());
        this.protocolAdapter.addAdapter(new GetChannelPropertiesRequestAdapter());
        this.protocolAdapter.addAdapter(new GetChannelPropertiesResponseAdapter());
        this.protocolAdapter.addAdapter(new GetChannelPropertiesUnsolicitedAdapter());
        this.protocolAdapter.addAdapter(new GetEndpointPropertiesErrorAdapter());
        this.protocolAdapter.addAdapter(new GetEndpointPropertiesRequestAdapter());
        this.protocolAdapter.addAdapter(new GetEndpointPropertiesResponseAdapter());
        this.protocolAdapter.addAdapter(new GetEndpointPropertiesUnsolicitedAdapter());
        this.protocolAdapter.addAdapter(new MediamsgprivErrorAdapter());
        this.protocolAdapter.addAdapter(new MediamsgprivRequestAdapter());
        this.protocolAdapter.addAdapter(new MediamsgprivResponseAdapter());
        this.protocolAdapter.addAdapter(new MediamsgprivUnsolicitedAdapter());
        this.protocolAdapter.addAdapter(new MuteChannelRequestAdapter());
        this.protocolAdapter.addAdapter(new MuteChannelResponse.Adapter());
        this.protocolAdapter.addAdapter(new OpenSessionErrorAdapter());
        this.protocolAdapter.addAdapter(new OpenSessionRequestAdapter());
        this.protocolAdapter.addAdapter(new OpenSessionResponseAdapter());
        this.protocolAdapter.addAdapter(new PhoneLineStatusUnsolicitedAdapter());
        this.protocolAdapter.addAdapter(new PTTOffErrorAdapter());
        this.protocolAdapter.addAdapter(new PTTOffRequestAdapter());
        this.protocolAdapter.addAdapter(new PTTOffResponseAdapter());
        this.protocolAdapter.addAdapter(new PTTOffUnsolicitedAdapter());
        this.protocolAdapter.addAdapter(new PTTOnErrorAdapter());
        this.protocolAdapter.addAdapter(new PTTOnRequestAdapter());
        this.protocolAdapter.addAdapter(new PTTOnResponseAdapter());
        this.protocolAdapter.addAdapter(new PTTOnUnsolicitedAdapter());
        this.protocolAdapter.addAdapter(new PTTRequestAdapter());
        this.protocolAdapter.addAdapter(new PTTResponseAdapter());
        this.protocolAdapter.addAdapter(new PTTUnsolicitedAdapter());
        this.protocolAdapter.addAdapter(new SetActiveChannelsRequestAdapter());
        this.protocolAdapter.addAdapter(new SetActiveChannelsResponse.Adapter());
        this.protocolAdapter.addAdapter(new SetActivePhoneLinesErrorAdapter());
        this.protocolAdapter.addAdapter(new SetActivePhoneLinesRequestAdapter());
        this.protocolAdapter.addAdapter(new SetActivePhoneLinesResponseAdapter());
        this.protocolAdapter.addAdapter(new SetChannelPropertiesErrorAdapter());
        this.protocolAdapter.addAdapter(new SetChannelPropertiesRequestAdapter());
        this.protocolAdapter.addAdapter(new SetChannelPropertiesResponseAdapter());
        this.protocolAdapter.addAdapter(new SetCredentialsError.Adapter());
        this.protocolAdapter.addAdapter(new SetCredentialsRequestAdapter());
        this.protocolAdapter.addAdapter(new SetCredentialsResponseAdapter());
        this.protocolAdapter.addAdapter(new SetEndpointFilterErrorAdapter());
        this.protocolAdapter.addAdapter(new SetEndpointFilterRequestAdapter());
        this.protocolAdapter.addAdapter(new SetEndpointFilterResponseAdapter());
        this.protocolAdapter.addAdapter(new SetEndpointPropertiesErrorAdapter());
        this.protocolAdapter.addAdapter(new SetEndpointPropertiesRequest.Adapter());
        this.protocolAdapter.addAdapter(new SetEndpointPropertiesResponseAdapter());
        this.protocolAdapter.addAdapter(new SetEndpointPropFilterErrorAdapter());
        this.protocolAdapter.addAdapter(new SetEndpointPropFilterRequestAdapter());
        this.protocolAdapter.addAdapter(new SetEndpointPropFilterResponseAdapter());
        this.protocolAdapter.addAdapter(new TxtmsgErrorAdapter());
        this.protocolAdapter.addAdapter(new TxtmsgRequestAdapter());
        this.protocolAdapter.addAdapter(new TxtmsgResponseAdapter());
        this.protocolAdapter.addAdapter(new TxtmsgUnsolicitedAdapter());
    }

    @Override
    public void onMessageReceived(Message message) {
        // Control messages are decoded and published with their transaction id; media messages
        // bypass decoding; any other type is dropped without logging.
        switch (message.getType()) {
            case CONTROL:
                // Only control traffic is logged here, which keeps the per-packet media path free
                // of log calls.
                Log.v("Received message: " + message);
                processControlMessage((ControlMessage) message);
                return;
            case MEDIA:
                processMediaMessage((MediaMessage) message);
                return;
            default:
                return;
        }
    }

    /**
     * Decodes one control message and publishes it. On a decoding failure nothing is emitted, so a
     * request waiting for that reply keeps waiting rather than failing.
     */
    private void processControlMessage(ControlMessage message) {
        Object type;
        try {
            type = this.protocolAdapter.fromMessage(message);
        } catch (IllegalArgumentException e) {
            Log.e(e, "Ignoring unknown message: " + message);
            return;
        }
        // The transaction id travels with the decoded object because the decoded object alone
        // carries none that acceptsResponse could match against a request.
        this.messageStream.onNext(Notification.createOnNext(new MessageTransactionId(type, message.getTransactionId())));
    }

    private void processMediaMessage(MediaMessage message) {
        this.mediaMessageStream.onNext(message);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> Observable<T> register(Class<T> messageType) {
        if (MediaMessage.class.isAssignableFrom(messageType)) {
            return (Observable<T>) this.mediaMessageStream;
        }
        // Error notifications fail isRegisteredType and are dropped, so register subscribers never
        // see connection-state errors and keep receiving after a reconnect; the transaction id is
        // stripped off.
        return (Observable<T>) this.messageStream
                .filter(n -> isRegisteredType(messageType, n))
                .map(n -> n.getValue().messageType);
    }

    private static boolean isRegisteredType(Class<?> messageType, Notification<MessageTransactionId> n) {
        // isOnNext is checked first because getValue is null on error notifications.
        return n.isOnNext() && messageType.isAssignableFrom(n.getValue().messageType.getClass());
    }

    @Override
    @CheckReturnValue
    public <R, E> Single<Response<R, E>> sendRequest(Object protocolMessage, final Class<R> successClass, final Class<E> errorClass) {
        // Encoding runs at call time, so an exception from toMessage reaches the caller directly.
        // The transaction id is also fixed here, so every resubscription re-sends the same message
        // with the same id.
        final Message message = this.protocolAdapter.toMessage(protocolMessage);
        return this.messageStream
                .map(MessageRouterImpl::unwrapNotification)
                .filter(n -> acceptsResponse(message, successClass, errorClass, n))
                .map(n -> toResponse(successClass, errorClass, n))
                .mergeWith(Completable.fromAction(() -> sendOnSubscribe(protocolMessage, message)))
                .firstOrError();
    }

    /**
     * The thrown Exception wraps the notification's error as its cause, so a sendRequest
     * subscriber sees an Exception whose cause is the ConnectionStateChangedException.
     */
    private static MessageTransactionId unwrapNotification(Notification<MessageTransactionId> notification) throws Exception {
        if (notification.isOnNext()) {
            return notification.getValue();
        }
        throw new Exception(notification.getError());
    }

    // Accepts only messages whose transaction id and type both match the request.
    private static boolean acceptsResponse(Message message, Class<?> successClass, Class<?> errorClass, MessageTransactionId n) {
        // For a request that is not a control message there is no id to compare, so the
        // transaction always counts as matching and only the type decides. Example: a control
        // request with id 7 expecting S rejects an S with id 9 (first warning), rejects a T with
        // id 7 (second warning), and accepts an S with id 7.
        boolean transactionMatches = message.getType() != Message.Type.CONTROL || ((ControlMessage) message).getTransactionId() == n.transactionId;
        // A null class means that side of the response is not accepted, so passing null for
        // errorClass makes only success types match.
        boolean acceptType = (successClass != null && successClass.isAssignableFrom(n.messageType.getClass())) || (errorClass != null && errorClass.isAssignableFrom(n.messageType.getClass()));
        if (acceptType && !transactionMatches) {
            // The ControlMessage cast is only reached for control requests, since for any other
            // request transactionMatches is true and this branch cannot be taken.
            Log.w("Received message for matching type but unknown transactionId. Expected transactionId: " + ((ControlMessage) message).getTransactionId() + ", actual: " + n.transactionId + ". Message: " + n.messageType);
            return false;
        } else if (!acceptType && transactionMatches) {
            // For a non-control request every message of another type lands here, because its
            // transaction always matches.
            Log.w("Received message for matching transactionId but unknown type: " + n.messageType + ". Accepting types " + successClass + ", " + errorClass);
            return false;
        } else {
            // Reached when both checks agree: true when id and type match, false without logging
            // for unrelated traffic, which is the common case.
            return acceptType;
        }
    }

    @SuppressWarnings("unchecked")
    private static <R, E> Response<R, E> toResponse(Class<R> successClass, Class<E> errorClass, MessageTransactionId n) {
        if (successClass != null && successClass.isAssignableFrom(n.messageType.getClass())) {
            return (Response<R, E>) Response.success(n.messageType);
        }
        if (errorClass != null && errorClass.isAssignableFrom(n.messageType.getClass())) {
            return (Response<R, E>) Response.error(n.messageType);
        }
        throw new IllegalArgumentException("Can't map " + n.messageType.getClass() + " to either " + successClass + " or " + errorClass);
    }

    /**
     * Runs on subscription, once the request already listens on the stream, so a reply that
     * arrives before sendMessage returns is not missed.
     */
    private void sendOnSubscribe(Object protocolMessage, Message message) {
        Log.d("Sending event: " + protocolMessage);
        // A false return becomes an IllegalStateException inside Completable.fromAction, so the
        // request's Single fails with it; nothing is retried.
        if (!this.connectionManager.sendMessage(message)) {
            throw new IllegalStateException("Can't send message " + message);
        }
    }

    @Override
    public void onConnectionStateChanged(ConnectionManager.State oldState, ConnectionManager.State newState, ConnectionManager.Reason reason) {
        Log.d("onConnectionStateChanged: " + oldState + ", " + newState + ", " + reason);
        if (oldState == ConnectionManager.State.CONNECTED || oldState == ConnectionManager.State.DISCONNECTED) {
            // Pushed as an item, not as onError on the subject, so the subject stays usable. The
            // logger warns, register streams skip it, pending requests fail, and requests
            // subscribed afterward are unaffected because a PublishSubject does not replay.
            this.messageStream.onNext(Notification.createOnError(new ConnectionStateChangedException(reason)));
        }
    }

    @Override
    public void sendMediaMessage(byte[] media, int count) {
        MediaMessage request = new MediaMessage();
        request.writeByteArray(media, count);
        this.connectionManager.sendMessage(request);
    }

    /**
     * Pairs a decoded control message with the transaction id of the wire message it came from.
     * Despite its name, messageType holds the decoded object itself, whose getClass is what
     * register and sendRequest match against.
     */
    private static class MessageTransactionId {
        private final Object messageType;
        private final int transactionId;

        private MessageTransactionId(Object messageType, int transactionId) {
            this.messageType = messageType;
            this.transactionId = transactionId;
        }
    }

    /**
     * Unchecked and built without a message, so only the overridden toString shows the reason in
     * logs. It reaches sendRequest subscribers as the cause of the Exception thrown in
     * unwrapNotification.
     */
    private static class ConnectionStateChangedException extends RuntimeException {
        private final ConnectionManager.Reason reason;

        private ConnectionStateChangedException(ConnectionManager.Reason reason) {
            this.reason = reason;
        }

        public ConnectionManager.Reason getReason() {
            return this.reason;
        }

        @Override
        public String toString() {
            return "ConnectionStateChangedException{reason=" + this.reason + '}';
        }
    }
}
