/*
 * Runs the watch side of a message exchange with connected nodes over the Wearable message API. It
 * asks for group data by sending an empty message, stores the group list it receives, and shows it
 * through GroupsFragment or a static card. A tap on compose-text starts dictation, the spoken text
 * waits in textToSend while a confirmation fragment counts down, and then it is sent. The reply to
 * that send starts a confirmation screen and closes this activity. Message handlers, fragments and
 * the speech result all share groupsInfo, mGroupsFragment, textToSend and the stored speech group.
 */
package com.zalvidor.wave512;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.wearable.activity.ConfirmationActivity;
import android.support.wearable.view.CardFragment;
import android.util.Log;
import android.view.View;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity implements GoogleApiClient.ConnectionCallbacks,
                                                      GoogleApiClient.OnConnectionFailedListener,
                                                      MessageApi.MessageListener,
                                                      GroupsFragment.OnFragmentInteractionListener,
                                                      FragmentGroupCard.OnFragmentInteractionListener,
                                                      WearFragmentConfirmText.OnFragmentInteractionListener {

    //Constants
    static final String TAG = "WEAR";
    /**
     * Fragment tags used to find the groups pager and the confirm-text fragment again through the
     * fragment manager.
     */
    private static final String GROUPS_FRAGMENT_KEY = "GROUPS";
    private static final String CONFIRMTEXT_FRAGMENT_KEY = "CONFIRMTEXT";
    /**
     * The same path is used to request group data (sent with a null payload) and to receive it.
     */
    private static final String SHARE_GROUPS_DATA_PATH = "/share_groups";
    private static final String NOT_CONNECTED_PATH = "/not_connected";
    /**
     * Carries the outgoing text, and a reply on the same path carries TEXT_SUCCESSFUL_KEY.
     */
    private static final String TEXT_OUTGOING_PATH = "/text_outgoing";
    private static final String TEXT_INCOMING_PATH = "/text_incoming";
    private static final String UPDATE_EP_PATH = "/update_ep";
    /**
     * Matched in onActivityResult to pick out the speech recognizer's result.
     */
    private static final int SPEECH_REQUEST_CODE = 0;
    /**
     * DataMap keys for message payloads; GroupsFragment reads NAME_KEY, ID_KEY, SPEAKING_KEY and
     * TXABLE_KEY from each group entry.
     */
    public static final String GROUPS_DATA_KEY = "GROUPS";
    public static final String NAME_KEY = "name";
    public static final String ID_KEY = "id";
    public static final String TXABLE_KEY = "txable";
    public static final String EPS_KEY = "eps";
    public static final String SPEAKING_KEY = "speaking";
    public static final String TEXT_KEY = "text";
    public static final String FROM_KEY = "fromname";
    public static final String SELF_KEY = "isself";
    public static final String TEXT_SUCCESSFUL_KEY = "textsuccessful";

    //members for initializing Google API clients
    private GoogleApiClient mGoogleApiClient;
    /**
     * Replaced as a whole by each groups message; GroupsFragment reads it through getGroupsInfo
     * and writes speaking text into its entries in place.
     */
    private ArrayList<DataMap> groupsInfo;
    /**
     * Filled by the first node lookup. It is assigned only while null, so later sends reuse this
     * list. An empty result is not kept, so the next send looks the nodes up again.
     */
    private List<Node> connectedNodes;

    //Handles the active fragment object
    private GroupsFragment mGroupsFragment;

    /**
     * The text waiting for confirmation. It is set in onActivityResult, sent when the confirm
     * timer finishes, and cleared in onPause.
     */
    DataMap textToSend;

    /**
     * The group of the dictation that showSpeechInput started, read back in onActivityResult.
     */
    private String speechGroupName;
    private String speechGroupId;

    /**
     * Activity Lifecycle
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //initialize Google API client
        initGoogleApiClient();
        // Groups are requested here and again in onConnected, so a request goes out once more
        // after each connection.
        requestGroupsData();
        // The handlers below use views from this layout, such as activity_main_nodatamsg and
        // watch_container.
        setContentView(R.layout.activity_main);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Connecting and adding the listener here pairs with the removal and disconnect in
        // onPause, so messages reach this activity only while it is resumed.
        mGoogleApiClient.connect();
        Wearable.MessageApi.addListener(mGoogleApiClient, this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Wearable.MessageApi.removeListener(mGoogleApiClient, this);
        mGoogleApiClient.disconnect();
        textToSend = null;
    }

    /**
     * ::Google Api Callbacks
     *
     * @param bundle
     */
    @Override
    public void onConnected(Bundle bundle) {
        Log.i(TAG, "Android wear: wear onConnected()");
        // Each new connection asks for group data again.
        requestGroupsData();
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Suspension and failure are only logged and do not start a retry.
        Log.i(TAG, "Android wear: wear onConnectionSuspended()");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.i(TAG, "Android wear: wear onConnectionFailed(" + connectionResult + ")");
    }

    /**
     * ::Fragment Interaction interfaces
     *
     * @param uri
     */

    @Override
    public void onFragmentInteraction(Uri uri) {
        if (uri.equals(WearFragmentConfirmText.URI_SEND_TEXT_INTERACTION)) {
            // Sends the pending text; the confirm fragment stays until the reply on
            // TEXT_OUTGOING_PATH calls onTextSent, which finishes the activity.
            sendMessageToWear(textToSend, TEXT_OUTGOING_PATH);
        } else if (uri.equals(WearFragmentConfirmText.URI_CANCEL_TEXT_INTERACTION)){
            // Cancel only removes the confirm fragment by its tag; textToSend stays until it is
            // replaced or cleared in onPause.
            getFragmentManager().beginTransaction()
                    .remove(getFragmentManager().findFragmentByTag(CONFIRMTEXT_FRAGMENT_KEY)).commit();
        }
    }

    /**
     * Messaging received interface
     *
     * @param messageEvent
     */
    @Override
    public void onMessageReceived(final MessageEvent messageEvent) {
        Log.i(TAG, "message received: path = " + messageEvent.getPath().toString());
        if (messageEvent.getPath().equals(SHARE_GROUPS_DATA_PATH)) {
            // The list is stored even when the UI is not refreshed, so later reads see the newest
            // groups.
            groupsInfo = DataMap.fromByteArray(messageEvent.getData()).getDataMapArrayList(GROUPS_DATA_KEY);
            // The UI is refreshed only when the confirm fragment is absent or hidden, so new group
            // data does not replace the text waiting for confirmation.
            if (getFragmentManager().findFragmentByTag(CONFIRMTEXT_FRAGMENT_KEY) == null || !getFragmentManager().findFragmentByTag(CONFIRMTEXT_FRAGMENT_KEY).isVisible()) {
                onGroupsInfoReceived();
            }
        } else if (messageEvent.getPath().equals(TEXT_OUTGOING_PATH)) {
            boolean textSuccessful = DataMap.fromByteArray(messageEvent.getData()).getBoolean(TEXT_SUCCESSFUL_KEY);
            onTextSent(textSuccessful);
        } else if (messageEvent.getPath().equals(NOT_CONNECTED_PATH)) {
            // Replacing the container with the card also clears mGroupsFragment inside
            // showCardFragment.
            showCardFragment(R.string.disconnected_title, R.string.disconnected_message);
        } else if (messageEvent.getPath().equals(UPDATE_EP_PATH)) {
            onSpeakingEndpointUpdate(messageEvent);
        } else if (messageEvent.getPath().equals(TEXT_INCOMING_PATH)) {
            onTextMessageReceived(messageEvent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with other request codes, or a cancelled recognition, are ignored.
        if (requestCode == SPEECH_REQUEST_CODE && resultCode == RESULT_OK) {
            List<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            // Only the first candidate from the recognizer is used.
            String spokenText = results.get(0);

            // The group name and id are those kept by showSpeechInput.
            String groupName = speechGroupName;
            String groupId = speechGroupId;

            DataMap textMessage = new DataMap();
            textMessage.putString(NAME_KEY, groupName);
            textMessage.putString(ID_KEY, groupId);
            textMessage.putString(TEXT_KEY, spokenText);
            // Keeps the message for onFragmentInteraction. The fragment is added rather than
            // replaced, so the groups pager stays underneath and is seen again after a cancel.
            textToSend = textMessage;
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.watch_container, WearFragmentConfirmText.newInstance(spokenText), CONFIRMTEXT_FRAGMENT_KEY);
            fragmentTransaction.commit();
        }
    }

    /**
     * Displays the group page fragment containing separate card view for
     * PTT and compose message option for each group
     */
    private void onGroupsInfoReceived() {
        // Any groups message, even an empty one, hides the no-data text.
        findViewById(R.id.activity_main_nodatamsg).setVisibility(View.GONE);
        if (groupsInfo.isEmpty()) {
            showCardFragment(R.string.no_talkgroups_title, R.string.no_talkgroups_message);
        } else {
            // A pager already placed under the tag is refreshed in place. Otherwise the kept
            // instance, or a new one, is put into the container.
            GroupsFragment groupsFragment = (GroupsFragment) getFragmentManager().findFragmentByTag(GROUPS_FRAGMENT_KEY);
            if (groupsFragment != null) {
                mGroupsFragment = groupsFragment;
                mGroupsFragment.onGroupsDataChanged();
            } else {
                // mGroupsFragment is null after any showCardFragment call, so a card shown earlier
                // leads to a new pager fragment here.
                if (mGroupsFragment == null) {
                    mGroupsFragment = new GroupsFragment();
                }
                getFragmentManager()
                        .beginTransaction()
                        .replace(R.id.watch_container, mGroupsFragment, GROUPS_FRAGMENT_KEY)
                        .commit();
            }
        }
    }

    public void showSpeechInput(String groupName, String groupId) {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        // Stored before dictation starts, because the speech result carries only the text and
        // onActivityResult reads the group from these fields.
        speechGroupName = groupName;
        speechGroupId = groupId;
        startActivityForResult(intent, SPEECH_REQUEST_CODE);
    }

    private void sendMessageToWear(DataMap dataMap, final String path) {
        final byte[] dataMapByteArray;
        // A null map gives a null payload, which is how requests such as the groups request are
        // sent.
        if (dataMap != null) {
            dataMapByteArray = dataMap.toByteArray();
        } else {
            dataMapByteArray = null;
        }
        Log.i(TAG, "send message: path = " + path);
        // On the first send, the node lookup is asynchronous, and the message goes out from its
        // callback. Later sends use the stored list at once.
        if (connectedNodes == null) {
            Wearable.NodeApi.getConnectedNodes(mGoogleApiClient).setResultCallback(
                    new ResultCallback<NodeApi.GetConnectedNodesResult>() {
                        @Override
                        public void onResult(NodeApi.GetConnectedNodesResult getConnectedNodesResult) {
                            connectedNodes = getConnectedNodesResult.getNodes();
                            // Sending happens before the empty check, so an empty result sends
                            // nothing and the next send looks the nodes up again.
                            sendMessageToAllConnectedNodes(dataMapByteArray, path);
                            if (connectedNodes.isEmpty()) {
                                connectedNodes = null;
                            }
                        }
                    }
            );
        } else {
            sendMessageToAllConnectedNodes(dataMapByteArray, path);
        }

    }

    private void sendMessageToAllConnectedNodes(byte[] dataMapByteArray, String path) {
        // Sends one message to each node with the same path and bytes; the send results are not
        // checked.
        for (Node node : connectedNodes) {
            Wearable.MessageApi.sendMessage(mGoogleApiClient, node.getId(), path, dataMapByteArray);
        }
    }

    /**
     * Load group data in a list for the group fragment
     *
     * @return
     */
    public ArrayList<DataMap> getGroupsInfo() {
        // Null until the first groups message has arrived.
        return groupsInfo;
    }

    /**
     * Initialize Google API client on wear
     */
    private void initGoogleApiClient() {
        // With addApiIfAvailable, the client can still be built when the Wearable API is not
        // present on the device.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApiIfAvailable(Wearable.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    }

    private void requestGroupsData() {
        sendMessageToWear(null, SHARE_GROUPS_DATA_PATH);
    }

    private void onSpeakingEndpointUpdate(MessageEvent messageEvent) {
        DataMap endpointInfo = DataMap.fromByteArray(messageEvent.getData());
        String groupId = endpointInfo.getString(ID_KEY);
        // The EPS_KEY value becomes the group's speaking text.
        String speaking = endpointInfo.getString(EPS_KEY);
        // Updates arriving while no groups pager is visible are dropped and do not change
        // groupsInfo.
        if (mGroupsFragment != null && mGroupsFragment.isVisible()) {
            mGroupsFragment.onEndpointsSpeakingUpdated(groupId, speaking);
        }
    }

    private void onTextMessageReceived(MessageEvent messageEvent) {

        DataMap textMessageInfo = DataMap.fromByteArray(messageEvent.getData());
        String groupId = textMessageInfo.getString(ID_KEY);
        String senderName = textMessageInfo.getString(FROM_KEY);
        String text = textMessageInfo.getString(TEXT_KEY);
        boolean isSelfMessage = textMessageInfo.getBoolean(SELF_KEY);
        // Messages marked as sent by this user are not shown.
        if (!isSelfMessage) {
            showCardFragment(senderName, text);
        }
    }

    public void onTextSent(boolean textSuccessful) {
        Intent intent = new Intent(this, ConfirmationActivity.class);
        // The success flag from the reply picks the success or failure animation and message.
        if (textSuccessful) {
            intent.putExtra(ConfirmationActivity.EXTRA_ANIMATION_TYPE,
                    ConfirmationActivity.SUCCESS_ANIMATION);
            intent.putExtra(ConfirmationActivity.EXTRA_MESSAGE,
                    getString(R.string.msg_sent));
        } else {
            intent.putExtra(ConfirmationActivity.EXTRA_ANIMATION_TYPE,
                    ConfirmationActivity.FAILURE_ANIMATION);
            intent.putExtra(ConfirmationActivity.EXTRA_MESSAGE,
                    getString(R.string.msg_failed));
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        // Every send result ends this activity after starting the confirmation screen.
        finish();
    }
    /***
     * Displays a static card when application cannot be used (wear is not connected)
     * or no groups data is available.
     * @param titleId Title on card
     * @param summaryId Description of the card
     */
    private void showCardFragment(int titleId, int summaryId) {
        showCardFragment(getString(titleId), getString(summaryId));
    }

    private void showCardFragment(String title, String summary) {
        // Clearing the reference stops speaking updates from being forwarded, and makes
        // onGroupsInfoReceived find or create a pager again.
        mGroupsFragment = null;
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        CardFragment disconnectedCard = CardFragment.create(title, summary);
        // The card is added without a tag, so it is never found by GROUPS_FRAGMENT_KEY or
        // CONFIRMTEXT_FRAGMENT_KEY.
        fragmentTransaction.replace(R.id.watch_container, disconnectedCard);
        fragmentTransaction.commit();
    }

}
