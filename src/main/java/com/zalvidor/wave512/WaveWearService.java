package com.zalvidor.wave512;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;
import com.zalvidor.wave512.thinclient.channel.Channel;
import com.zalvidor.wave512.thinclient.channel.ChannelManager;
import com.zalvidor.wave512.thinclient.logging.WtcLog;
import com.zalvidor.wave512.thinclient.model.WSDKGroupModel;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.SetCredentialsResponse;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;
import com.zalvidor.wave512.thinclient.sdk.session.BaseSessionManagerListener;
import com.zalvidor.wave512.thinclient.sdk.session.SignOutReason;
import com.zalvidor.wave512.thinclient.session.WaveSessionController;
import com.zalvidor.wave512.thinclient.session.WtcWeakReferenceHandler;
import com.zalvidor.wave512.thinclient.textmessaging.WtcClientTextMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Listens for communication from Wear devices and sends associated responses as needed.
 */
public class WaveWearService extends WearableListenerService implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, MessageApi.MessageListener, WtcWeakReferenceHandler.WeakReferenceHandlerTarget,
        ChannelManager.OnChannelActivationStateUpdatedListener, ChannelManager.OnChannelSpeakerListener {

    private static final String TAG = WtcLog.TAG(WaveWearService.class);

    //Keys for the phone's message API (relevant to add after calling the corresponding path).
    public static final String GROUPS_DATA_KEY = "GROUPS";
    /**
     * ID_KEY and TEXT_KEY are also read from incoming wearable messages, so changing them affects
     * both directions.
     */
    public static final String NAME_KEY = "name";
    public static final String ID_KEY = "id";
    public static final String TXABLE_KEY = "txable";
    public static final String SPEAKING_KEY = "speaking";
    public static final String TEXT_SUCCESSFUL_KEY = "textsuccessful";
    public static final String SELF_KEY = "isself";
    public static final String FROM_KEY = "fromname";
    public static final String TEXT_KEY = "text";
    public static final String EPS_KEY = "eps";

    //Paths for  the phone's message API
    private static final String SHARE_GROUPS_DATA_PATH = "/share_groups";
    private static final String UPDATE_EP_PATH = "/update_ep";
    private static final String TEXT_INCOMING_PATH = "/text_incoming";
    /**
     * This path is used both for the wearable's send request and for the success reply sent back.
     */
    private static final String TEXT_OUTGOING_PATH = "/text_outgoing";
    private static final String NOT_CONNECTED_PATH = "/not_connected";

    private GoogleApiClient mGoogleApiClient;

    /**
     * Refreshed by a node lookup before every send.
     */
    private List<Node> connectedNodes;

    private void initGoogleApiClient() {
        // addApiIfAvailable lets the client connect even if the Wearable API is unavailable,
        // instead of failing the whole connection.
        this.mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApiIfAvailable(Wearable.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initGoogleApiClient();
        // The connection is asynchronous; onConnected pushes the group list once it completes.
        mGoogleApiClient.connect();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // The handler and listeners are attached only in onStartCommand, not in onCreate. Session
        // events therefore arrive only after a start command.
        setupApplicationData();
        return START_NOT_STICKY;
    }

    private void setupApplicationData() {
        if (getSession() != null) {
            getSession().attach(mHandler);
            getChannelManager().addChannelsActivatedListener(this);
            getChannelManager().addChannelSpeakersListener(this);
            ((ApplicationWave) getApplication()).getSessionManager().addListener(mSessionListener);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getSession() != null) {
            getSession().detach(mHandler);
            getChannelManager().removeChannelsActivatedListener(this);
            getChannelManager().removeChannelSpeakersListener(this);
            ((ApplicationWave) getApplication()).getSessionManager().removeListener(mSessionListener);
        }

        if (this.mGoogleApiClient != null) {
            this.mGoogleApiClient.disconnect();
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        WtcLog.info(TAG, "Android wear: mobile onConnected()", WtcLog.LOG_CATEGORIES.DATA);
        // Requires a session with a data controller, because sendGroupsDataToWear dereferences
        // both.
        if (getSession() != null && getSession().getDataController() != null) {
            this.sendGroupsDataToWear();
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        WtcLog.info(TAG, "Android wear: mobile onConnectionSuspended()", WtcLog.LOG_CATEGORIES.CONNECTING, WtcLog.LOG_CATEGORIES.DATA);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        WtcLog.info(TAG, "Android wear: mobile onConnectionFailed(" + connectionResult + ")", WtcLog.LOG_CATEGORIES.CONNECTING, WtcLog.LOG_CATEGORIES.DATA);
    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {

        WtcLog.info("WEAR","message received: path = " + messageEvent.getPath().toString(),WtcLog.LOG_CATEGORIES.DATA);
        // Only these two paths are acted on; any other path is only logged.
        if (messageEvent.getPath().equals(SHARE_GROUPS_DATA_PATH)) {

            // Groups are shared only while the session reports connected. Otherwise the wearable
            // gets NOT_CONNECTED_PATH with no payload.
            if (getSession() != null && getSession().isConnected()) {
                sendGroupsDataToWear();
            } else {
                notifyNotConnected();
            }

        } else if(messageEvent.getPath().equals(TEXT_OUTGOING_PATH)) {

            // The outcome goes back on the same path as a single boolean under
            // TEXT_SUCCESSFUL_KEY.
            boolean successfulText = sendTextFromWear(messageEvent);

            DataMap textInfo = new DataMap();
            textInfo.putBoolean(TEXT_SUCCESSFUL_KEY, successfulText);

            sendDataMessageToWear(textInfo, TEXT_OUTGOING_PATH);
        }
    }

    /**
     * Notifies the Wave wearable app that it isn't connected and can't perform it's basic functions
     */
    private void notifyNotConnected() {
        this.sendDataMessageToWear(null, NOT_CONNECTED_PATH);
    }

    /**
     * Generates the {@link DataMap} containing group information and sends it to the Wave wearable app.
     */
    private void sendGroupsDataToWear() {
        List<WSDKGroupModel> groups = getSession().getDataController().getGroups();
        ArrayList<DataMap> groupsInfo = new ArrayList<>();
        for (WSDKGroupModel group : groups) {
            DataMap groupInfo = new DataMap();
            groupInfo.putString(NAME_KEY, group.getName());
            groupInfo.putString(ID_KEY, String.valueOf(group.getIdentifier().value()));
            groupInfo.putBoolean(TXABLE_KEY, isTXableGroup(group));
            groupInfo.putString(SPEAKING_KEY, getSpeakingEndpoints(group.getIdentifier()));
            groupsInfo.add(groupInfo);
        }

        DataMap groupsInfoDataMap = new DataMap();
        groupsInfoDataMap.putDataMapArrayList(GROUPS_DATA_KEY, groupsInfo);

        this.sendDataMessageToWear(groupsInfoDataMap, SHARE_GROUPS_DATA_PATH);
    }

    /**
     * Serializes the supplied {@link DataMap} and sends it as a message with the supplied path
     * to the Wave wearable app, looking up the connected nodes first.
     *
     * @param dataMap The {@link DataMap}  to send or null if no {@link DataMap} is needed.
     * @param path The path associated with the supplied {@link DataMap}.
     */
    private void sendDataMessageToWear(final DataMap dataMap, final String path) {
        WtcLog.info("WEAR","message sent: path = " + path,WtcLog.LOG_CATEGORIES.DATA);

        final byte[] dataMapByteArray;
        // A null map sends the message with no payload bytes.
        if (dataMap != null) {
            dataMapByteArray = dataMap.toByteArray();
        } else {
            dataMapByteArray = null;
        }

        final byte[] bs = dataMapByteArray;
        // Every send fetches the nodes asynchronously and sends from the callback, so nodes that
        // connected or disconnected since the last send are taken into account.
        Wearable.NodeApi.getConnectedNodes(this.mGoogleApiClient).setResultCallback(new ResultCallback<NodeApi.GetConnectedNodesResult>() {
            @Override
            public void onResult(NodeApi.GetConnectedNodesResult getConnectedNodesResult) {
                // Whichever lookup returns last replaces the cached list.
                connectedNodes = getConnectedNodesResult.getNodes();
                sendMessageToAllConnectedNodes(bs, path);
            }
        });
    }

    private boolean sendTextFromWear(MessageEvent messageEvent) {
        // Expects ID_KEY and TEXT_KEY in the payload. A missing session or data controller and an
        // IllegalStateException give a false result; a non-numeric id throws
        // NumberFormatException, which propagates.
        DataMap textMessage = DataMap.fromByteArray(messageEvent.getData());
        String groupId = textMessage.getString(ID_KEY);
        String text = textMessage.getString(TEXT_KEY);
        boolean retval = true;

        try {
            WaveSessionController mSession = this.getSession();
            if (mSession != null && mSession.getDataController() != null) {
                mSession.getDataController().sendGroupTextMessage(text, ChannelId.create(Integer.valueOf(groupId)));
            } else {
                retval = false;
            }
        } catch (IllegalStateException e) {
            retval = false;
        }

        return retval;
    }

    /**
     * Any given message must be sent to all the nodes that are currently connected.
     *
     * @param dataMapByteArray A byte array representing the data
     * @param path The path associated with the event message.
     */
    private void sendMessageToAllConnectedNodes(byte[] dataMapByteArray, String path) {
        // Send results are not checked; each node gets the same bytes and path.
        for (Node node : connectedNodes) {
            Wearable.MessageApi.sendMessage(mGoogleApiClient, node.getId(), path, dataMapByteArray);
        }
    }

    /**
     * Determines if the supplied group is TX'able.
     * @param groupModel {@link WSDKGroupModel} to check for.
     * @return A boolean indicating if the group is TX'able.
     */
    private boolean isTXableGroup(WSDKGroupModel groupModel) {
        ChannelId chanId = groupModel.getIdentifier();
        // A null id, or a missing manager or channel, all give false.
        if (chanId != null) {
            ChannelManager manager = getChannelManager();
            if (manager != null) {
                Channel clientChannel = manager.getChannel(chanId);
                if (clientChannel != null) {
                    return clientChannel.getProperties().canTransmit();
                }
            }

        }

        return false;
    }

    /**
     * Sends the speaking endpoint update to the Wave wearable app.
     *
     * @param groupId The id of the group associated with the TX.
     * @param speakingEPs The string of the speaking endpoints to include in the update.
     */
    private void sendSpeakingEndpointUpdate(int groupId, String speakingEPs) {
        DataMap speakingEndpointInfo = new DataMap();
        // The id is sent as a decimal string, the same form as ID_KEY in the group list.
        speakingEndpointInfo.putString(ID_KEY, String.valueOf(groupId));
        speakingEndpointInfo.putString(EPS_KEY, speakingEPs);
        this.sendDataMessageToWear(speakingEndpointInfo, UPDATE_EP_PATH);
    }

    /**
     @return The String of the speaking endpoints to include with the update.
     */
    private String getSpeakingEndpoints(ChannelId groupId) {
        // Needs a non-null session and data controller.
        return getSession().getDataController().getSpeakingEndpointsDisplayNamesForGroup(groupId);
    }

    /**
     * Syncs the incoming text message with the Wave wearable app.
     *
     * @param groupId The id of the group in which the text is going to.
     * @param fromName The display name of the sender.
     * @param text The text of the text message.
     * @param isSelf A boolean indicating whether or not the message is from self.
     */
    private void syncTextWithWear(int groupId, String fromName, String text, boolean isSelf) {
        DataMap textMessageInfo = new DataMap();
        textMessageInfo.putString(ID_KEY, String.valueOf(groupId));
        textMessageInfo.putString(FROM_KEY, fromName);
        textMessageInfo.putString(TEXT_KEY, text);
        textMessageInfo.putBoolean(SELF_KEY, isSelf);
        this.sendDataMessageToWear(textMessageInfo, TEXT_INCOMING_PATH);
    }

    /**
     * Routes session events to the wearable: 128 forwards a text. The channel manager's listeners
     * resend all groups on activation and the speakers on talker changes; the session manager's
     * resend all groups on sign-in and send not-connected on sign-out.
     */
    private final WtcWeakReferenceHandler mHandler = new WtcWeakReferenceHandler(this, WaveWearService.class.getSimpleName());

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {

            // Incoming text message
            case 128:
                WtcClientTextMessage textMessage = (WtcClientTextMessage) msg.obj;
                // Already-read messages are not forwarded. The group is the message's own.
                if (!textMessage.hasBeenRead()) {
                    int id = textMessage.getChannelID().value();
                    String text = textMessage.getText();
                    String fromName = textMessage.getDisplayName();
                    // Nothing is forwarded unless both the self identifier and the message's
                    // endpoint id are known. isSelf is true when they are equal.
                    if (getSession() != null && getSession().getDataController() != null && getSession().getDataController().getSelfEndpoint() != null && getSession().getDataController().getSelfEndpoint().getIdentifier() != null) {
                        if (textMessage.getEndpointId() != null) {
                            boolean isSelf = getSession().getDataController().getSelfEndpoint().getIdentifier().equals(textMessage.getEndpointId());
                            syncTextWithWear(id, fromName, text, isSelf);
                        }
                    }
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onChannelActivationStateUpdate(List<Channel> activatedChannels, List<Channel> deactivatedChannels) {
        sendGroupsDataToWear();
    }

    @Override
    public void onChannelSpeakersUpdate(Set<? extends ChannelId> channelsWithSpeakers) {
        // Every group is updated, so groups whose talkers stopped are cleared too.
        for (WSDKGroupModel group : getSession().getDataController().getGroups()) {
            sendSpeakingEndpointUpdate(group.getIdentifier().value(), getSpeakingEndpoints(group.getIdentifier()));
        }
    }

    private final BaseSessionManagerListener mSessionListener = new BaseSessionManagerListener() {
        @Override
        public void onSignedIn(SetCredentialsResponse setCredentialsResponse) {
            sendGroupsDataToWear();
        }

        @Override
        public void onSignedOut(SignOutReason signOutReason, String administrativeContact, String deviceId) {
            notifyNotConnected();
        }
    };

    private WaveSessionController getSession() {
        // Assumes the application class is ApplicationWave. The session is looked up fresh on
        // every call, never cached.
        ApplicationWave APP = (ApplicationWave) getApplication();
        return APP.getSession();
    }

    private ChannelManager getChannelManager() {
        return ((ApplicationWave) getApplication()).getChannelManager();
    }
}
