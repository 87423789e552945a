/*
 * Turns session messages into Android status-bar notifications for private calls, group calls,
 * group texts and Bluetooth disconnects, posts an emergency countdown on request, and cancels
 * notifications when the user opens the matching screen or dismisses them. Session messages reach
 * handleMessage through a WtcWeakReferenceHandler attached to the session, and message 1001
 * carries a WSDKNotificationData that handleNotificationDataType routes to a per-type can-post
 * check and post method. Private call, group call and group text notifications each cycle through
 * their own ten-ID range and keep maps from phone number or group ID to IDs, so later removals
 * cancel exactly those. Group call and group text posts also wait on areEventNotificationsActive,
 * which message 109 sets true one second later. Dismissing a group call or group text notification
 * sends a package-scoped broadcast to an inner receiver that prunes the tracking maps.
 */
package com.zalvidor.wave512.notifications;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.service.notification.StatusBarNotification;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.zalvidor.wave512.ApplicationWave;
import com.zalvidor.wave512.R;
import com.zalvidor.wave512.activities.ActivityHome;
import com.zalvidor.wave512.connecting.ActivityConnectingView;
import com.zalvidor.wave512.receivers.EmergencyBroadcastReceiver;
import com.zalvidor.wave512.settings.ActivitySettings;
import com.zalvidor.wave512.thinclient.channel.ChannelManager;
import com.zalvidor.wave512.thinclient.client.WtcClient;
import com.zalvidor.wave512.thinclient.data.WSDKDataController;
import com.zalvidor.wave512.thinclient.data.WSDKPreferences;
import com.zalvidor.wave512.thinclient.emergency.EmergencyManager;
import com.zalvidor.wave512.thinclient.model.WSDKEndpoint;
import com.zalvidor.wave512.thinclient.notification.WSDKNotificationData;
import com.zalvidor.wave512.thinclient.notification.WSDKNotificationData.WSDKBluetoothDisconnectNotificationData;
import com.zalvidor.wave512.thinclient.notification.WSDKNotificationData.WSDKGroupCallNotificationData;
import com.zalvidor.wave512.thinclient.notification.WSDKNotificationData.WSDKGroupTextNotificationData;
import com.zalvidor.wave512.thinclient.notification.WSDKNotificationData.WSDKNotificationDataType;
import com.zalvidor.wave512.thinclient.notification.WSDKNotificationData.WSDKPrivateCallNotificationData;
import com.zalvidor.wave512.thinclient.sdk.logging.Log;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointPropInfo;
import com.zalvidor.wave512.thinclient.sdk.session.SessionManager;
import com.zalvidor.wave512.thinclient.sdk.session.SignedIn;
import com.zalvidor.wave512.thinclient.session.WaveSessionController;
import com.zalvidor.wave512.thinclient.session.WtcWeakReferenceHandler;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

/**
 * Is the target of the WtcWeakReferenceHandler built in the constructor and attached to the
 * session, so session messages arrive in handleMessage; all notify and cancel calls go through the
 * single system NotificationManager held here.
 */
public class WaveNotificationManager implements WtcWeakReferenceHandler.WeakReferenceHandlerTarget
{
    /**
     * Also passed as the tag of the handler created in the constructor.
     */
    public static final String TAG = WaveNotificationManager.class.getSimpleName();
    /**
     * Used to look up the currently visible activity, which drives the private-call check and
     * every on-screen suppression check.
     */
    private final ApplicationWave mApplication;
    private Context mContext;
    /**
     * Every notify and cancel call in this class goes through this system service, so IDs here
     * share one namespace with the ranges below.
     */
    private NotificationManager mNotificationManager;

    /**
     * Set by the component's inject call in the constructor and null before it; the session must
     * be injected before session.attach runs.
     */
    @Inject
    public WaveSessionController session;
    /**
     * Per-type enable flags; each can-post check treats a null value as disabled.
     */
    @Inject
    public WSDKPreferences preferences;
    /**
     * Resolves endpoint identifiers to endpoints, both to filter group-call speakers and to find
     * the speaker's display name.
     */
    @Inject
    public WSDKDataController dataController;
    @Inject
    public WtcClient client;
    @Inject
    public EmergencyManager emergencyManager;
    /**
     * Its state must be SignedIn before the connection state notification may be posted.
     */
    @Inject
    public SessionManager sessionManager;
    @Inject
    public ChannelManager channelManager;

    /**
     * Registered in the constructor for NOTIFICATION_DELETE_ACTION; handles the delete broadcasts
     * that group call and group text notifications send when dismissed.
     */
    private final CancelledNotificationReceiver cancelReceiver;
    /**
     * Shared by createOnDismissIntent and the receiver's IntentFilter, so the two must stay in
     * step or dismissals stop pruning the maps.
     */
    public static final String NOTIFICATION_DELETE_ACTION = "com.zalvidor.wave512.notification_delete_action";

    public static final String PRIVATE_CALL_GROUP_KEY = "com.zalvidor.wave512.notification_private_call";
    /**
     * Inclusive range of ten IDs, 700 to 709; isPrivateCallNotification tests the same bounds.
     */
    public static final int PRIVATE_CALL_NOTIFICATION_MIN_ID = 700;
    public static final int PRIVATE_CALL_NOTIFICATION_MAX_ID = 709;
    /**
     * Holds the last ID handed out, not the next one: allocation advances it first, so a fresh run
     * gives 701 to the first caller, then 702 up to 709, then wraps to 700.
     */
    private int curPrivateCallNotification_ID = PRIVATE_CALL_NOTIFICATION_MIN_ID;
    /**
     * Phone number to notification ID; one entry per caller, so repeated calls from the same
     * number update one notification.
     */
    private final HashMap<String, Integer> mPrivateCallNotificationIDs;

    public static final String GROUP_CALL_GROUP_KEY = "com.zalvidor.wave512.notification_group_call";
    /**
     * Inclusive range of ten IDs, 800 to 809; the counter also starts at 800 and the first
     * single-group post advances it to 801.
     */
    public static final int GROUP_CALL_NOTIFICATION_MIN_ID = 800;
    public static final int GROUP_CALL_NOTIFICATION_MAX_ID = 809;
    private int curGroupCallNotification_ID = GROUP_CALL_NOTIFICATION_MIN_ID;
    /**
     * Notification ID to the set of group IDs that notification covers; a multi-group notification
     * holds several groups under one ID.
     */
    private final HashMap<Integer, Set<Integer>> mGroupCallNotificationIDs;
    /**
     * Group ID to the identifiers of non-self endpoints currently speaking in it; groups with no
     * speakers are removed, so the key count equals the number of speaking groups.
     */
    private HashMap<Integer, Set<String>> mActiveGroupCallSpeakers;

    public static final String GROUP_TEXT_GROUP_KEY = "com.zalvidor.wave512.notification_group_text_key";
    /**
     * Inclusive range of ten IDs, 900 to 909, shared by all groups; every group text takes a new
     * slot.
     */
    public static final int GROUP_TEXT_NOTIFICATION_MIN_ID = 900;
    public static final int GROUP_TEXT_NOTIFICATION_MAX_ID = 909;
    public static final int GROUP_TEXT_PENDING_INTENT_REQUEST_CODE = 2;
    private int curGroupTextNotification_ID = GROUP_TEXT_NOTIFICATION_MIN_ID;
    /**
     * Group ID to the notification IDs of its text notifications; a group can hold several at
     * once.
     */
    private final HashMap<Integer, Set<Integer>> mGroupTextNotificationIDs;

    public static final String CONNECTION_STATE_GROUP_KEY = "com.zalvidor.wave512.notification_connection_state";
    /**
     * Fixed ID checked by isConnectionNotification.
     */
    public static final int CONNECTION_STATE_NOTIFICATION_ID = 1000;

    public static final String BLUETOOTH_DISCONNECTED_GROUP_KEY = "com.zalvidor.wave512.notification_bluetooth_disconnected";
    /**
     * Used both as the notification ID and as the PendingIntent request code, so repeated
     * disconnects replace one notification.
     */
    public static final int BLUETOOTH_DISCONNECTED_NOTIFICATION_ID = 1100;

    /**
     * Put on every content intent and delete intent this class builds; isNotificationIntent and
     * getNotificationIDFromIntent read it back.
     */
    public static final String NOTIFICATION_ID_EXTRA_KEY = "com.zalvidor.wave512.notification_id";
    public static final String NOTIFICATION_PRIVATE_CALLER_USERNAME_EXTRA_KEY = "com.zalvidor.wave512.notification_private_caller_username";
    public static final String NOTIFICATION_PRIVATE_CALLER_NUMBER_EXTRA_KEY = "com.zalvidor.wave512.notification_private_caller_phone_number";
    public static final String NOTIFICATION_PRIVATE_CALLER_DISPLAY_NAME_EXTRA_KEY = "com.zalvidor.wave512.notification_private_caller_display_name";
    public static final String NOTIFICATION_PRIVATE_CALLER_USER_TYPE_EXTRA_KEY = "com.zalvidor.wave512.notification_private_caller_user_type";
    public static final String NOTIFICATION_IS_MULTIPLE_TALKGROUPS_EXTRA_KEY = "com.zalvidor.wave512.notification_multiple_talkgroups";
    public static final String NOTIFICATION_TALKGROUP_ID_EXTRA_KEY = "com.zalvidor.wave512.notification_talkgroup_id";
    public static final String NOTIFICATION_TALKGROUP_NAME_EXTRA_KEY = "com.zalvidor.wave512.notification_talkgroup_name";

    /**
     * These ranges and the countdown ID are not allocated by the shown counters; this class only
     * classifies the ranges through the static is...Notification helpers and posts the countdown
     * ID directly.
     */
    public static final int REMOTE_EMERGENCY_NOTIFICATION_MIN_ID = 500;
    public static final int REMOTE_EMERGENCY_NOTIFICATION_MAX_ID = 509;
    public static final int PRIVATE_TEXT_NOTIFICATION_MIN_ID = 600;
    public static final int PRIVATE_TEXT_NOTIFICATION_MAX_ID = 609;
    public static final int EMERGENCY_COUNTDOWN_NOTIFICATION_ID = 1200;

    /**
     * Both channels below are created inside this channel group.
     */
    private static final String NOTIFICATION_CHANNEL_GROUP = "com.zalvidor.wave512.notification_group";
    /**
     * Low-importance channel for connection state notifications.
     */
    private final WAVENotificationChannel connectivityChannel;
    /**
     * High-importance channel used by every event notification and the emergency countdown.
     */
    private final WAVENotificationChannel eventChannel;

    /**
     * Returned only when the intent or its extras are null; an intent with extras but no ID key
     * yields 0, because Bundle.getInt defaults to 0.
     */
    public static final int INVALID_NOTIFICATION_ID = -100;
    /**
     * Returned only when the intent or its extras are null; with extras but no talk group key the
     * result is ChannelId 0.
     */
    public static final int INVALID_NOTIFICATION_TALKGROUP_ID = -200;

    @SuppressLint("NewApi")
    public WaveNotificationManager(ApplicationWave application)
    {
        mApplication = application;
        mContext = application;
        // Must come before session.attach below, which calls a method on the injected session
        // field.
        application.getComponent().inject(this);
        mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Connectivity at low importance and events at high importance, both in
        // NOTIFICATION_CHANNEL_GROUP.
        connectivityChannel = new WAVENotificationChannel(mContext.getString(R.string.notification_channel_connectivity),
                "com.zalvidor.wave512.connectivity", 1, NOTIFICATION_CHANNEL_GROUP, false, NotificationManagerCompat.IMPORTANCE_LOW);
        eventChannel = new WAVENotificationChannel(mContext.getString(R.string.notification_channel_events),
                "com.zalvidor.wave512.events", 1, NOTIFICATION_CHANNEL_GROUP, true, NotificationManagerCompat.IMPORTANCE_HIGH);
        // Has an effect only on API 26 and later; below that the channel ID is ignored by the
        // builder.
        createNotificationChannel(connectivityChannel);
        createNotificationChannel(eventChannel);
        // The maps must exist before removeAllWaveEventNotifications below iterates and clears
        // them.
        mActiveGroupCallSpeakers = new HashMap<>();
        mGroupCallNotificationIDs = new HashMap<>();
        mGroupTextNotificationIDs = new HashMap<>();
        mPrivateCallNotificationIDs = new HashMap<>();

        // Group call and group text posts stay off until a 109 message starts the one-second delay
        // that turns them on.
        areEventNotificationsActive = false;
        removeAllWaveEventNotifications();

        // Stops the connection state service at startup; it is started again only when CONNECTING
        // data passes canPostConnectionStateNotification.
        mConnectionStateNotificationManager = new WaveConnectionStateNotificationManager(mContext);
        mConnectionStateNotificationManager.stopConnectionNotificationService();

        // Created last, once the maps, channels and connection manager exist, so a message
        // delivered right after attach finds them ready.
        mHandler = new WtcWeakReferenceHandler(this, TAG);
        session.attach(mHandler);

        cancelReceiver = new CancelledNotificationReceiver();
        // From API 33 a runtime receiver must declare export state; RECEIVER_NOT_EXPORTED limits
        // delivery to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(cancelReceiver, new IntentFilter(NOTIFICATION_DELETE_ACTION), Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(cancelReceiver, new IntentFilter(NOTIFICATION_DELETE_ACTION));
        }
    }

    @Override
    public void handleMessage(Message msg)
    {

        // Message codes not listed fall to default and are ignored.
        switch (msg.what)
        {
            // Turns event posts off at once and schedules them back on after
            // RECONNECT_POST_DELAY_DURATION_MS.
            case 109:
                delayNotificationsAfterReconnect();
                break;
            // Turns event posts off and drops any pending re-enable, but leaves posted
            // notifications in place.
            case 101:
                areEventNotificationsActive = false;
                if(mDelayHandler != null){
                    mDelayHandler.removeCallbacksAndMessages(null);
                }
                break;
            // Like 101, but also cancels all tracked event notifications and stops the connection
            // state service.
            case 910:
                removeAllWaveEventNotifications();
                mConnectionStateNotificationManager.stopConnectionNotificationService();
                areEventNotificationsActive = false;
                if(mDelayHandler != null){
                    mDelayHandler.removeCallbacksAndMessages(null);
                }
                break;

            case 1001:
                // The cast throws ClassCastException if obj is not WSDKNotificationData; a null
                // obj fails inside handleNotificationDataType.
                WSDKNotificationData notificationData = (WSDKNotificationData) msg.obj;
                handleNotificationDataType(notificationData);
                break;

            default:
                break;
        }
    }

    /**
     * Each branch casts to the subtype matching getType(); types not listed here are ignored.
     */
    private void handleNotificationDataType( WSDKNotificationData notificationData){

        // Private calls pass only the preference and no-visible-activity checks; they skip the
        // reconnect delay and the screen checks that group posts use.
        if(notificationData.getType() == WSDKNotificationDataType.PRIVATE_CALL){
            WSDKPrivateCallNotificationData privateCallNotificationData = (WSDKPrivateCallNotificationData) notificationData;
            if(canPostPrivateCallNotification(privateCallNotificationData)){
                postPrivateCallNotification(privateCallNotificationData);
            }
        }else if(notificationData.getType() == WSDKNotificationDataType.GROUP_CALL){
            if(canPostGroupCallNotification()){
                postGroupCallNotification((WSDKGroupCallNotificationData) notificationData);
            }
        }else if(notificationData.getType() == WSDKNotificationDataType.GROUP_TEXT){
            if(canPostGroupTextNotification()){
                postGroupTextNotification((WSDKGroupTextNotificationData) notificationData);
            }
        }else if(notificationData.getType() == WSDKNotificationDataType.CONNECTING){
            // Posts while signed in and connected; otherwise the connection state service is
            // stopped, so this data either shows or hides the notification.
            if(canPostConnectionStateNotification()){
                mConnectionStateNotificationManager.postConnectionStateNotification();
            }
            else{
                mConnectionStateNotificationManager.stopConnectionNotificationService();
            }
        }else if(notificationData.getType() == WSDKNotificationDataType.AWAITING_CONNECTION){
            // No network yet: the foreground "waiting" service shows until WaveConnectivityReceiver
            // sees a connection and stops it.
            ContextCompat.startForegroundService(mContext, new Intent(mContext, AwaitingConnectivityService.class));
        }else if(notificationData.getType() == WSDKNotificationDataType.BLUETOOTH){
            // A Bluetooth update either clears or posts the same fixed-ID notification, so
            // alternating states never stack.
            boolean isConnected = ((WSDKBluetoothDisconnectNotificationData) notificationData).isConnected();
            if(isConnected){
                removeBluetoothDisconnectedNotification();
            }
            else{
                postBluetoothDisconnectNotification();
            }
        }
    }

    private boolean canPostPrivateCallNotification(WSDKPrivateCallNotificationData notificationData){
        boolean canPostPrivateCallNotification = false;

        // A null preferences object counts as disabled, and false is returned.
        if (preferences != null && preferences.getPrivateCallNotificationEnabled()){
            // Private call notifications post only when no activity is current. The broadcaster
            // sends private call data only for a connected incoming call, never for one ending.
            if(mApplication.getCurrentVisibleActivityReference() == null  ){
                canPostPrivateCallNotification = true;
                Log.d("canPostPrivateCallNotification(): True: Private Call Notification Data is NOT Ending");
            }else{
                Log.w("canPostPrivateCallNotification(): False: Current Activity not Null");
            }
        }else{
            Log.w("canPostPrivateCallNotification(): False: WSDKPreferences Null or Private Call Notifications Not Enabled");
        }

        return canPostPrivateCallNotification;
    }

    /**
     * Three gates in order: preference enabled, areEventNotificationsActive true, and no
     * blacklisted screen visible; the caller's own-channel check comes later in
     * postGroupCallNotification.
     */
    private boolean canPostGroupCallNotification(){
        boolean canPostGroupCall = false;
        
        if (preferences != null && preferences.getGroupCallNotificationEnabled()){
            if (areEventNotificationsActive){
                canPostGroupCall = !isOnBlacklistedScreen();
                if(canPostGroupCall){
                    Log.d("canPostGroupCallNotification(): True: isOnBlacklistedScreen()==false");
                }else{
                    Log.w("canPostGroupCallNotification(): False: isOnBlacklistedScreen()==true");                }
            }
            else{
                Log.w("canPostGroupCallNotification(): False: areEventNotificationsActive==false");                }
        }
        else{
            Log.w("canPostGroupCallNotification(): False: WSDKPreferences Null or Group Call Notifications Not Enabled");
        }

        return canPostGroupCall;
    }

    /**
     * Same three gates as canPostGroupCallNotification, but keyed on the text-message preference.
     */
    private boolean canPostGroupTextNotification(){
        boolean canPostGroupText = false;
        
        if (preferences != null && preferences.getTextMessageNotificationEnabled()){
            if (areEventNotificationsActive){
                canPostGroupText = !isOnBlacklistedScreen();
                if(canPostGroupText){
                    Log.d("canPostGroupTextNotification(): True: isOnBlacklistedScreen()==false");
                }else{
                    Log.w("canPostGroupTextNotification(): False: isOnBlacklistedScreen()==true");                }
            }
            else{
                Log.w("canPostGroupTextNotification(): False: areEventNotificationsActive==false");                }
        }
        else{
            Log.w("canPostGroupTextNotification(): False: WSDKPreferences Null or Group Text Notifications Not Enabled");
        }

        return canPostGroupText;
    }

    /**
     * Needs a non-null session, a SignedIn state and a connected session; the two else logs tell
     * whether sign-in or the connection was missing.
     */
    private boolean canPostConnectionStateNotification(){
        boolean canPostConnectionState = false;

        if(session != null){
            if((sessionManager.getState() instanceof SignedIn) && session.isConnected()){
                canPostConnectionState = true;
                Log.d("canPostConnectionStateNotification(): False: Channels and Endpoints have been ready before and session is connenected");
            }else{
                if(!(sessionManager.getState() instanceof SignedIn)){
                    Log.w("canPostConnectionStateNotification(): False: Channels and Endpoints have never been ready");
                }else{
                    Log.w("canPostConnectionStateNotification(): False: Session was not connected");
                }
            }
        }else{
            Log.w("canPostConnectionStateNotification(): False: Current Session is Null");
        }

        return canPostConnectionState;
    }

    /****************************************
     * Bluetooth Disconnect Notification
     ****************************************/
    private void postBluetoothDisconnectNotification(){
        // Opens ActivityHome with the notification ID extra; using the ID as request code keeps
        // this PendingIntent apart from other notifications', and FLAG_UPDATE_CURRENT refreshes
        // its extras.
        Intent intent = new Intent(mContext, ActivityHome.class );
        intent.putExtra(NOTIFICATION_ID_EXTRA_KEY, BLUETOOTH_DISCONNECTED_NOTIFICATION_ID);
        PendingIntent notificationPendingIntent = PendingIntent.getActivity(mContext, BLUETOOTH_DISCONNECTED_NOTIFICATION_ID,
                intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        String contentTitle = mContext.getString(R.string.app_full_name);
        String contentText = mContext.getString(R.string.settings_bluetooth_disconnected);

        // Builds on the event channel and overrides the base title; on API 26 and later the
        // channel's settings govern sound and importance instead of the builder's.
        NotificationCompat.Builder mBuilder = getBaseNotificationBuilder(mContext, eventChannel)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setGroup(BLUETOOTH_DISCONNECTED_GROUP_KEY)
                .setDefaults(Notification.DEFAULT_ALL)
                .setVibrate(new long[0])
                .setAutoCancel(true)
                .setOngoing(false)
                .setContentIntent(notificationPendingIntent);

        Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        mBuilder.setSound(notificationSound);

        // Reuses the fixed ID, so a second disconnect replaces the first, and a long toast is
        // shown alongside.
        mNotificationManager.notify(BLUETOOTH_DISCONNECTED_NOTIFICATION_ID, mBuilder.build());

        // Post a toast notification
        Toast.makeText(mContext, mContext.getString(R.string.settings_bluetooth_disconnected), Toast.LENGTH_LONG).show();
    }

    /****************************************
     * Private Call Notification
     ****************************************/
    private void postPrivateCallNotification(WSDKPrivateCallNotificationData privateCallNotificationData){
        int notificationID;
        // The phone number is the key that ties repeat calls from one caller to one notification.
        String phoneNumber = privateCallNotificationData.getPhoneNumber();
        // A known number reuses its ID, so the notify below replaces that caller's notification
        // instead of adding one.
        if (mPrivateCallNotificationIDs.containsKey(phoneNumber) && mPrivateCallNotificationIDs.get(phoneNumber) != null){
            notificationID = mPrivateCallNotificationIDs.get(phoneNumber);
        }else{
            // Advances the round-robin counter; at 709 it wraps to 700, otherwise it steps by one.
            if(curPrivateCallNotification_ID >= PRIVATE_CALL_NOTIFICATION_MAX_ID){
                curPrivateCallNotification_ID = PRIVATE_CALL_NOTIFICATION_MIN_ID;
            }else{
                curPrivateCallNotification_ID++;
            }
            // Evicts whoever held the new slot: cancels that notification and drops every phone
            // number mapped to it. Example: counter at 709 wraps to 700; the caller on 700 loses
            // the notification and the map entry, then this caller takes 700.
            removePrivateCallNotification(curPrivateCallNotification_ID);
            removePrivateCallNotification(phoneNumber);
            notificationID = curPrivateCallNotification_ID;
        }

        // Stored after either branch, so the map always holds the ID used by the notify below.
        mPrivateCallNotificationIDs.put(phoneNumber, notificationID);

        // The extras give ActivityHome the caller's username, number, display name and user type,
        // and onEndpointSelected can later clear this notification by number.
        Intent intent = new Intent(mContext, ActivityHome.class);
        intent.putExtra(NOTIFICATION_ID_EXTRA_KEY, notificationID);
        intent.putExtra(NOTIFICATION_PRIVATE_CALLER_USERNAME_EXTRA_KEY, privateCallNotificationData.getSenderUserName());
        intent.putExtra(NOTIFICATION_PRIVATE_CALLER_NUMBER_EXTRA_KEY, phoneNumber);
        intent.putExtra(NOTIFICATION_PRIVATE_CALLER_DISPLAY_NAME_EXTRA_KEY, privateCallNotificationData.getSenderDisplayName());
        intent.putExtra(NOTIFICATION_PRIVATE_CALLER_USER_TYPE_EXTRA_KEY, privateCallNotificationData.getUserType().getValue());

        // The notification ID doubles as request code so each caller's PendingIntent keeps its own
        // extras.
        PendingIntent notificationPendingIntent = PendingIntent.getActivity(mContext, notificationID, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // No delete intent is set here, so dismissing a private call notification does not prune
        // mPrivateCallNotificationIDs; the entry stays until the slot is reused or a removal runs.
        NotificationCompat.Builder mBuilder =
                getBaseNotificationBuilder(mContext, eventChannel)
                        .setContentTitle(getSenderTitleFromNotificationData(privateCallNotificationData))     // Caller's name
                        .setContentText(mContext.getString(R.string.notification_banner_private_call))
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setGroup(PRIVATE_CALL_GROUP_KEY)
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setVibrate(new long[0])
                        .setAutoCancel(true)
                        .setOngoing(false)
                        .setContentIntent(notificationPendingIntent);

        Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        mBuilder.setSound(notificationSound);

        // Posting under an ID already showing replaces that notification.
        mNotificationManager.notify(notificationID, mBuilder.build());
    }

    /****************************************
     * Group Text Notification
     ****************************************/
    private void postGroupTextNotification(WSDKGroupTextNotificationData groupTextNotificationData){
        // Nothing is posted while the user is viewing this group's feed in ActivityHome.
        if(!isOnChannel(groupTextNotificationData.getChannelID().value())){
            int groupID = groupTextNotificationData.getChannelID().value();

            // Each text takes a new slot: at 909 the counter wraps to 900, otherwise it steps by
            // one, so ten texts in a row fill 901 through 909 and then 900.
            if(curGroupTextNotification_ID >= GROUP_TEXT_NOTIFICATION_MAX_ID){
                curGroupTextNotification_ID = GROUP_TEXT_NOTIFICATION_MIN_ID;
            }else{
                curGroupTextNotification_ID++;
            }

            // Cancels the reused slot's old notification and removes that ID from whichever
            // group's set held it, before this group claims it.
            removeGroupTextNotification(curGroupTextNotification_ID);

            int notificationID = curGroupTextNotification_ID;
            Set<Integer> notificationIDs;
            // Get-or-create for the group's ID set; a group key left with an empty set by earlier
            // removals is reused here.
            if(mGroupTextNotificationIDs.containsKey(groupID) && mGroupTextNotificationIDs.get(groupID) != null){
                notificationIDs = mGroupTextNotificationIDs.get(groupID);
            }else{
                notificationIDs = new HashSet<>();
            }
            notificationIDs.add(notificationID);
            mGroupTextNotificationIDs.put(groupID, notificationIDs);

            String contentTitleOfTextingGroups = groupTextNotificationData.getGroupName();

            String senderName = getSenderTitleFromNotificationData(groupTextNotificationData);
            // Names longer than the resource limit keep limit minus one characters plus a single
            // ellipsis character. Example: limit 10 and a 14-character name give 9 characters plus
            // the ellipsis, 10 in all.
            final int maxLengthOfDisplayName = mContext.getResources().getInteger(R.integer.notification_manager_max_display_name_length);
            if(senderName.length() > maxLengthOfDisplayName){
                senderName = senderName.substring(0, maxLengthOfDisplayName - 1)
                        + new String(Character.toChars(0x2026)); } // Ellipses Character
            // Body reads as the sender, a colon, then the message text.
            String contentTextOfTexters = String.format("%s: %s", senderName, groupTextNotificationData.getText());

            Intent intent = new Intent(mContext, ActivityHome.class);
            intent.putExtra(NOTIFICATION_ID_EXTRA_KEY, notificationID);
            // Always false for texts, telling ActivityHome to open the single group named by the
            // two extras below.
            intent.putExtra(NOTIFICATION_IS_MULTIPLE_TALKGROUPS_EXTRA_KEY, false);
            intent.putExtra(NOTIFICATION_TALKGROUP_ID_EXTRA_KEY, groupID);
            intent.putExtra(NOTIFICATION_TALKGROUP_NAME_EXTRA_KEY, contentTitleOfTextingGroups);
            // Needed because the PendingIntent may start the activity from outside any existing
            // task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            PendingIntent notificationPendingIntent = PendingIntent.getActivity(mContext,
                    notificationID, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            // The delete intent reports dismissal to CancelledNotificationReceiver, which drops
            // this ID from the group's set.
            NotificationCompat.Builder mBuilder =
                    getBaseNotificationBuilder(mContext, eventChannel)
                            .setContentTitle(contentTitleOfTextingGroups)
                            .setContentText(contentTextOfTexters)
                            .setPriority(NotificationCompat.PRIORITY_HIGH)
                            .setGroup(GROUP_TEXT_GROUP_KEY)
                            .setDefaults(Notification.DEFAULT_VIBRATE)
                            .setAutoCancel(true)
                            .setOngoing(false)
                            .setContentIntent(notificationPendingIntent)
                            .setDeleteIntent(createOnDismissIntent(notificationID, mContext));

            Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            mBuilder.setSound(notificationSound);

            mNotificationManager.notify(notificationID, mBuilder.build());
        }
    }

    /****************************************
     * Group Call Notification
     ****************************************/
    private void postGroupCallNotification(WSDKGroupCallNotificationData groupCallData){
        // Snapshot of all speakers before this group's update; a post happens only if the total
        // grows past it.
        int originalTotalSpeakers = countTotalNumberSpeakers();

        List<EndpointPropInfo> list = groupCallData.getSpeakingEndpoints();
        Set<String> activitySpeakers = new HashSet<>();
        // Keeps endpoints that are not this device's user and whose flags mark them as speaking;
        // listed endpoints not speaking are left out.
        for (EndpointPropInfo t : list)
        {
            WSDKEndpoint endpoint = dataController.getEndpointByIdentifier(t.endpointInfo().endpointId().value());
            if(!endpoint.isSelf() && t.endpointInfo().endpointFlags().isSpeaking()){
                activitySpeakers.add(endpoint.getIdentifier());
            }
        }

        int groupID = groupCallData.getGroupID().value();
        // An empty set removes the group, so the map's size stays equal to the number of groups
        // with speakers.
        if(activitySpeakers.size() > 0) {
            mActiveGroupCallSpeakers.put(groupID, activitySpeakers);
        }else{
            mActiveGroupCallSpeakers.remove(groupID);
        }

        //Update number of speakers and groups after updating our list
        int currentTotalSpeakers = countTotalNumberSpeakers();
        int currentTotalSpeakingGroups = mActiveGroupCallSpeakers.keySet().size();

        // Posts only when the total rose and the group is not on screen. Example: totals 1 to 2
        // post; 2 to 1, or 2 to 2 with a changed speaker, do not.
        boolean shouldPostNotification = false;
        if(currentTotalSpeakers > 0){
            if(currentTotalSpeakers > originalTotalSpeakers){
                if(!isOnChannel(groupID)){
                    shouldPostNotification = true;
                }
            }
        }

        if(shouldPostNotification){
            //Should only remove notification when there are transitions just from 0 to positive # of speakers or 1 to more than 1
            boolean previouslySilent = originalTotalSpeakers == 0;
            boolean addNewGroupAsInActivePastNotification = false;
            int notificationID;
            // Multi-group case keeps the current slot instead of advancing. Example: group A
            // speaking on 801 and group B starts: 801 is cancelled and its mapping dropped, then
            // rebuilt as one notification covering A and B.
            if(currentTotalSpeakingGroups > 1 && currentTotalSpeakers > 1){      //More than 1 Group Call Active (Multi-Group)
                if(!previouslySilent) {
                    clearGroupCallNotificationData(curGroupCallNotification_ID);
                }
                notificationID = curGroupCallNotification_ID;
                // Get-or-create for the slot's group set, since the clear above or an earlier
                // dismissal may have removed it.
                if(mGroupCallNotificationIDs.get(notificationID) == null){
                    mGroupCallNotificationIDs.put(notificationID, new HashSet<Integer>());
                }
                mGroupCallNotificationIDs.get(notificationID).addAll(mActiveGroupCallSpeakers.keySet());
            } else{
                // After silence the counter advances, wrapping from 809 to 800 when equal to the
                // maximum, and the new slot's old notification and mapping are cleared before
                // reuse.
                if(previouslySilent) {
                    if(curGroupCallNotification_ID == GROUP_CALL_NOTIFICATION_MAX_ID){
                        curGroupCallNotification_ID = GROUP_CALL_NOTIFICATION_MIN_ID;
                    }else{
                        curGroupCallNotification_ID++;
                    }
                    clearGroupCallNotificationData(curGroupCallNotification_ID);
                    addNewGroupAsInActivePastNotification = true;
                }   // Don't Remove Active Notifications when Set size > 1
                notificationID = curGroupCallNotification_ID;
                // A fresh slot gets a set holding only this group; otherwise the group joins the
                // existing slot's set, so a later onGroupSelected for any member cancels it.
                if(addNewGroupAsInActivePastNotification){
                    Set<Integer> groupsOfNotification = new HashSet<>();
                    groupsOfNotification.add(groupID);
                    mGroupCallNotificationIDs.put(notificationID, groupsOfNotification);
                }else{
                    if(mGroupCallNotificationIDs.get(notificationID) == null){
                        mGroupCallNotificationIDs.put(notificationID, new HashSet<Integer>());
                    }
                    mGroupCallNotificationIDs.get(notificationID).add(groupID);
                }
            }

            String contentTitleOfSpeakingGroups;
            // Multiple groups show a generic title, and the intent below then carries no single
            // group ID.
            boolean isMultipleGroups = mActiveGroupCallSpeakers.size() > 1;
            if(isMultipleGroups){
                contentTitleOfSpeakingGroups = mContext.getString(R.string.notification_banner_multiple_groups);
            }else{
                contentTitleOfSpeakingGroups = groupCallData.getGroupName();
            }

            String contentTextOfSpeakers;
            // If speakers existed before, posting needs the total to exceed a nonzero original, so
            // the total is at least 2 and this is true; the single-name path runs only after
            // silence with one new speaker.
            boolean isMultipleTalkers = ( !previouslySilent && (countTotalNumberSpeakers() > 1) )
                    || ( previouslySilent && (activitySpeakers.size() > 1) );
            // Takes the first non-null display name among this group's speakers, or leaves the
            // text empty if none has one.
            if(!isMultipleTalkers){
                //If not multiple talkers, there should only be ONE Endpoint
                WSDKEndpoint speakingEndpoint;
                String displayName;
                contentTextOfSpeakers = "";
                for(String endpointID : activitySpeakers){
                    speakingEndpoint = dataController.getEndpointByIdentifier(endpointID);
                    displayName = speakingEndpoint.getDisplayName();
                    if(displayName != null){
                        contentTextOfSpeakers = displayName;
                        break;
                    }
                }
            }
            else{
                contentTextOfSpeakers = mContext.getString(R.string.notification_banner_multiple_talkers);
            }

            // When several groups are speaking, no group ID or name is added, and
            // isNotificationFromMultipleGroups then reads the true flag.
            Intent intent = new Intent(mContext, ActivityHome.class);
            intent.putExtra(NOTIFICATION_ID_EXTRA_KEY, notificationID);
            intent.putExtra(NOTIFICATION_IS_MULTIPLE_TALKGROUPS_EXTRA_KEY, isMultipleGroups);
            if(!isMultipleGroups){
                intent.putExtra(NOTIFICATION_TALKGROUP_ID_EXTRA_KEY, groupID);
                intent.putExtra(NOTIFICATION_TALKGROUP_NAME_EXTRA_KEY, groupCallData.getGroupName());
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // The notification ID as request code keeps each slot's PendingIntent extras separate.
            PendingIntent notificationPendingIntent = PendingIntent.getActivity(mContext,
                    notificationID, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            // The delete intent lets CancelledNotificationReceiver drop this slot's group mapping
            // when the user swipes it away.
            NotificationCompat.Builder mBuilder =
                    getBaseNotificationBuilder(mContext, eventChannel)
                            .setContentTitle(contentTitleOfSpeakingGroups)
                            .setContentText(contentTextOfSpeakers)
                            .setPriority(NotificationCompat.PRIORITY_HIGH)
                            .setGroup(GROUP_CALL_GROUP_KEY)
                            .setDefaults(Notification.DEFAULT_VIBRATE)
                            .setAutoCancel(true)
                            .setOngoing(false)
                            .setContentIntent(notificationPendingIntent)
                            .setDeleteIntent(createOnDismissIntent(notificationID, mContext));

            Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            mBuilder.setSound(notificationSound);

            // Reusing a slot ID replaces whatever notification that slot currently shows.
            mNotificationManager.notify(notificationID, mBuilder.build());
        }
    }

    /**
     * Sums the speaker set sizes across all groups; returns 0 when no group is speaking.
     */
    private int countTotalNumberSpeakers(){
        int count = 0;

        int groupID;
        Set<String> endpoints;
        for(Integer groupIdObject : mActiveGroupCallSpeakers.keySet()){
            groupID = groupIdObject;
            endpoints = mActiveGroupCallSpeakers.get(groupID);
            count += endpoints.size();
        }

        return count;
    }

    /**
     * Scans the status bar's active notifications for a matching ID; getActiveNotifications needs
     * API 23, so below that it returns false.
     */
    @TargetApi(23)
    private boolean doesNotificationExist(int notificationID){
        boolean doesNotificationExist = false;

        if(Build.VERSION.SDK_INT >= 23){
            StatusBarNotification[] statusBarNotifications = mNotificationManager.getActiveNotifications();
            for(int i = 0; i < statusBarNotifications.length; i++){
                if(statusBarNotifications[i].getId() == notificationID){
                    doesNotificationExist = true;
                    break;
                }
            }
        }
        return doesNotificationExist;
    }

    /****************************************************************************************************
     ***                          B E G I N    R E M O V E    A N D   C L E A R    M E T H O D S                              ***
     ****************************************************************************************************/

    /*****************************************
     * Remove Private Call Notification(s)
     *****************************************/
    private void removeAllPrivateCallNotifications(){
        // Cancels every tracked caller's notification, clears the map, and resets the counter so
        // the next new caller gets 701.
        for(String phoneNumber : mPrivateCallNotificationIDs.keySet()){
            mNotificationManager.cancel(mPrivateCallNotificationIDs.get(phoneNumber));
        }
        mPrivateCallNotificationIDs.clear();
        curPrivateCallNotification_ID = PRIVATE_CALL_NOTIFICATION_MIN_ID;
    }

    /**
     * No-op for a number not in the map; synchronized on the map like the other private-call
     * removals.
     */
    private void removePrivateCallNotification(String privateCallPhoneNumber){
        synchronized (mPrivateCallNotificationIDs){
            if(mPrivateCallNotificationIDs.containsKey(privateCallPhoneNumber)){
                int notificationID = mPrivateCallNotificationIDs.get(privateCallPhoneNumber);
                mNotificationManager.cancel(notificationID);
                mPrivateCallNotificationIDs.remove(privateCallPhoneNumber);
            }
        }
    }

    /**
     * Cancels first, then drops every phone number mapped to that ID; iterator.remove avoids
     * ConcurrentModificationException while walking the keys.
     */
    private void removePrivateCallNotification(int notificationID){
        mNotificationManager.cancel(notificationID);
        synchronized (mPrivateCallNotificationIDs){
            String phoneNumber;
            int curNotificationID;
            Iterator<String> iterator = mPrivateCallNotificationIDs.keySet().iterator();
            while(iterator.hasNext()){
                phoneNumber = iterator.next();
                curNotificationID = mPrivateCallNotificationIDs.get(phoneNumber);
                if(curNotificationID == notificationID){
                    iterator.remove();
                }
            }
        }
    }

    /*****************************************
     * Remove Group Call Notification(s)
     *****************************************/
    private void removeGroupCallNotification(int groupID){
        // Cancels every group call notification whose group set contains the group, including
        // multi-group ones; speaker tracking in mActiveGroupCallSpeakers is left unchanged.
        Integer notificationID;
        Set<Integer> curGroupIDs;
        Iterator<Integer> iterator = mGroupCallNotificationIDs.keySet().iterator();
        while(iterator.hasNext()){
            notificationID = iterator.next();
            curGroupIDs = mGroupCallNotificationIDs.get(notificationID);
            if(curGroupIDs.contains(groupID)){
                mNotificationManager.cancel(notificationID);
                iterator.remove();
            }
        }
    }

    /**
     * Clears speaker tracking as well as the slot map and resets the counter, so the next speaker
     * is treated as starting from silence.
     */
    private void removeAllGroupCallNotifications(){
        for(Integer notificationID : mGroupCallNotificationIDs.keySet()){
            mNotificationManager.cancel(notificationID);
        }
        mGroupCallNotificationIDs.clear();
        mActiveGroupCallSpeakers.clear();
        curGroupCallNotification_ID = GROUP_CALL_NOTIFICATION_MIN_ID;
    }

    /*****************************************
     * Remove Group Text Notification(s)
     *****************************************/
    private void removeGroupTextNotification(int notificationID){
        // Cancels the notification, then removes its ID from whichever group's set holds it;
        // groups whose sets become empty stay as keys.
        mNotificationManager.cancel(notificationID);
        synchronized (mGroupTextNotificationIDs){
            Set<Integer> curNotificationIDs;
            int groupID;
            Iterator<Integer> iterator = mGroupTextNotificationIDs.keySet().iterator();
            while(iterator.hasNext()){
                groupID = iterator.next();
                curNotificationIDs = mGroupTextNotificationIDs.get(groupID);
                if(curNotificationIDs.contains(notificationID)){
                    curNotificationIDs.remove(notificationID);
                    mGroupTextNotificationIDs.put(groupID, curNotificationIDs);
                }
            }
        }
    }

    /**
     * Cancels every ID in every group's set, clears the map, and resets the counter so the next
     * text gets 901.
     */
    private void removeAllGroupTextNotifications(){
        Set<Integer> notificationIDs;
        for(Integer groupID : mGroupTextNotificationIDs.keySet()){
            notificationIDs = mGroupTextNotificationIDs.get(groupID);
            for(Integer notificationID : notificationIDs){
                mNotificationManager.cancel(notificationID);
            }
        }
        mGroupTextNotificationIDs.clear();
        curGroupTextNotification_ID = GROUP_TEXT_NOTIFICATION_MIN_ID;
    }

    /*****************************************
     * Bluetooth Disconnected
     *****************************************/
    private void removeBluetoothDisconnectedNotification(){
        Log.d("removeBluetoothDisconnectedNotification()");
        // Cancels by the fixed ID; a no-op when none is showing.
        mNotificationManager.cancel(BLUETOOTH_DISCONNECTED_NOTIFICATION_ID);
    }

    /*****************************************
     * Remove ALL Wave Event Notifications
     *****************************************/
    public void removeAllWaveEventNotifications(){
        // Clears private calls, group calls and group texts; the Bluetooth, connection state and
        // emergency countdown notifications are not touched.
        removeAllPrivateCallNotifications();
        removeAllGroupCallNotifications();
        removeAllGroupTextNotifications();
        clearTrackedPrivateCallData();
    }

    /****************************************************************************************************
     ***                          E N D    R E M O V E    A N D   C L E A R    M E T H O D S                              ***
     ****************************************************************************************************/

    /****************************************************************************************************
     ***                          B E G I N    N O T I F I C A T I O N   M A N A G E M E N T    M E T H O D S                              ***
     ****************************************************************************************************/

    private static PendingIntent createOnDismissIntent(int notificationID, Context context) {
        // The package is set explicitly so the broadcast reaches only this app's receiver, which
        // also matches the not-exported registration on API 33 and later.
        Intent intent = new Intent(NOTIFICATION_DELETE_ACTION);
        intent.setPackage(context.getPackageName());
        intent.putExtra(NOTIFICATION_ID_EXTRA_KEY, notificationID);
        // One PendingIntent per notification, so each carries its own ID extra
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notificationID, intent, PendingIntent.FLAG_IMMUTABLE);
        return pendingIntent;
    }

    /**
     * Gate for group call and group text posts only; 109 turns it on after a delay, while 101 and
     * 910 turn it off.
     */
    private boolean areEventNotificationsActive;

    /**
     * True only when the visible activity is ActivityHome and it reports this group's feed as
     * shown; any other activity, or none, gives false.
     */
    private boolean isOnChannel(int groupID){
        ApplicationWave app = mApplication;
        Activity currentActivity = app.getCurrentVisibleActivityReference();
        boolean isOnChannel = false;
        if(currentActivity != null && currentActivity instanceof ActivityHome){
            ActivityHome activityHome = (ActivityHome) currentActivity;
            isOnChannel = activityHome.isOnGroupFeed(ChannelId.create(groupID));
        }
        return isOnChannel;
    }

    /**
     * True only when ActivityHome is visible on its recents view.
     */
    private boolean isOnRecents(){
        ApplicationWave app = mApplication;
        Activity currentActivity = app.getCurrentVisibleActivityReference();
        boolean isOnRecents = false;
        if(currentActivity != null && currentActivity instanceof ActivityHome){
            ActivityHome activityHome = (ActivityHome) currentActivity;
            isOnRecents = activityHome.isOnRecents();
        }
        return isOnRecents;
    }

    /**
     * True only when ActivityHome is visible on its home groups tab.
     */
    private boolean isOnHomeGroups(){
        ApplicationWave app = mApplication;
        Activity currentActivity = app.getCurrentVisibleActivityReference();
        boolean isOnHomeGroups = false;
        if(currentActivity != null && currentActivity instanceof ActivityHome){
            ActivityHome activityHome = (ActivityHome) currentActivity;
            isOnHomeGroups = activityHome.isOnHomeGroupsTab();
        }
        return isOnHomeGroups;
    }

    /**
     * True while ActivityConnectingView is the visible activity.
     */
    private boolean isOnActivityConnecting()
    {
        ApplicationWave app = mApplication;
        Activity currentActivity = app.getCurrentVisibleActivityReference();
        return currentActivity != null && currentActivity instanceof ActivityConnectingView;
    }

    private boolean isOnSettings()
    {
        // Reads the visible activity twice; both reads must see an ActivitySettings for true.
        return mApplication.getCurrentVisibleActivityReference() != null
                && mApplication.getCurrentVisibleActivityReference() instanceof ActivitySettings;
    }

    private boolean isOnBlacklistedScreen(){
        // Group call and group text posts are dropped while any of these screens is visible; they
        // are not queued for later.
        return isOnHomeGroups() || isOnSettings() || isOnActivityConnecting() || isOnRecents();
    }

    private void clearGroupCallNotificationData(int notificationID){
        // Drops the slot's group mapping and cancels it, but leaves speaker tracking alone, so
        // speakers who are still talking do not by themselves trigger a new post.
        mGroupCallNotificationIDs.remove(notificationID);
        mNotificationManager.cancel(notificationID);
    }

    private void clearTrackedPrivateCallData(){
        // Forgets the number-to-ID entries without cancelling any notification.
        mPrivateCallNotificationIDs.clear();
    }

    /**
     * Removes only the first phone number found with this ID, then stops.
     */
    private void clearTrackedPrivateCallData(int notificationID){
        Iterator<String> iterator;
        String phoneNumber;
        int curNotificationID;

        synchronized (mPrivateCallNotificationIDs){
            iterator = mPrivateCallNotificationIDs.keySet().iterator();
            while(iterator.hasNext()){
                phoneNumber = iterator.next();
                curNotificationID = mPrivateCallNotificationIDs.get(phoneNumber);
                if(curNotificationID == notificationID){
                    iterator.remove();
                    break;
                }
            }
        }
    }

    private String getSenderTitleFromNotificationData(WSDKNotificationData notificationData){
        String senderTitle;
        // A null display name falls back to the unknown caller string; the same title serves
        // private calls and group text senders.
        if(notificationData.getSenderDisplayName() != null) {
            senderTitle = notificationData.getSenderDisplayName();
        }else{
            senderTitle = mContext.getString(R.string.unknown_caller);
        }
        return senderTitle;
    }

    private class CancelledNotificationReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Routes by ID range; IDs outside the three ranges are ignored, and an intent without
            // extras would throw on getExtras().
            int notificationID = intent.getExtras().getInt(WaveNotificationManager.NOTIFICATION_ID_EXTRA_KEY);
            // Group call dismissal clears the slot mapping, group text dismissal removes the ID
            // from its group, and private call dismissal drops the tracked number.
            if(isGroupCallNotification(notificationID)){
                clearGroupCallNotificationData(notificationID);
            }else if(isGroupTextNotification(notificationID)){
                removeGroupTextNotification(notificationID);
            }else if(isPrivateCallNotification(notificationID)){
                clearTrackedPrivateCallData(notificationID);
            }
        }
    }

    public static boolean isNotificationIntent(Intent intent){
        boolean isNotificationIntent = false;
        // True when the intent carries the notification ID key, whatever its value.
        if(intent != null && intent.getExtras() != null && intent.getExtras().containsKey(NOTIFICATION_ID_EXTRA_KEY)){
            isNotificationIntent = true;
        }
        return isNotificationIntent;
    }

    public static boolean isPrivateCallNotification(int notificationID){
        // Inclusive bounds: 700 and 709 match, 710 does not.
        return notificationID >= PRIVATE_CALL_NOTIFICATION_MIN_ID && notificationID <= PRIVATE_CALL_NOTIFICATION_MAX_ID;
    }

    public static boolean isGroupCallNotification(int notificationID){
        // Inclusive bounds: 800 through 809.
        return notificationID >= GROUP_CALL_NOTIFICATION_MIN_ID && notificationID <= GROUP_CALL_NOTIFICATION_MAX_ID;
    }

    public static boolean isGroupTextNotification(int notificationID){
        // Inclusive bounds: 900 through 909.
        return notificationID >= GROUP_TEXT_NOTIFICATION_MIN_ID && notificationID <= GROUP_TEXT_NOTIFICATION_MAX_ID;
    }

    public static boolean isPrivateTextNotification(int notificationID){
        // Inclusive bounds: 600 through 609.
        return notificationID >= PRIVATE_TEXT_NOTIFICATION_MIN_ID && notificationID <= PRIVATE_TEXT_NOTIFICATION_MAX_ID;
    }

    public static boolean isRemoteEmergencyNotification(int notificationID){
        // Inclusive bounds: 500 through 509.
        return notificationID >= REMOTE_EMERGENCY_NOTIFICATION_MIN_ID && notificationID <= REMOTE_EMERGENCY_NOTIFICATION_MAX_ID;
    }

    /**
     * The connection state notification (posted by WaveConnectionStateNotificationService) carries
     * CONNECTION_STATE_NOTIFICATION_ID.
     */
    public static boolean isConnectionNotification(int notificationID){
        return notificationID == CONNECTION_STATE_NOTIFICATION_ID;
    }

    public static int getNotificationIDFromIntent(Intent intent){
        // Starts at INVALID_NOTIFICATION_ID and changes only when extras exist.
        int id = INVALID_NOTIFICATION_ID;
        if(intent != null && intent.getExtras() != null){
            id = intent.getExtras().getInt(NOTIFICATION_ID_EXTRA_KEY);
        }
        return id;
    }

    public static boolean isNotificationFromMultipleGroups(Intent intent){
        boolean isMultipleTalkGroups = false;
        if(intent != null && intent.getExtras() != null){
            // A missing key reads as true, so an intent without the flag is treated as
            // multi-group; a null intent or null extras gives false.
            isMultipleTalkGroups = intent.getExtras().getBoolean(NOTIFICATION_IS_MULTIPLE_TALKGROUPS_EXTRA_KEY, true);
        }
        return isMultipleTalkGroups;
    }

    public static ChannelId getGroupIDFromIntent(Intent intent){
        int id = INVALID_NOTIFICATION_TALKGROUP_ID;
        if(intent != null && intent.getExtras() != null){
            // With extras but no key, getInt returns 0, so the result is ChannelId 0 rather than
            // the invalid sentinel.
            id = intent.getExtras().getInt(NOTIFICATION_TALKGROUP_ID_EXTRA_KEY);
        }
        return ChannelId.create(id);
    }

    /**
     * The talk group name the group call or group text notification was posted with, or null.
     */
    public static String getGroupNameFromIntent(Intent intent){
        String name = null;
        if(intent != null && intent.getExtras() != null){
            name = intent.getExtras().getString(NOTIFICATION_TALKGROUP_NAME_EXTRA_KEY);
        }
        return name;
    }

    public void onGroupSelected(int groupID){
        // Cancels the group's call notifications first, then every text notification for the
        // group, and drops the group's key from the text map.
        removeGroupCallNotification(groupID);

        int curNotificationID;
        Set<Integer> notificationIDs;
        if(mGroupTextNotificationIDs.containsKey(groupID)){
            notificationIDs = mGroupTextNotificationIDs.get(groupID);
            for(Integer notificationIdObject : notificationIDs){
                curNotificationID = notificationIdObject;
                mNotificationManager.cancel(curNotificationID);
            }
            mGroupTextNotificationIDs.remove(groupID);
        }
    }

    public void onEndpointSelected(String phoneNumber){
        // A null or unknown number does nothing.
        if(phoneNumber != null && mPrivateCallNotificationIDs.containsKey(phoneNumber)){
            removePrivateCallNotification(phoneNumber);
        }
    }

    public void onRecentsSelected(){
        // Opening recents clears every private call, group call and group text notification at
        // once.
        removeAllWaveEventNotifications();
    }

    /**************************************************************************************************
     ***             B E G I N   C O N N E C T I O N   S T A T E    N O T I F I C A T I O N            ***
     ***************************************************************************************************/

    private WaveConnectionStateNotificationManager mConnectionStateNotificationManager;
    /**
     * Created on the first 109 message; new Handler() binds to the Looper of the thread making
     * that call.
     */
    private Handler mDelayHandler;
    /**
     * Holds this manager as target and is attached to the session in the constructor.
     */
    private final WtcWeakReferenceHandler mHandler;

    /**
     * Re-posts the connection state notification.
     */
    public void postConnectionStateNotification()
    {
        // Delegates straight to the connection state manager, with none of the sign-in or
        // connection checks that CONNECTING data passes through.
        mConnectionStateNotificationManager.postConnectionStateNotification();
    }

    public void stopConnectionNotificationService()
    {
        // Delegates to the connection state manager, the same call used at startup and on message
        // 910.
        mConnectionStateNotificationManager.stopConnectionNotificationService();
    }

    /**
     * Each call reuses mDelayHandler and drops any earlier pending runnable, so cases 101 and 910
     * cancel every pending re-enable.
     */
    private void delayNotificationsAfterReconnect(){
        // Posts are off at once and return 1000 ms later unless 101 or 910 cancels first. Example:
        // 109 at time 0 and a group text at 500 ms: the text is dropped by its can-post check.
        areEventNotificationsActive = false;
        if(mDelayHandler == null){
            mDelayHandler = new Handler();
        }
        mDelayHandler.removeCallbacksAndMessages(null);
        mDelayHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                areEventNotificationsActive = true;
            }
        }, RECONNECT_POST_DELAY_DURATION_MS); }
    /**
     * 1 * 1000 gives 1000 milliseconds.
     */
    private static final int RECONNECT_POST_DELAY_DURATION_MS = 1 * 1000; //1 second

    @TargetApi(Build.VERSION_CODES.N)
    public boolean hasNotificationPermissions(){
        // Reports whether the user has blocked this app's notifications; callers can check it
        // before expecting posts to appear.
        return NotificationManagerCompat.from(mContext).areNotificationsEnabled();
    }

    /**
     * The channel of the connection state and awaiting-connectivity notifications.
     */
    public WAVENotificationChannel getConnectivityChannel()
    {
        return connectivityChannel;
    }

    /**
     * A builder on the given channel with the app's icon, colour and title; callers add the text.
     */
    public NotificationCompat.Builder getBaseNotificationBuilder(Context context, WAVENotificationChannel channel)
    {
        // The default title stays on the emergency countdown, which sets no title of its own;
        // other posts override it.
        return new NotificationCompat.Builder(context, channel.getChannelId())
                .setSmallIcon(R.drawable.ic_wave5k)
                .setColor(ContextCompat.getColor(context, R.color.notification_icon_color))
                .setContentTitle(context.getString(R.string.app_full_name));
    }

    private void createNotificationChannel(WAVENotificationChannel channel)
    {
        // Channels exist only on API 26 and later; the group is created before the channel that
        // names it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mNotificationManager.createNotificationChannelGroup(channel.getNotificationChannelGroup());
            mNotificationManager.createNotificationChannel(channel.getNotificationChannel());
            // Deletes the channel ID the WAVENotificationChannel reports for deletion, when it
            // reports one.
            if (channel.getChannelIdForDeletion() != null) {
                mNotificationManager.deleteNotificationChannel(channel.getChannelIdForDeletion());
            }
        }
    }

    /**
     * Shows (or updates) the emergency countdown while the app is not in the foreground.
     */
    public void showEmergencyCountdown(String countdownText)
    {
        // Opens ActivityHome in a new task; the countdown ID doubles as request code so this
        // PendingIntent stays separate from event notifications'.
        Intent intent = new Intent(mContext, ActivityHome.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, EMERGENCY_COUNTDOWN_NOTIFICATION_ID,
                intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // The Cancel action sends a broadcast to EmergencyBroadcastReceiver with its cancel action
        // and request code.
        Intent cancelIntent = new Intent(mContext, EmergencyBroadcastReceiver.class);
        cancelIntent.setAction(EmergencyBroadcastReceiver.ACTION_CANCEL_EMERGENCY_COUNTDOWN);
        PendingIntent cancelPendingIntent = PendingIntent.getBroadcast(mContext,
                EmergencyBroadcastReceiver.REQUEST_CODE_CANCEL_EMERGENCY_COUNTDOWN, cancelIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Ongoing keeps it from being swiped away, and setOnlyAlertOnce lets repeated calls update
        // the text without alerting again.
        NotificationCompat.Builder builder = getBaseNotificationBuilder(mContext, eventChannel)
                .setContentText(countdownText)
                .addAction(0, mContext.getString(R.string.cancel), cancelPendingIntent)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setOnlyAlertOnce(true)
                .setOngoing(true)
                .setContentIntent(pendingIntent);
        // Posting under the same fixed ID replaces the previous countdown text.
        mNotificationManager.notify(EMERGENCY_COUNTDOWN_NOTIFICATION_ID, builder.build());
    }

    public void removeEmergencyCountdown()
    {
        // Cancels by the fixed ID; a no-op when no countdown is showing.
        mNotificationManager.cancel(EMERGENCY_COUNTDOWN_NOTIFICATION_ID);
    }

    /**************************************************************************************************
     ***             E N D   C O N N E C T I O N   S T A T E    N O T I F I C A T I O N            ***
     ***************************************************************************************************/
}
