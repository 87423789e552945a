package standin.server;

import com.zalvidor.wave512.thinclient.sdk.network.ConnectionManager;
import com.zalvidor.wave512.thinclient.sdk.network.Interceptor;
import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.router.MessageRouterExtKt;
import com.zalvidor.wave512.thinclient.sdk.router.MessageRouterImpl;

/**
 * PLAIN STAND-IN, part of the stand-in push-to-talk server (see {@link StandInServer}): turns WTCP
 * control messages into the app's message objects and back with the app's own MessageRouterImpl,
 * so the server registers exactly the adapters the app does and both sides speak the same bytes.
 * The router is given this object as its connection: what the router "sends" is the encoded
 * message, handed back to the caller of {@link #encode}.
 */
final class Codec implements ConnectionManager {

    private final MessageRouterImpl router;
    private Object decoded;
    private Message encoded;

    Codec() {
        router = new MessageRouterImpl(this);
        router.register(Object.class).subscribe(message -> decoded = message);
    }

    /** The message object of a control message, or null when no adapter of the app reads it. */
    synchronized Object decode(ControlMessage message) {
        decoded = null;
        router.onMessageReceived(message);
        Object result = decoded;
        decoded = null;
        return result;
    }

    /** The WTCP message of a message object, as the app's adapters write it. */
    synchronized Message encode(Object message) {
        encoded = null;
        MessageRouterExtKt.sendMessage(router, message);
        Message result = encoded;
        encoded = null;
        if (result == null) {
            throw new IllegalArgumentException("Not encoded: " + message);
        }
        return result;
    }

    @Override
    public boolean sendMessage(Message message) {
        encoded = message;
        return true;
    }

    @Override
    public State getConnectionState() {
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
