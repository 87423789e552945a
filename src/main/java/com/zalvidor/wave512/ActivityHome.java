/*
 * Runs the main signed-in screen: one container whose content launchFragment swaps between the
 * home fragment ("HOME") and the group or endpoint event fragments ("EVENT_GROUP",
 * "EVENT_ENDPOINT"). Session messages reach handleMessage through the handler attached to the
 * session controller, and each is routed to the connecting screen, the private-call screen or the
 * sign-out path. At most one connecting screen is started at a time, guarded by
 * connectingActivityIsStarted; the handler is detached while that screen runs and reattached in
 * onActivityResult. Notification taps arriving through onNewIntent open a group feed, an endpoint
 * screen or the recents tab. Sign-out finishes this activity and opens the login screen,
 * forwarding one flag extra taken from the result data.
 */
package com.zalvidor.wave512;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView.OnScrollListener;
import android.widget.RelativeLayout;

import com.zalvidor.wave512.Notifications.WaveNotificationManager;
import com.zalvidor.wave512.hockeyapp.HockeyAppRegistrant;
import com.zalvidor.wave512.thinclient.client.WtcClient;
import com.zalvidor.wave512.thinclient.client.WtcClientChannelManager;
import com.zalvidor.wave512.thinclient.data.WSDKPreferences;
import com.zalvidor.wave512.thinclient.data.WaveEndpointModel;
import com.zalvidor.wave512.thinclient.exception.WtcFakeDisconnectException;
import com.zalvidor.wave512.thinclient.logging.WtcLog;
import com.zalvidor.wave512.thinclient.model.WSDKEndpoint;
import com.zalvidor.wave512.thinclient.model.WSDKGroupModel;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpProfileInfo;
import com.zalvidor.wave512.thinclient.session.HardPTTButton.PTTButtonReceiverFactory;
import com.zalvidor.wave512.thinclient.session.WaveSessionController;
import com.zalvidor.wave512.thinclient.session.WaveSessionEvent;
import com.zalvidor.wave512.thinclient.session.WtcWeakReferenceHandler;
import com.zalvidor.wave512.thinclient.util.WaveUtils;
import com.zalvidor.wave512.util.Utils;

import java.util.Locale;

import javax.inject.Inject;

/**
 * Hosts FragmentHome and the event fragments.
 */
public class ActivityHome extends WaveParentActivity {

    /**
     * Log tag for this class, also passed as the tag of the proximity wake lock.
     */
    private static final String TAG = WtcLog.TAG(ActivityHome.class);

    /**
     * Request codes for startActivityForResult. handleMessage also passes REQUEST_CONNECTING to
     * onActivityResult directly, so session messages take the same sign-out path as results from
     * the connecting screen.
     */
    public static final int REQUEST_CONNECTING         = 111;
    public static final int REQUEST_SETTINGS           = 112;
    public static final int REQUEST_HOME               = 113;
    public static final int REQUEST_PRIVATE_CALL       = 114;
    public static final int REQUEST_FEEDBACK           = 115;

    /**
     * Boolean extra set to true on every intent this class builds to open the connecting screen.
     */
    public static final String RECONNECT_EXTRA = "reconnect";

    /**
     * Injected in onCreate right after super.onCreate; null until then.
     */
    @Inject
    ApplicationWave     mApplication;

    @Inject
    WaveSessionController mSession;

    @Inject
    WSDKPreferences     mPreferences;

    /**
     * Set through privateCallInitiatedByClient(boolean). While true, onPhoneCallConnected opens no
     * private-call screen and a back press with an endpoint fragment present hangs up instead of
     * popping the back stack.
     */
    boolean privateCallInitiatedByClient = false;

    private RelativeLayout mHomeActivityView;
    private WaveNotificationManager mWaveNotificationManager;
    /**
     * Event stored from message 121. It is cleared by message 123 and by the 101/300 handling.
     * onResume and onNewIntent test it for a connected call, and onPhoneCallConnected reads the
     * remote number and name from it.
     */
    private WaveSessionEvent.WaveSessionEventPhoneCallConnected mSessionEventPhoneCallConnected;
    /**
     * Guards against a second connecting screen. It is set when one is launched and reset when any
     * REQUEST_CONNECTING result arrives.
     */
    boolean connectingActivityIsStarted;
    /**
     * False from the start of onResume until onPause. handleMessage, startActivityConnecting and
     * processClientDisconnectedStateChangeMessage skip their UI work while it is true.
     */
    boolean homeActivityIsPaused;
    /**
     * Written only by processScrollStateChanged and read through getFragmentScrolling.
     */
    boolean isTheHomeScreenScrolling = false;
    /**
     * Most recent dialog built by warnUserBeforeSwitchingProfiles or onPersonGone. It is dismissed
     * before the connecting or private-call screen opens, and before a new person-gone dialog
     * replaces it.
     */
    private AlertDialog mAlertDialog;
    /**
     * Acquired only when the audio routing preference is 1, and released in onPause, onDestroy and
     * before any new acquire.
     */
    private PowerManager.WakeLock mWakeLock;
    /**
     * Computed once in onCreate and exposed by isGooglePlayPresent.
     */
    private boolean mGooglePlayPresent;
    /**
     * Stored and returned as is; this class only records the position callers pass in.
     */
    int                 mViewPagerPosition;

    /**
     * This handler is attached to and detached from the session, and it forwards each message to
     * handleMessage on the activity it was built with.
     */
    private final WtcWeakReferenceHandler<ActivityHome> mHandler =
            new WtcWeakReferenceHandler<ActivityHome>(this) {
                @Override
                protected void handleMessage(ActivityHome activity, Message msg) {
                    activity.handleMessage(msg);
                }
            };

    /**
     * Dispatches on msg.what. Codes 710 and 912 become calls to onActivityResult under
     * REQUEST_CONNECTING, so they reuse the result-code mapping there. For example, what 912 with
     * arg1 16 signs out with extra "16"=true.
     */
    private void handleMessage(Message msg) {
        switch (msg.what) {

            // Both codes share one handler, which checks msg.obj to choose between signing out and
            // reconnecting.
            case 101:
            case 300:
                processClientDisconnectedStateChangeMessage(msg);
                break;
            case 710:
                // Auto Client sign out is triggered
                onActivityResult(REQUEST_CONNECTING, 22, null);
                break;
            case 912:
                // Only arg1 values 6, 16 and 20 are forwarded, each as the same result code. Any
                // other arg1 is dropped.
                if (msg.arg1 == 6) {
                    onActivityResult(REQUEST_CONNECTING, 6, null);
                } else if (msg.arg1 == 16) {
                    onActivityResult(REQUEST_CONNECTING, 16, null);
                } else if (msg.arg1 == 20) {
                    onActivityResult(REQUEST_CONNECTING, 20, null);
                }
                break;

            // The message is dropped while paused, so a backgrounded screen never finishes itself
            // from here.
            case 910:
                if (!homeActivityIsPaused) {
                    onSignout();
                }
                break;
            case 121:
                // The event is stored even while paused, so onResume can still open the
                // private-call screen when the user returns.
                mSessionEventPhoneCallConnected = (WaveSessionEvent.WaveSessionEventPhoneCallConnected) msg.obj;
                if (!homeActivityIsPaused) {
                    mSession.getPlatformManager().soundPlayPrivateCallConnectedAndVibrate();
                }
                // Only calls that are not outgoing open the private-call screen from this message,
                // and only in the foreground.
                if (!homeActivityIsPaused && !mSessionEventPhoneCallConnected.mPhoneCall.getIsOutgoingCall()) {
                        onPhoneCallConnected();
                }
                break;

            case 123:
                // Once cleared, onResume reopens the call screen only if the push-to-talk manager
                // still reports a private call.
                mSessionEventPhoneCallConnected = null;
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Every later step in this method and in the lifecycle callbacks reads the fields injected
        // just below.
        super.onCreate(savedInstanceState);
        ((ApplicationWave) getApplication()).getComponent().inject(this);
        setContentView(R.layout.activity_home);
        //Remove window background set in theme
        getWindow().setBackgroundDrawable(null);

        // If the session never had channels and endpoints ready, this redirects to login and
        // returns early. No fragment, handler attachment, services or PTT receiver are set up in
        // that case.
        if (!mSession.wereChannelsAndEndpointsEverReady()) {
            mApplication.getNotificationManager().stopConnectionNotificationService();
            Intent activityLogin = new Intent(ActivityHome.this, ActivityLogin.class);
            startActivity(activityLogin);
            finish();
            return;
        }

        // Read before setUpApplication, which overwrites the start state with 1; reading it
        // afterwards would never see 2.
        boolean startInBackground = mPreferences.getStartState() == 2;
        setUpApplication();
        if (startInBackground) {
            moveTaskToBack(true);
        }
        mHomeActivityView = (RelativeLayout)findViewById(R.id.activityhome_container_view);
    
        // The root home fragment is not put on the back stack, so a back-stack count of 0 means it
        // is the current content. onBackPressed relies on this.
        launchFragment(new FragmentHome(), "HOME", false);
        setActionBarColor();
        //Set status bar color
        setNotificationBarColor(this);
        mGooglePlayPresent = Utils.ifDeviceHasGooglePlayServices(this);

        // The session now delivers its messages to handleMessage; onDestroy detaches the handler.
        mSession.attach(mHandler);
        // Show the text notification for the user so they can know incoming text messages
        // even if they don't ever turn on the screen and look at their phone
        startService(new Intent(getBaseContext(), WaveTextNotificationService.class));
        // Binds hardware PTT buttons to the push-to-talk manager; onDestroy and handleSignout
        // unregister it.
        PTTButtonReceiverFactory.registerHardPTTReceiver(this.getComponentName(), getBaseContext(), mSession.getPushToTalkManager());
        // This service starts only on API 23 and above, and both sign-out paths stop it under the
        // same version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Want to make sure that the low power mode is disabled
            startService(new Intent(getBaseContext(), WaveEnforcePowerSaveDisabledService.class));
        }
        // Cached for onResume, navigateToRecents and profile switching.
        mWaveNotificationManager = ApplicationWave.getInstance().getNotificationManager();
    }

    @Override
    protected void onResume() {
        WtcLog.info(TAG, "+ ActivityHome.onResume()", WtcLog.LOG_CATEGORIES.DATA);
        // Cleared before anything below runs, because startActivityConnecting refuses to launch
        // while this flag is true.
        homeActivityIsPaused = false;
        super.onResume();

        // A session still connecting or already disconnected at resume time brings up the
        // connecting screen.
        if (mSession != null && (mSession.isConnecting() || mSession.isDisconnected())) {
            startActivityConnecting();
        }
        if (mSession != null) {
            mSession.attach(mHandler);
        }
        initializeHockeyAppRegistrantAndRegisterIfReleaseBuild();
        invalidateTitle();
        invalidateOptionsMenu();
        // Opens the private-call screen for a call that connected while paused, or one the
        // push-to-talk manager still reports. onPhoneCallConnected itself does nothing when the
        // client started the call.
        if (mSessionEventPhoneCallConnected != null || mSession.getPushToTalkManager().isInPrivateCallState()) {
            onPhoneCallConnected();
        }

        // Marks the app as foreground, reacquires the proximity lock if routing needs it, and
        // points the volume keys at the stream matching the routing.
        if (mPreferences != null) {
            mPreferences.setAppIsBackgrounded(false);
            startProximityWakeLockIfNeeded();
            setVolumeControl(mPreferences.getAudioRouting(), this);
        }

        // Runs on every resume, so that notification is cleared whenever the user comes back.
        removeUnreadTextNotification();

        // The 100 ms delay lets the view settle after returning from the background before the
        // soft keyboard is hidden.
        final Handler handler = new Handler();
        final ActivityHome home = this;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The following code is needed to hide the soft keyboard after returning to the app from background
                Utils.hideSoftInput(home, mHomeActivityView);
            }
        }, 100);

        // Registered here and cleared in onPause and onDestroy, so the application holds this
        // activity only while it is resumed.
        ApplicationWave.getInstance().setCurrentActivity(this);

        // Clear notifications when first coming into or back to the Recents view
        if (isOnRecents()) {
            mWaveNotificationManager.removeAllWaveEventNotifications();
        }
    }


    @Override
    public void onPause() {
        // Marks the screen paused and backgrounded and releases the proximity wake lock, undoing
        // what onResume set up.
        super.onPause();
        homeActivityIsPaused = true;
        if (mPreferences != null) {
            mPreferences.setAppIsBackgrounded(true);
        }
        stopProximityWakeLock();
        ApplicationWave.getInstance().clearActivityReference(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onRestart runs before onResume, so homeActivityIsPaused is still true and
        // startActivityConnecting would refuse. This block launches the connecting screen
        // directly, using the same guard flag and extra.
        if (homeActivityIsPaused && !connectingActivityIsStarted && mSession.isConnecting()) {
            connectingActivityIsStarted = true;
            Intent intent = new Intent(this, ActivityConnecting.class);
            intent.putExtra(RECONNECT_EXTRA, true);
            startActivityForResult(intent, REQUEST_CONNECTING);
            // The handler stays detached while the connecting screen is up; onActivityResult
            // reattaches it.
            mSession.detach(mHandler);
        }
    }

    @Override
    public void onDestroy() {
        // Teardown mirrors onCreate: detach the session handler, unregister the PTT receiver,
        // release the wake lock and drop the application's reference.
        super.onDestroy();
        if (mSession != null) {
            mSession.detach(mHandler);
        }
        PTTButtonReceiverFactory.unregisterHardPTTReceiver(this.getBaseContext());
        stopProximityWakeLock();
        ApplicationWave.getInstance().clearActivityReference(this);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent makes getIntent return this intent from now on instead of the one that first
        // created the activity.
        super.onNewIntent(intent);
        // onCreate won't handle "Bring to Front" intents
        setIntent(intent);
        // Same readiness check and login redirect as in onCreate.
        if (!mSession.wereChannelsAndEndpointsEverReady()) {
            mApplication.getNotificationManager().stopConnectionNotificationService();
            Intent activityLogin = new Intent(ActivityHome.this, ActivityLogin.class);
            startActivity(activityLogin);
            finish();
        }

        // Notification taps are ignored while a private call is up (stored event and push-to-talk
        // manager both agree) or while PTT is pressed.
        boolean isInPrivateCall = mSessionEventPhoneCallConnected != null
                && mSession.getPushToTalkManager().isInPrivateCallState();
        boolean isPTTing = mSession.getPushToTalkManager().isPTTPressed();

        if (WaveNotificationManager.isNotificationIntent(intent) && !isInPrivateCall && !isPTTing) {
            // The notification ID decides the route: group call or text opens the group screen,
            // private call opens the endpoint screen, and anything else is only logged.
            int notificationID = WaveNotificationManager.getNotificationIDFromIntent(intent);

            if (WaveNotificationManager.isGroupCallNotification(notificationID) ||
                    WaveNotificationManager.isGroupTextNotification(notificationID)) {
                handleGroupCallTextNotificationIntent(intent);
            } else if (WaveNotificationManager.isPrivateCallNotification(notificationID)) {
                handlePrivateCallNotificationIntent(intent);
            } else {
                WtcLog.warn(TAG, "Unhandled Notification ID type: " + notificationID, WtcLog.LOG_CATEGORIES.DATA);
            }
            // ToDo: Update this case structure below to reuse the code in a cleaner fashion
            // Eventually we may want to break this out into a singleton navigator class that
            // can override all the navigation rules in one place
        }
    }

    /**
     * Routes a group notification. Multi-group notifications and unknown groups go to recents. If
     * the matching group's map is showing in the foreground, it switches to the feed; otherwise a
     * new group event screen opens.
     */
    private void handleGroupCallTextNotificationIntent(Intent intent) {
        if (WaveNotificationManager.isNotificationFromMultipleGroups(intent)) {
            navigateToRecents();
            // If two or more groups send notification, navigate to Recents
            return;
        }
        // The group is looked up by the decimal string of the ID, e.g. 42 becomes "42".
        int groupID = WaveNotificationManager.getGroupIDFromIntent(intent);
        WSDKGroupModel group = mSession.getDataController().getGroupByIdentifier(Integer.toString(groupID));
        boolean isAlreadyInGroupFrag = isOnGroupFragment(groupID);
        // The map check only counts when the visible group fragment is this group's, since
        // isOnGroupMap does not compare IDs.
        boolean isOnMap = (isAlreadyInGroupFrag && isOnGroupMap());

        if (group == null || group.getGroupName() == null || group.getIdentifier() == null) {
            navigateToRecents();
        // If the group object is null user is not in that group, navigate to recents.
        } else if (isAlreadyInGroupFrag && isOnMap && !mPreferences.getAppIsBackgrounded()) {
            ((FragmentEventGroup) getSupportFragmentManager().findFragmentByTag("EVENT_GROUP")).replaceMapFragmentWithFeed();
        } else {
            // These arguments describe a group screen: group ID and name are set, and the
            // person-related keys are explicitly null. The fragment replaces the current content
            // and is pushed on the back stack, so back returns to the previous screen.
            Bundle bundle = new Bundle();
            bundle.putBoolean("home group", true);
            bundle.putString("group id", group.getIdentifier());
            bundle.putBoolean("feed or map", false);
            bundle.putString("username", null);
            bundle.putString("name", group.getGroupName());
            bundle.putString("phone number", null);
            bundle.putString("home group or person id", null);
            FragmentEvent fragment = new FragmentEventGroup();
            fragment.setArguments(bundle);
            launchFragment(fragment, "EVENT_GROUP", true);
        }
    }
    
    /**
     * Opens the endpoint event screen for the caller unless it is already showing for the same
     * number. A notification without a phone number goes to recents instead.
     */
    private void handlePrivateCallNotificationIntent(Intent intent) {
        String displayName = intent.getStringExtra("com.zalvidor.wave512.notification_private_caller_display_name");
        String phoneNumber = intent.getStringExtra("com.zalvidor.wave512.notification_private_caller_phone_number");
        String username = intent.getStringExtra("com.zalvidor.wave512.notification_private_caller_username");

        if (phoneNumber != null) {
            if (!isOnEndpointFragment(phoneNumber)) {
                Bundle bundle = new Bundle();
                bundle.putString("name", displayName);
                bundle.putBoolean("home group", false);
                bundle.putString("username", username);
                bundle.putString("group id", null);
                bundle.putString("phone number", phoneNumber);
                FragmentEventEndpoint fragment = new FragmentEventEndpoint();
                fragment.setArguments(bundle);

                // Logs the three caller values passed to the new fragment.
                WtcLog.info(TAG, new StringBuilder().append(
                        "OnItemClick:FragmentEventTransition:\n")
                        .append("Display Name: ").append(displayName).append("\n")
                        .append("Username: ").append(username).append("\n")
                        .append("Phone Number: ").append(phoneNumber).toString(),
                        WtcLog.LOG_CATEGORIES.DATA);
                launchFragment(fragment, "EVENT_ENDPOINT", true);
            }
        } else {
            navigateToRecents();
        }
    }

    /**
     * True when this group's fragment is visible and its map child is not.
     */
    public boolean isOnGroupFeed(int groupID) {
        return isOnGroupFragment(groupID) && !isOnGroupMap();
    }

    /**
     * True only when the group fragment is visible and its child fragment manager holds a visible
     * "MAP" fragment. It does not check which group is shown.
     */
    private boolean isOnGroupMap() {
        return getSupportFragmentManager().findFragmentByTag("EVENT_GROUP") != null
                && getSupportFragmentManager().findFragmentByTag("EVENT_GROUP").isVisible()
                && getSupportFragmentManager().findFragmentByTag("EVENT_GROUP").getChildFragmentManager()
                        .findFragmentByTag("MAP") != null
                && getSupportFragmentManager().findFragmentByTag("EVENT_GROUP").getChildFragmentManager()
                .findFragmentByTag("MAP").isVisible();
    }

    /**
     * Compares the visible group fragment's mGroupId with the decimal string of groupID.
     */
    public boolean isOnGroupFragment(int groupID) {
        return getSupportFragmentManager().findFragmentByTag("EVENT_GROUP") != null
                && getSupportFragmentManager().findFragmentByTag("EVENT_GROUP").isVisible()
                && ((FragmentEventGroup) getSupportFragmentManager().findFragmentByTag("EVENT_GROUP")).mGroupId.equals(Integer.toString(groupID));
    }

    /**
     * Compares numbers by exact string equality. It returns false when the endpoint fragment is
     * absent or hidden, or has no renderable or no phone number. For example, a shown "5551234"
     * asked about "555-1234" gives false.
     */
    public boolean isOnEndpointFragment(String phoneNumber) {
        boolean isOnEndpointFragment = getSupportFragmentManager().findFragmentByTag("EVENT_ENDPOINT") != null
                && getSupportFragmentManager().findFragmentByTag("EVENT_ENDPOINT").isVisible();
        boolean hasPhonenumber = isOnEndpointFragment
                && ((FragmentEventEndpoint) getSupportFragmentManager().findFragmentByTag("EVENT_ENDPOINT")).mRenderable != null
                && ((WSDKEndpoint) ((FragmentEventEndpoint) getSupportFragmentManager().findFragmentByTag("EVENT_ENDPOINT")).mRenderable).getPhoneNumber() != null;

        return hasPhonenumber ? ((WSDKEndpoint) ((FragmentEventEndpoint) getSupportFragmentManager().findFragmentByTag("EVENT_ENDPOINT")).mRenderable)
                        .getPhoneNumber().equals(phoneNumber) : false;

    }

    /**
     * False unless the home fragment is visible; only then is the question passed to that
     * fragment.
     */
    public boolean isOnRecents() {
        boolean isOnHomeFrag = isOnFragmentHome();
        FragmentHome fragmentHome = (FragmentHome) getSupportFragmentManager().findFragmentByTag("HOME");
        return isOnHomeFrag && fragmentHome != null ? fragmentHome.isOnRecents() : false;
    }


    /**
     * Same guard as isOnRecents, but asks about the groups tab.
     */
    public boolean isOnHomeGroupsTab() {
        boolean isOnHomeFrag = isOnFragmentHome();
        FragmentHome fragmentHome = (FragmentHome) getSupportFragmentManager().findFragmentByTag("HOME");
        return isOnHomeFrag && fragmentHome != null ? fragmentHome.isOnGroups() : false;
    }

    /**
     * "Visible" here means the fragment is added, not hidden, and has a view attached to a window.
     */
    public boolean isOnFragmentHome() {
        return getSupportFragmentManager().findFragmentByTag("HOME") != null
                && getSupportFragmentManager().findFragmentByTag("HOME").isVisible();
    }

    /**
     * Gets to the recents tab from anywhere and then tells the notification manager that recents
     * was selected.
     */
    public void navigateToRecents() {
        boolean isAlreadyInHomeFrag = isOnFragmentHome();

        if (!isAlreadyInHomeFrag) {
            // The home fragment is pushed on the back stack. Because the commit is applied
            // asynchronously, it cannot be found by tag until later, hence the delayed tab switch.
            launchFragment(new FragmentHome(), "HOME", true);
            //Need time wait in order to actually get to the home fragment
            //and interact with the tabs; around 300 milliseconds seems to be a good balance of speed and reliability
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    moveToViewPagerRecentsTab();
                }
            }, 300);
            //Delayed move to recents tab ends here
        } else {
            moveToViewPagerRecentsTab();
        }
        mWaveNotificationManager.onRecentsSelected();
    }

    /**
     * Toggles the volume stream between voice call and media.
     * This is called to favor audio output when user is in an event or on private call.
     */
    public static void setVolumeControl(int audioRouting, Activity activity) {
        // Routing 0 sends the volume keys to the media stream; any other value, e.g. 1, sends them
        // to the voice-call stream.
        activity.setVolumeControlStream(audioRouting == 0 ? AudioManager.STREAM_MUSIC : AudioManager.STREAM_VOICE_CALL);
    }

    /**
     * Handles real results from child screens as well as synthetic ones from handleMessage, which
     * pass null data.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null result becomes an empty intent, so the putExtra calls below and onSignout always
        // have an intent to work with.
        if( data == null ){
            data = new Intent();
        }
        // Reattaches the handler that startActivityConnecting or onRestart detached before
        // launching the connecting screen.
        mSession.attach(mHandler);
        switch (requestCode) {
            case ActivityHome.REQUEST_CONNECTING:
                // Any connecting result, including ones that lead nowhere, allows a later
                // connecting screen to launch.
                connectingActivityIsStarted = false;
                switch (resultCode) {
                    // Each flagged code stores a boolean extra keyed by its decimal string, e.g. 6
                    // becomes "6"=true. onSignout copies that flag into the login intent. Codes 5
                    // and 7 sign out with no added flag.
                    case 1:
                        data.putExtra( Integer.toString( 1 ), true );
                        setPreferencesAndSignout( data );
                        return;
                    case 5:
                    case 7:
                        setPreferencesAndSignout( data );
                        return;
                    case 6:
                        data.putExtra( Integer.toString( 6 ), true );
                        setPreferencesAndSignout(data);
                        return;
                    case 9:
                        data.putExtra( Integer.toString( 9 ), true );
                        setPreferencesAndSignout(data);
                        return;
                    case 15:
                        data.putExtra( Integer.toString( 15 ), true );
                        setPreferencesAndSignout( data );
                        return;
                    case 16:
                        data.putExtra( Integer.toString( 16 ), true );
                        setPreferencesAndSignout( data );
                        return;
                    case 17:
                        data.putExtra( Integer.toString( 17 ), true );
                        setPreferencesAndSignout( data );
                        return;
                    case 20:
                        data.putExtra( Integer.toString( 20 ), true );
                        setPreferencesAndSignout( data );
                        return;
                    case 21:
                        data.putExtra( Integer.toString( 21 ), true );
                        setPreferencesAndSignout( data );
                        return;
                    case 22:
                        data.putExtra(Integer.toString(22), true);
                        setPreferencesAndSignout(data);
                        return;
                    // Any other connecting result keeps this screen open without calling super.
                    default:
                        return;
                }

            case REQUEST_PRIVATE_CALL:
                switch (resultCode) {
                    case 11:
                        // Result 11: if the endpoint screen reports the person gone for the
                        // returned IDs, the person-gone dialog is shown.
                        FragmentEvent eventFragmentEndpoint = (FragmentEvent) getSupportFragmentManager().findFragmentByTag("EVENT_ENDPOINT");
                        // Error message does not get propagated back to this point after call ends
                        if (eventFragmentEndpoint != null && data != null) {
                            String endpointID = data.getStringExtra("home group or person id");
                            String groupID = data.getStringExtra("group id");
                            String nameOfDisconnectedPerson =
                                    data.getStringExtra("name");
                            // onPersonGone reads only the display name, so the endpoint is built
                            // with just the name set.
                            if (eventFragmentEndpoint.isEventPersonGone(endpointID, groupID)) {
                                onPersonGone(new WSDKEndpoint(null, nameOfDisconnectedPerson,
                                        null, null, null, false, null));
                            }
                        }
                        super.onActivityResult(requestCode, resultCode, data);
                        return;
                    case 10:
                        // Results arrive before onResume, so the paused flag is cleared first;
                        // otherwise startActivityConnecting would refuse to launch.
                        homeActivityIsPaused = false;
                        startActivityConnecting();
                        super.onActivityResult(requestCode, resultCode, data);
                        return;
                    default:
                        super.onActivityResult(requestCode, resultCode, data);
                        return;
                }

            case REQUEST_SETTINGS:
                // 301 switches profile after confirmation. 401 applies the returned orientation,
                // defaulting to portrait when the extra is missing.
                if (resultCode == 301) {
                    switchToSelectedProfileFromAccountSettings( data );
                } else if (resultCode == 401) {
                    int screenOrientationType = data.getIntExtra("orientation_value", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    ((ApplicationWave) getApplication()).setOrientationForTablets(this, screenOrientationType);
                }
                return;

            // Feedback returns nothing to act on; the code exists only so the chooser can be
            // started for result.
            case REQUEST_FEEDBACK:
                return;

            default:
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean z;
        int itemId = item.getItemId();

        // While talking, Up is not handled here: no later branch matches it, so it falls through
        // to super.
        if (itemId == android.R.id.home && !mSession.getPushToTalkManager().isInTalkingState()) {
            FragmentManager fm = getSupportFragmentManager();
            // Pops only when connected and something is stacked. The map is swapped for the feed
            // first, and the bar is reset to the app title without the Up arrow.
            if (fm.getBackStackEntryCount() > 0 && mSession.isConnected()) {
                removeMapFragmentIfNeeded(fm);
                fm.popBackStack();
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                getSupportActionBar().setTitle(getString(R.string.app_full_name));
                Utils.hideSoftInput(this, mHomeActivityView);
            }
            z = true;

        } else if (itemId == R.id.menu_sign_out) {
            handleSignout();
            z = true;
        } else if (itemId == R.id.menu_send_feedback) {
            mSession.getAnalytics().sendFeedbackSelected();
            Intent email = new Intent(Intent.ACTION_SEND);
            String emailAddress = "feedback@company.example";
            // The body carries app, proxy, OS, device, language and user-type details for the
            // feedback message.
            String userType = mPreferences.isOnCloudUser() ? "OnCloud" : "Enterprise";

            email.putExtra(Intent.EXTRA_EMAIL, new String[]{emailAddress});
            email.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.feedback_subject));
            email.putExtra(Intent.EXTRA_TEXT, "App Version: " + WaveUtils.getSimpleVersionName(this) + "  Build: " + WaveUtils.getVersionCode(this) + "\n" +
                    "Proxy Version: " + mSession.getProxyVersionText() + "\n" +
                    "OS: " + android.os.Build.VERSION.RELEASE + "\n" +
                    "Device: " + android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL + "\n" +
                    "Language: " + Locale.getDefault().getDisplayLanguage(Locale.ENGLISH) + "\n" +
                    "User Type: " + userType + "\n\n");

            // The message/rfc822 type limits the chooser to apps that handle email.
            email.setType("message/rfc822");
            startActivityForResult(Intent.createChooser(email, "Select Email Client :"), REQUEST_FEEDBACK);
            z = true;
        }
        else if (itemId == R.id.menu_rate_app) {
            // Logs the analytics event before leaving for the store listing.
            mSession.getAnalytics().sendRateThisAppSelected();
            sendUserToRateApp();
            z = true;
        }

        else {
            z = super.onOptionsItemSelected(item);
        }
        return z;

    }

    /**
     * User-initiated sign-out. Unlike setPreferencesAndSignout, it also updates the Bluetooth
     * preference, may clear the stored password, stops the connection notification service and
     * unregisters the PTT receiver.
     */
    private void handleSignout() {
        WtcLog.info(TAG, "handleSignout()",
                WtcLog.LOG_CATEGORIES.CONNECTING,
                WtcLog.LOG_CATEGORIES.DATA);

        // Notify the session that completed or canceled the connection
        mPreferences.setLogOutCompleted(true);
        mPreferences.setValidLogin(false);
        mSession.handleBtPreference();

        // The password is cleared only when settings are unlocked and "remember me" is off.
        if (!mPreferences.getSettingsLocked() && !mPreferences.getRememberMe()) {
            mPreferences.setPassword("");
        }
        // This activity is finished and login started before the session is asked to sign out; the
        // services are stopped afterwards.
        onSignout();
        mSession.requestSignout();
        stopService(new Intent(getBaseContext(), WaveTextNotificationService.class));
        ApplicationWave.getInstance().getNotificationManager().stopConnectionNotificationService();
        PTTButtonReceiverFactory.unregisterHardPTTReceiver(getBaseContext());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            stopService(new Intent(getBaseContext(), WaveEnforcePowerSaveDisabledService.class));
        }
    }

    @Override
    public void onBackPressed() {
        if (mHomeActivityView.getVisibility() == View.INVISIBLE) {
            finish();
            overridePendingTransition(0, 0);
        } else {
            FragmentManager fm = getSupportFragmentManager();
            // With a non-empty back stack, back does nothing while the session is not connected.
            if (fm.getBackStackEntryCount() > 0) {
                if (mSession.isConnected()) {
                    removeMapFragmentIfNeeded(fm);
                        FragmentEventEndpoint fragmentEventPerson = (FragmentEventEndpoint)fm.findFragmentByTag("EVENT_ENDPOINT");
                    // A private call started by this client is hung up instead of popping the
                    // screen.
                    if (fragmentEventPerson != null && privateCallInitiatedByClient) {
                            fragmentEventPerson.hangupPrivateCall();
                    } else {
                        fm.popBackStack();
                        //pop backstack
                    }
                }
            } else {
                //change to the minimize activity we can belive by not finishing we keep all in runtime
                mPreferences.setAppIsBackgrounded(true);
                // Moving the task back keeps the activity and session alive; the preference
                // records the app as backgrounded.
                moveTaskToBack(true);
            }
        }

    }

    // Private methods ------------------------------------------------------------------------------
    private void processClientDisconnectedStateChangeMessage(Message msg) {
        mSessionEventPhoneCallConnected = null;

        if (msg.obj != null && msg.obj instanceof WaveSessionEvent.WaveSessionEventSessionClose) {
            WaveSessionEvent.WaveSessionEventSessionClose sessionEvent = (WaveSessionEvent.WaveSessionEventSessionClose) msg.obj;
            if (sessionEvent.mErrorCode.getErrorCode() == 0) {
                WtcLog.debug(TAG, "processClientDisconnectedStateChangeMessage(): WaveSessionEventSessionClose.mErrorCode==OK, SignOut", WtcLog.LOG_CATEGORIES.CONNECTING);
                this.setPreferencesAndSignout(null);
            } else {
                WtcLog.debug(TAG, "processClientDisconnectedStateChangeMessage(): WaveSessionEventSessionClose.mErrorCode==" + sessionEvent.mErrorCode.getErrorCode(), WtcLog.LOG_CATEGORIES.CONNECTING);
                startActivityConnecting();
            }
        } else {
            if (!homeActivityIsPaused) {
                WtcLog.debug(TAG, "processClientDisconnectedStateChangeMessage(): startActivityConnecting()", WtcLog.LOG_CATEGORIES.CONNECTING);
                startActivityConnecting();
            }
        }
    }

    /**
     * Matches the selected endpoint by username or by phone number, ignoring case; either match is
     * enough.
     */
    protected boolean isPersonInThisPrivateCall(WSDKEndpoint personModel) {
       WaveEndpointModel selectedEndpoint = mSession.getPushToTalkManager().getSelectedEndpoint();
       return (selectedEndpoint != null && selectedEndpoint.getUsername() != null && selectedEndpoint.getUsername().equalsIgnoreCase(personModel.getUsername())) ||
               (selectedEndpoint != null && selectedEndpoint.getPhoneNumber() != null && selectedEndpoint.getPhoneNumber().equalsIgnoreCase(personModel.getPhoneNumber()));
    }

    /**
     * Sign-out used for result codes and session close. It forwards data to onSignout so a reason
     * flag reaches the login screen.
     */
    private void setPreferencesAndSignout( Intent data ){
        mPreferences.setLogOutCompleted(true);
        mPreferences.setValidLogin(false);
        onSignout(data);
        mSession.requestSignout();
        stopService(new Intent(getBaseContext(), WaveTextNotificationService.class));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            stopService(new Intent(getBaseContext(), WaveEnforcePowerSaveDisabledService.class));
        }
    }

    /**
     * Plays the hangup sound only when a group fragment exists and a private call is connected. It
     * always releases the PTT button. This dialog is not kept in mAlertDialog.
     */
    public void showTGDeactivatedDialog(final String groupName){
        FragmentEvent groupMemberEvent = (FragmentEvent) getSupportFragmentManager().findFragmentByTag("EVENT_GROUP");
        if (groupMemberEvent != null && mSession.getPushToTalkManager().getIsInConnectedPrivateCall()) {
            mSession.getPlatformManager().soundPlayCallHangupAndVibrate();
        }
        mSession.getPushToTalkManager().buttonPress(false);
        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityHome.this);
        builder.setTitle(getString(R.string.group_deactivated_message, groupName))
                .setPositiveButton(R.string.close, null);
        builder.create().show();
    }

    // Public methods -------------------------------------------------------------------------------
    public void privateCallInitiatedByClient(boolean initiatedByClient) {
        // Read by onPhoneCallConnected and onBackPressed.
        privateCallInitiatedByClient = initiatedByClient;
    }

    private void onSignout() {
        // Sign-out with no reason flag, so the login screen opens with no extras.
        onSignout(null);
    }

    private void onSignout(Intent data) {
        // Result 5 is set before finishing so any caller waiting on this activity receives it.
        setResult(5);
        this.finish();
        overridePendingTransition(0, 0);
        Intent intent;
        // With data, only the first true flag in the fixed order below is copied. For example, a
        // bundle with "6" and "9" both true forwards only "6". A bundle with no true flag still
        // opens login, just without extras.
        if (data == null) {
            intent = new Intent(this, ActivityLogin.class);
            startActivity(intent);
        }
        else {
            Bundle bundle = data.getExtras();
            intent  = new Intent(this, ActivityLogin.class);
            if (bundle != null) {
                if (bundle.getBoolean(Integer.toString(1))) {
                    intent.putExtra(Integer.toString(1), true);
                } else if (bundle.getBoolean(Integer.toString(6))) {
                    intent.putExtra(Integer.toString(6), true);
                } else if (bundle.getBoolean(Integer.toString(15))) {
                    intent.putExtra(Integer.toString(15), true);
                } else if (bundle.getBoolean(Integer.toString(16))) {
                    intent.putExtra(Integer.toString(16), true);
                } else if (bundle.getBoolean(Integer.toString(17))) {
                    intent.putExtra(Integer.toString(17), true);
                } else if (bundle.getBoolean("FORCE_SIGNIN")) {
                    intent.putExtra("FORCE_SIGNIN", true);
                } else if (bundle.getBoolean(Integer.toString(9))) {
                    intent.putExtra(Integer.toString(9), true);
                } else if (bundle.getBoolean(Integer.toString(22))) {
                    intent.putExtra(Integer.toString(22), true);
                } else if (bundle.getBoolean(Integer.toString(20))) {
                    intent.putExtra(Integer.toString(20), true);
                } else if (bundle.getBoolean(Integer.toString(21))) {
                    intent.putExtra(Integer.toString(21), true);
                }
            }
            startActivity(intent);
        }
    }
    

    /**
     * Opens the private-call screen for a call the client did not start, passing a display name
     * found from contacts, then from endpoints, then from the call itself.
     */
    private void onPhoneCallConnected() {
        if (!privateCallInitiatedByClient) {
            // Lets dismiss any dialog that might be alive talking about a PTT
            if (mAlertDialog != null) {
                mAlertDialog.dismiss();
            }

            Intent i = new Intent(this, ActivityPrivateCall.class);
            String name = "";

            // Attempt to lookup name
            if (mSessionEventPhoneCallConnected != null) {
                String remoteNumber = mSessionEventPhoneCallConnected.mPhoneCall.getRemoteNumber();
                String remoteName = mSessionEventPhoneCallConnected.mPhoneCall.getRemoteName();
                // Check Dialers phonebook first
                WSDKEndpoint endpoint = mSession.getDataController().getEndpointDataFromContacts(remoteNumber, null);
                if (endpoint == null) {
                    // If not found, then check Wave Services Endpoints list
                    endpoint = mSession.getDataController().getEndpointByPhoneNumber(mSessionEventPhoneCallConnected.mPhoneCall.getRemoteName(), mSessionEventPhoneCallConnected.mPhoneCall.getRemoteNumber());
                    if (endpoint != null && endpoint.getDisplayName() != null) {
                        name = endpoint.getDisplayName();
                    }
                } else if (endpoint.getDisplayName() != null) {
                    // If found, use directly
                    name = endpoint.getDisplayName();
                }

                // Endpoint wasnt found in wave services, use the name registered on the call should we use anything but another EndpointId
                if (endpoint == null && !remoteName.regionMatches(true, 0, "EP#", 0, 3)) {
                    // Without a found endpoint, the call's remote name is used unless it starts
                    // with "EP#" in any case; for example "ep#12" gives an empty name.
                    name = remoteName;
                } else if (endpoint == null) {
                    // Lookup and remoteName failed, we will use do not have a name to display
                    name = "";
                }
            }
            // We need to stop the Private Call Hang up button from resetting even though the other side hung up.
            FragmentEvent eventFragmentEndpoint = ((FragmentEvent) getSupportFragmentManager().findFragmentByTag("EVENT_ENDPOINT"));
            // Detaching the endpoint fragment's handler keeps its hang-up button from resetting
            // while the call screen runs.
            if (eventFragmentEndpoint != null) {
                eventFragmentEndpoint.detachHandler();
            }

            i.putExtra("name", name);
            startActivityForResult(i, REQUEST_PRIVATE_CALL);
        }
    }

    /**
     * Launches the connecting screen only when resumed and none is already running, then detaches
     * the handler until the result arrives.
     */
    private void startActivityConnecting() {
        WtcLog.info(TAG, "startActivityConnecting(): "
                + "!homeActivityIsPaused=" + !homeActivityIsPaused
                + " !connectingActivityIsStarted=" + !connectingActivityIsStarted,
                WtcLog.LOG_CATEGORIES.CONNECTING);

        if (!homeActivityIsPaused && !connectingActivityIsStarted) {
            connectingActivityIsStarted = true;
            // Lets dismiss any dialog that might be alive talking about a PTT
            if (mAlertDialog != null) {
                mAlertDialog.dismiss();
            }

            Intent intent = new Intent(this, ActivityConnecting.class);
            intent.putExtra(RECONNECT_EXTRA, true);

            WtcLog.info(TAG, "startActivityForResult(ActivityConnecting.class, REQUEST_CONNECTING)", WtcLog.LOG_CATEGORIES.CONNECTING);

            startActivityForResult(intent, REQUEST_CONNECTING);
            // Detached after launching; onActivityResult reattaches on any connecting result.
            mSession.detach(mHandler);
        }
    }

    /**
     * A missing profile ID or the already selected profile does nothing. Otherwise the last
     * connect info is copied with the new profile and FORCE_SIGNIN, and the user is asked to
     * confirm.
     */
    private void switchToSelectedProfileFromAccountSettings(Intent data) {
        WtcpProfileInfo info = null;
        String newProfileName = data.getStringExtra("selected new profile name");
        String newProfileID = data.getStringExtra("selected new profile id");
        if ( newProfileID != null ) {
            info = new WtcpProfileInfo(newProfileID, newProfileName);
        }
        String existingProfile = mSession.getPreferences().getSelectedProfileId();

        if(info != null && (existingProfile == null || !existingProfile.equals(info.id))){

            final Bundle signInBundle = mSession.getLastStartConnectInfo().toBundle();
            signInBundle.putString("PROFILE_ID", info.id);
            signInBundle.putString("PROFILE_NAME", info.name);
            signInBundle.putBoolean("FORCE_SIGNIN", true);
            warnUserBeforeSwitchingProfiles(signInBundle);
        }
    }

    /**
     * The dialog cannot be cancelled by back or outside taps. It is stored in mAlertDialog so
     * later screens can dismiss it.
     */
    private void warnUserBeforeSwitchingProfiles(final Bundle signInBundle) {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                new ContextThemeWrapper(this, R.style.AlertDialogBG));
        builder.setTitle(R.string.settings_alert_profile_change_title)
                .setCancelable(false)
                .setPositiveButton(R.string.settings_alert_profile_change_proceed_button,
                        new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, final int id) {
                        attemptSignInForProfileChange(signInBundle);
                    }
                })
                .setNegativeButton(R.string.cancel, null);
        mAlertDialog = builder.create();
        mAlertDialog.show();
    }

    /**
     * Does nothing once logout has completed. Otherwise it clears cached maps, records the new
     * profile in the session and preferences, and restarts the connection.
     */
    private void attemptSignInForProfileChange(Bundle extras) {
        if(!mPreferences.getLogOutCompleted()){
            mSession.getDataController().clearMaps();
            mSession.getAnalytics().onProfileChangeSelected();
            final String name = extras.getString("PROFILE_NAME");
            final String id = extras.getString("PROFILE_ID");
            mSession.getLastStartConnectInfo().setSelectedProfile(new WtcpProfileInfo(id, name));
            mPreferences.setSelectedProfile(extras.getString("PROFILE_ID"));
            mPreferences.setLogOutCompleted(false);
            mPreferences.setValidLogin(true);
            // Sends a fake disconnect message -- will start the connection process
            WaveSessionEvent.WaveSessionEventDisconnected sessionEvent =
                    new WaveSessionEvent.WaveSessionEventDisconnected(mSession.getClient(), null,
                            new WtcFakeDisconnectException(), null);
            // Posts what 101, the code handleMessage routes to
            // processClientDisconnectedStateChangeMessage, with a disconnect event built from the
            // current client.
            mSession.sendMessage(101, 0, 0, sessionEvent);
            //delete all existing waveEvent notifications tied to Old Profile
            mWaveNotificationManager.removeAllWaveEventNotifications();
            //move the newly switched Profile group tab to the root view
            moveToViewPagerGroupsTab();
        }
    }

    /**
     * Does nothing when no home fragment is attached.
     */
    private void moveToViewPagerGroupsTab() {
        FragmentHome fragmentHome = (FragmentHome) getSupportFragmentManager().findFragmentByTag("HOME");
        if (fragmentHome != null) {
            fragmentHome.moveToViewPagerGroupsTab();
        }
    }

    /**
     * Does nothing when no home fragment is attached, which can happen during the delay in
     * navigateToRecents.
     */
    private void moveToViewPagerRecentsTab() {
        FragmentHome fragmentHome = (FragmentHome) getSupportFragmentManager().findFragmentByTag("HOME");
        if (fragmentHome != null) {
            fragmentHome.moveToViewPagerRecentsTab();
        }
    }


    public boolean isGooglePlayPresent() {
        return mGooglePlayPresent;
    }

    /**
     * Called on every create; these preference values are written each time, whatever they held
     * before.
     */
    private void setUpApplication() {
        // Initial wave start defaults
        mPreferences.setStartState(1);
        mPreferences.setRememberPassword(true);
        mPreferences.setHasSignedInSuccessfully(true);
        mPreferences.setCollapseServerAddress(true);
        mApplication.setOrientationForTablets(this, mPreferences.getScreenOrientation());
    }

    /**
     * The subtitle is shown according to the debug preference, refreshed on each resume.
     */
    public void invalidateTitle() {
        Utils.showSubtitle(getSupportActionBar(), mPreferences.getDebugEnabled());
    }

    /**
     * A new registrant is created on every resume, and registration happens only if it decides
     * this is a release build.
     */
    private void initializeHockeyAppRegistrantAndRegisterIfReleaseBuild() {
        HockeyAppRegistrant hockeyAppRegistrant = new HockeyAppRegistrant(mPreferences, getApplicationContext());
        hockeyAppRegistrant.registerHockeyAppIfReleaseBuild();
    }

    /**
     * Replaces the whole container content. When stacked, the entry has no name, so it can only be
     * popped in order.
     */
    private void launchFragment(Fragment fragment, String tag, boolean addToBackStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.activityhome_container_view, fragment, tag);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    /**
     * The map is swapped for the feed only when no "MEMBERS" fragment exists and a "MAP" fragment
     * does, before the back stack is popped.
     */
    private void removeMapFragmentIfNeeded(FragmentManager fm) {
        FragmentGroupMembers fragmentMembers = (FragmentGroupMembers) fm.findFragmentByTag("MEMBERS");
        if (fragmentMembers == null) {
            FragmentMap fragmentMap = (FragmentMap) fm.findFragmentByTag("MAP");
            if (fragmentMap != null) {
                ((FragmentEvent) fm.findFragmentByTag("EVENT_GROUP")).replaceMapFragmentWithFeed();
            }
        }
    }

    /**
     * Stops looping sounds and vibration, shows a disconnect dialog with the person's display
     * name, and releases the PTT button. A null person does nothing.
     */
    public void onPersonGone(WSDKEndpoint disconnectedPerson) {
        if (disconnectedPerson != null) {
            // Snap there was only 1 person in this call do something
            // beautiful and stunning: Does the activity still exist?
            try {
                // Lets dismiss any dialog that might be alive talking about a PTT
                if (mAlertDialog != null) {
                    mAlertDialog.dismiss();
                }

                mSession.getPlatformManager().setPreventSoundPlayPttErrorLooping(false);
                mSession.getPlatformManager().stopAllLoopingSoundAndVibration();
                AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogBG));
                builder.setTitle(this.getResources().getString(R.string.members_user_disconnected, disconnectedPerson.getDisplayName()))
                        .setPositiveButton(R.string.OK, null);

                mAlertDialog = builder.create();

                mAlertDialog.show();
                mSession.getPushToTalkManager().buttonPress(false);
                return;
            } catch (IllegalStateException e) {
                // Trying to do activity level calls when the activity is dead
            }
        }
    }

    /**
     * Colours the action bar from resources; elevation 0 removes its shadow.
     */
    private void setActionBarColor() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.actionbar_background)));
        actionBar.setElevation(0); //get rid of drop shadow
    }

    //Sets the Notification Bar Color
    public static void setNotificationBarColor(Activity activity){
        // The status bar colour only takes effect once system bar background drawing is enabled
        // and translucency is cleared.
        Window window = activity.getWindow();
        // clear FLAG_TRANSLUCENT_STATUS flag:
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // finally change the color
        window.setStatusBarColor(activity.getResources().getColor(R.color.status_bar_background));
    }

    /**
     * True only when the client and its channel manager exist and mute returns a non-null result;
     * false otherwise.
     */
    public boolean muteChannel(int channelId, boolean isMute) {
        WtcClient client = mSession.getClient();
        boolean muteSucceeded = false;
        if (client != null) {
            WtcClientChannelManager channelManager = client.getChannelManager();
            if (channelManager != null) {
                muteSucceeded =  channelManager.mute(channelId, isMute) != null;
            }
        }
        return muteSucceeded;
    }

    public void startActivitySettings(Intent intent) {
        // Settings results come back to the REQUEST_SETTINGS branch of onActivityResult.
        startActivityForResult(intent, ActivityHome.REQUEST_SETTINGS);
    }

    /**
     * Clears the selection both in the live push-to-talk manager and in stored preferences, so it
     * is not restored later.
     */
    public void setSelectedChannelAndEndpointNull() {
        mSession.getPushToTalkManager().setChannel(null);
        mSession.getPushToTalkManager().setEndpoint(null);
        mPreferences.setSelectedEndpoint(null);
        mPreferences.setSelectedChannel(null);
    }

    /**
     * Called from onResume, so notification ID 1 is cancelled every time the screen comes forward.
     */
    public void removeUnreadTextNotification() {
        NotificationManager notificationManager = (NotificationManager)getApplicationContext().
                getSystemService(Context.NOTIFICATION_SERVICE);

        // Get rid of unread text notifications at the status bar above (clear it)
        notificationManager.cancel(1);
    }

    /**
     * Tries the store app first; if no app handles its link, the same listing opens in a browser.
     */
    private void sendUserToRateApp() {
        Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
        Intent sendUserToMarket = new Intent(Intent.ACTION_VIEW, uri);

        // These flags open the store in its own task and leave no history entry behind.
        sendUserToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            startActivity(sendUserToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
        }
    }

    /**
     * Only routing 1 takes the lock. Any held lock is released first, so repeated resumes never
     * hold two.
     */
    public void startProximityWakeLockIfNeeded() {
        WtcLog.debug(TAG, "startProximityWakeLock()");
        if (mPreferences != null && mPreferences.getAudioRouting() == 1) {
            stopProximityWakeLock();
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, TAG);
            mWakeLock.acquire();
            WtcLog.debug(TAG, "startProximityWakeLock() - mWakeLock.acquire()");
        }
    }

    /**
     * Only releases a lock that is still held; the reference itself is kept.
     */
    private void stopProximityWakeLock() {
        WtcLog.debug(TAG, "stopProximityWakeLock()");
        if (mWakeLock != null) {
            if ( mWakeLock.isHeld() ) {
                mWakeLock.release();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The session gets the key first; only keys it does not consume reach the default
        // handling.
        boolean consume = mSession.onKeyDown(keyCode);

        if (!consume) {
            consume = super.onKeyDown(keyCode, event);
        }

        return consume;
    }

    /**
     * Idle clears the flag; fling or touch scrolling sets it.
     */
    protected void processScrollStateChanged(int scrollState) {
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
            WtcLog.infoln(TAG, "scrollState = SCROLL_STATE_IDLE");
            isTheHomeScreenScrolling = false;
        } else {
            WtcLog.infoln(TAG, "scrollState = SCROLL_STATE_FLING | SCROLL_STATE_TOUCH_SCROLL");
            isTheHomeScreenScrolling = true;
        }
    }

    /**
     * @return boolean to indicate if home screen is scrolling or not.
     */
    protected boolean getFragmentScrolling() {
        return isTheHomeScreenScrolling;
    }

    /**
     * Stored for callers; nothing in this class reads it.
     */
    public void setViewPagerPosition(int position) {
        this.mViewPagerPosition = position;
    }

    public int getViewPagerPosition() {
        return mViewPagerPosition;
    }
}
