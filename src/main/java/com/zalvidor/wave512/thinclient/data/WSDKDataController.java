/*
 * Keeps the client's in-memory picture of a push-to-talk session: known endpoints, active groups,
 * address-book contacts, and a time-ordered log of calls, texts, emergencies and connection
 * changes. Server messages arrive through the MessageRouter subscriptions set up in the
 * constructor and are handled on the Android main thread. Channel, location, PTT, emergency and
 * session callbacks feed the same maps. Each change is announced by passing an integer code to the
 * WaveSessionController, and a Handler repeats one of those codes every second while any group has
 * a speaker. The handlers dereference session and channelManager, which only the setters assign,
 * so setSessionController and setChannelManager need to run before messages or listener calls
 * arrive. Sign-in, session restore and sign-out add the connect and disconnect events and decide
 * how much of the data is kept.
 */
package com.zalvidor.wave512.thinclient.data;

import android.os.Handler;
import android.text.TextUtils;

import com.zalvidor.wave512.thinclient.analytics.AnalyticsManager;
import com.zalvidor.wave512.thinclient.channel.Channel;
import com.zalvidor.wave512.thinclient.channel.ChannelManager;
import com.zalvidor.wave512.thinclient.client.WtcClient;
import com.zalvidor.wave512.thinclient.emergency.EmergencyManager;
import com.zalvidor.wave512.thinclient.location.WSDKLocationManager;
import com.zalvidor.wave512.thinclient.media.WavePlatformManager;
import com.zalvidor.wave512.thinclient.model.WSDKContactModel;
import com.zalvidor.wave512.thinclient.model.WSDKEndpoint;
import com.zalvidor.wave512.thinclient.model.WSDKGroupModel;
import com.zalvidor.wave512.thinclient.model.WSDKRenderable;
import com.zalvidor.wave512.thinclient.model.events.WSDKEventModel;
import com.zalvidor.wave512.thinclient.model.events.WSDKGroupCallEvent;
import com.zalvidor.wave512.thinclient.model.events.WSDKPrivateCallEvent;
import com.zalvidor.wave512.thinclient.model.events.WSDKTextEvent;
import com.zalvidor.wave512.thinclient.model.events.WSDKTextEventGroup;
import com.zalvidor.wave512.thinclient.model.events.WSDKTextEventPrivate;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpEndpointFilterResponse;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpEndpointInfo;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpEndpointInfoList;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpEndpointPropertyInfo;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpEndpointPropertyInfoList;
import com.zalvidor.wave512.thinclient.ptt.PTTManager;
import com.zalvidor.wave512.thinclient.ptt.PTTTarget;
import com.zalvidor.wave512.thinclient.sdk.logging.Log;
import com.zalvidor.wave512.thinclient.sdk.router.MessageRouter;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.headers.WtcpControlHeader;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.CallHangupResponse;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.CallHangupUnsolicited;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.CallMakeResponse;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.CallOfferUnsolicited;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.CallProgressUnsolicited;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.ChannelActivityResponse;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.ChannelActivityUnsolicited;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.ClearEndpointFilterResponse;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.GetEndpointPropertiesResponse;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.GetEndpointPropertiesUnsolicited;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.MediamsgprivRequest;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.MediamsgprivResponse;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.MediamsgprivUnsolicited;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.PhoneLineStatusUnsolicited;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.SetCredentialsResponse;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.TxtmsgRequest;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.TxtmsgResponse;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.TxtmsgUnsolicited;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.CallState;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.Disposition;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointPropInfo;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointProperties;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.Frequency;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.Location;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.MediamsgMetadata;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.MimeType;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.Participant;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.UserType;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.VersionString;
import com.zalvidor.wave512.thinclient.sdk.session.BaseSessionManagerListener;
import com.zalvidor.wave512.thinclient.sdk.session.SessionManager;
import com.zalvidor.wave512.thinclient.sdk.session.SignOutReason;
import com.zalvidor.wave512.thinclient.session.ConnectionCallbackTypes;
import com.zalvidor.wave512.thinclient.session.WSDKEndpointFilterManager;
import com.zalvidor.wave512.thinclient.session.WaveConnectionCallback;
import com.zalvidor.wave512.thinclient.session.WaveDataConnectionManager;
import com.zalvidor.wave512.thinclient.session.WaveSessionController;
import com.zalvidor.wave512.thinclient.util.WaveUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * \ingroup base
 * The Controller holds all information received from the WTC server, including users, talkgroups, and communications
 */
public class WSDKDataController implements WaveConnectionCallback,
                                            ChannelManager.OnChannelActivationStateUpdatedListener,
                                            ChannelManager.OnChannelPropertiesUpdatedListener, WSDKLocationManager.LocationListenerOem, PTTManager.PTTStateListener {

    /**
     * Receives every change notification as an integer code through sendMessage or
     * sendEmptyMessage. It stays null until setSessionController runs, and almost every handler
     * below calls it.
     */
    protected WaveSessionController session;

    private final SessionManager sessionManager;
    private final WavePlatformManager platformManager;
    private final MessageRouter router;

    /**
     * Interval of the repeating speaking notification: while someone speaks, code 447 is sent once
     * per second.
     */
    private static final int PTT_UPDATE_TIMER_DELAY_MILLIS = 1000;

    /**
     * Built with the no-argument Handler constructor, so it posts to the Looper of the thread that
     * constructs the controller; that thread must have a Looper.
     */
    private final Handler mSpeakingEndpointNotificationHandler = new Handler();
    /**
     * Removing pending copies of itself before rescheduling keeps a single chain running. For
     * example, if two speakers start and updateSpeakingList posts the runnable twice, the first
     * run cancels the second queued post and then schedules one delayed run. The chain stops only
     * through removeCallbacks in removeFromSpeakingList, clearDisconnectData or clearMaps.
     */
    private final Runnable mSpeakingEndpointNotificationRunnable = new Runnable() {
        @Override
        public void run() {
            mSpeakingEndpointNotificationHandler.removeCallbacks(mSpeakingEndpointNotificationRunnable);
            session.sendMessage(447, 0, 0, null);
            mSpeakingEndpointNotificationHandler.postDelayed(this, PTT_UPDATE_TIMER_DELAY_MILLIS);
        }
    };

    /**
     * Returned by the name comparators when the two values cannot be compared by name; its
     * negation gives the opposite order.
     */
    private static final int SORTING_VALUES_DONT_MATCH = -1;

    /**
     * Iterating this copy-on-write list works on a snapshot. The methods still lock on it for
     * index-based scans and read-modify-write steps, such as replacing a disconnect event in
     * place. New events are appended, except that connect events can be inserted at index 0.
     */
    CopyOnWriteArrayList<WSDKEventModel> mEventList;
    /**
     * Keyed by endpoint identifier. A synchronized map still needs an explicit lock on itself
     * while iterating, which is why the loops below wrap their iteration in
     * synchronized(endpointMap).
     */
    final Map<String,WSDKEndpoint> endpointMap = Collections.synchronizedMap(new HashMap<String, WSDKEndpoint>());
    /**
     * Keyed by ChannelId. A group is added when channel activity or updateGroupData first sees its
     * channel, and it is removed when the channel is deactivated or the data is cleared.
     */
    final HashMap<ChannelId,WSDKGroupModel> mGroupMap;
    /**
     * Keyed by the lower-cased username, so getContactByUsername and createEndpointByUsername find
     * a contact regardless of letter case.
     */
    final Map<String,WSDKContactModel> contactMap = Collections.synchronizedMap(new HashMap<String, WSDKContactModel>());
    /**
     * Maps a call id to its private call event so that progress and hangup messages can find the
     * event created by a call make or call offer. In this class only clearMaps removes entries.
     */
    final Map<Integer, WSDKPrivateCallEvent> privateCallEvents = Collections.synchronizedMap(new HashMap<Integer, WSDKPrivateCallEvent>());

    /**
     * Set by the first sign-in and cleared on sign-out. Once set, a later sign-in merges with the
     * latest disconnect event instead of adding a fresh connect event, and a session restore may
     * add a disconnect event.
     */
    private boolean doesHaveInitialConnect = false;
    /**
     * Latches to true once a cellular call start event has been seen, so processCellularIdle does
     * not rescan for one; only sign-out resets it.
     */
    private boolean doesContainOffHookAlready = false;
    /**
     * Static, so all instances share it. It is taken from channel-activity entries flagged as
     * self. It keeps the local endpoint from being removed as gone and identifies the local user
     * when the self endpoint has no username. It is empty until such an entry arrives.
     */
    public static String selfIdentifier = "";

    private WSDKEndpointFilterManager endpointFilterManager;
    private EmergencyManager emergencyManager;
    private AnalyticsManager analyticsManager;
    private WaveDataConnectionManager waveDataConnectionManager;

    /**
     * A synchronized HashSet, so adding the same listener twice keeps one copy. The notify loops
     * hold this set's lock while calling listeners.
     */
    private final Set<OnEndpointLoggedInListener> endpointLoggedInListeners =
            Collections.synchronizedSet(new HashSet<OnEndpointLoggedInListener>());

    /**
     * A synchronized list, unlike the two listener sets, so a listener added twice is called
     * twice, in order of addition.
     */
    private final List<OnChannelActivityProcessedListener> channelActivityProcessedListeners =
            Collections.synchronizedList(new ArrayList<>());

    private final Set<OnEndpointFilterProcessedListener> endpointFilterProcessedListeners =
            Collections.synchronizedSet(new HashSet<OnEndpointFilterProcessedListener>());

    /**
     * Cached local endpoint. getSelfEndpoint finds it lazily and saveSpeakingEndpoint sets it.
     * clearDisconnectData only clears its identifier, and clearMaps drops it.
     */
    private WSDKEndpoint mSelfEndpoint;

    private ChannelManager channelManager;

    /**
     * The router handlers and the session listener are registered right here, while session and
     * channelManager are only assigned later through their setters.
     */
    public WSDKDataController(WSDKEndpointFilterManager endpointFilterManager,
                              AnalyticsManager analyticsManager,
                              WaveDataConnectionManager waveDataConnectionManager,
                              MessageRouter messageRouter, WSDKLocationManager locationManager,
                              SessionManager sessionManager,
                              WavePlatformManager platformManager) {
        // The event list and the group map are created here, and the other maps at their
        // declarations, so the router handlers registered below have maps to work on.
        mEventList = new CopyOnWriteArrayList<WSDKEventModel>();
        this.endpointFilterManager = endpointFilterManager;
        this.analyticsManager = analyticsManager;
        this.waveDataConnectionManager = waveDataConnectionManager;
        this.sessionManager = sessionManager;
        this.platformManager = platformManager;
        locationManager.addListener(this);
        mGroupMap = new HashMap<>();
        this.router = messageRouter;
        initMessageRouterCallbacks(messageRouter);
        // onSignedIn records a connect event, and onRestoringSession records a disconnect and
        // clears the per-connection data. onSignedOut wipes everything, including events and
        // contacts.
        sessionManager.addListener(new BaseSessionManagerListener() {
            @Override
            public void onSignedIn(SetCredentialsResponse response) {
                clientDidConnect();
            }

            @Override
            public void onRestoringSession() {
                // The disconnect event is added before the maps are cleared and open calls are
                // closed. Each step sends its own notification, so a restore notifies the session
                // twice.
                clientDidDisconnect();
                adjustRequiredDataOnDisconnect();
            }

            @Override
            public void onSignedOut(SignOutReason reason, String administrativeContact, String deviceId) {
                clientDidSignOut();
            }
        });
    }

    private void initMessageRouterCallbacks(final MessageRouter messageRouter) {
        // Each response type and its unsolicited counterpart share one handler. Every handler runs
        // on the Android main thread, and every stream ignores its errors. A handler that throws
        // has its exception logged, and its stream goes on with the next message.
        messageRouter.register(GetEndpointPropertiesResponse.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(logErrors(getEndpointPropertiesResponse ->
                        updateEndpointProperties(getEndpointPropertiesResponse.endpointId(),
                                getEndpointPropertiesResponse.filterIds(),
                                getEndpointPropertiesResponse.properties())), throwable -> {});

        messageRouter.register(GetEndpointPropertiesUnsolicited.class).observeOn(AndroidSchedulers.mainThread())
                .subscribe(logErrors(getEndpointPropertiesUnsolicited -> updateEndpointProperties(
                        getEndpointPropertiesUnsolicited.endpoint(),
                        getEndpointPropertiesUnsolicited.filterIds(),
                        getEndpointPropertiesUnsolicited.properties())), throwable -> {});

        // Only filter-clear responses are handled here; the matching filter-set responses reach
        // onEndpointFilterSet and onAddressBookEndpointFilterSet through their public entry
        // points.
        messageRouter.register(ClearEndpointFilterResponse.class).observeOn(AndroidSchedulers.mainThread())
                .subscribe(logErrors(response -> onEndpointFilterCleared(response)), throwable -> {});

        messageRouter.register(CallMakeResponse.class).observeOn(AndroidSchedulers.mainThread())
                .subscribe(logErrors(response -> processCallMake(response)), throwable -> {});

        messageRouter.register(CallOfferUnsolicited.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(logErrors(unsolicited -> processCallOffer(unsolicited)), throwable -> {});

        messageRouter.register(CallProgressUnsolicited.class).observeOn(AndroidSchedulers.mainThread())
                .subscribe(logErrors(unsolicited -> processCallProgress(unsolicited)), throwable -> {});

        // The unsolicited hangup and the response to a local hangup both end the call event the
        // same way in processCallHangup, and neither handler reads the error it passes.
        messageRouter.register(CallHangupUnsolicited.class).observeOn(AndroidSchedulers.mainThread())
                .subscribe(logErrors(it -> processCallHangup(it.callId(), it.error())), throwable -> {});

        messageRouter.register(CallHangupResponse.class).observeOn(AndroidSchedulers.mainThread())
                .subscribe(logErrors(it -> processCallHangup(it.callId(), it.error())), throwable -> {});

        // Both the response and the unsolicited channel-activity messages go through
        // onChannelActivity, so speaking and membership state is updated identically whichever
        // side asked.
        messageRouter.register(ChannelActivityResponse.class).observeOn(AndroidSchedulers.mainThread())
                .subscribe(logErrors(it -> onChannelActivity(
                        it.channelId(), it.endpoints(), it.totalEndpoints())), throwable -> {});

        messageRouter.register(ChannelActivityUnsolicited.class).observeOn(AndroidSchedulers.mainThread())
                .subscribe(logErrors(it -> onChannelActivity(
                        it.channelId(), it.endpoints(), it.totalEndpoints())), throwable -> {});

        // Group texts arrive as TxtmsgUnsolicited, and private texts as MediamsgprivUnsolicited,
        // handled in onPrivateMultimediaMessage.
        messageRouter.register(TxtmsgUnsolicited.class).observeOn(AndroidSchedulers.mainThread())
                .subscribe(logErrors(unsolicited -> convertTextMessageToEvent(unsolicited)), throwable -> {});

        messageRouter.register(MediamsgprivUnsolicited.class).observeOn(AndroidSchedulers.mainThread())
                .subscribe(logErrors(unsolicited -> onPrivateMultimediaMessage(unsolicited)), throwable -> {});

        messageRouter.register(PhoneLineStatusUnsolicited.class).observeOn(AndroidSchedulers.mainThread())
                .subscribe(logErrors(unsolicited -> processPhoneLineStatus(unsolicited)), throwable -> {});
    }

    /**
     * Catches what the handler throws for one message and logs it. An exception that reached the
     * stream would end its subscription, so every later message of that type would be ignored.
     */
    private static <T> Consumer<T> logErrors(final Consumer<T> handler) {
        return message -> {
            try {
                handler.accept(message);
            } catch (Exception e) {
                Log.e(e, "Handling " + message + " failed");
            }
        };
    }

    public void setSessionController(WaveSessionController session) {
        this.session = session;
    }

    /**
     * Registers this controller as activation and properties listener on the given manager;
     * calling it again registers again.
     */
    public void setChannelManager(ChannelManager channelManager) {
        this.channelManager = channelManager;
        this.channelManager.addChannelsActivatedListener(this);
        this.channelManager.addChannelPropertiesUpdatedListener(this);
    }

    public void setEmergencyManager(EmergencyManager emergencymanager) {
        this.emergencyManager = emergencymanager;
        // Only the start of an emergency is recorded; onEmergencyExpired adds nothing to the log.
        emergencymanager.addEmergencyListener(new EmergencyManager.EmergencyListener() {
            @Override
            public void onEmergency(ChannelId channelID, WSDKEndpoint endpoint, boolean startedByPTT) {
                // Emergencies started by PTT get no event here. A PTT transmission is recorded by
                // updateSpeakingList as a group call event carrying its emergency-transmit flag.
                if(!startedByPTT){
                    WSDKGroupModel group = getGroupByIdentifier(channelID);
                    String groupName = null;
                    if(group != null){
                        groupName = group.getName();
                    }
                    // The group is looked up only for its name, so an emergency on a channel
                    // without a group entry is still logged, with a null group name, and broadcast
                    // with a null group.
                    WSDKEventModel.WSDKEmergencyInitiatedEvent e = new WSDKEventModel.WSDKEmergencyInitiatedEvent(groupName, channelID, endpoint.getDisplayName(), new Date());
                    addEventToListAndBroadcast(e, group);
                }
            }

            @Override
            public void onEmergencyExpired(ChannelId channelID, WSDKEndpoint endpoint) {

            }
        });
    }

    @Override
    public void onChannelActivationStateUpdate(List<Channel> activatedChannels, List<Channel> deactivatedChannels) {
        // Deactivated channels are handled first. Each known group gets a deactivated event, its
        // open group-call events are closed, and the group is dropped with a 907 notification.
        // Channels without a group entry produce no event.
        for(Channel channel : deactivatedChannels){
            WSDKGroupModel group;
            synchronized(mGroupMap) {
                group = mGroupMap.get(channel.channelId());
            }
            if(group != null){
                WSDKEventModel event = new WSDKEventModel.WSDKGroupDeactivatedEvent(group.getName(), group.getIdentifier(), new Date());
                synchronized(mEventList) {
                    mEventList.add(event);
                }
                // Only the open call events are closed; the speakers stay listed on the group
                // object, which is discarded on the next step.
                if(group.areSpeakersInGroup()){
                    endAllSpeakingEventsForGroup(channel.channelId(), group);
                }
                synchronized(mGroupMap) {
                    mGroupMap.remove(channel.channelId());
                    session.sendMessage(907, 0, 0, null);
                }
            }
        }
        // Activation only logs an event. No group model is created here; groups appear later
        // through channel activity or updateGroupData. No notification is sent for these events.
        for(Channel channel : activatedChannels){
            WSDKEventModel event = new WSDKEventModel.WSDKGroupActivatedEvent(channel.name(), channel.channelId(), new Date());
            synchronized(mEventList) {
                mEventList.add(event);
            }
        }
    }

    @Override
    public void onChannelPropertiesUpdated(Channel channel) {
        // A null or empty name is ignored, so a property update never blanks a group's name. A
        // channel without a group entry is skipped too.
        String channelName = channel.getProperties().name();
        if(channelName != null && !channelName.isEmpty()) {
            synchronized (mGroupMap) {
                WSDKGroupModel group = mGroupMap.get(channel.channelId());
                if (group != null) {
                    group.setName(channel.getProperties().name());
                    session.sendMessage(907, 0, 0, null);
                }
            }
        }
    }

    /**
     * For each endpoint the group still lists as speaking, the oldest open group-call event for
     * that endpoint on this channel gets an end date of now.
     */
    private void endAllSpeakingEventsForGroup(ChannelId channelId, WSDKGroupModel group) {
        Iterator<String> it = group.getSpeakingEndpointIdentifiers().iterator();
        while(it.hasNext()){
            String identifier = it.next();
            WSDKEventModel groupCall = getNullEndDateGroupCallEvent(channelId, identifier);
            if(groupCall != null){
                groupCall.setEndDate(new Date());
            }
        }
    }

    @Override
    public void onLocationChanged(Location newClientLocation) {
        WSDKEndpoint self = getSelfEndpoint();
        if(self != null) {
            self = self.getCopyOfThis();
            self.updateLocation(newClientLocation);
            // update the self endpoint with the new location information
            updateEndpoint(self);
        }
    }

    /**
     * Marks the local endpoint as not speaking once PTT is released on a channel
     */
    @Override
    public void onPttStateChanged(PTTManager.PTTState state, PTTTarget pttTarget) {
        // Releases on private targets are ignored; only a Channel target ends the local speaking
        // state for its channel.
        if (state instanceof PTTManager.PTTState.NotPressed && pttTarget instanceof Channel) {
            this.setLocalEndpointSpeakingOff(((Channel) pttTarget).channelId());
        }
    }

    /**
     * Listener notified when an endpoint filter response has been processed
     */
    public interface OnEndpointFilterProcessedListener {
        void onEndpointFilterProcessed(ArrayList<WSDKEndpoint> endpointsAdded);
    }

    /**
     * Adds a listener notified when an endpoint filter response has been processed
     *
     * @param listener listener to add
     */
    public void addEndpointFilterProcessedListener(OnEndpointFilterProcessedListener listener) {
        endpointFilterProcessedListeners.add(listener);
    }

    /**
     * Removes a listener added with addEndpointFilterProcessedListener
     *
     * @param listener
     */
    public void removeEndpointFilterProcessedListener(OnEndpointFilterProcessedListener listener) {
        endpointFilterProcessedListeners.remove(listener);
    }


    /**
     * Listener notified of endpoint speaking and gone updates from channel activity
     */
    public interface OnChannelActivityProcessedListener {
        void onEndpointSpeakingUpdated(WSDKEndpoint endpoint, final ChannelId groupId, boolean isSpeaking);

        void onEndpointGone(WSDKEndpoint endpoint, final ChannelId groupId);
    }

    /**
     * Adds a listener notified of endpoint speaking and gone updates
     *
     * @param listener listener to add
     */
    public void addChannelActivityProcessedListener(OnChannelActivityProcessedListener listener) {
        channelActivityProcessedListeners.add(listener);
    }

    /**
     * Removes a listener added with addChannelActivityProcessedListener
     *
     * @param listener
     */
    public void removeChannelActivityProcessedListener(OnChannelActivityProcessedListener listener) {
        channelActivityProcessedListeners.remove(listener);
    }

    /**
     * Listener notified when a new visible endpoint shows up in channel activity
     */
    public interface OnEndpointLoggedInListener {
        void onEndpointLoggedIn(EndpointPropInfo endpointPropInfo);
    }

    public void addEndpointLoggedInListener(OnEndpointLoggedInListener listener) {
        endpointLoggedInListeners.add(listener);
    }

    public void removeEndpointLoggedInListener(OnEndpointLoggedInListener listener) {
        endpointLoggedInListeners.remove(listener);
    }

    /**
     * Fills the self endpoint with the incoming phone line number.
     * @param phoneLineStatus
     */
    private void processPhoneLineStatus(final PhoneLineStatusUnsolicited phoneLineStatus){
        // Only an OK line state with a non-empty alias is applied. Because the stored self is
        // passed back to updateEndpoint, the merge branch runs and a 908 is sent for it.
        if(ErrorCode.OK == phoneLineStatus.lineState()) {
            WSDKEndpoint endpoint = getSelfEndpoint();
            String callAlias = phoneLineStatus.phoneLine();

            if((endpoint != null) && (!TextUtils.isEmpty(callAlias))) {
                endpoint.setPhoneNumber(callAlias);
                updateEndpoint(endpoint);
            }
        }
    }

	/**
	 * Clears the self location in place, without the comparison in updateEndpoint, then sends 915
	 * with the self endpoint. If there is no self endpoint, it sends 915 with null.
	 */
	public void processLocationShutoff() {
		WSDKEndpoint self = getSelfEndpoint();
		if (self != null && self.getLocation() != null) {
			self.updateLocation(null);
		}
		session.sendMessage(915, 0, 0, self);
    }

    /**
     * Only OK responses change anything. Filters 1 and 4 are removed from every endpoint in
     * endpointMap. Filters 2 and 3 are removed only from members of the group the filter manager
     * last targeted. An endpoint left with no filter ids drops out of that group and, unless it is
     * self, out of endpointMap. For example, an endpoint holding {2, 4} keeps its place after 2 is
     * cleared, because 4 remains.
     */
    private void onEndpointFilterCleared(ClearEndpointFilterResponse response) {

        ErrorCode error = response.error();
        int filterId = response.filterId();

        if (error == ErrorCode.OK) {
            if (filterId == 1 || filterId == 4) {
                removeFilterIDFromEndpoints(filterId);
            } else if (filterId == 2 || filterId == 3) {
                WSDKGroupModel group = getGroupByIdentifier(this.endpointFilterManager.getLastSentFilterChannelID());

                if(group != null) {
                    // Locks the group's endpoint map for the whole walk, because it.remove()
                    // changes that map while iterating.
                    synchronized (group.getEndpoints()) {
                        Iterator<Map.Entry<String, WSDKEndpoint>> it = group.getEndpoints().entrySet().iterator();
                        while (true) {
                            if (!it.hasNext()) {
                                break;
                            }
                            WSDKEndpoint endpoint = it.next().getValue();
                            endpoint.removeFilterID(filterId);
                            if (endpoint.getFilterIDs().size() <= 0) {
                                it.remove();
                                // Removal from endpointMap goes through
                                // removeEndpointByIdentifier, which also refuses to drop the
                                // cached self endpoint.
                                if (endpoint.getIdentifier() != null && !endpoint.isSelf()) {
                                    removeEndpointByIdentifier(endpoint.getIdentifier());
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs under the endpointMap lock so the iterator's remove is not interleaved with other
     * writers. The self endpoint stays even with an empty filter set.
     */
    private void removeFilterIDFromEndpoints(int filterID) {
        synchronized (endpointMap) {
            Iterator<Map.Entry<String, WSDKEndpoint>> it = endpointMap.entrySet().iterator();
            while (it.hasNext()) {
                WSDKEndpoint endpoint = it.next().getValue();
                endpoint.removeFilterID(filterID);
                if (endpoint.getFilterIDs().isEmpty() && !endpoint.isSelf()) {
                    it.remove();
                }
            }
        }
    }

    /**
     * Endpoints and groups are dropped, but events and contacts are kept. Every private or group
     * call event still without an end date is closed with the current time, so no call appears to
     * continue across the lost connection.
     */
    private void adjustRequiredDataOnDisconnect() {
        Log.i("Finishing all events");

        clearDisconnectData();
        for (WSDKEventModel e : mEventList) {
            if ((e != null) && (e.getEndDate() == null && (e.isPrivateCall() || e.isGroupCall()))) {
                e.setEndDate(new Date());
            }
        }
        session.sendMessage(906, 0, 0, null);
    }

    /**
     * Update Group Data
     */
    public void updateGroupData() {
        //Gets a Group Name for each Group!
        List<Channel> list = this.channelManager.getActivatedChannels();
        for (Channel channel : list) {

            WSDKGroupModel group = mGroupMap.get(channel.channelId());
            if (group != null && !TextUtils.isEmpty(channel.name()) && !TextUtils.isEmpty(group.getName())
                    && !group.getName().equals(channel.name())) {
                // This branch and the one below differ only in the member count they pass; for an
                // existing entry both end up setting just the name.
                WSDKGroupModel newGroup = new WSDKGroupModel(channel.name(), channel.channelId(), null, group.getMemberCount());
                updateGroup(newGroup);
            } else{
                if(!TextUtils.isEmpty(channel.name())) {
                    WSDKGroupModel newGroup = new WSDKGroupModel(channel.name(), channel.channelId(), null, 0);
                    updateGroup(newGroup);
                }
            }
        }
    }

    /**
     * Appends the event, then sends 906 with the group (or null) so the receiver can tell which
     * conversation changed.
     */
    private void addEventToListAndBroadcast(WSDKEventModel e, WSDKRenderable group ){
        synchronized(mEventList) {
            mEventList.add(e);
        }
        session.sendMessage(906, 0, 0, group);
    }

    /**
     * Returns a new list, newest first, with disconnect events left out. Connect events inserted
     * at index 0 therefore come last.
     */
    public ArrayList<WSDKEventModel> getRecentEvents() {
        ArrayList<WSDKEventModel> filteredEvents = new ArrayList<WSDKEventModel>();

        synchronized (mEventList) {
            if (mEventList.size() > 0) {

                for (int i = mEventList.size() - 1; i >= 0; i--) {
                    if (!mEventList.get(i).isDisconnect()) {
                        filteredEvents.add(mEventList.get(i));
                    }
                }
            }
            return filteredEvents;
        }
    }

    /**
     * A new contact with a null username is dropped. On a merge, the name is always overwritten,
     * even with null, while the username, phone number, type and flags change only when the
     * incoming value is present. The entry is then stored again under its lower-cased username.
     */
    void updateContact(WSDKContactModel potentialContact) {
        WSDKContactModel oldContact = getContactByUsername(potentialContact.getUsername());
        if (oldContact == null) {
            if(potentialContact.getUsername() != null){
                contactMap.put(potentialContact.getUsername().toLowerCase(), potentialContact);
            }
        } else {
            oldContact.setName(potentialContact.getName());
            if (potentialContact.getUsername() != null) {
                oldContact.setUsername(potentialContact.getUsername());
            }
            if (potentialContact.getPhoneNumber() != null) {
                oldContact.setPhoneNumber(potentialContact.getPhoneNumber());
            }
            if (potentialContact.getUserType() != null) {
                oldContact.setType(potentialContact.getUserType());
            }
            if (!potentialContact.getEndpointFlags().isEmpty()) {
                oldContact.setEndpointFlags(potentialContact.getEndpointFlags());
            }
            if(oldContact.getUsername() != null){
                contactMap.put(oldContact.getUsername().toLowerCase(), oldContact);
            }
        }
    }

    /**
     * A new identifier is stored as given, with 915 sent only when it has both a username and a
     * location, and 908 always sent. For a known identifier, each incoming field overwrites the
     * stored one only when present, and the stored instance stays in the map. The location is
     * replaced when it differs in time, latitude or longitude, or when the incoming one is null
     * and the old one is not. For example, the same coordinates with a newer time still count as a
     * change. Each merge ends with 908.
     */
    public void updateEndpoint(WSDKEndpoint potentialEndpoint) {
        WSDKEndpoint oldEndpoint = endpointMap.get(potentialEndpoint.getIdentifier());
        // A stored entry whose identifier is null is treated as absent and replaced by the
        // incoming endpoint.
        if ((oldEndpoint == null) || (oldEndpoint.getIdentifier() == null)) {
            endpointMap.put(potentialEndpoint.getIdentifier(), potentialEndpoint);
            if((potentialEndpoint.getUsername() != null) && (potentialEndpoint.getLocation() != null)) {
                session.sendMessage(915, 0, 0, potentialEndpoint);
            }
            session.sendMessage(908, 0, 0, potentialEndpoint);
        } else {
            if (potentialEndpoint.getName() != null) {
                oldEndpoint.setName(potentialEndpoint.getName());
            }
            if (potentialEndpoint.getPhoneNumber() != null) {
                oldEndpoint.setPhoneNumber(potentialEndpoint.getPhoneNumber());
            }
            if (potentialEndpoint.getUsername() != null) {
                oldEndpoint.setUsername(potentialEndpoint.getUsername());
            }
            // An empty flag set counts as "no flag information" and leaves the stored flags as
            // they are.
            if (!potentialEndpoint.getEndpointFlags().isEmpty()) {
                oldEndpoint.setEndpointFlags(potentialEndpoint.getEndpointFlags());
            }
            if (potentialEndpoint.getDisposition() != null) {
                oldEndpoint.setDisposition(potentialEndpoint.getDisposition());
            }
            // UNKNOWN counts as "no type information" and never overwrites a known user type.
            if (potentialEndpoint.getUserType() != UserType.UNKNOWN) {
                oldEndpoint.setUserType(potentialEndpoint.getUserType());
            }
            // Filter ids are added to the stored set, never replaced, so an endpoint keeps every
            // filter that ever matched it until a clear removes one.
            if ((oldEndpoint.getFilterIDs() != null) && (potentialEndpoint.getFilterIDs() != null) && (potentialEndpoint.getFilterIDs().size() > 0)) {
                oldEndpoint.addFilterIDs(potentialEndpoint.getFilterIDs());
            }
            Location oldLocation = oldEndpoint.getLocation();
            Location potentialLocation = potentialEndpoint.getLocation();
            if ((potentialLocation == null && oldLocation != null) || (potentialLocation != null &&
                    (oldLocation == null || oldLocation.time() != potentialLocation.time()
                            || oldLocation.latitude() != potentialLocation.latitude()
                            || (oldLocation.longitude() != potentialLocation.longitude())))) {
                oldEndpoint.updateLocation(potentialEndpoint.getLocation());
                // A location change sends 915 only when the endpoint has a username; the 908 below
                // is sent regardless.
                if (oldEndpoint.getUsername() != null) {
                    session.sendMessage(915, 0, 0, oldEndpoint);
                }
            }
            if(oldEndpoint.getIdentifier() != null){
                endpointMap.put(oldEndpoint.getIdentifier(), oldEndpoint);
            }
            session.sendMessage(908, 0, 0, oldEndpoint);
        }
    }

    /**
     * The existing group object is kept, with only a non-null name copied over, so its member
     * count, speakers and endpoint list survive. 907 is sent after the lock is released, even when
     * nothing changed.
     */
    void updateGroup(WSDKGroupModel potentialGroup) {
        synchronized (mGroupMap) {
            WSDKGroupModel oldGroup = mGroupMap.get(potentialGroup.getIdentifier());
            if (oldGroup == null) {
                mGroupMap.put(potentialGroup.getIdentifier(), potentialGroup);
            } else {
                if(potentialGroup.getName() != null){
                    oldGroup.setName(potentialGroup.getName());
                }
                mGroupMap.put(oldGroup.getIdentifier(), oldGroup);
            }
        }
        session.sendMessage(907, 0, 0, null);
    }

    /**
     * Drops endpoints and groups and stops the speaking timer. Events, contacts and the cached
     * self object are kept.
     */
    private void clearDisconnectData() {
        Log.i("All Data Cleared, except Events and Contacts");
        endpointMap.clear();
        synchronized (mGroupMap) {
            mGroupMap.clear();
        }
        // The self object is kept but loses its identifier, so comparisons of identifiers against
        // it no longer match until channel activity supplies the new one.
        if (mSelfEndpoint != null) {
            mSelfEndpoint.clearIdentifier();
        }
        mGroupMap.clear();

        mSpeakingEndpointNotificationHandler.removeCallbacks(mSpeakingEndpointNotificationRunnable);
    }

    /**
     * Full reset used on sign-out. Events, endpoints, private call lookups, groups, contacts and
     * the cached self are all dropped, the timer is stopped, and a single 906 is sent.
     */
    public void clearMaps() {
        Log.i("clearMaps(): Clearing All Data");
        mEventList.clear();
        endpointMap.clear();
        privateCallEvents.clear();
        synchronized (mGroupMap) {
            mGroupMap.clear();
        }
        mSelfEndpoint = null;
        contactMap.clear();

        mSpeakingEndpointNotificationHandler.removeCallbacks(mSpeakingEndpointNotificationRunnable);

        session.sendMessage(906, 0, 0, null);
    }


    /**
     * The flags are reset before clearing, so the next sign-in counts as a first connect.
     */
    private void clientDidSignOut() {
        doesHaveInitialConnect = false;
        doesContainOffHookAlready = false;
        clearMaps();
    }

    /**
     * Does nothing before the first sign-in. Otherwise it scans from the newest event down to
     * index 1 for an existing disconnect event, and adds one only when the scan reaches index 0.
     * For example, [connect, call] gets a disconnect event, while [connect, disconnect] gets none,
     * so repeated restores add at most one. With an empty list the index starts at -1 and nothing
     * is added.
     */
    private void clientDidDisconnect() {
        synchronized (mEventList) {
            if (doesHaveInitialConnect) {
                int index = mEventList.size() - 1;
                while (index > 0) {
                    boolean doesBreakEarly = false;
                    WSDKEventModel e = mEventList.get(index);
                    if (e.isDisconnect()) {
                        doesBreakEarly = true;
                    }
                    if (doesBreakEarly) {
                        break;
                    }
                    index--;
                }
                if (index == 0) {
                    WSDKEventModel event = new WSDKEventModel.WSDKDisconnectEvent(new Date());
                    mEventList.add(event);
                    session.sendEmptyMessage(906);
                }
            }
        }
    }

    /**
     * On the first sign-in, a connect event goes to the front of the list. Later sign-ins scan
     * from the newest event down to index 1. The newest disconnect event is replaced in place by
     * the connect event, now spanning from that disconnect's start to now, and any older
     * disconnect events are removed. Removing while walking downwards leaves the unvisited lower
     * indices unchanged. If no disconnect is found, the connect event goes to the front.
     */
    private void clientDidConnect() {
        WSDKEventModel event = new WSDKEventModel.WSDKConnectEvent(new Date(), null);
        if (doesHaveInitialConnect) {
            boolean doesFindDisconnect = false;
            synchronized (mEventList) {
                for (int index = mEventList.size() - 1; index > 0; index--) {
                    WSDKEventModel e = mEventList.get(index);
                    if (e != null && e.isDisconnect() && !doesFindDisconnect) {
                        doesFindDisconnect = true;
                        // The end date is taken from the event's own start (the moment of
                        // reconnection) before the start is overwritten with the disconnect time.
                        // Reversing the two steps would lose the reconnect time.
                        event.setEndDate(event.getStartDate());
                        event.setStartDate(e.getStartDate());
                        mEventList.remove(index);
                        mEventList.add(index, event);
                    } else if (e != null && e.isDisconnect()) {
                        mEventList.remove(index);
                    }
                }
            }

            if (!doesFindDisconnect) {
                synchronized (mEventList) {
                    mEventList.add(0, event);
                }
            }
        } else {
            synchronized (mEventList) {
                mEventList.add(0, event);
            }
            doesHaveInitialConnect = true;
        }
        session.sendMessage(906, 0, 0, null);
    }

    /**
     * Returns the cached self when set. Otherwise it searches endpointMap for an endpoint flagged
     * as self and caches the first one found. Returns null, with a warning, when none exists yet.
     */
    public WSDKEndpoint getSelfEndpoint() {
        if (mSelfEndpoint == null && endpointMap.size() > 0) {
            synchronized (endpointMap) {
                for (WSDKEndpoint e : endpointMap.values()) {
                    if (e != null && e.isSelf()) {
                        mSelfEndpoint = e;
                        break;
                    }
                }
            }
        }
        if (mSelfEndpoint == null) {
            Log.w("mSelfEndpoint NOT found, returning NULL object");
        }
        return mSelfEndpoint;
    }

    /**
     * Null and empty identifiers return null without touching the map.
     */
    public WSDKEndpoint getEndpointByIdentifier(String _identifier) {
        if(TextUtils.isEmpty(_identifier)){
            return null;
        }
        return endpointMap.get(_identifier);
    }

    /**
     * Collects every endpoint whose username matches ignoring case, since one user can appear on
     * several endpoints. A null username gives an empty list.
     */
    public List<WSDKEndpoint> getEndpointsByUsername(String username) {
        List<WSDKEndpoint> results = new ArrayList<>();
        if (username == null) {
            return results;
        }
        if (endpointMap.size() > 0) {
            synchronized (endpointMap) {
                for (WSDKEndpoint endpoint : endpointMap.values()) {
                    if (endpoint != null && username.equalsIgnoreCase(endpoint.getUsername())) {
                        results.add(endpoint);
                    }
                }
            }
        }
        return results;
    }

    /**
     * Builds a detached endpoint from the contact, with a null identifier. It is not stored in
     * endpointMap.
     */
    public WSDKEndpoint createEndpointByUsername(String username) {
        if(username != null) {
            WSDKContactModel contact = contactMap.get(username.toLowerCase());
            if (contact != null) {
                return new WSDKEndpoint(null, contact.getName(), contact.getPhoneNumber(), contact.getUsername(), contact.getEndpointFlags(), contact.getUserType());
            }
        }

        return null;
    }

    /**
     * Expects a non-null number; an empty one returns null. A stored endpoint with exactly this
     * phone number is returned as a copy, so callers cannot change the map's instance. Otherwise
     * the number is looked up among contacts.
     */
    public WSDKEndpoint getEndpointByPhoneNumber(String phoneNumber) {
        if(phoneNumber.isEmpty()){
            return null;
        }
        synchronized (endpointMap) {
            if (endpointMap.size() > 0) {
                for (WSDKEndpoint e : endpointMap.values()) {
                    if (TextUtils.equals(e.getPhoneNumber(), phoneNumber)) {
                        return e.getCopyOfThis();
                    }
                }
            }
        }
        return getEndpointDataFromContacts(phoneNumber);
    }

    /**
     * Contacts are matched ignoring case, and the first match in the map's iteration order wins.
     * The result is a new endpoint with a null identifier.
     */
    public WSDKEndpoint getEndpointDataFromContacts(String phoneNumber) {
        WSDKContactModel contact = null;
        synchronized (contactMap) {
            for (WSDKContactModel c : contactMap.values()) {
                if (c.getPhoneNumber() != null) {
                    if (c.getPhoneNumber().equalsIgnoreCase(phoneNumber)) {
                        contact = c;
                        break;
                    }
                }
            }
        }
        if (contact != null) {
            return new WSDKEndpoint(null, contact.getName(), contact.getPhoneNumber(), contact.getUsername(), contact.getEndpointFlags(), contact.getUserType());
        }
        return null;
    }

    public WSDKGroupModel getGroupByIdentifier(ChannelId _identifier) {
        synchronized(mGroupMap) {
            return mGroupMap.get(_identifier);
        }
    }

    WSDKContactModel getContactByUsername(String username) {
        if(username != null) {
            return contactMap.get(username.toLowerCase());
        }
        return null;
    }

    /**
     * Returns the live list, not a copy; callers iterating it see a snapshot because it is
     * copy-on-write.
     */
    public List<WSDKEventModel> getEvents() {
        return mEventList;
    }

    /**
     * Returns the events for a group (renderable type 0) or an endpoint (renderable type 1).
     */
    public List<WSDKEventModel> getEvents(WSDKRenderable renderable) {
        if (renderable.getRenderableType() == 0) {
            return getEventsForChannel(((WSDKGroupModel) renderable).getIdentifier());
        } else if (renderable.getRenderableType() == 1) {
            return getEventsForEndpoint((WSDKEndpoint) renderable);
        }
        return new ArrayList<>();
    }

    /**
     * Connect and cellular call events are shared by every channel, so they appear in each
     * channel's history. Emergency events for the channel and events whose group id equals the
     * channel complete the list.
     */
    private List<WSDKEventModel> getEventsForChannel(ChannelId channelId) {
        ArrayList<WSDKEventModel> filteredEvents = new ArrayList<WSDKEventModel>();

        synchronized (mEventList) {
            for (WSDKEventModel e : mEventList) {
                if (e.isConnect() || e.isCellCallConnect() || e.isCellCallDisconnect() ||
                        e.isEmergencyInitiatedForGroup(channelId) || e.getGroupID().equals(channelId)) {
                    filteredEvents.add(e);
                }
            }
            return filteredEvents;
        }
    }

    /**
     * Besides connect events, includes private calls and texts that have a start date and match
     * the endpoint by exact username, or failing that, by phone number. A call offer has no start
     * date until it is connected, so unanswered offers stay out of this list.
     */
    private ArrayList<WSDKEventModel> getEventsForEndpoint(WSDKEndpoint endpoint) {
        ArrayList<WSDKEventModel> filteredEvents = new ArrayList<WSDKEventModel>();

        synchronized (mEventList) {
            for (WSDKEventModel e : mEventList) {
                if (e != null) {
                    if (e.isConnect()) {
                        filteredEvents.add(e);
                    } else if (e.isPrivateCall() || e.isPrivateText()) {
                        if (e.getStartDate() != null) {
                            if (!TextUtils.isEmpty(e.getUsername()) && e.getUsername().equals(endpoint.getUsername())) {
                                filteredEvents.add(e);
                            } else if (!TextUtils.isEmpty(e.getPhoneNumber())
                                    && e.getPhoneNumber().equals(endpoint.getPhoneNumber())) {
                                filteredEvents.add(e);
                            }
                        }
                    }
                }
            }
            return filteredEvents;
        }
    }

    /**
     * The map is copied under its lock so the channel lookups below run without holding it. A
     * group is listed only if channelManager knows its channel and reports it activated. The
     * result is sorted by name.
     */
    public ArrayList<WSDKGroupModel> getGroups() {
        ArrayList<WSDKGroupModel> filteredList = new ArrayList<>();
        HashMap<ChannelId, WSDKGroupModel> iteratorMap;
        synchronized(mGroupMap) {
            iteratorMap  = new HashMap<>(mGroupMap);
        }
        for (ChannelId id : iteratorMap.keySet()) {
            WSDKGroupModel group= getGroupByIdentifier(id);
            Channel channel = null;

            if(group != null) {
                channel = this.channelManager.getChannel(group.getIdentifier());
            }

            if (channel != null && channel.isActivated()) {
                filteredList.add(group);
            }
        }

        if (filteredList.size() > 1) {
            sortGroupByGroupName(filteredList);
        }
        return filteredList;
    }

    /**
     * Returns a new list of all stored endpoints, including self, sorted by display name ignoring
     * case.
     */
    public ArrayList<WSDKEndpoint> getEndpoints() {
        ArrayList<WSDKEndpoint> filteredList = new ArrayList<WSDKEndpoint>();
        if (endpointMap.size() == 0) {
            return filteredList;
        }

        filteredList.addAll(endpointMap.values());

        if (filteredList.size() > 1) {
            sortEndpointsByName(filteredList);
        }
        return filteredList;
    }

    /**
     * A snapshot of the contacts, sorted with null names first.
     */
    public ArrayList<WSDKContactModel> getContacts() {
        ArrayList<WSDKContactModel> contacts = new ArrayList<WSDKContactModel>(contactMap.values());
        if (contacts.size() > 1) {
            sortContactsByDisplayName(contacts);
        }
        return contacts;
    }

    /**
     * Only group text events in the channel's history are marked; calls and other events there
     * have no viewed state.
     */
    public void setEventsAsViewedForGroup(ChannelId groupIdentifier) {
        List<WSDKEventModel> events = getEventsForChannel(groupIdentifier);
        for (WSDKEventModel event : events) {
            if (event.isGroupText()) {
                ((WSDKTextEvent) event).setHasBeenViewed();
            }
        }
    }

    /**
     * Counts the same events setEventsAsViewedForGroup marks, limited to those not yet viewed.
     */
    public int getUnviewedEventsForGroup(ChannelId groupIdentifier) {
        int unviewedCount = 0;
        List<WSDKEventModel> events = getEventsForChannel(groupIdentifier);
        for (WSDKEventModel event : events) {
            if ((event.isGroupText()) && (!((WSDKTextEvent) event).hasBeenViewed())) {
                unviewedCount += 1;
            }
        }

        return unviewedCount;
    }

    /**
     * The server's echo of a message sent from this endpoint is dropped by identifier, because
     * sendGroupTextMessage logs its own copy. A message from the same username on a different
     * endpoint is kept but marked as self and shown with the local name and number.
     */
    private void convertTextMessageToEvent(TxtmsgUnsolicited textMessage) {
        WSDKEndpoint self = getSelfEndpoint();
        // If the message came from the self endpoint, ignore it

        if (self != null && self.getIdentifier() != null && self.getIdentifier().equals(textMessage.sourceEndpoint().value())){
            return;
        }

        String displayName = textMessage.sourceEndpointProperties().displayName();
        String phoneNumber = textMessage.sourceEndpointProperties().callAlias();
        boolean isSelf = false;
        // The sender's display name and alias from the message are replaced by the local values,
        // so the same user appears the same way across their devices.
        if ((self != null) && (self.getUsername().equals(textMessage.sourceUserName()))) {
            displayName = self.getDisplayName();
            phoneNumber = self.getPhoneNumber();
            isSelf = true;
        }

        ChannelId channelId = textMessage.destinationChannel();
        Channel channel = this.channelManager.getChannel(channelId);

        // An unknown channel gives an empty group name, but the event is still logged under the
        // channel id.
        String channelName = "";
        if(channel != null){
            channelName = channel.name();
        }

        WSDKTextEventGroup event = new WSDKTextEventGroup(channelName, channelId, textMessage.sourceUserName(), displayName,
                phoneNumber, new Date(), WaveUtils.removeTextAlertPrefix(textMessage.message()), isSelf);

        // This group model is built only to accompany the broadcast; it is not stored in
        // mGroupMap.
        WSDKGroupModel group = new WSDKGroupModel(channelName, channelId);

        // The received-message sound and vibration play for every logged group text, including
        // ones marked as self from another endpoint.
        platformManager.soundPlayGroupMessageReceivedAndVibrate();

        addEventToListAndBroadcast(event, group);
    }

    /**
     * Does nothing before a self endpoint is known.
     */
    public void setLocalEndpointSpeakingOff(final ChannelId channelId) {
        WSDKEndpoint localEndpoint = getSelfEndpoint();
        if (localEndpoint != null) {
            setEndpointSpeakingOff(channelId, localEndpoint);
        }
    }

    /**
     * The flag is cleared first, listeners are told, then removeFromSpeakingList closes the open
     * call event and sends 447.
     */
    private void setEndpointSpeakingOff(final ChannelId channelId, final WSDKEndpoint endpoint) {
        endpoint.setIsSpeaking(false);
        performChannelActivityEndpointSpeakingUpdatedCallback(endpoint, channelId, false);
        removeFromSpeakingList(channelId, mGroupMap.get(channelId), endpoint);
    }

    /**
     * This method extracts information from a channel activity response or unsolicited message
     *
     * @param channelId      Group Identifier
     * @param endpoints      List of endpoint properties
     * @param totalEndpoints 'totalEndpoints' in group
     */
    private void onChannelActivity(final ChannelId channelId,
                                   List<EndpointPropInfo> endpoints,
                                   final int totalEndpoints) {
        // Speaking state is processed before membership, because saveSpeakingEndpoint creates the
        // group and stores unknown endpoints that updateChannelEndpoints then looks up by
        // identifier.
        saveSpeakingEndpoint(channelId, endpoints, totalEndpoints);

        updateChannelEndpoints(channelId, endpoints, totalEndpoints);
    }

    /**
     * Save the person Speaking
     *
     * @param channelId
     * @param endpoints      Speaking Endpoint(s)
     * @param totalEndpoints Logged in to the Channel
     */
    private void saveSpeakingEndpoint(final ChannelId channelId,
                                      List<EndpointPropInfo> endpoints,
                                      final int totalEndpoints) {
        Log.i("saveSpeakingEndpoint(channelId=" + channelId + ", endpoints=" + endpoints + ", totalEndpoints=" + totalEndpoints + ")");
        WSDKGroupModel group = mGroupMap.get(channelId);
        Channel channel = this.channelManager.getChannel(channelId);
        // A missing group is created from the channel's name and the reported total, except on the
        // ChannelId.SPC channel, where no group is created. An existing group only gets its member
        // count refreshed. A channel that channelManager does not know leaves the group null.
        if(group != null || !ChannelId.SPC().equals(channelId)) {
            if(group == null && channel != null){
                group = new WSDKGroupModel(channel.name(), channelId, null, totalEndpoints);
                updateGroup(group);
            }else if(group != null){
                group.setMemberCount(totalEndpoints);
            }
        }

        // Despite its name, selfEndpoint holds the stored endpoint for each entry, or null if the
        // identifier is not yet in endpointMap.
        for (EndpointPropInfo endpointPropInfo : endpoints) {
            WSDKEndpoint selfEndpoint = getEndpointByIdentifier(endpointPropInfo.endpointInfo().endpointId().value());
            boolean isEncryptionMatching = true;
            // An unknown entry flagged as self is stored and becomes the cached self endpoint.
            if (selfEndpoint == null && endpointPropInfo.endpointInfo().endpointFlags().isSelf()) {
                updateEndpoint(new WSDKEndpoint(endpointPropInfo));
                this.mSelfEndpoint = getEndpointByIdentifier(endpointPropInfo.endpointInfo().endpointId().value());
            } else if (selfEndpoint == null && !endpointPropInfo.endpointInfo().endpointFlags().isSelf()
                    && !endpointPropInfo.endpointInfo().endpointFlags().isSpeaking()
                    && endpointPropInfo.endpointInfo().endpointFlags().isVisible()) {
                // An unknown, visible, non-speaking endpoint that is not self gets a new model. It
                // is stored only when the group exists and does not list it as a speaker, or when
                // the channel is ChannelId.SPC and there is no group.
                selfEndpoint = new WSDKEndpoint(endpointPropInfo);

                // only store the endpoint if it is not already speaking in the group
                if (group != null && !group.isSpeaking(endpointPropInfo.endpointInfo().endpointId().value())) {
                    updateEndpoint(selfEndpoint);
                } else if(group == null && ChannelId.SPC().equals(channelId)){
                    updateEndpoint(selfEndpoint);
                }

                // Login listeners are told about the entry even when it was not stored above.
                performChannelActivityEndpointLogin(endpointPropInfo);
            } else if(selfEndpoint == null){
                updateEndpoint(new WSDKEndpoint(endpointPropInfo));
            }

            // Re-reading from the map makes the later steps act on the stored instance. In the
            // visible, non-speaking branch the variable already holds the new model, so it is not
            // re-read.
            if(selfEndpoint == null){
                selfEndpoint = getEndpointByIdentifier(endpointPropInfo.endpointInfo().endpointId().value());
            }

            // A visible endpoint reported as not speaking is switched off, which closes its open
            // group call event and sends 447, whether or not it was speaking before.
            if (selfEndpoint != null && !endpointPropInfo.endpointInfo().endpointFlags().isSpeaking() && endpointPropInfo.endpointInfo().endpointFlags().isVisible()) {
                setEndpointSpeakingOff(channelId, selfEndpoint);
            }

            boolean isEmergencyTransmit = endpointPropInfo.endpointInfo().endpointFlags().isEmergencyTx();

            // A visible speaking endpoint is marked, and listeners hear of it before the
            // encryption and frequency checks.
            if (selfEndpoint != null && endpointPropInfo.endpointInfo().endpointFlags().isVisible() && endpointPropInfo.endpointInfo().endpointFlags().isSpeaking()) {
                selfEndpoint.setIsSpeaking(true);

                performChannelActivityEndpointSpeakingUpdatedCallback(selfEndpoint, channelId, true);

                Channel currentChannel = this.channelManager.getChannel(channelId);

                // if transmitting person is transmitting on a different encryption paradigm
                if (currentChannel != null) {
                    // A transmitter whose encryption value differs from the channel's secure value
                    // is still recorded as speaking; the mismatch is only flagged on the group
                    // call event.
                    if (currentChannel.getProperties().encryption() != null &&
                        !currentChannel.getProperties().encryption().secureValue().equals(
                                                endpointPropInfo.properties().encryptionValue())) {
                        isEncryptionMatching = false;
                    }

                    //If I am receiving on a different frequency than the person transmitting
                    Frequency selfFrequency = this.channelManager.getChannelFrequency(channelId);
                    // When the transmitter uses a different frequency that the channel lists, the
                    // channel is switched to it. The return then leaves the whole method, so this
                    // speaker gets no group call event and the remaining entries of this message
                    // are skipped. updateChannelEndpoints still runs for all of them.
                    if(endpointPropInfo.properties() != null && endpointPropInfo.properties().frequencyId() != null && selfFrequency != null) {
                        if (!endpointPropInfo.properties().frequencyId().equals(selfFrequency.id())) {
                            // go through channel frequencies and set the frequency for the channel to the frequency ID of the person transmitting
                            for (Frequency frequency : currentChannel.getProperties().frequencies()) {
                                if (frequency.id().equals(endpointPropInfo.properties().frequencyId())) {
                                    channelManager.setChannelFrequency(channelId, frequency);
                                    return;
                                }
                            }
                        }
                    }
                }

                // Reached only when no frequency switch happened.
                updateSpeakingList(channelId, totalEndpoints, group, selfEndpoint, isEmergencyTransmit, isEncryptionMatching);
            }
        }
    }

    /**
     * Listeners run while the set's lock is held, so a listener that adds or removes listeners
     * from another thread waits until the loop ends.
     */
    private void performChannelActivityEndpointLogin(
                                                     EndpointPropInfo endpointPropInfo) {
        synchronized(endpointLoggedInListeners) {
            for (OnEndpointLoggedInListener listener : endpointLoggedInListeners) {
                listener.onEndpointLoggedIn(endpointPropInfo);
            }
        }
    }

    /**
     * Called for both speaking on and speaking off, always before the group's speaker list
     * changes.
     */
    private void performChannelActivityEndpointSpeakingUpdatedCallback(final WSDKEndpoint endpoint,
                                                                       final ChannelId groupId,
                                                                       final boolean isSpeaking) {

        synchronized(channelActivityProcessedListeners) {
            for (OnChannelActivityProcessedListener listener : channelActivityProcessedListeners) {
                listener.onEndpointSpeakingUpdated(endpoint, groupId, isSpeaking);
            }
        }
    }

    private void performChannelActivityEndpointGoneCallback(final WSDKEndpoint endpoint,
                                                            final ChannelId groupId) {

        synchronized(channelActivityProcessedListeners) {
            for (OnChannelActivityProcessedListener listener : channelActivityProcessedListeners) {
                listener.onEndpointGone(endpoint, groupId);
            }
        }
    }

    /**
     * The speaker is added to the stored group, and the speaking timer is started. The local group
     * variable is then swapped for a fresh model built from the channel's current name and the
     * reported total; that model goes only into the event and the broadcast, and the stored group
     * is unchanged. Without a group, as on the ChannelId.SPC channel, no event is logged.
     */
    private void updateSpeakingList(final ChannelId channelId, final int totalEndpoints,
                                    WSDKGroupModel group, WSDKEndpoint endpoint,
                                    final boolean isEmergencyTransmit,
                                    final boolean isEncryptionMatching) {
        Log.i("updateSpeakingList(channelId=" + channelId + ", endpointCount=" + totalEndpoints + ", " + group + ", " + endpoint + ")");
        if (group != null) {
            group.addSpeaker(endpoint);
        }

		// Posting while the runnable is already scheduled is allowed, because each run cancels
		// pending copies before rescheduling.
		mSpeakingEndpointNotificationHandler.post(mSpeakingEndpointNotificationRunnable);

        if(group != null){
            Channel channel = this.channelManager.getChannel(channelId);
            if(channel != null) {
                group = new WSDKGroupModel(channel.name(), channel.channelId(), null, totalEndpoints);
            }
        }

        // The event is marked as self by comparing usernames with the self endpoint. When no self
        // username is known, the endpoint identifier is compared with selfIdentifier.
        boolean isSelf = false;
        WSDKEndpoint self = getSelfEndpoint();
        if(self != null && self.getUsername() != null){
            isSelf = (self.getUsername().equals(endpoint.getUsername()));
        }else if(selfIdentifier.equals(endpoint.getIdentifier())){
            isSelf = true;
        }

        if (group != null) {
            // The event starts now with no end date. getNullEndDateGroupCallEvent finds it again,
            // by endpoint identifier and channel, when the speaker stops.
            WSDKEventModel event = new WSDKGroupCallEvent(group.getName(), group.getIdentifier(), endpoint.getIdentifier(), endpoint.getUsername(), endpoint.getDisplayName(),
                    endpoint.getPhoneNumber(), new Date(), null, isSelf, isEmergencyTransmit, isEncryptionMatching);

            addEventToListAndBroadcast(event, group);
        }
    }

    /**
     * The oldest open group call event for this endpoint on the channel is closed. For the local
     * user's own transmissions, the duration goes to analytics: a start at 10:00:00.000 and an end
     * at 10:00:04.500 reports 4500 ms. It is reported as emergency time if the channel is in local
     * emergency, as group call time otherwise.
     */
    private void removeFromSpeakingList(final ChannelId channelId, WSDKGroupModel group, WSDKEndpoint endpoint) {
        Log.i("removeFromSpeakingList(" + channelId + ", " + group + ", " + endpoint + ")");
        if (group != null) {
            group.removeSpeaker(endpoint);
        }

        if (mEventList.size() > 0) {
            WSDKEventModel event = getNullEndDateGroupCallEvent(channelId, endpoint.getIdentifier());
            if (event != null) {
                Date endDate = new Date();
                event.setEndDate(endDate);
                if(event.isIsSelf()) {
                    if(emergencyManager != null && emergencyManager.isInLocalEmergency(channelId)) {
                        analyticsManager.sendEmergencyPTTDuration(event.getEndDate().getTime() - event.getStartDate().getTime());
                    } else {
                        analyticsManager.sendGroupCallPTTDuration(event.getEndDate().getTime() - event.getStartDate().getTime());
                    }
                }
            }
        }

        // The one-second timer stops only when no group lists any speaker, so a speaker ending on
        // one channel leaves it running for another.
        if(!isAnyoneSpeakingOnAGroup()){
            mSpeakingEndpointNotificationHandler.removeCallbacks(mSpeakingEndpointNotificationRunnable);
        }

        // 447 is sent once more so listeners see the final state without waiting for a timer tick.
        session.sendMessage(447, 0, 0, null);
    }

    private boolean isAnyoneSpeakingOnAGroup() {
        synchronized (mGroupMap) {
            for (WSDKGroupModel group : mGroupMap.values()) {
                if (group.areSpeakersInGroup()) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * A null or empty identifier, or an unknown group, gives false.
     */
    public boolean isEndpointSpeakingOnGroup(final String identifier, final ChannelId groupIdentifier) {
        WSDKGroupModel group = mGroupMap.get(groupIdentifier);
        if (group != null) {
            if (identifier != null) {
                if (identifier.length() > 0) {
                    return group.isSpeaking(identifier);
                }
            }
        }
        return false;
    }

    /**
     * User initiated a private call
     *
     * @param callMakeResponse
     */
    private void processCallMake(CallMakeResponse callMakeResponse) {
        Log.i(callMakeResponse.toString());
        String username;
        String displayName;
        UserType userType;
        WSDKEndpoint cellEndpoint = getEndpointByPhoneNumber(callMakeResponse.destination());
        if (cellEndpoint != null) {
            username = cellEndpoint.getUsername();
            displayName = cellEndpoint.getDisplayName();
            userType = cellEndpoint.getUserType();
            // A missing display name or user type is filled from another endpoint with the same
            // username, then from the contact with that username. Failing both, the type becomes
            // UNKNOWN.
            if (displayName == null || userType == null) {
                List<WSDKEndpoint> endpoints = getEndpointsByUsername(username);
                WSDKContactModel contact = getContactByUsername(username);

                // The first endpoint returned wins. getEndpointsByUsername walks a HashMap, so
                // with several endpoints for one user the chosen one is not fixed.
                if(endpoints.size() > 0){
                    userType = endpoints.get(0).getUserType();
                    displayName = endpoints.get(0).getDisplayName();
                } else if (contact != null) {
                    userType = contact.getUserType();
                    displayName = contact.getName();
                } else{
                    userType = UserType.UNKNOWN;
                    displayName = cellEndpoint.getDisplayName();
                }
            }

            // The last argument marks the call as made by the local user, which lets
            // processCallHangup report its duration.
            WSDKPrivateCallEvent callEvent = new WSDKPrivateCallEvent(callMakeResponse.callId(), username, displayName, callMakeResponse.destination(),
                                                                      userType, null, null, true);
            synchronized(mEventList) {
                mEventList.add(callEvent);
            }
            privateCallEvents.put(callMakeResponse.callId(), callEvent);
            session.sendEmptyMessage(906);
        }
    }

    /**
     * Incoming private call
     *
     * @param callOfferUnsolicited Incoming Call Data
     */
    private void processCallOffer(final CallOfferUnsolicited callOfferUnsolicited) {
        // Every offer is logged as a call from someone else, with no start date. The user type is
        // UNKNOWN when the offer carries no endpoint properties.
        Log.d(callOfferUnsolicited.toString());
        WSDKPrivateCallEvent callEvent = new WSDKPrivateCallEvent(callOfferUnsolicited.callId(),
                                                                  callOfferUnsolicited.endpointInfoAndProperties().endpointInfo().endpointName(),
                                                                  callOfferUnsolicited.callerInfo(),  callOfferUnsolicited.callerId(),
                                                                  callOfferUnsolicited.endpointInfoAndProperties().properties() == null ? UserType.UNKNOWN :
                                                                                                                                           callOfferUnsolicited.endpointInfoAndProperties().properties().userType(),
                                                                  null, null, false);
        synchronized(mEventList) {
            mEventList.add(callEvent);
        }
        // The event is registered by call id so that later progress and hangup messages for the
        // same call update this instance.
        privateCallEvents.put(callOfferUnsolicited.callId(), callEvent);
        session.sendEmptyMessage(906);
    }

    /**
     * Only the CONNECTED state is used; other progress states are ignored. The new event carries
     * the connect time as its start and the stored end date and self mark, and
     * updateEventInformation copies its present fields into the stored event. No notification is
     * sent here.
     */
    private void processCallProgress(final CallProgressUnsolicited callProgressUnsolicited) {
        Log.d(callProgressUnsolicited.toString());
        if(callProgressUnsolicited.callState() == CallState.CONNECTED) {
            WSDKPrivateCallEvent callEvent = getPrivateCallEvent(callProgressUnsolicited.callId());
            if (callEvent != null) {
                String displayName = "";
                String phoneNumber = "";
                UserType userType = UserType.UNKNOWN;

                // Without endpoint properties, the defaults are empty strings and UNKNOWN;
                // updateEventInformation copies a value only if it is non-null, or for the
                // endpoint name non-empty.
                if (callProgressUnsolicited.endpointInfoAndProperties().properties() != null) {
                    displayName = callProgressUnsolicited.endpointInfoAndProperties().properties().displayName();
                    phoneNumber = callProgressUnsolicited.endpointInfoAndProperties().properties().callAlias();
                    userType = callProgressUnsolicited.endpointInfoAndProperties().properties().userType();
                }

                WSDKEventModel newEvent = new WSDKPrivateCallEvent(callProgressUnsolicited.callId(),
                        callProgressUnsolicited.endpointInfoAndProperties().endpointInfo().endpointName(),
                        displayName,
                        phoneNumber,
                        userType,
                        new Date(),
                        callEvent.getEndDate(),
                        callEvent.isIsSelf());

                updateEventInformation(callEvent, newEvent);
            }
        }
    }

    public WSDKPrivateCallEvent getPrivateCallEvent(int callId) {
        return privateCallEvents.get(callId);
    }

    /**
     * An unknown call id is ignored. A call that never reached CONNECTED has no start date and is
     * taken out of the log entirely. A connected call is ended now, and for calls the local user
     * made, end minus start goes to analytics in milliseconds. The call stays in privateCallEvents
     * in both cases.
     */
    private void processCallHangup(int callId, ErrorCode error) {
        WSDKEventModel callHangupEvent = getPrivateCallEvent(callId);
        if(callHangupEvent != null) {
            //if Hangup was received before progress received, do not mark as disconnect remove Event
            if (callHangupEvent.getStartDate() == null) {
                synchronized (mEventList) {
                    mEventList.remove(callHangupEvent);
                }
                session.sendEmptyMessage(906);
            } else {
                callHangupEvent.setEndDate(new Date());

                if (callHangupEvent.isIsSelf()) {
                    analyticsManager.sendPrivateCallDuration(callHangupEvent.getEndDate().getTime() - callHangupEvent.getStartDate().getTime());
                }
                session.sendMessage(906, 0, 0, null);
            }
        }
    }

    /**
     * Returns the first open private call in list order, which is normally the oldest, or null
     * when every call has ended.
     */
    public WSDKPrivateCallEvent getNullEndDatePrivateCallEvent() {
        synchronized (mEventList) {
            for (WSDKEventModel event : mEventList) {
                if (event != null) {
                    if (event.isPrivateCall()) {
                        if (event.getEndDate() == null) {
                            return (WSDKPrivateCallEvent) event;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Matches an open group call event by endpoint identifier, ignoring case, and by channel. The
     * oldest match is returned, so closing repeatedly works through a speaker's open events from
     * oldest to newest.
     */
    WSDKEventModel getNullEndDateGroupCallEvent(final ChannelId channelID, final String identifier) {
        synchronized (mEventList) {
            for (WSDKEventModel event : mEventList) {
                if (event != null) {
                    if (event.isGroupCall()) {
                        if (event.getEndDate() == null) {
                            WSDKGroupCallEvent groupCallEvent = (WSDKGroupCallEvent) event;
                            if (groupCallEvent.getEndpointID() != null) {
                                if (groupCallEvent.getEndpointID().equalsIgnoreCase(identifier) && event.getGroupID().equals(channelID)) {
                                    return event;
                                }
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns an empty string when the group is unknown.
     */
    public String getSpeakingEndpointsDisplayNamesForGroup(ChannelId groupIdentifier) {
        String speakingDisplayNames = "";
        WSDKGroupModel group = mGroupMap.get(groupIdentifier);
        if (group != null) {
            speakingDisplayNames = group.getSpeakingDisplayNames();
        }
        return speakingDisplayNames;
    }

    /**
     * Updates the 'oldEvent' with potential updated values from 'newEvent'
     *
     * @param oldEvent
     * @param newEvent
     */
    private void updateEventInformation(WSDKEventModel oldEvent, WSDKEventModel newEvent) {
        if (!TextUtils.isEmpty(newEvent.getEndpointName())) {
            oldEvent.setEndpointName(newEvent.getEndpointName());
        }
        if (!ChannelManager.INVALID_CHANNEL_ID.equals(newEvent.getGroupID())) {
            oldEvent.setGroupID(newEvent.getGroupID());
        }
        if (newEvent.getPhoneNumber() != null) {
            oldEvent.setPhoneNumber(newEvent.getPhoneNumber());
        }
        if ((newEvent.getUsername() != null) && (!"".equals(newEvent.getUsername()))) {
            oldEvent.setUsername(newEvent.getUsername());
        }
        if (newEvent.getEndDate() != null) {
            oldEvent.setEndDate(newEvent.getEndDate());
        }
        if (newEvent.getStartDate() != null) {
            oldEvent.setStartDate(newEvent.getStartDate());
        }
        if (newEvent.getName() != null) {
            oldEvent.setName(newEvent.getName());
        }
        if (oldEvent.isPrivateText() && (newEvent.isPrivateText())) {
            WSDKTextEventPrivate newTextEvent = (WSDKTextEventPrivate) newEvent;
            if (newTextEvent.getUserType() != null) {
                ((WSDKTextEventPrivate) oldEvent).setUserType(newTextEvent.getUserType());
            }
        }
        if ((oldEvent.isPrivateCall()) && (newEvent.isPrivateCall())) {
            WSDKPrivateCallEvent newCallEvent = (WSDKPrivateCallEvent) newEvent;
            if (newCallEvent.getUserType() != null) {
                ((WSDKPrivateCallEvent) oldEvent).setUserType(newCallEvent.getUserType());
            }
        }
    }

    /**
     * Adapts a router message to the older property-info type so both paths share one handler. The
     * second constructor value is passed as 0.
     */
    private void updateEndpointProperties(EndpointId endpointId, List<Integer> filterIds, EndpointProperties properies) {
        final UserType userType = properies.userType();
        updateEndpointProperties(new WtcpEndpointPropertyInfo(
                endpointId.value(),
                0,
                properies.disposition(),
                properies.location(),
                properies.displayName(),
                properies.callAlias(),
                properies.userName(),
                userType,
                properies.encryptionValue())
        );
    }

    /**
     * A GONE disposition removes the endpoint from endpointMap, without touching any group. Any
     * other disposition merges the properties through updateEndpoint. A "no location" or 0/0
     * location is then cleared again, with a 915. A known contact with the same username also has
     * its details refreshed when a phone number came in. Each call ends with a 115.
     */
    private void updateEndpointProperties(final WtcpEndpointPropertyInfo endpointPropertiesIncoming) {
        final String endpointId = endpointPropertiesIncoming.getId();
        final Disposition disposition = endpointPropertiesIncoming.getDisposition();
        final String username = endpointPropertiesIncoming.getUsername();
        final String displayName = endpointPropertiesIncoming.getDisplayName();
        final String phoneNumber = endpointPropertiesIncoming.getPhoneNumber();
        final boolean isSpeaking = endpointPropertiesIncoming.isSpeaking();
        final Location endpointLocation = endpointPropertiesIncoming.getLocation();
        final UserType userType = endpointPropertiesIncoming.getUserType();

        Log.i("UpdateEndpointProperties: endpointPropertiesIncoming: " +
                "\nendpointId: " + endpointId +
                "\ndisposition: " + disposition +
                "\nusername: " + username +
                "\ndisplayName: " + displayName +
                "\nphoneNumber: " + phoneNumber +
                "\nspeaking: " + isSpeaking +
                "\nlocation: " + endpointLocation +
                "\nuserType: " + userType);

        if (disposition == Disposition.GONE) {
            // remove the endpoint from maps and groups by the endpoint id
            removeEndpointFromMapsAndGroups(endpointId, null);
            Log.i("updateEndpointProperties: PersonGone: Display Name: " + displayName);
        } else {
            WSDKEndpoint endpoint;

            boolean isRemoveLocation = false;
            if (endpointLocation != null) {
                // Location.NONE and exact 0/0 coordinates both mean "no location". updateEndpoint
                // has already stored the incoming value at that point, and may have sent 915 for
                // it, so it is cleared right after.
                if (endpointLocation == Location.NONE) {
                    isRemoveLocation = true;
                } else if (endpointLocation.latitude() == 0 && endpointLocation.longitude() == 0) {
                    Log.i("newloc : new endpointLocation is 0/0, discarded");
                    isRemoveLocation = true;
                }
            }

            // After the merge, the stored instance is re-read so the location and contact steps
            // act on the map's endpoint, not on the temporary model.
            updateEndpoint(new WSDKEndpoint(endpointPropertiesIncoming));
            endpoint = getEndpointByIdentifier(endpointId);

            if (isRemoveLocation) {
                endpoint = getEndpointByIdentifier(endpoint.getIdentifier());
                if (endpoint != null) {
                    endpoint.updateLocation(null);
                }
                session.sendMessage(915, 0, 0, endpoint);
            }

            // If the incoming endpoint is contained in the set of contacts and the client has a valid phone number for the incoming phone number we want to update the contact
            boolean isPhoneNumberUpdatingContacts = (endpoint != null) && (getContactByUsername(endpoint.getUsername()) != null);
            if (isPhoneNumberUpdatingContacts && (phoneNumber != null)) {
                updateContact(new WSDKContactModel(endpoint.getName(), endpoint.getUsername(), endpoint.getUserType(), endpoint.getPhoneNumber(), endpoint.getEndpointFlags(), endpoint.getLocation()));
            }
        }

        session.sendMessage(115, 0, 0, null);
    }

    /**
     * Removes gone endpoints and adds known endpoints to the group upon channel activity
     *
     * @param channelId      The channel ID received with the response
     * @param endpoints      Endpoint information received with the response
     * @param totalEndpoints Total number of endpoints received with the response
     */
    private void updateChannelEndpoints(ChannelId channelId, List<EndpointPropInfo> endpoints, int totalEndpoints) {

        for(EndpointPropInfo endpointPropInfo : endpoints) {
            // Comparing with selfIdentifier keeps the local endpoint even if the server reports it
            // as gone.
            if (endpointPropInfo.endpointInfo().endpointFlags().isGone() && !endpointPropInfo.endpointInfo().endpointId().value().equals(selfIdentifier)) {
                // remove the endpoint from maps and groups by the endpoint id
                WSDKEndpoint removedEndpoint = removeEndpointFromMapsAndGroups(endpointPropInfo.endpointInfo().endpointId().value(), channelId);
                Log.d("updateChannelEndpoints: info=" + endpointPropInfo + ", removedEndpoint=" + removedEndpoint);
                if(removedEndpoint != null){
                    performChannelActivityEndpointGoneCallback(removedEndpoint, channelId);
                }
            } else if (!endpointPropInfo.endpointInfo().endpointFlags().isSelf()) {
                WSDKEndpoint endpoint;

                Log.d("updateChannelEndpoints(): info=" + endpointPropInfo);
                endpoint = getEndpointByIdentifier(endpointPropInfo.endpointInfo().endpointId().value());
                if(endpoint != null) {
                    updateEndpointForGroup(channelId, totalEndpoints, endpoint);
                }
            } else{
                selfIdentifier = endpointPropInfo.endpointInfo().endpointId().value();
                Log.d("updateChannelEndpoints: isSelf: " + endpointPropInfo);
            }
        }
    }

    /**
     * A missing group is created when the channel is known, and a group missing its name takes the
     * channel's non-empty name. The endpoint is added unless the group's map already holds an
     * equal value.
     */
    private void updateEndpointForGroup(ChannelId channelId, int totalEndpoints, WSDKEndpoint endpoint) {
        Channel channel = this.channelManager.getChannel(channelId);
        WSDKGroupModel group = mGroupMap.get(channelId);
        if (group == null && channel != null) {
            group = new WSDKGroupModel(channel.name(), channelId, null, totalEndpoints);
            updateGroup(group);
            // Re-read so the endpoint is added to the instance actually stored, which can differ
            // from the new model if another thread inserted first.
            group = mGroupMap.get(channelId);
        } else if(group != null && group.getName() == null && channel != null && !TextUtils.isEmpty(channel.name())){
            group.setName(channel.name());
        }

        if (group != null) {
            // Locks the group's endpoint map so the containsValue check and the add happen as one
            // step.
            synchronized(group.getEndpoints()) {
                if(!group.getEndpoints().containsValue(endpoint)){
                    group.addEndpoint(endpoint);
                }
            }
        }
    }

    /**
     * Returns the removed endpoint, or null when the identifier is absent or belongs to the cached
     * self endpoint.
     */
    private WSDKEndpoint removeEndpointByIdentifier(String endpointIdentifier) {
        // never remove the self endpoint
        if (mSelfEndpoint != null && mSelfEndpoint.getIdentifier() != null
                && mSelfEndpoint.getIdentifier().equals(endpointIdentifier)) {
            return null;
        }
        return endpointMap.remove(endpointIdentifier);
    }

    /**
     * Removes the endpoint from the given group, if any, then from endpointMap. The removed
     * instance is marked GONE and announced with 908 so views can drop it. Returns null when
     * nothing was removed from endpointMap.
     */
    private WSDKEndpoint removeEndpointFromMapsAndGroups(String endpointId, ChannelId groupId) {
        // Only logs; the cached self endpoint is still kept by removeEndpointByIdentifier.
        if (endpointId != null && endpointId.equalsIgnoreCase(selfIdentifier)) {
            Log.i("Attempting to remove Self from Maps and Groups");
        }

        // remove the endpoint from the given group, if any
        if (groupId != null) {
            removeEndpointFromGroup(endpointId, groupId);
        }
        // hang onto the endpoint, mark it as GONE and fire endpointUpdate
        WSDKEndpoint endpoint = removeEndpointByIdentifier(endpointId);
        if (endpoint != null) {
            endpoint.setDisposition(Disposition.GONE);

            // fire endpointUpdate event
            session.sendMessage(908, 0, 0, endpoint);
        }
        return endpoint;
    }

    private void removeEndpointFromGroup(String endpointId, ChannelId groupId) {
        WSDKGroupModel group = mGroupMap.get(groupId);
        if (group != null) {
            group.removeEndpointByIdentifier(endpointId);
        }
    }

    /**
     * Compares display names ignoring case.
     */
    private void sortEndpointsByName(ArrayList<WSDKEndpoint> endpoints) {
        Collections.sort(endpoints, (ep1, ep2) -> ep1.getDisplayName().compareToIgnoreCase(ep2.getDisplayName()));
    }

    /**
     * Names are compared ignoring case, and a contact without a name sorts before one with a name.
     * For example, "bob", null and "Al" end up as null, "Al", "bob".
     */
    private void sortContactsByDisplayName(ArrayList<WSDKContactModel> contacts) {
        Collections.sort(contacts, (c1, c2) -> {
            if(c1.getName() != null && c2.getName() != null){
                return c1.getName().compareToIgnoreCase(c2.getName());
            }else if(c1.getName() == null && c2.getName() == null){
                return 0;
            }else if(c1.getName() == null){
                return SORTING_VALUES_DONT_MATCH;
            }else{
                return -SORTING_VALUES_DONT_MATCH;
            }
        });
    }

    /**
     * Names are compared ignoring case. Whenever either name is null, the comparator returns
     * SORTING_VALUES_DONT_MATCH.
     */
    private void sortGroupByGroupName(ArrayList<WSDKGroupModel> groups) {
        Collections.sort(groups, (g1, g2) -> {
            if(g1.getName() != null && g2.getName() != null){
                return g1.getName().compareToIgnoreCase(g2.getName());
            }else{
                return SORTING_VALUES_DONT_MATCH;
            }
        });
    }

    /**
     * Each listed endpoint is merged into endpointMap. The display name and flags come from the
     * lookup, and a known endpoint keeps its stored phone number, username, disposition, location
     * and user type. A non-empty result also replaces the group's endpoint list.
     */
    public void onEndpointLookup(WtcClient client, WtcpControlHeader header, ChannelId channelId, WtcpEndpointInfoList endpointList) {
        Log.i("+onEndpointLookup(..., channelId=" + channelId + ", endpoints=" + endpointList + ")");
        Enumeration<WtcpEndpointInfo> pList = endpointList.elements();

        WSDKGroupModel group = getGroupByIdentifier(channelId);
        ArrayList<WSDKEndpoint> groupEndpoints = new ArrayList<WSDKEndpoint>();

        while (pList.hasMoreElements()) {
            WtcpEndpointInfo e = pList.nextElement();
            WSDKEndpoint discoveredEndpoint;

            WSDKEndpoint endpoint = getEndpointByIdentifier(e.getId());
            if (endpoint != null) {
                discoveredEndpoint = new WSDKEndpoint(e.getId(), e.getDisplayName(), endpoint.getPhoneNumber(), endpoint.getUsername(), endpoint.getDisposition(), endpoint.getLocation(),
                        e.getEndpointFlags(), endpoint.getUserType());
            } else {
                // An endpoint seen for the first time has only its identifier, display name and
                // flags, with the user type UNKNOWN.
                discoveredEndpoint = new WSDKEndpoint(e.getId(), e.getDisplayName(), null, null, e.getEndpointFlags(), UserType.UNKNOWN);
            }
            updateEndpoint(discoveredEndpoint);
            groupEndpoints.add(discoveredEndpoint);
        }

        if (group != null) {
            // An empty lookup leaves the group's existing endpoints as they are.
            if (groupEndpoints.size() > 0) {
                group.setEndpoints(groupEndpoints);
            }
        }
        Log.i("-onEndpointLookup(...)");
    }

    /**
     * Every endpoint in the response is stored with this response's filter id. The stored
     * instances are collected into endpointsAdded. When the filter manager's last channel is valid
     * and the filter is neither 1 nor 4, that group's endpoint list is replaced with the collected
     * ones and 907 is sent. Listeners are notified only when the last channel is valid.
     */
    public void onEndpointFilterSet(WtcpEndpointFilterResponse propertyFilterResponse) {
        Log.i("+onEndpointPropertyFilterSet(EndpointsAdded=" + propertyFilterResponse.getEndpointCount() + ")");

        ArrayList<WSDKEndpoint> endpointsAdded = new ArrayList<WSDKEndpoint>();
        WSDKEndpoint endpointCurrent;
        Set<Integer> filterIDset = new HashSet<Integer>();
        filterIDset.add(propertyFilterResponse.getFilterID());

        Enumeration<WtcpEndpointPropertyInfo> pList = propertyFilterResponse.getEndpointPropertyInfoList().elements();

        while (pList.hasMoreElements()) {
            WtcpEndpointPropertyInfo e = pList.nextElement();
            endpointCurrent = new WSDKEndpoint(e.getId(), e.getDisplayName(), e.getPhoneNumber(), e.getUsername(), e.getDisposition(), e.getLocation(), e.getEndpointFlags(), filterIDset, e.getUserType());
            updateEndpoint(endpointCurrent);
            // The stored instance is collected rather than the temporary model, since
            // updateEndpoint keeps an existing instance and merges into it.
            WSDKEndpoint created = getEndpointByIdentifier(e.getId());
            if (created != null) {
                endpointsAdded.add(created);
            }
        }

        if (!ChannelManager.INVALID_CHANNEL_ID.equals(endpointFilterManager.getLastSentFilterChannelID())) {
            if ((propertyFilterResponse.getFilterID() != 4) && (propertyFilterResponse.getFilterID() != 1)) {
                WSDKGroupModel group = getGroupByIdentifier(this.endpointFilterManager.getLastSentFilterChannelID());
                if (group != null) {
                    WSDKEndpoint currentEndpoint = getSelfEndpoint();
                    if (currentEndpoint != null) {
                        // The self endpoint is passed to clearEndpoints before the replacement
                        // list is set.
                        group.clearEndpoints(currentEndpoint);
                    }

                    group.setEndpoints(endpointsAdded);
                    session.sendMessage(907, 0, 0, null);
                }
            }

            synchronized(endpointFilterProcessedListeners) {
                for (OnEndpointFilterProcessedListener listener : endpointFilterProcessedListeners) {
                    listener.onEndpointFilterProcessed(endpointsAdded);
                }
            }
        }

        Log.i("-onEndpointPropertyFilterSet(...)");
    }

    /**
     * Entries with the ChannelId.SPC endpoint id are turned into contacts. Other new entries are
     * stored tagged with the response's filter id. Existing entries get their properties merged
     * and the filter id added. One 914 follows the whole list.
     */
    public void onAddressBookEndpointFilterSet(final WtcpEndpointFilterResponse endpointFilterResponse) {
        Log.i("+onAddressBookEndpointFilterSet(EndpointsAdded=" + endpointFilterResponse.getEndpointCount() + ")");
        WtcpEndpointPropertyInfoList endpointInfoList = endpointFilterResponse.getEndpointPropertyInfoList();
        Enumeration<WtcpEndpointPropertyInfo> pList = endpointInfoList.elements();

        // The loop count comes from the list size, while the elements come from the enumeration,
        // so both must describe the same list.
        for (int index = 0; index < endpointInfoList.size(); index++) {
            WtcpEndpointPropertyInfo incomingEndpointPropertyInfo = pList.nextElement();

            if (EndpointId.SPC.value().equals(incomingEndpointPropertyInfo.getId()) == false) {
                WSDKEndpoint existingEndpoint = endpointMap.get(incomingEndpointPropertyInfo.getId());
                if (existingEndpoint == null) {
                    // An anonymous HashSet holding only this response's filter id.
                    updateEndpoint(new WSDKEndpoint(incomingEndpointPropertyInfo, new HashSet<Integer>() {
                        {
                            add(endpointFilterResponse.filterID.value);
                        }
                    }));
                } else {
                    updateEndpointProperties(incomingEndpointPropertyInfo);
                    existingEndpoint.addFilterID(endpointFilterResponse.filterID.value);
                }
            } else {
                updateContact(new WSDKContactModel(incomingEndpointPropertyInfo));
            }
        }
        session.sendMessage(914, 0, 0, null);
    }

    /**
     * Does nothing unless both the group and the self endpoint are known. The event is stamped
     * with the send time but logged only once a response arrives on the main thread; any response
     * adds it, and an error from the request adds nothing. Analytics count the message at send
     * time either way.
     */
    public void sendGroupTextMessage(String message, ChannelId channelId) {
        WSDKGroupModel group = getGroupByIdentifier(channelId);
        WSDKEndpoint self = getSelfEndpoint();

        if ((group == null) || (self == null)) {
            return;
        }

        WSDKTextEvent event = new WSDKTextEventGroup(group.getName(), group.getIdentifier(),
                self.getUsername(), self.getDisplayName(), self.getPhoneNumber(), new Date(), message, true);

        TxtmsgRequest request = TxtmsgRequest.builder()
                .destinationChannel(channelId)
                .message(message)
                .build();
        router.sendRequest(request, TxtmsgResponse.class, null).observeOn(AndroidSchedulers.mainThread())
                .subscribe(it -> {
                    mEventList.add(event);
                    session.sendEmptyMessage(906);
                }, throwable -> {});

        analyticsManager.textMessageSent(message.length(), false);
        if(emergencyManager != null && emergencyManager.isInLocalEmergency(channelId)) {
            analyticsManager.sendEmergencyTextGroup();
        }

    }

    /**
     * Does nothing before a self endpoint is known. Each message gets a new random conversation
     * id. The event is logged only when the response reports OK, while analytics count the message
     * right away.
     */
    public void sendPrivateTextMultimediaMessage(WSDKEndpoint targetEndpoint, String message) {

        WSDKEndpoint self = getSelfEndpoint();

        if (self == null) {
            return;
        }

        String conversationId = String.valueOf(new SecureRandom().nextInt());
        String conversationLabel = "Private Text from " + self.getUsername() + " to " + targetEndpoint.getUsername();

        WSDKTextEventPrivate event = new WSDKTextEventPrivate(targetEndpoint.getUsername(), targetEndpoint.getDisplayName(),
                targetEndpoint.getPhoneNumber(), targetEndpoint.getUserType(), new Date(), message, true);

        List<String> participants = new ArrayList<>();
        participants.add(self.getUsername());
        participants.add(targetEndpoint.getUsername());

        MediamsgMetadata.Builder metadataBuilder = MediamsgMetadata.builder();
        VersionString proxyVersion = sessionManager.getProxyVersion();
        if (proxyVersion != null && (proxyVersion
                .isBelow(VersionString.create("15.13.0.0"))
                || proxyVersion.isAtLeast(
                VersionString.create("15.13.1.0")))) {
            metadataBuilder.userName(self.getUsername());
            if (self.getName() != null) {
                metadataBuilder.displayName(self.getName());
            }
            if (self.getPhoneNumber() != null) {
                metadataBuilder.callAlias(self.getPhoneNumber());
            }
        }

        MediamsgprivRequest request = MediamsgprivRequest.builder()
                .conversationId(conversationId)
                .conversationLabel(conversationLabel)
                .metadata(metadataBuilder.build())
                .participants(participants)
                .mimeType(MimeType.TEXT)
                .data(message)
                .build();

        router.sendRequest(request, MediamsgprivResponse.class, null).observeOn(AndroidSchedulers.mainThread())
                .subscribe(it -> {
                    if ((it.getResponse() != null) && (((MediamsgprivResponse)it.getResponse()).error() == ErrorCode.OK)) {
                        addEventToListAndBroadcast(event, null);
                    }
                }, throwable -> {});

        analyticsManager.textMessageSent(message.length(), true);
        // Unlike the group case, the emergency check is not tied to a channel; any local emergency
        // counts.
        if(emergencyManager != null && emergencyManager.isInLocalEmergency()) {
            analyticsManager.sendEmergencyTextPrivate();
        }
    }

    /**
     * True as soon as one incoming private text belongs to a sender with at least one unviewed
     * text.
     */
    public boolean hasUnseenMessages() {
        synchronized(mEventList) {
            for (WSDKEventModel event : mEventList) {
                if(!event.isIsSelf() && event.isPrivateText() && getUnseenMessageCount(event.getUsername()) > 0){
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Walks from newest to oldest and keeps, for each sender, a one-entry map from that sender's
     * newest incoming private text to their unseen count, which may be 0. Consecutive texts from
     * the same sender are skipped cheaply, and the set skips senders already listed. For example,
     * texts A1, B1, A2 (oldest first) give [{A2: count A}, {B1: count B}].
     */
    public ArrayList<HashMap<WSDKEventModel, Integer>> getUnseenMessages(){
        HashMap<WSDKEventModel, Integer> listItem = new HashMap<WSDKEventModel, Integer>();
        ArrayList<HashMap<WSDKEventModel, Integer>> unseenMessageEvents = new ArrayList<HashMap<WSDKEventModel, Integer>>();
        HashSet<String> usernames = new HashSet<String>();
        synchronized(mEventList) {
            String previousUsername = null;

            for (int index = mEventList.size() - 1; index >= 0; index--) {
                WSDKEventModel event = mEventList.get(index);
                if (!event.isIsSelf() && event.isPrivateText()) {
                    if ((previousUsername == null) || (previousUsername.equals(event.getUsername()) == false)) {
                        previousUsername = event.getUsername();
                        if (!TextUtils.isEmpty(previousUsername)) {
                            if (usernames.add(previousUsername)) {
                                listItem.put(event, getUnseenMessageCount(event.getUsername()));
                                unseenMessageEvents.add(listItem);
                                listItem = new HashMap<WSDKEventModel, Integer>();
                            }
                        }
                    }
                }
            }
            return unseenMessageEvents;
        }
    }

    /**
     * Marks every private text whose username equals the given one exactly, including texts the
     * local user sent to that username.
     */
    public void setEventsAsViewedForUsername(String username) {
        synchronized(mEventList) {
            for (WSDKEventModel event : mEventList) {
                if ((event.isPrivateText()) && (username.equals(event.getUsername()))) {
                    ((WSDKTextEvent) event).setHasBeenViewed();
                }
            }
        }
    }

    /**
     * Counts unviewed incoming private texts from the username, matched ignoring case.
     */
    private int getUnseenMessageCount(String username) {
        int count = 0;
        synchronized(mEventList) {
            for (WSDKEventModel event : mEventList) {
                if (!event.isIsSelf() && event.isPrivateText() && event.getUsername() != null && event.getUsername().equalsIgnoreCase(username)) {
                    if (event instanceof WSDKTextEvent) {
                        if (!((WSDKTextEvent) event).hasBeenViewed()) {
                            count += 1;
                        }
                    }
                }
            }
        }
        return count;
    }

    /**
     * Used to detect a change in call status
     */
    @Override
    public void onConnectionCallback(int type) {
        Log.i("WSDKDataController.onConnectionCallback(type=" + ConnectionCallbackTypes.typeToString(type) + ")");
        switch (type) {
            case 0:
                processCellularOffHook();
                break;

            case 1:
                processCellularIdle();
                break;
        }
    }

    /**
     * The latch is set once any cellular call start event exists in the log. The backward scan
     * then adds an ended event only if the newest cellular marker is a start. For example, [...,
     * started] gets an ended event, while [..., started, ended] gets none, so repeated idle
     * callbacks add no duplicates.
     */
    private void processCellularIdle() {
        if (!doesContainOffHookAlready) {
            for (int x = mEventList.size() - 1; x >= 0; x--) {
                WSDKEventModel e = mEventList.get(x);
                if ((e.isCellCallConnect())) {
                    doesContainOffHookAlready = true;
                    break;
                }
            }
        }
        if (doesContainOffHookAlready) {
            WSDKEventModel event = new WSDKEventModel.WSDKCellularCallEnded();
            synchronized(mEventList) {
                for (int x = mEventList.size() - 1; x >= 0; x--) {
                    WSDKEventModel e = mEventList.get(x);
                    if ((e.isCellCallConnect())) {
                        mEventList.add(event);
                        session.sendEmptyMessage(906);
                        break;
                    }else if((e.isCellCallDisconnect())){
                        break;
                    }
                }
            }
        }
    }

    /**
     * A started event is logged only if the data connection manager confirms the off-hook state at
     * the time of the callback.
     */
    private void processCellularOffHook() {
        if (waveDataConnectionManager.isCellularOffHook()) {
            WSDKEventModel event = new WSDKEventModel.WSDKCellularCallStarted();
            synchronized(mEventList) {
                mEventList.add(event);
                session.sendEmptyMessage(906);
            }
        }
    }

    /**
     * Needs the signed-in username; without it the message is dropped. A message whose sender is
     * the local user is an echo of one sent from this or another endpoint. It is logged against
     * the first participant with a different username, marked as self, with no sound. Any other
     * message plays the private-message sound and is logged with the sender's details.
     */
    private void onPrivateMultimediaMessage(MediamsgprivUnsolicited unsolicitedPrivateMessage) {
        String ownUsername = sessionManager.getUsername();
        if (ownUsername == null) {
            Log.w("onPrivateMultimediaMessage: own username is null. Ignoring message");
            return;
        }

        String senderUsername = unsolicitedPrivateMessage.sourceUserName();
        String messageText = WaveUtils.removeTextAlertPrefix(unsolicitedPrivateMessage.dataAsString());
        WSDKTextEventPrivate event;
        if (senderUsername.equals(ownUsername)) {
            Participant receiverParticipant = null;
            for (Participant participant : unsolicitedPrivateMessage.participantList()) {
                // The first participant whose username differs from the sender is taken as the
                // receiver, so in a list with several others only that one is used.
                if (!participant.userName().equals(senderUsername)) {
                    receiverParticipant = participant;
                    break;
                }
            }

            if (receiverParticipant == null) {
                Log.w("Can't determine the receiver of a message sent by the current user: " +
                        unsolicitedPrivateMessage);
                return;
            }

            // The receiver's user type is set to WTC56 here, since the message carries no
            // properties for the receiver.
            event = new WSDKTextEventPrivate(
                    receiverParticipant.userName(),
                    receiverParticipant.displayName(),
                    receiverParticipant.callAlias(),
                    UserType.WTC56,
                    new Date(),
                    messageText,
                    true
            );
        } else {
            String displayName = unsolicitedPrivateMessage.sourceDisplayName();
            String phoneNumber = unsolicitedPrivateMessage.sourceEndpointProperties().callAlias();
            UserType userType = unsolicitedPrivateMessage.sourceEndpointProperties().userType();

            platformManager.soundPlayPrivateMessageReceivedAndVibrate();

            event = new WSDKTextEventPrivate(
                    senderUsername,
                    displayName,
                    phoneNumber,
                    userType,
                    new Date(),
                    messageText,
                    false
            );
        }

        // Private texts are broadcast with a null group.
        addEventToListAndBroadcast(event, null);
    }
}
