/*
 * Coordinates an Android thin-client session. The constructor wires the session, connection, PTT,
 * emergency, Bluetooth, location, analytics and platform collaborators together and registers this
 * controller with several of them. The request methods and the session lifecycle callbacks
 * (onSigningIn, onSignedIn, onSignedOut) drive sign-in, sign-out and reset steps, such as
 * cancelling notifications, releasing PTT and starting or stopping broadcast receivers. Messages
 * sent to the controller's own weak-reference handler reach handleMessage, which handles a few ids
 * itself and then passes every message to the attached handlers, one per tag. Attach and detach
 * calls made while that pass runs are queued and applied once it ends.
 */
package com.zalvidor.wave512.thinclient.session;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.zalvidor.wave512.preferences.PreferenceProvider;
import com.zalvidor.wave512.thinclient.R;
import com.zalvidor.wave512.thinclient.analytics.AnalyticsManager;
import com.zalvidor.wave512.thinclient.bluetooth.managers.WAVEBluetoothManager;
import com.zalvidor.wave512.thinclient.client.WtcClient;
import com.zalvidor.wave512.thinclient.client.WtcClientPhoneCallManager;
import com.zalvidor.wave512.thinclient.client.WtcClientPhoneLine;
import com.zalvidor.wave512.thinclient.client.WtcClientPhoneLineManager;
import com.zalvidor.wave512.thinclient.data.PersistenceIDGenerator;
import com.zalvidor.wave512.thinclient.data.WSDKDataController;
import com.zalvidor.wave512.thinclient.data.WSDKPreferences;
import com.zalvidor.wave512.thinclient.emergency.EmergencyManager;
import com.zalvidor.wave512.thinclient.location.WSDKLocationManager;
import com.zalvidor.wave512.thinclient.media.WavePlatformManager;
import com.zalvidor.wave512.thinclient.notification.WSDKNotificationBroadcaster;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpEmergencyAlarmResponse;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpEmergencyAlarmUnsolicited;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpEndpointCountChanged;
import com.zalvidor.wave512.thinclient.ptt.PTTManager;
import com.zalvidor.wave512.thinclient.sdk.logging.Log;
import com.zalvidor.wave512.thinclient.sdk.network.ConnectionManager;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.datatypes.WtcString;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.types.WtcpErrorCode;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.SetCredentialsResponse;
import com.zalvidor.wave512.thinclient.sdk.session.BaseSessionManagerListener;
import com.zalvidor.wave512.thinclient.sdk.session.RestoringSession;
import com.zalvidor.wave512.thinclient.sdk.session.SessionManager;
import com.zalvidor.wave512.thinclient.sdk.session.SessionState;
import com.zalvidor.wave512.thinclient.sdk.session.SignOutReason;
import com.zalvidor.wave512.thinclient.sdk.session.SignedIn;
import com.zalvidor.wave512.thinclient.sdk.session.SigningIn;
import com.zalvidor.wave512.thinclient.stack.WtcStack;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Acts as the session manager listener, the connection callback, the broadcast receiver callback
 * target and the target of its own weak-reference handler, so events from all of these enter
 * through this one object.
 */
public class WaveSessionController extends BaseSessionManagerListener
        implements WaveConnectionCallback, WaveBroadcastReceiverManager.WaveBroadcastReceiverCallbacks,
        WtcWeakReferenceHandler.WeakReferenceHandlerTarget {
    /**
     * <h3>Handler Notification Messaging (WaveSessionController)</h3>
     * <p>
     * {@link WaveSessionController} also sends notifications via the WtcWeakReferenceHandler
     * mechanism.
     */
    public static abstract class Messages {

        // Connection notifications
        public static final int CELLULAR_OFF_HOOK = 449;
        public static final int CELLULAR_IDLE = 450;
        public static final int CELLULAR_RINGING = 451;
        public static final int PRIVATE_CALL_PROCEEDING = 448;

        // Phone line activation
        public static final int PHONE_LINE_ACTIVATING = 116;
        public static final int PHONE_LINE_ACTIVATED = 117;
        public static final int PHONE_LINE_DEACTIVATED = 118;

        // Channels
        public static final int CHANNEL_CHANGED = 600;

        // Endpoints
        public static final int ENDPOINTS_LOOKED_UP = 127;

        // Location
        public static final int LOCATION_SELECTED = 601;

        // Endpoint updates
        public static final int ENDPOINT_PROPERTIES_UPDATED = 115;

        public static final int ENDPOINT_FILTER_COUNT_CHANGED = 621;

        // Unified Events
        public static final int EVENT_DATA_CHANGED = 906;
        public static final int GROUP_DATA_CHANGED = 907;
        public static final int PEOPLE_DATA_CHANGED = 908;

        // Proxy discovery
        public static final int PROXY_LOCATING = 917;
        public static final int PROXY_LOCATED = 918;
        public static final int PROXY_CONNECTING = 919;
        public static final int PROXY_CONNECTED = 920;

        // Headsets
        public static final int HEADSET_STATE_CHANGED = 400;

        public static final int ENDPOINT_FILTER_SET_SUB_ERROR_FILTER_DISABLED = 624;
        public static final int ENDPOINT_FILTER_SET_SUB_ERROR_FILTER_TRUNCATED = 625;

        public static final int CHANNEL_PROPERTIES = 106;
        public static final int TEXT_MESSAGE_RECEIVED = 128;

        public static final int SHOW_NOTIFICATION = 711;
        public static final int NOTIFICATION_DATA = 1001;

        //Local Controller

        public static final int DATA_CONTROLLER_HOME_UPDATED = 913;
        public static final int DATA_CONTROLLER_CONTACTS_UPDATED = 914;
        public static final int DATA_CONTROLLER_LOCATION_CHANGED = 915;

        // Map Manager
        public static final int MARKER_UPDATED = 602;
        public static final int REFRESH_MAP_DISPLAY =  603;
        public static final int TRAFFIC_OVERLAY_UPDATED = 604;
        public static final int MAP_TYPE_UPDATED = 605;
        public static final int APPLICATION_EVENT_RESPONSE = 0x276;
        public static final int APPLICATION_EVENT_UNSOLICITED = 0x277;
        public static final int APPLICATION_EVENT_ERROR = 0x278;

        // Phone Call Manager
        public static final int PRIVATE_CALL_MAKE = 119;
        public static final int PRIVATE_CALL_MAKE_ERROR = 120;
        public static final int PRIVATE_CALL_CONNECTED = 121;
        public static final int PRIVATE_CALL_OFFER = 122;
        public static final int PRIVATE_CALL_HANGUP = 123;

        // PTT Manager
        public static final int PTT_UPDATE_TIMER = 447;

        //Emergency
        public static final int EMERGENCY_ALARM_RESPONSE = 606;
        public static final int EMERGENCY_ALARM_UNSOLICITED = 607;
        public static final int EMERGENCY_ALARM_ERROR = 608;

        /**
         * Returns the corresponding string based on the passed "what",
         * of one of the Messages
         * @param what of one of the Messages
         * @return name corresponding to "what"
         */
        public static String getName(int what) {
            // Maps a message id to its constant name for logging. Any id without a case here falls
            // to the default, so 12 comes back as "? 12".
            switch (what) {
                case CELLULAR_OFF_HOOK:
                    return "CELLULAR_OFF_HOOK";
                case CELLULAR_IDLE:
                    return "CELLULAR_IDLE";
                case CELLULAR_RINGING:
                    return "CELLULAR_RINGING";
                case PHONE_LINE_ACTIVATING:
                    return "PHONE_LINE_ACTIVATING";
                case PHONE_LINE_ACTIVATED:
                    return "PHONE_LINE_ACTIVATED";
                case PHONE_LINE_DEACTIVATED:
                    return "PHONE_LINE_DEACTIVATED";
                case PRIVATE_CALL_MAKE:
                    return "PRIVATE_CALL_MAKE";
                case PRIVATE_CALL_MAKE_ERROR:
                    return "PRIVATE_CALL_MAKE_ERROR";
                case PRIVATE_CALL_CONNECTED:
                    return "PRIVATE_CALL_CONNECTED";
                case PRIVATE_CALL_OFFER:
                    return "PRIVATE_CALL_OFFER";
                case PRIVATE_CALL_HANGUP:
                    return "PRIVATE_CALL_HANGUP";
                case CHANNEL_CHANGED:
                    return "CHANNEL_CHANGED";
                case ENDPOINTS_LOOKED_UP:
                    return "ENDPOINTS_LOOKED_UP";

                case LOCATION_SELECTED:
                    return "LOCATION_SELECTED";
                case MARKER_UPDATED:
                    return "MARKER_UPDATED";
                case REFRESH_MAP_DISPLAY:
                    return "REFRESH_MAP_DISPLAY";
                case TRAFFIC_OVERLAY_UPDATED:
                    return "TRAFFIC_OVERLAY_UPDATED";
                case MAP_TYPE_UPDATED:
                    return "MAP_TYPE_UPDATED";
                case EMERGENCY_ALARM_RESPONSE:
                    return "EMERGENCY_ALARM_RESPONSE";
                case EMERGENCY_ALARM_UNSOLICITED:
                    return "EMERGENCY_ALARM_UNSOLICITED";
                case EMERGENCY_ALARM_ERROR:
                    return "EMERGENCY_ALARM_ERROR";
                case PROXY_CONNECTING:
                    return "PROXY_CONNECTING";
                case PROXY_CONNECTED:
                    return "PROXY_CONNECTED";
                case PROXY_LOCATING:
                    return "PROXY_LOCATING";
                case PROXY_LOCATED:
                    return "PROXY_LOCATED";
                case ENDPOINT_PROPERTIES_UPDATED:
                    return "ENDPOINT_PROPERTIES_UPDATED";
                case ENDPOINT_FILTER_COUNT_CHANGED:
                    return "ENDPOINT_FILTER_COUNT_CHANGED";
                case ENDPOINT_FILTER_SET_SUB_ERROR_FILTER_DISABLED:
                    return "ENDPOINT_FILTER_SET_SUB_ERROR_FILTER_DISABLED";
                case ENDPOINT_FILTER_SET_SUB_ERROR_FILTER_TRUNCATED:
                    return "ENDPOINT_FILTER_SET_SUB_ERROR_FILTER_TRUNCATED";

                case HEADSET_STATE_CHANGED:
                    return "HEADSET_STATE_CHANGED";

                case CHANNEL_PROPERTIES:
                    return "CHANNEL_PROPERTY";
                case TEXT_MESSAGE_RECEIVED:
                    return "TEXT_MESSAGE_RECEIVED";
                case SHOW_NOTIFICATION:
                    return "SHOW_NOTIFICATION";
                case GROUP_DATA_CHANGED:
                    return "GROUP_DATA_CHANGED";
                case NOTIFICATION_DATA:
                    return "NOTIFICATION_DATA";
                default:
                    return "? " + what;
            }
        }

        /**
         * Returns a string name corresponding to one of the Messages 'what' value and it's formatted number string
         * @param what contained within one of the Message classes
         * @return the name of what plus userFormat formatted what string
         */
        public static String toString(int what) {
            // Delegates with 'd', so the number is shown in decimal.
            return toString(what, 'd');
        }

        /**
         * Returns a string name corresponding to one of the Messages 'what' value and it's formatted number string
         * @param what contained within one of the Message classes
         * @param userFormat NOTE: If you pass anything other than the single char 'd', then hex will be
         *          used
         * @return the name of what plus userFormat formatted what string
         */
        public static String toString(int what, char userFormat) {
            // Only the exact char 'd' selects decimal; any other char, even 'D', gives the "0x"
            // hex form. In both forms the result is the quoted name followed by the number in
            // parentheses.
            if ('d' == userFormat) {
                return "\"" + Messages.getName(what) + "\"("
                        + WtcString.formatNumber(what, 1) + ")";
            }
            return "\"" + Messages.getName(what) + "\"("
                    + "0x"
                    + WtcString.toHexString(what, 1)
                    + ")";
        }
    }

    /**
     * Handlers whose attach was requested from inside the pass over handlers in handleMessage. A
     * LinkedHashSet keeps request order and holds each handler once; it is guarded by the handlers
     * lock.
     */
    private final Set<WtcWeakReferenceHandler> mHandlersDeferredAttach =
            new LinkedHashSet<WtcWeakReferenceHandler>();
    /**
     * Handlers whose detach was requested during that pass. They are applied before the deferred
     * attaches.
     */
    private final Set<WtcWeakReferenceHandler> mHandlersDeferredDetach =
            new LinkedHashSet<WtcWeakReferenceHandler>();

    /**
     * Starts true and is set back to true on every onSignedOut, so the declaration dialog can be
     * offered again in the next session.
     */
    private boolean showLocationPermissionDeclarationDuringSession = true;
    /**
     * True until the first onSignedIn after an onSigningIn, and gates the device-logged-in
     * analytics event.
     */
    private boolean newSignIn = true;
    /**
     * True only while handleMessage iterates the handler map under the handlers lock. That lock is
     * re-entrant, so only attach or detach calls made on the same thread from inside a handler see
     * it true; other threads block until the pass ends.
     */
    private boolean mTraversingHandlers;


    protected Context mContext;
    private WSDKDataController mDataController;
    private WSDKServerConfigurationInfoManager mServerConfigurationInfoManager;
    private WSDKEndpointFilterManager mEndpointFilterManager;
    private AnalyticsManager mAnalytics;
    protected WSDKPreferences mPreferences;
    private final WaveSessionManagerClientListener clientListener;

    /**
     * Description: this is the handler that will receive the various notifications
     */
    private final WtcWeakReferenceHandler mHandler = new WtcWeakReferenceHandler(this, "WaveSessionController");

    private final PreferenceProvider preferenceProvider;

    private final WaveDataConnectionManager mDataConnectionManager;

    private final WaveBroadcastReceiverManager mBroadcastReceiverManager;

    private final WavePlatformManager mPlatformManager;

    private final WSDKLocationManager locationManager;

    /**
     * Attached handlers keyed by tag, so at most one handler exists per tag. The map also serves
     * as the lock for itself, both deferred sets and mTraversingHandlers.
     */
    private final HashMap<String, WtcWeakReferenceHandler> handlers = new HashMap<>();

    private final PTTManager pttManager;
    private final EmergencyManager emergencyManager;
    private final SessionManager sessionManager;
    private WAVEBluetoothManager bluetoothManager;
    private final ConnectionManager connectionManager;

    private WtcClient client;

    private WtcStack stack;

    /**
     * Stores the collaborators and registers this controller with several of them, so they can
     * call back into it later.
     */
    public WaveSessionController(Context context, WSDKPreferences preferenceManager, WSDKDataController dataController,
                                 WavePlatformManager platformManager, WSDKLocationManager locationManager,
                                 AnalyticsManager analyticsManager,
                                 WSDKEndpointFilterManager endpointFilterManager, WaveBroadcastReceiverManager broadcastReceiverManager,
                                 WAVEBluetoothManager waveBluetoothManager, WaveDataConnectionManager dataConnectionManager,
                                 WSDKServerConfigurationInfoManager serverConfigurationInfoManager, WaveSessionManagerClientListener clientListener,
                                 WtcClient client,
                                 WtcStack stack, SessionManager sessionManager,
                                 ConnectionManager connectionManager,
                                 PTTManager pttManager,
                                 EmergencyManager emergencyManager, PreferenceProvider preferenceProvider) {
        super();
        mContext = context;
        WSDKNotificationBroadcaster.getInstance().setSessionController(this);
        mServerConfigurationInfoManager = serverConfigurationInfoManager;

        mDataController = dataController;
        dataController.setSessionController(this);

        mEndpointFilterManager = endpointFilterManager;

        this.locationManager = locationManager;

        mPreferences = preferenceManager;

        mPlatformManager = platformManager;
        mPlatformManager.setSessionController(this);

        mAnalytics = analyticsManager;

        mBroadcastReceiverManager = broadcastReceiverManager;
        mBroadcastReceiverManager.setWaveBroadcastReceiverCallbacks(this);

        this.bluetoothManager = waveBluetoothManager;
        waveBluetoothManager.setSessionController(this);

        this.clientListener = clientListener;
        // Gives the client listener this controller's handler; messages sent to that handler reach
        // handleMessage and, after it, every attached handler.
        clientListener.setSessionHandler(mHandler);

        this.client = client;
        this.stack = stack;
        this.pttManager = pttManager;
        this.emergencyManager = emergencyManager;
        this.sessionManager = sessionManager;
        this.connectionManager = connectionManager;
        this.preferenceProvider = preferenceProvider;
        // From here on the session manager delivers onSigningIn, onSignedIn and onSignedOut to
        // this controller.
        sessionManager.addListener(this);

        mDataConnectionManager = dataConnectionManager;
        mDataConnectionManager.addListener(this); // For cellular connection updates

        // The data controller and Bluetooth manager are registered on the same connection manager
        // after this controller, in that order.
        mDataConnectionManager.addListener(mDataController);
        mDataConnectionManager.addListener(bluetoothManager);
    }

    /**
     * Runs for each message sent to mHandler. The ids in the switch and
     * ENDPOINT_FILTER_COUNT_CHANGED are processed here first. The same Message is then passed to
     * each attached handler, so those handlers see phone line, emergency and filter-count messages
     * only after this controller has acted on them.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // handled here first, then passed on to the attached handlers

            case Messages.PHONE_LINE_ACTIVATING: {
                // For each phone line id, msg.obj must be the matching WaveSessionEvent subtype;
                // any other object type throws ClassCastException here.
                onPhoneLineActivating((WaveSessionEvent.WaveSessionEventPhoneLineActivating) msg.obj);
                break;
            }
            case Messages.PHONE_LINE_ACTIVATED: {
                onPhoneLineActivated((WaveSessionEvent.WaveSessionEventPhoneLineActivated) msg.obj);
                break;
            }
            case Messages.PHONE_LINE_DEACTIVATED: {
                onPhoneLineDeactivated((WaveSessionEvent.WaveSessionEventPhoneLineDeactivated) msg.obj);
                break;
            }
            // Emergency messages go to the emergency manager, with obj cast to the protocol type
            // for that id. ERROR carries a WtcpErrorCode.
            case Messages.EMERGENCY_ALARM_RESPONSE: {
                emergencyManager.onEmergencyAlarmResponse((WtcpEmergencyAlarmResponse) msg.obj);
                break;
            }
            case Messages.EMERGENCY_ALARM_UNSOLICITED: {
                emergencyManager.onEmergencyAlarmUnsolicited((WtcpEmergencyAlarmUnsolicited) msg.obj);
                break;
            }
            case Messages.EMERGENCY_ALARM_ERROR: {
                emergencyManager.onEmergencyAlarmError((WtcpErrorCode) msg.obj);
                break;
            }

            default:
                break;
        }

        // This message is handled outside the switch but still runs before the attached handlers.
        if (msg.what == Messages.ENDPOINT_FILTER_COUNT_CHANGED) {
            final WtcpEndpointCountChanged endpointCountChanged = (WtcpEndpointCountChanged) msg.obj;

            Log.d("Messages.ENDPOINT_FILTER_COUNT_CHANGED - " + endpointCountChanged);

            // The filter manager is null-checked here and in requestSignout. Without one, the
            // count change is still logged and passed to the attached handlers.
            if (mEndpointFilterManager != null) {
                mEndpointFilterManager.onEndpointFilterCountChanged(endpointCountChanged);
            }
        }
        // The lock is held for the whole pass, so attach and detach calls from other threads wait
        // until the deferred sets have been applied.
        synchronized (handlers) {
            mTraversingHandlers = true;
            // Changing the map while iterating keySet would throw ConcurrentModificationException,
            // which is why same-thread changes are queued while mTraversingHandlers is true.
            // Handlers are called in HashMap order, not attach order.
            for (String clazz : handlers.keySet()) {
                WtcWeakReferenceHandler clHandler = handlers.get(clazz);
                if (clHandler != null) {
                    clHandler.handleMessage(msg);
                }
            }
            mTraversingHandlers = false;
            // Queued detaches are applied before queued attaches. A handler attached and then
            // detached during the same traversal is dropped from the attach queue by detach(), so
            // it is absent afterwards.
            if (mHandlersDeferredDetach.size() > 0) {
                for (WtcWeakReferenceHandler clHandler : mHandlersDeferredDetach) {
                    // Removal is by tag, so whatever handler sits under that tag is removed, even
                    // a different instance.
                    handlers.remove(clHandler.getTag());
                }
                mHandlersDeferredDetach.clear();
            }
            if (mHandlersDeferredAttach.size() > 0) {
                for (WtcWeakReferenceHandler clHandler : mHandlersDeferredAttach) {
                    // Follows the same replacement rule as attach: the entry under the tag is
                    // removed with a warning and the queued handler takes its place. With A under
                    // tag "x", a queued B tagged "x" leaves only B.
                    WtcWeakReferenceHandler old = handlers.get(clHandler.getTag());
                    while (old != null) {
                        handlers.remove(clHandler.getTag());
                        Log.w("Attempted to attach handler for a class that already has one of that " +
                                "type attached");
                        old = handlers.get(clHandler.getTag());
                    }
                    handlers.put(clHandler.getTag(), clHandler);
                }
                mHandlersDeferredAttach.clear();
            }
        }
    }

    public AnalyticsManager getAnalytics() {
        return mAnalytics;
    }

    public WSDKServerConfigurationInfoManager getServerConfigurationInfoManager() {
        return mServerConfigurationInfoManager;
    }

    public WtcClient getClient() {
        return client;
    }

    /**
     * Registers a handler for the session messages, replacing any handler with the same tag.
     * While the handlers are being traversed the attach is deferred.
     */
    public void attach(WtcWeakReferenceHandler handler) {
        // A null handler is ignored.
        if (handler != null) {
            synchronized (handlers) {
                // Deferral only happens for calls made from inside a handler's handleMessage on
                // the traversing thread, since any other thread waits at the synchronized block.
                if (mTraversingHandlers) {
                    mHandlersDeferredAttach.add(handler);
                } else {
                    // Any existing handler under the same tag is removed, with a logged warning,
                    // before the new one is stored, so the latest attach wins.
                    WtcWeakReferenceHandler old = handlers.get(handler.getTag());
                    while (old != null) {
                        handlers.remove(handler.getTag());
                        Log.w("Attempted to attach handler for a class that already hasone of that type attached");
                        old = handlers.get(handler.getTag());
                    }
                    handlers.put(handler.getTag(), handler);
                }
            }
        }
    }

    /**
     * Unregisters a handler. While the handlers are being traversed the detach is deferred.
     */
    public void detach(WtcWeakReferenceHandler handler) {
        if (handler != null) {
            synchronized (handlers) {
                if (mTraversingHandlers) {
                    // A detach queued here still removes by tag once the pass ends. A handler that
                    // was attached under that tag before the pass is therefore removed too.
                    mHandlersDeferredAttach.remove(handler);
                    mHandlersDeferredDetach.add(handler);
                } else {
                    // Removal is by tag, so a different instance registered under the same tag is
                    // removed as well.
                    handlers.remove(handler.getTag());
                }
            }
        }
    }

    public void removeMessageFromQueue(int what) {
        // Handler.removeMessages drops pending, undelivered messages with this id from mHandler's
        // queue, including delayed ones. A message already being handled is not affected.
        mHandler.removeMessages(what);
    }

    public interface Extras {

        String PROFILE_ID = "PROFILE_ID";
        String PROFILE_NAME = "PROFILE_NAME";
    }

    /**
     * <h3>User Notifications (WaveSessionController)</h3>
     * Ids of the notifications shown through the platform manager.
     */
    public interface Notifications {

        /** ongoing notification */
        int ONGOING = 101;

        /** notification for a disconnected state */
        int DISCONNECTED = 201;

        /** notification for an error message */
        int DEBUG_ERROR = 501;

        /** debug notifications */
        int DEBUG_PING = 503;
        /**
         * DEBUG_STATISTICS is not in TRIVIALS. cancelNotifications clears it only while
         * connecting, together with DISCONNECTED and DEBUG_ERROR.
         */
        int DEBUG_STATISTICS = 504;

        /** notification for a phone line status */
        int PRIVATE_LINE_STATUS = 301;

        /** notification for a call status */
        int PRIVATE_CALL_STATUS = 302;

        /** notification for a call dtmf number */
        int PRIVATE_CALL_DTMF = 303;

        /** notification for a missed call */
        int PRIVATE_CALL_MISSED = 304;

        // Channel changed
        int CHANNEL_CHANGED = 401;

        /**
         * Bluetooth Disconnected
         */
        int BLUETOOTH_DISCONNECT = 601;
        /** trivial notifications, cancelled whenever notifications are cleared */
        int[] TRIVIALS
                = {
                /*Private Line Status */
                PRIVATE_LINE_STATUS,
                /*Private Call Status */
                PRIVATE_CALL_STATUS,
                /*Private Call Dtmf */
                PRIVATE_CALL_DTMF,
                /*Private Call Missed */
                PRIVATE_CALL_MISSED,
                /* Channel Changed */
                CHANNEL_CHANGED,
                /*Ping */
                DEBUG_PING,
        };

    }

    /**
     * Tears down per-session runtime state: it clears queued speaker audio, cancels trivial and
     * ongoing notifications, forces a PTT release and stops the broadcast receivers.
     * validateSignInPreconditions calls it with null and requestSignout with "Hard Stop"; the
     * reason is only logged.
     */
    private void reset(String specific) {
        Log.i("+reset(reason=" + WtcString.quote(specific) + ")");

        mPlatformManager.clearSpeakerAudioQueue();

        cancelNotifications(true);

        // Looper.myLooper() returns null on a thread without a looper. That also differs from the
        // main looper, so such threads take the post path.
        final Looper looper = Looper.myLooper();
        final Looper mainLooper = Looper.getMainLooper();

        // post the PTT button release to the handler looper
        if (looper != mainLooper) {
            // Off the main looper the release is posted to mHandler, so it runs later on the
            // handler's thread and reset returns before PTT is released. On the main looper it
            // runs at once.
            mHandler.post(() ->
                    pttManager.onButtonRelease(PTTManager.InputSource.PROGRAMMATIC_OVERRIDE)
            );
        } else {
            pttManager.onButtonRelease(PTTManager.InputSource.PROGRAMMATIC_OVERRIDE);
        }

        stopBroadcastReceiverManager();

        Log.i("-reset()");
    }

    /**
     * Description: Connect/Disconnect the Android headset broadcast receivers.
     */
    private void stopBroadcastReceiverManager() {
        if (mBroadcastReceiverManager != null) {
            mBroadcastReceiverManager.stop();
        }
    }

    /**
     * Called from validateSignInPreconditions right after reset(null) has stopped the receivers,
     * so each sign-in restarts them.
     */
    private void startBroadcastReceiverManager() {
        if (mBroadcastReceiverManager != null) {
            mBroadcastReceiverManager.start();
        }
    }

    /**
     * Cancels by id through the platform manager. The trivial ids are cancelled on every call and
     * ONGOING only when requested. DISCONNECTED, DEBUG_ERROR and DEBUG_STATISTICS are cancelled
     * only while the session state is SigningIn or RestoringSession.
     */
    private void cancelNotifications(boolean ongoing) {
        // cancel all of the trivial notifications
        for (int i : Notifications.TRIVIALS) {
            mPlatformManager.cancelNotification(i);
        }
        if (ongoing) {
            mPlatformManager.cancelNotification(Notifications.ONGOING);
        }

        // do only when connecting
        if (isConnecting()) {
            mPlatformManager.cancelNotification(Notifications.DISCONNECTED);

            // for debug
            mPlatformManager.cancelNotification(Notifications.DEBUG_ERROR);
            mPlatformManager.cancelNotification(Notifications.DEBUG_STATISTICS);
        }
    }

    /**
     * Sends to this controller's own handler, so the message reaches handleMessage and then the
     * attached handlers.
     */
    public void sendMessage(int what, int arg1, int arg2, Object obj) {
        sendMessage(mHandler, what, arg1, arg2, obj);
    }

    public void sendEmptyMessage(int what) {
        sendMessage(mHandler, what, 0, 0, null);
    }

    public void sendMessageDelayed(int what, int arg1, int arg2, Object obj, long delay) {
        // Per Handler.sendMessageDelayed, the delay is in milliseconds from now.
        // removeMessageFromQueue can cancel the message before it is delivered.
        mHandler.sendMessageDelayed(Message.obtain(mHandler, what, arg1, arg2, obj), delay);
    }

    /**
     * A null handler makes this a no-op. Message.obtain takes a pooled Message, and sendToTarget
     * enqueues it on the given handler.
     */
    public static void sendMessage(Handler handler, int what, int arg1, int arg2, Object obj) {
        if (handler != null) {
            Message.obtain(handler, what, arg1, arg2, obj).sendToTarget();
        }
    }

    /**
     * Description: returns the data connection manager.
     *
     * @return the data connection manager
     */
    public WaveDataConnectionManager getDataConnectionManager() {
        return mDataConnectionManager;
    }

    /**
     * Description: returns the platform manager.
     *
     * @return the platform manager
     */
    public WavePlatformManager getPlatformManager() {
        return mPlatformManager;
    }

    /**
     * Description: returns the preference manager.
     *
     * @return the preference manager
     */
    public WSDKPreferences getPreferences() {
        return mPreferences;
    }

    public WSDKLocationManager getLocationManager() {
        return locationManager;
    }

    public WtcClientPhoneCallManager getPhoneCallManager() {
        // Asks the client on every call; nothing is cached here.
        return client.getPhoneCallManager();
    }

    /**
     * @return the headset manager.
     */
    public WaveBroadcastReceiverManager getHeadsetManager() {
        return mBroadcastReceiverManager;
    }

    /**
     * Returns the phone line at index 0, the same index activatePhoneLine uses, or null when the
     * client has no phone line manager or no such line.
     */
    public WtcClientPhoneLine getPhoneLine() {
        WtcClientPhoneLine phoneLine = null;
        WtcClientPhoneLineManager phoneLineManager = client.getPhoneLineManager();
        if (phoneLineManager != null) {
            phoneLine = phoneLineManager.getPhoneLine(0);
        }
        return phoneLine;
    }

    public WAVEBluetoothManager getBluetoothManager() {
        return bluetoothManager;
    }

    /**
     * Ends the session and clears per-user state. Analytics and the logged-in-previously flag are
     * updated before signOut changes the state they are gated on. Then runtime state is reset, the
     * client, emergency state and endpoint filters are cleared, Bluetooth PTT is turned off and
     * location sharing metrics are sent.
     */
    public void requestSignout() {
        Log.i("requestSignout()");

        SessionState sessionState = sessionManager.getState();
        // Only a SignedIn or RestoringSession state counts for the sign-out analytics; from any
        // other state the flag is left unchanged.
        if (sessionState instanceof SignedIn
                || sessionState instanceof RestoringSession) {
            final AnalyticsManager analytics = getAnalytics();
            analytics.processSignout();

            mPreferences.setWasLoggedInPreviously(false);
        }

        sessionManager.signOut();

        Log.i("closeSession()");

        reset("Hard Stop");

        cancelNotifications(true);

        client.clear();

        emergencyManager.clear();
        // clear and delete endpoint filters between sign ins
        if (mEndpointFilterManager != null) {
            mEndpointFilterManager.clearAndDeleteAllFilters();
        }

        // The skip-once flag is set to true exactly when biometrics are allowed, and to false
        // otherwise.
        mPreferences.setSkipBiometricsOnce(mPreferences.getAreBiometricsAllowed());

        // Bluetooth PTT is turned off on sign out
        mPreferences.setUseBluetoothPttEnabled(false);

        bluetoothManager.stopAllWaveBluetoothRelatedFunction();

        mAnalytics.sendLocationSharingDuration();
        // The interval preference read as Ms is sent in whole seconds by long division, so 30000
        // becomes 30 and 1500 becomes 1.
        mAnalytics.sendLocationSharingIntervalDuration((long) preferenceProvider.getLocationSharingIntervalMs().getValue() / 1000L);
    }

    /**
     * Description: asks the connection manager to reconnect.
     */
    public void requestDisconnectAndSignin() {
        Log.i("requestDisconnectAndSignin");
        // Delegates entirely to the connection manager; unlike requestSignin, no local reset or
        // notification handling happens here.
        connectionManager.reconnect();
    }

    /**
     * Description: validates the parameters, resets the session state and triggers a sign-in.
     */
    public void requestSignin(String username, String password, String profileId, String server) {
        // The password is never written to the log, but the other arguments are.
        Log.i("+requestSignin(username=" + username + ", password=***, profileId=" + profileId + ", server=" + server + ")");
        // Null and empty strings both fail TextUtils.isEmpty. On failure nothing is reset and no
        // sign-in starts. profileId is not checked and may be empty.
        if (TextUtils.isEmpty(server)
                || TextUtils.isEmpty(username)
                || TextUtils.isEmpty(password)) {
            Log.w("invalid sign-in parameters");
            return;
        }

        // Runs the shared pre-sign-in steps, including reset(null), before Bluetooth PTT is turned
        // off and the session manager signs in with these values.
        validateSignInPreconditions();
        mPreferences.setUseBluetoothPttEnabled(false);
        sessionManager.signIn(username, password, profileId, server);
    }

    /**
     * Shared by both requestSignin overloads; it prepares analytics, preferences and runtime state
     * before the session manager is asked to sign in.
     */
    private void validateSignInPreconditions() {
        // The location sharing duration counters are reset only when sharing is enabled, so a new
        // session starts fresh counts.
        if (preferenceProvider.getLocationSharingEnabled().getValue()) {
            mAnalytics.resetLocationSharingDuration();
            mAnalytics.resetLocationSharingIntervalDuration();
        }

        // Stores the cellular off-hook state as it stands at sign-in time.
        if (mDataConnectionManager.isCellularOffHook()) {
            mPreferences.setCellularOffHook(true);
        } else {
            mPreferences.setCellularOffHook(false);
        }

        // The finally only guarantees the closing log line; an exception from reset or start still
        // propagates to the caller and skips the sign-in call.
        try {
            Log.d("requestSignIn(..): isMobileDataConnected=" + mDataConnectionManager.isCellularConnected() + ", isWiFiDataAvailable=" + mDataConnectionManager.isWiFiConnected());

            // Clear the current session state prior to starting a new session.
            reset(null);

            startBroadcastReceiverManager();
        } finally {
            Log.i("-requestSignin()");
        }
    }

    /**
     * Description: requests a sign-in with the current preferences
     */
    public void requestSignin() {
        // Unlike the overload with arguments, this one performs no parameter check and leaves the
        // Bluetooth PTT preference unchanged; the session manager signs in with what it already
        // holds.
        Log.i("+requestSignin()");

        validateSignInPreconditions();

        sessionManager.signIn();
    }

    /**
     * <h2>Connectivity callback</h2>
     */
    @Override
    public void onConnectionCallback(int type) {
        Log.i("WaveSessionController.onConnectionCallback(type=" + ConnectionCallbackTypes.typeToString(type) + ")");
        // Types 0, 1 and 2 map to CELLULAR_OFF_HOOK, CELLULAR_IDLE and CELLULAR_RINGING. Each
        // first refreshes the stack's network-available flag, then posts the message so attached
        // handlers get it through handleMessage. Any other type is only logged.
        switch (type) {
            case 0: {
                processCellularConnectionCallback();
                sendMessage(Messages.CELLULAR_OFF_HOOK, 0, 0, null);
                break;
            }
            case 1: {
                processCellularConnectionCallback();
                sendMessage(Messages.CELLULAR_IDLE, 0, 0, null);
                break;
            }
            case 2: {
                processCellularConnectionCallback();
                sendMessage(Messages.CELLULAR_RINGING, 0, 0, null);
                break;
            }
        }
    }

    private void processCellularConnectionCallback() {
        // Tell the stack whether any data network is up.
        if (mDataConnectionManager.isCellularConnected() || mDataConnectionManager.isWiFiConnected() || mDataConnectionManager.isEthernetConnected()) {
            notifyNetworkAvailable(true);
        } else {
            notifyNetworkAvailable(false);
        }
    }

    /**
     * <h2>Headset callbacks</h2>
     */
    @Override
    public void onHeadsetInserted(boolean isRealtimeUpdate) {
        Log.i("onHeadsetInserted");
        // The connected sound plays on every call. HEADSET_STATE_CHANGED is posted only for
        // realtime updates, and audio routing is reconfigured in both cases.
        mPlatformManager.soundPlayHeadphonesConnected();
        if (isRealtimeUpdate) {
            // 76: headset inserted
            sendMessage(Messages.HEADSET_STATE_CHANGED, 76, 0, null);
        }
        mPlatformManager.setAudioRoutingConfig();
    }

    @Override
    public void onHeadsetRemoved(boolean isRealtimeUpdate) {
        Log.i("onHeadsetRemoved");
        // Releases any PTT press attributed to the headset source before audio routing is
        // reconfigured.
        pttManager.onButtonRelease(PTTManager.InputSource.HEADSET);
        if (isRealtimeUpdate) {
            // 77: headset removed
            sendMessage(Messages.HEADSET_STATE_CHANGED, 77, 0, null);
        }
        mPlatformManager.setAudioRoutingConfig();
    }


    /**
     * Handles R2 button callback.
     * @param pressed - if the R2 button is pressed
     */
    @Override
    public void onMotorolaButtonR2(boolean pressed) {
        // Press and release map directly to press and release on the HW_BUTTON PTT source.
        if (pressed) {
            pttManager.onButtonPress(PTTManager.InputSource.HW_BUTTON);
        } else {
            pttManager.onButtonRelease(PTTManager.InputSource.HW_BUTTON);
        }
    }

    public void activatePhoneLine() {
        activatePhoneLine(client);
    }

    /**
     * Activates the client's phone line at index 0. It does nothing when there is no phone line
     * manager or no such line.
     */
    private void activatePhoneLine(WtcClient client) {
        Log.i("activatePhoneLine()");

        WtcClientPhoneLineManager phoneLineManager = client.getPhoneLineManager();
        if (phoneLineManager != null) {
            WtcClientPhoneLine phoneLine = phoneLineManager.getPhoneLine(0);
            if (phoneLine != null) {
                phoneLineManager.activate(phoneLine, true);
            }
        }
    }

    /**
     * <h2>PHONE_LINE_ACTIVATING notification handler</h2>
     * This should only be done in debug mode
     */
    private void onPhoneLineActivating(WaveSessionEvent.WaveSessionEventPhoneLineActivating event) {
        // Shows a notification only when debug is enabled. An OK error code gives "DEBUG: Phone
        // Line " plus the quoted number plus " Activating"; otherwise " Activate Error: " and the
        // error code follow the number. All three phone line handlers post under
        // PRIVATE_LINE_STATUS, which is one of the trivial ids.
        if (mPreferences.getDebugEnabled()) {
            WtcClientPhoneLine phoneLine = event.mPhoneLine;
            WtcpErrorCode errorCode = event.mErrorCode;
            String line = "DEBUG: Phone Line " + WtcString.quote(phoneLine.getNumber());
            String text;
            if (errorCode.isOK()) {
                text = line + " Activating";
            } else {
                text = line + " Activate Error: " + errorCode;
            }
            mPlatformManager.showNotification(Notifications.PRIVATE_LINE_STATUS, text);
        }
    }

    /**
     * <h2>PHONE_LINE_ACTIVATED notification handler</h2>
     * This should only be done in debug mode
     */
    private void onPhoneLineActivated(WaveSessionEvent.WaveSessionEventPhoneLineActivated event) {
        // Shows a notification only in debug mode, reusing the PRIVATE_LINE_STATUS id with an
        // "Activated" text.
        if (mPreferences.getDebugEnabled()) {
            WtcClientPhoneLine phoneLine = event.mPhoneLine;
            String text = "DEBUG: Phone Line " + WtcString.quote(phoneLine.getNumber()) + " Activated";
            mPlatformManager.showNotification(Notifications.PRIVATE_LINE_STATUS, text);
        }
    }

    /**
     * <h2>PHONE_LINE_DEACTIVATED notification handler</h2>
     * This should only be done in debug mode
     */
    private void onPhoneLineDeactivated(WaveSessionEvent.WaveSessionEventPhoneLineDeactivated event) {
        // Shows a notification only in debug mode, reusing the PRIVATE_LINE_STATUS id with a
        // "Deactivated" text.
        if (mPreferences.getDebugEnabled()) {
            WtcClientPhoneLine phoneLine = event.mPhoneLine;
            String text = "DEBUG: Phone Line " + WtcString.quote(phoneLine.getNumber()) + " Deactivated";
            mPlatformManager.showNotification(Notifications.PRIVATE_LINE_STATUS, text);
        }
    }

    /**
     * @return true only if the Location permission declaration dialog should be shown during the
     * current application session i.e. until {@link #setShowLocationPermissionDeclarationDuringSession(boolean)}
     * is called with value as false. This is to indicate that user had already been shown the
     * permission declaration dialog therefore the dialog should not be shown again.
     */
    public boolean getShowLocationPermissionDeclarationDuringSession() {
        return showLocationPermissionDeclarationDuringSession;
    }

    /**
     * Sets the flag that Location permission declaration dialog should be shown during the
     * current application session i.e. until this method is called with this value as false.
     *
     * @param showLocationPermissionDeclarationDuringSession value to set the flag to.
     */
    public void setShowLocationPermissionDeclarationDuringSession(boolean showLocationPermissionDeclarationDuringSession) {
        this.showLocationPermissionDeclarationDuringSession = showLocationPermissionDeclarationDuringSession;
    }

    public WSDKEndpointFilterManager getEndpointFilterManager() {
        return mEndpointFilterManager;
    }

    /**
     * @return the context
     */
    public Context getContext() {
        return mContext;
    }

    public boolean isConnecting() {
        // True for SigningIn and RestoringSession. cancelNotifications uses it to decide whether
        // to clear the disconnected and debug notifications.
        SessionState sessionState = sessionManager.getState();
        return sessionState instanceof SigningIn || sessionState instanceof RestoringSession;
    }

    public boolean isConnected() {
        SessionState sessionState = sessionManager.getState();
        return sessionState instanceof SignedIn;
    }

    public WSDKDataController getDataController() {
        return mDataController;
    }

    /**
     * Description: set a "flag" based on network detection for the proxy.
     */
    public void notifyNetworkAvailable(boolean networkAvailable) {
        // Passes the flag straight to the stack; processCellularConnectionCallback calls this on
        // each handled cellular callback.
        stack.notifyNetworkAvailable(networkAvailable);
    }


    /**
     * Runs after a successful sign-in. It migrates preferences keyed by persistence ids, shows an
     * optional debug notification, starts location updates when permitted and sends analytics. It
     * then broadcasts the connection state change, posts id 109 to the handlers, stores the
     * sign-in flags, refreshes group data and resets the session duration counter.
     */
    @Override
    public void onSignedIn(SetCredentialsResponse setCredentialsResponse) {

        Log.i("onMigrateSettings()");

        // Two persistence ids are derived from the same username and server address, one with the
        // selected profile and one without, and both go to migrateOldPreferences.
        final String persistIDWithProfile = PersistenceIDGenerator.getPersistID(mPreferences.getUsername(),
                mPreferences.getSelectedProfileId(),
                preferenceProvider.getServerAddress().getValue());
        final String persistIDWithoutProfile = PersistenceIDGenerator.getPersistID(mPreferences.getUsername(), preferenceProvider.getServerAddress().getValue());
        mPreferences.migrateOldPreferences(persistIDWithProfile, persistIDWithoutProfile);

        // Debugging
        if (mPreferences.getDebugEnabled()) {
            String channelsA = mContext.getString(R.string.channels);
            String channelA = channelsA;

            // The channels string itself is the single format argument of the activated message.
            String text = String.format(mContext.getString(R.string.channels_activated_formatted),
                    channelA);
            // enable a notification to show that the channels have been
            // properly activated and setup
            mPlatformManager.showNotification(Notifications.ONGOING, text);
        }

        // location sharing enabled
        if (preferenceProvider.getLocationSharingEnabled().getValue()) {
            // If Android version is Q or above, check if background location
            // permission is enabled, only in that case
            // request location updates
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // On Q and later, updates start only if background location permission is granted.
                // Without it, sharing stays enabled in preferences, but nothing starts and no
                // enabled event is sent.
                if (ContextCompat.checkSelfPermission(mContext,
                        Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    mAnalytics.sendLocationSharingEnabled();
                    locationManager.startLocationUpdates();
                }
            } else {
                // for all other versions, request location updates
                mAnalytics.sendLocationSharingEnabled();
                locationManager.startLocationUpdates();
            }
        }

        // The proxy version comes from the session manager and is sent on every onSignedIn.
        mAnalytics.sendServerVersion(sessionManager.getProxyVersion());

        // newSignIn is true at first and after each onSigningIn. The device event is therefore
        // sent once per sign-in that reaches onSignedIn, and not again until another onSigningIn.
        if (newSignIn) {
            String model = Build.MANUFACTURER + " " + Build.MODEL;
            mAnalytics.sendDeviceLoggedIn(model);
            newSignIn = false;
        }

        // Notify the application that we have now successfully connected
        WSDKNotificationBroadcaster.getInstance().sendNotificationConnectionStateChanged();
        // Channels are set up (the sign-in chain has run): event notifications may post again.
        sendEmptyMessage(109);

        // Set true here, and set false by requestSignout when signing out of a SignedIn or
        // RestoringSession state.
        mPreferences.setWasLoggedInPreviously(true);

        mPreferences.setCollapseServerAddress(true);

        mDataController.updateGroupData();

        // Restarts the session duration counter, which onSignedOut later reports through
        // sendSessionDuration.
        mAnalytics.resetSessionDuration();

    }

    @Override
    public void onSigningIn() {
        // Re-arms the device-logged-in analytics event for the next onSignedIn.
        newSignIn = true;
    }


    @Override
    public void onSignedOut(SignOutReason signOutReason, String administrativeContact, String deviceId) {
        // Re-enables the location permission declaration for the next session before reporting the
        // session duration.
        setShowLocationPermissionDeclarationDuringSession(true);
        mAnalytics.sendSessionDuration();
    }
}
