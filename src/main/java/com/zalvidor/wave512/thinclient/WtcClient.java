/*
 * Wraps a WtcStack behind an application-facing client. connect() checks and stores the
 * credentials and session settings, builds a new stack, and registers itself as that stack's
 * listener. The stack then calls back through WtcStackListener methods, which this class filters
 * and passes on to the current WtcClientListener, the speaker, or a WSDKDataController. The
 * handshake is a chain of callbacks: a secured proxy leads to a session open, a successful open
 * sends SetCredentials, and a successful SetCredentials builds the channel, phone line and phone
 * call managers that later channel and call replies are routed to. Most callbacks first compare
 * the reporting stack with mStack and ignore any other stack. Connection state is mostly written
 * under syncConnection and reset by clear().
 */
package com.zalvidor.wave512.thinclient;

import android.annotation.SuppressLint;

import com.zalvidor.wave512.thinclient.data.WSDKDataController;
import com.zalvidor.wave512.thinclient.data.WSDKPreferences;
import com.zalvidor.wave512.thinclient.data.WaveChannelModel;
import com.zalvidor.wave512.thinclient.logging.WtcLog;
import com.zalvidor.wave512.thinclient.logging.WtcLog.LOG_CATEGORIES;
import com.zalvidor.wave512.thinclient.media.WaveSpeakerListener;
import com.zalvidor.wave512.thinclient.media.WtcMediaDeviceMicrophone;
import com.zalvidor.wave512.thinclient.model.WSDKEndpointFilter;
import com.zalvidor.wave512.thinclient.net.WtcInetSocketAddressPlatform;
import com.zalvidor.wave512.thinclient.net.WtcUri;
import com.zalvidor.wave512.thinclient.net.WtcUriPlatform;
import com.zalvidor.wave512.thinclient.protocol.LatencyRecord;
import com.zalvidor.wave512.thinclient.protocol.WtcpConstants;
import com.zalvidor.wave512.thinclient.protocol.headers.WtcpControlHeader;
import com.zalvidor.wave512.thinclient.protocol.headers.WtcpMediaHeader;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpAddressBookInfoList;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpAnchorInfo;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpCallAnswer;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpCallDtmf;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpCallHangup;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpCallInfo;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpCallOffer;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpCallProgress;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpChannelActivity;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpChannelIdErrorDictionary;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpChannelIdList;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpChannelInfoList;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpEndpointCountChanged;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpEndpointFilterResponse;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpEndpointInfoList;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpEndpointProperties;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpEndpointPropertyInfo;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpErrorCode;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpKeyValueList;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpProfileInfoList;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpStringList;
import com.zalvidor.wave512.thinclient.textmessaging.WtcClientTextMessage;
import com.zalvidor.wave512.thinclient.util.WtcInt16;
import com.zalvidor.wave512.thinclient.util.WtcInt32;
import com.zalvidor.wave512.thinclient.util.WtcInt8;
import com.zalvidor.wave512.thinclient.util.WtcString;
import com.zalvidor.wave512.thinclient.util.WtcUInt16;
import com.zalvidor.wave512.thinclient.util.WtcVersionString;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * WtcClient specializes WtcStackListener, so it may receive callbacks from the WtcStack it is
 * controlling, and relay those via WtcClientListener to its mListener.
 */
public class WtcClient extends WtcStackListener {

    /**
     * Used as the log tag for every message here. Through PLATFORM_DESCRIPTION_DEFAULT it is also
     * the platform description sent in the session open when the caller gives none.
     */
    private static final String TAG = WtcLog.TAG(WtcClient.class);

    /**
     * connect() substitutes this for a null or empty platformDescription, so the session open
     * carries this class's log tag instead.
     */
    public static final String  PLATFORM_DESCRIPTION_DEFAULT = TAG;

    /**
     * The endpointLookupSystem overloads run their lookups on this id. onChannelActivity keeps
     * activity for this id away from the channel manager.
     */
    private static final int    SPC_CHANNEL_ID = 0;        // system private channel

    /**
     * Used by the connect overloads that take no license argument. The full connect rejects a null
     * or empty license with IllegalArgumentException, so callers of the longer overloads must pass
     * a license themselves.
     */
    public static final String  LICENSE_DEFAULT = WtcClient.WAVE_LICENSE_WTC_ANDROID;
    public static final String  WAVE_LICENSE_WTC_ANDROID = "{00000000-0000-0000-0000-000000000000}";

    /**
     * Default session timeout for the shortest connect overload. It is the top of the 5 to 120
     * range that the full connect enforces; a caller-supplied value outside that range throws
     * IllegalArgumentException.
     */
    public static final byte    CONNECTION_TIMEOUT_DEFAULT = 120;
    /**
     * Default codec and scale used when a connect overload takes neither. connect wraps them in
     * WtcInt8, and onProxySecured sends them in the session open.
     */
    public static final byte    AUDIO_CODEC_DEFAULT = 1;
    public static final byte    AUDIO_SCALE_DEFAULT = 2;

    /**
     * Connect timeout handed to WtcStack by the overloads that forward to the fifteen-argument
     * connect.
     */
    public static final int     CONNECT_TIMEOUT_DEFAULT = 0;

    // our current WtcClientListener (typically the application)
    private WtcClientListener mListener;

    /**
     * Only channelsSetActive reads this, to find which channels are stored as muted. shutdown sets
     * it to null.
     */
    private WSDKPreferences mPreferences;

    // our current WtcStack
    private WtcStack mStack;

    // our user credentials
    private String username;
    /**
     * Sent with username, license and profileId in every SetCredentials request. connect stores an
     * empty string when given null, and updateCredentialsToCloudCredentials may overwrite it
     * between sends.
     */
    private String password;
    private String license;
    /**
     * Holds the profile named in the most recent SetCredentials sent through setProfile. connect
     * turns null into an empty string before storing it.
     */
    private String profileId;

    /**
     * Set from outside through setDataController. Several handlers call it without a null check:
     * text responses, endpoint lookups, endpoint properties, filter results, call make, progress,
     * offer and answer. It must therefore be set before the stack can deliver those events.
     */
    private WSDKDataController dataController;

    /**
     * The three managers are built only by a successful onSetCredentials and replaced on each
     * later success. clear() leaves them in place.
     */
    private WtcClientChannelManager channelManager;

    private WtcClientPhoneLineManager phoneLineManager;

    private WtcClientPhoneCallManager phoneCallManager;

    // session data
    private String sessionId;
    /**
     * Stored by connect and read by onProxySecured when it sends the session open. clear() nulls
     * the codec, scale and timeout but not deviceId.
     */
    private WtcInt8 sessionTimeoutSeconds;
    private WtcInt8 audioCodec;
    private WtcInt8 audioScale;
    private String platformDescription;
    /**
     * Sent in the session open as given to connect. It may be null.
     */
    private String deviceId;

    private WtcpChannelIdList channels;

    // server data
    private WtcVersionString serverVersion;

    // we synchronize connection-related operations on this object's instance
    private final Object syncConnection = new Object();

    // our platform audio devices
    private final WtcMediaDeviceMicrophone microphone;
    private final WaveSpeakerListener speaker;
    private final String version;

    /**
     * Ids of channels found muted in preferences during the first channelsSetActive. While the
     * list holds any id, onMessageReceivedMedia drops all incoming audio. An id leaves the list
     * only when an onChannelMute reply lists it.
     */
    @SuppressLint("UseSparseArrays")
    private ArrayList<WtcInt32> channelMuteRequests = new ArrayList<WtcInt32>();

    /**
     * Set by the first channelsSetActive call so the preference scan happens once. clear() does
     * not reset it, so a reconnect on the same client skips the scan.
     */
    private boolean initialActivateChannelsSent = false;

    /**
     * One entry per endpoint lookup awaiting its reply, as {channelId, flagsInclude, flagsExclude,
     * transactionId}. endpointLookupChannel uses it to suppress duplicate requests.
     */
    private List<Integer[]> mLookupsInProgress;

    /**
     * Fails fast with IllegalArgumentException when the microphone, speaker or preferences is
     * null. version is only stored and later passed to each WtcStack that connect builds. The
     * audio devices are final, so every stack created by this client shares the same microphone
     * and speaker.
     */
    public WtcClient( WtcMediaDeviceMicrophone microphone,
               WaveSpeakerListener speaker,
               WSDKPreferences preferences,
               String version )
    {
        WtcLog.debug(TAG, "+WtcClient");

        try {
            if( microphone == null ) {
                throw new IllegalArgumentException("microphone cannot be null");
            }
            if( speaker == null ) {
                throw new IllegalArgumentException("speaker cannot be null");
            }
            if( preferences == null ) {
                throw new IllegalArgumentException("preferences cannot be null");
            }

            this.microphone = microphone;
            this.speaker = speaker;
            this.mPreferences = preferences;
            this.version = version;

            // Must be created before clear() below, because clear() empties this list.
            // CopyOnWriteArrayList lets onEndpointLookup remove an entry while looping over the
            // same list, since each loop walks a snapshot and never sees a
            // ConcurrentModificationException.
            mLookupsInProgress = new CopyOnWriteArrayList<Integer[]>();

            // Starts from the same empty connection state that a disconnect leaves behind.
            clear();
        }
        finally {
            WtcLog.debug(TAG, "-WtcClient");
        }
    }

    public WtcMediaDeviceMicrophone getMicrophone() {
        return microphone;
    }

    public WaveSpeakerListener getSpeaker() {
        return speaker;
    }

    /**
     * Handlers that use the data controller read this field at the moment each event arrives. A
     * replacement takes effect for the next event.
     */
    public void setDataController(WSDKDataController dataController) {
        this.dataController = dataController;
    }

    public WtcClientChannelManager getChannelManager() {
        return channelManager;
    }

    public WtcClientPhoneLineManager getPhoneLineManager() {
        return phoneLineManager;
    }

    public WtcClientPhoneCallManager getPhoneCallManager() {
        return phoneCallManager;
    }

    public String getSessionId() {
        return sessionId;
    }

    public WtcVersionString getServerVersion() {
        return serverVersion;
    }

    /**
     * Replaces the stack reference only. Unlike connect, it registers no listener and leaves any
     * previous stack running. Since callbacks are accepted only from the stack stored here, events
     * from the old stack are ignored afterwards.
     */
    public void setmStack(WtcStack nwStack) {
        this.mStack = nwStack;
    }

    /**
     * Detaches the listener and preferences first. It then unhooks this client from the stack
     * before disconnecting it, so nothing that stack raises while closing reaches this object.
     * Last, clear() drops the stack and session state. This path never calls sendSessionClose,
     * unlike disconnect().
     */
    public void shutdown() {
        mListener = null;
        mPreferences = null;

        if( mStack != null ) {
            mStack.setListener(null);
            mStack.disconnect();
        }

        clear();
    }

    /**
     * Resets per-connection state under syncConnection: the stack reference, credentials, session
     * settings, session id and pending lookups. It leaves the listener, the three managers,
     * deviceId, serverVersion, channelMuteRequests and initialActivateChannelsSent as they are.
     * Callers that also want the listener gone null it themselves, as disconnect and shutdown do.
     */
    private void clear() {

        synchronized( syncConnection ) {
            mStack = null;
            platformDescription = null;
            username = null;
            password = null;
            sessionTimeoutSeconds = null;
            license = null;
            profileId = null;
            audioCodec = null;
            audioScale = null;
            sessionId = null;
            mLookupsInProgress.clear();
        }
    }

    public String getUserName() {
        return username;
    }


    /**
     * Each shorter connect overload fills in one more default and calls the next longer one,
     * ending in the fifteen-argument version that does the work. This one supplies
     * CONNECTION_TIMEOUT_DEFAULT (120 seconds) as the session timeout.
     */
    public void connect(
            WtcClientListener listener,
            WtcConnectionStatistics connectionStatistics,
            String platformDescription,
            WtcUri[] uriProxyLocator,
            WtcUri uriCloudLocator,
            String username,
            String password)
    {
        connect(
                listener,
                connectionStatistics,
                platformDescription,
                uriProxyLocator,
                uriCloudLocator,
                username,
                password,
                CONNECTION_TIMEOUT_DEFAULT
        );
    }

    /**
     * Adds AUDIO_CODEC_DEFAULT and AUDIO_SCALE_DEFAULT. The codec and scale are kept as bytes and
     * wrapped in WtcInt8 only inside the full connect.
     */
    public void connect(
            WtcClientListener listener,
            WtcConnectionStatistics connectionStatistics,
            String platformDescription,
            WtcUri[] uriProxyLocator,
            WtcUri uriCloudLocator,
            String username,
            String password,
            byte sessionTimeoutSeconds)
    {
        connect(
                listener,
                connectionStatistics,
                platformDescription,
                uriProxyLocator,
                uriCloudLocator,
                username,
                password,
                sessionTimeoutSeconds,
                AUDIO_CODEC_DEFAULT,
                AUDIO_SCALE_DEFAULT
        );
    }

    /**
     * Adds LICENSE_DEFAULT and a null profileId. The full connect stores that null profileId as an
     * empty string before sending credentials.
     */
    public void connect(
            WtcClientListener listener,
            WtcConnectionStatistics connectionStatistics,
            String platformDescription,
            WtcUri[] uriProxyLocator,
            WtcUri uriCloudLocator,
            String username,
            String password,
            byte sessionTimeoutSeconds,
            byte audioCodec,
            byte audioScale)
    {
        connect(
                listener,
                connectionStatistics,
                platformDescription,
                uriProxyLocator,
                uriCloudLocator,
                username,
                password,
                sessionTimeoutSeconds ,
                audioCodec,
                audioScale,
                LICENSE_DEFAULT,
                null
        );
    }

    public void connect(
            WtcClientListener listener,
            WtcConnectionStatistics connectionStatistics,
            String platformDescription,
            WtcUri[] uriProxyLocator,
            WtcUri uriCloudLocator,
            String username,
            String password,
            byte sessionTimeoutSeconds,
            byte audioCodec,
            byte audioScale,
            String license,
            String profileId)
    {
        // The (String) cast makes this call resolve to the thirteen-argument overload whose last
        // parameter is deviceId.
        connect(
                listener,
                connectionStatistics,
                platformDescription,
                uriProxyLocator,
                uriCloudLocator,
                username,
                password,
                sessionTimeoutSeconds,
                audioCodec,
                audioScale,
                license,
                profileId,
                (String) null
        );
    }

    public void connect(
            WtcClientListener listener,
            WtcConnectionStatistics connectionStatistics,
            String platformDescription,
            WtcUri[] uriProxyLocator,
            WtcUri uriCloudLocator,
            String username,
            String password,
            byte sessionTimeoutSeconds,
            byte audioCodec,
            byte audioScale,
            String license,
            String profileId,
            String deviceId)
    {
        // The fifteen-argument connect declares WtcClientUnsupportedCodecException. This wrapper
        // catches it and logs it as an error rather than passing it to its own callers.
        try
        {
            this.connect(
                    listener,
                    connectionStatistics,
                    platformDescription,
                    uriProxyLocator,
                    uriCloudLocator,
                    username,
                    password,
                    sessionTimeoutSeconds,
                    audioCodec,
                    audioScale,
                    license,
                    profileId,
                    CONNECT_TIMEOUT_DEFAULT,
                    null,
                    null
            );
        }
        catch( WtcClientException.WtcClientUnsupportedCodecException wtcClientUnsupportedCodecException ) {
            // shouldn't happen
            WtcLog.error(TAG, "Should never happen, as long as AUDIO_CODEC_DEFAULT is valid", wtcClientUnsupportedCodecException, WtcLog.LOG_CATEGORIES.DATA);
        }
    }

    public void connect(
            WtcClientListener listener,
            WtcConnectionStatistics connectionStatistics,
            String platformDescription,
            WtcUri[] uriProxyLocator,
            WtcUri uriCloudLocator,
            String username,
            String password,
            byte sessionTimeoutSeconds,
            byte audioCodec,
            byte audioScale,
            String license,
            String profileId,
            int timeoutConnect,
            WtcInetSocketAddressPlatform localAddress)
    {
        // Same catch-and-log wrapping as the thirteen-argument overload above, so callers of this
        // signature see no WtcClientUnsupportedCodecException either.
        try
        {
            this.connect(
                    listener,
                    connectionStatistics,
                    platformDescription,
                    uriProxyLocator,
                    uriCloudLocator,
                    username,
                    password,
                    sessionTimeoutSeconds,
                    audioCodec,
                    audioScale,
                    license,
                    profileId,
                    CONNECT_TIMEOUT_DEFAULT,
                    null,
                    null
            );
        }
        catch( WtcClientException.WtcClientUnsupportedCodecException wtcClientUnsupportedCodecException ) {
            // shouldn't happen
            WtcLog.error(TAG, "Should never happen, as long as AUDIO_CODEC_DEFAULT is valid", wtcClientUnsupportedCodecException, WtcLog.LOG_CATEGORIES.DATA);
        }
    }


    /**
     * @param listener the WtcClientListener to receive callbacks
     * @param platformDescription optional data identifying the application */
    public void connect(
            WtcClientListener listener,
            WtcConnectionStatistics connectionStatistics,
            String platformDescription,
            WtcUri[] uriProxyLocator,
            WtcUri uriCloudLocator,
            String username,
            String password,
            byte sessionTimeoutSeconds,
            byte audioCodec,
            byte audioScale,
            String license,
            String profileId,
            int timeoutConnect,
            WtcInetSocketAddressPlatform localAddress,
            String deviceId)
            throws WtcClientException.WtcClientUnsupportedCodecException
    {
        try {
            // Checks run in a fixed order, and the first failure throws IllegalArgumentException:
            // listener, then locators, username, license, and the session timeout range. For
            // example, a timeout of 4, or a negative byte such as -1, fails only after every
            // earlier check has passed.
            if (listener == null) {
                throw new IllegalArgumentException("mListener cannot be null");
            } else if (WtcUriPlatform.isNullOrEmpty(uriProxyLocator) && uriCloudLocator == null) {
                throw new IllegalArgumentException("uriProxyLocator and uriCloudLocator cannot both be null, empty, or contain null/EMPTY values");
            } else if (WtcString.isNullOrEmpty(username)) {
                throw new IllegalArgumentException("username cannot be null or \"\"");
            } else if (WtcString.isNullOrEmpty(license)) {
                throw new IllegalArgumentException("license cannot be null or \"\"");
            } else if (sessionTimeoutSeconds < 5 || sessionTimeoutSeconds > 120) {
                throw new IllegalArgumentException("sessionTimeoutSeconds must be >= 5 and <= 120");
            }

            // Null password and profileId become empty strings before they are stored for
            // sendSetCredentials. An empty or null platform description falls back to the class
            // log tag.
            if (password == null) {
                password = "";
            }
            if (profileId == null) {
                profileId = "";
            }
            if (WtcString.isNullOrEmpty(platformDescription)) {
                platformDescription = PLATFORM_DESCRIPTION_DEFAULT;
            }

            // The whole swap runs under syncConnection, so no other connection operation
            // interleaves with it. disconnect() first closes or tears down whatever session
            // exists. The new listener and settings are then stored before the new stack is built,
            // so the stack's first callbacks find them in place.
            synchronized (syncConnection) {
                disconnect();

                mListener = listener;
                this.username = username;
                this.password = password;
                this.license = license;
                this.profileId = profileId;
                // Wrapped once here because onProxySecured passes them to sendSessionOpen in this
                // form.
                this.audioCodec = new WtcInt8(audioCodec);
                this.audioScale = new WtcInt8(audioScale);
                this.sessionTimeoutSeconds = new WtcInt8(sessionTimeoutSeconds);
                this.platformDescription = platformDescription;
                this.deviceId = deviceId;

                mStack = new WtcStack(microphone,
                        speaker,
                        connectionStatistics,
                        version,
                        uriProxyLocator,
                        uriCloudLocator,
                        timeoutConnect,
                        localAddress);
                // The listener is registered before connect(), so the stack's earliest events,
                // such as onProxyLocating, already reach this object.
                mStack.setListener(this);
                mStack.connect();
            }
        } finally {
            WtcLog.debug(TAG, "-connect()");
        }
    }

    /**
     * Asks for a session close only when a session id is stored. That holds after onSessionOpen or
     * onSessionResume has set it, and before onSessionClose or clear() has removed it.
     */
    public void disconnect()
    {
        synchronized (syncConnection)
        {
            disconnect(!WtcString.isNullOrEmpty(sessionId));
        }
    }

    /**
     * If sendSessionClose returns a transaction id, nothing is torn down here. The stack stays up
     * so it can finish the close and report onDisconnected, whose cleanup then calls
     * disconnect(false). If no close is requested, there is no stack, the send returns null or the
     * send throws, everything is torn down immediately below.
     */
    public void disconnect(boolean sendSessionClose)
    {
        try {
            WtcLog.debug(TAG, "+disconnect(sendSessionClose=" + sendSessionClose + ")", WtcLog.LOG_CATEGORIES.CONNECTING);

            synchronized (syncConnection)
            {
                Integer result = null;

                if (sendSessionClose)
                {
                    try
                    {
                        if (mStack != null)
                        {
                            result = mStack.sendSessionClose();
                        }
                    }
                    catch (Exception e)
                    {
                        WtcLog.error(TAG, "disconnect(sendSessionClose=" + sendSessionClose + ")", e, WtcLog.LOG_CATEGORIES.CONNECTING);
                        // A failed send is treated the same as no close at all, so the immediate
                        // teardown still runs and the client is not left waiting for an
                        // onDisconnected that may never come.
                        result = null;
                    }
                }
                // when a session close was sent, cleanup happens once the stack reports the disconnect
                if (result == null) {

                    // The listener is cleared before the stack is disconnected. Any callback
                    // raised while the stack shuts down therefore finds no listener, and the
                    // application receives no onDisconnected from this path.
                    mListener = null;
                    if( mStack != null ) {
                        mStack.disconnect();
                        mStack.setListener(null);
                        mStack = null;
                    }

                    clear();
                }
            }
        } finally {
            WtcLog.debug(TAG, "-disconnect(sendSessionClose=" + sendSessionClose + ")", WtcLog.LOG_CATEGORIES.CONNECTING);
        }
    }


    /**
     * Classifies the disconnect, relays it for the current stack, then tears down in the finally
     * block. A null exception, or a session-close exception whose error code is null or not an
     * error, counts as graceful and is logged at info. Every other exception is logged as a
     * warning. For example, a WtcStackSessionCloseException carrying a non-error code logs at info
     * but still reaches the listener with that exception attached.
     */
    @Override
    protected void onDisconnected( WtcStack stack,
                                   WtcInetSocketAddressPlatform proxyAddress,
                                   Exception exception,
                                   WtcConnectionStatistics connectionStatistics )
    {
        boolean isError = false;

        final StringBuilder sb = new StringBuilder();
        sb.append("onDisconnected")
                .append("(Stack, ")
                .append(WtcString.quote(proxyAddress))
                .append(", ")
                .append(exception)
                .append(", ")
                .append(connectionStatistics)
                .append(")");
        final String sig = sb.toString();
        try {
            try {
                if (exception != null) {
                    if (exception instanceof WtcStackException.WtcStackSessionCloseException) {
                        WtcStackException.WtcStackSessionCloseException wtcStackSessionCloseException = (WtcStackException.WtcStackSessionCloseException) exception;
                        WtcpErrorCode errorCode = wtcStackSessionCloseException.errorCode;
                        if (errorCode != null && errorCode.isError()) {
                            isError = true;
                        } else {
                            isError = false;
                        }
                    } else {
                        isError = true;
                    }
                }
                if (isError) {
                    WtcLog.warn(TAG, "+" + sig, exception, WtcLog.LOG_CATEGORIES.DATA);
                } else {
                    // graceful closure
                    WtcLog.info(TAG, "+" + sig, WtcLog.LOG_CATEGORIES.DATA);
                }
                // The stale-stack check only limits which listener call is made. The cleanup in
                // the finally block runs for every disconnect event.
                if (stack != mStack) {
                    WtcLog.warn(TAG, "Got event for non-current stack; ignoring");
                } else {
                    // mListener is copied into a local so the null check and the call use one
                    // reference even if the field changes in between. Most callbacks below follow
                    // the same pattern.
                    WtcClientListener listener = mListener;
                    if( listener != null ) {
                        listener.onDisconnected( this, proxyAddress, exception, connectionStatistics );
                    }
                }
            } catch( Exception e ) {
                WtcLog.warn(TAG, "onDisconnected EXCEPTION", e, WtcLog.LOG_CATEGORIES.CONNECTING);
            }
        } finally {
            // Runs even when the listener throws. setListener(null) unhooks the stack that
            // reported the event.
            try {
                // always clean up so the next connect gets a fresh start
                stack.setListener(null);
                // disconnect(false) acts on the current mStack and listener rather than on the
                // stack argument. It nulls the listener, disconnects and unhooks mStack, and
                // clears the session so a later connect starts from nothing.
                disconnect(false);

            } catch (Exception ex) {
                WtcLog.warn(TAG, "onDisconnected EXCEPTION", ex, WtcLog.LOG_CATEGORIES.CONNECTING);
            }
            if (isError) {
                WtcLog.warn(TAG, "-onDisconnected(...)");
            } else {
                WtcLog.info(TAG, "-onDisconnected(...)");
            }
        }
    }


    /**
     * The proxy-stage callbacks (locating, located, connecting, connected and securing) log, check
     * the stack, and forward to the listener. None of them changes any state on this client.
     */
    @Override
    protected void onProxyLocating(WtcStack stack, WtcUri remoteAddress) {
        final String sig = "onProxyLocating(stack, " + remoteAddress + ")";
        WtcLog.debug(TAG, sig, WtcLog.LOG_CATEGORIES.CONNECTING);
        if( stack != mStack ) {
            WtcLog.warn(TAG, "Got event for non-current stack; ignoring");
        } else {
            final WtcClientListener listener = mListener;
            if( listener != null ) {
                listener.onProxyLocating( this, remoteAddress );
            }
        }
    }


    @Override
    protected void onProxyLocated(WtcStack stack, WtcProxyInfo[] proxyInfos) {
        final String sig = "onProxyLocated(stack, " + WtcProxyInfo.toString( proxyInfos ) + ")";
        WtcLog.debug(TAG, sig, WtcLog.LOG_CATEGORIES.CONNECTING);
        if( stack != mStack ) {
            WtcLog.warn(TAG, "Got event for non-current stack; ignoring");
        } else {
            final WtcClientListener listener = mListener;
            if( listener != null ) {
                listener.onProxyLocated( this, proxyInfos );
            }
        }
    }


    @Override
    protected void onProxyConnecting(WtcStack stack, WtcInetSocketAddressPlatform proxyAddress) {
        final String sig = "onProxyConnecting(stack, " + WtcString.quote(proxyAddress) + ")";
        WtcLog.debug(TAG, sig, WtcLog.LOG_CATEGORIES.CONNECTING);
        if( stack != mStack ) {
            WtcLog.warn(TAG, "Got event for non-current stack; ignoring");
        } else {
            final WtcClientListener listener = mListener;
            if( listener != null ) {
                listener.onProxyConnecting( this, proxyAddress );
            }
        }
    }


    @Override
    protected void onProxyConnected(WtcStack stack, WtcProxyInfo proxyInfo, WtcInetSocketAddressPlatform proxyAddress) {
        final String sig = "onProxyConnected(stack, " + proxyInfo + ", " + WtcString.quote(proxyAddress) + ")";
        WtcLog.debug(TAG, sig, WtcLog.LOG_CATEGORIES.CONNECTING);
        if( stack != mStack ) {
            WtcLog.warn(TAG, "Got event for non-current stack; ignoring");
        } else {
            final WtcClientListener listener = mListener;
            if( listener != null ) {
                listener.onProxyConnected(this, proxyInfo, proxyAddress );
            }
        }
    }

    /**
     * Incoming media goes straight to the speaker rather than to the client listener.
     */
    @Override
    protected void onMessageReceivedMedia(WtcStack stack, WtcpMediaHeader mediaHeader, byte[] data, String endPointId)
    {
        if (stack != mStack)
        {
            WtcLog.warn(TAG, "Got event for non-current stack; ignoring");
        }
        else
        {
            final WaveSpeakerListener listener = speaker;
            if( listener != null ) {
                // The check ignores which channel the packet belongs to. With even one muted
                // channel still pending in channelMuteRequests, audio on every channel is dropped
                // until onChannelMute has removed all pending ids.
                if( channelMuteRequests.size() == 0 ) {
                    listener.onAudioMessageReceived(mediaHeader, data, endPointId);
                } else {
                    WtcLog.debug(TAG, "Ignoring Audio", WtcLog.LOG_CATEGORIES.AUDIO);
                }
            }
        }
    }


    @Override
    protected void onProxySecuring(WtcStack stack) {
        final String sig = "onProxySecuring(Stack)";
        WtcLog.debug(TAG, sig, WtcLog.LOG_CATEGORIES.CONNECTING);
        if( stack != mStack ) {
            WtcLog.warn(TAG, "Got event for non-current Stack; ignoring");
        } else {
            final WtcClientListener listener = mListener;
            if( listener != null ) {
                listener.onProxySecuring( this );
            }
        }
    }


    /**
     * After telling the listener that the proxy is secured, this is the step that starts the
     * session handshake. It is synchronized on this object and also takes syncConnection, so the
     * settings connect wrote under that lock are read together.
     */
    @Override
    protected synchronized void onProxySecured(WtcStack stack) {
        final String sig = "onProxySecured(Stack)";
        WtcLog.debug(TAG, sig, WtcLog.LOG_CATEGORIES.CONNECTING);
        if( stack != mStack ) {
            WtcLog.warn(TAG, "Got event for non-current Stack; ignoring");
        } else {
            final WtcClientListener listener = mListener;
            if( listener != null ) {
                listener.onProxySecured( this );
            }

            // Sends the codec, scale, timeout, platform description and device id stored by
            // connect. The reply arrives in one of the two onSessionOpen overloads.
            synchronized( syncConnection ) {
                stack.sendSessionOpen( audioCodec, audioScale, sessionTimeoutSeconds, platformDescription, deviceId );
            }
        }
    }


    /**
     * Success form of the session open reply. Storing the session id makes later disconnect()
     * calls send a session close. After the listener is told, credentials are sent at once with
     * the profileId saved by connect, continuing the handshake toward onSetCredentials.
     */
    @Override
    protected void onSessionOpen(WtcStack stack, WtcpControlHeader controlHeader, String sessionId, WtcInt32 serverTime, WtcVersionString serverVersion) {
        final StringBuilder sb = new StringBuilder();
        sb.append("onSessionOpen")
                .append("(Stack, ")
                .append(controlHeader)
                .append(", ")
                .append(WtcString.quote(sessionId))
                .append(", ")
                .append(serverTime)
                .append(", ")
                .append(serverVersion)
                .append(")");
        final String sig = sb.toString();
        try {
            WtcLog.debug(TAG, "+" + sig, WtcLog.LOG_CATEGORIES.CONNECTING);
            if( stack != mStack ) {
                WtcLog.warn(TAG, "Got event for non-current Stack; ignoring");
            } else {
                synchronized( syncConnection ) {
                    this.sessionId = sessionId;
                    this.serverVersion = serverVersion;
                }
                // The listener hears about the open before setProfile runs, so the session open is
                // reported before the SetCredentials request goes out.
                final WtcClientListener listener = mListener;
                if( listener != null ) {
                    listener.onSessionOpen(
                            this,
                            controlHeader.getOpType(),
                            controlHeader.transactionIDAndContinuationBit.getTransactionId(),
                            sessionId, serverTime, serverVersion);
                }
                // send SetCredentials to obtain profiles, channels and phone lines
                setProfile(stack, profileId);
            }
        } finally {
            WtcLog.debug(TAG, "-" + sig);
        }
    }


    /**
     * Error form of the session open reply. No session id is stored and no credentials are sent,
     * so the handshake stops unless the listener acts on the error.
     */
    @Override
    protected void onSessionOpen(WtcStack stack, WtcpControlHeader controlHeader, WtcpErrorCode errorCode) {
        final String sig = "onSessionOpen(Stack, " + controlHeader + ", " + errorCode + ")";
        WtcLog.debug(TAG, sig, WtcLog.LOG_CATEGORIES.CONNECTING);
        if( stack != mStack ) {
            WtcLog.warn(TAG, "Got event for non-current Stack; ignoring");
        } else {
            final WtcClientListener listener = mListener;
            if( listener != null ) {
                listener.onSessionOpenError(
                        this,
                        controlHeader.getOpType(),
                        controlHeader.transactionIDAndContinuationBit.getTransactionId(),
                        errorCode );
            }
        }
    }


    /**
     * Lets the application resend credentials for another profile on the current stack. It returns
     * the transaction id from sendSetCredentials, or null when there is no stack. For example,
     * setProfile("p2") with a live stack stores "p2" and sends the stored username, password and
     * license with it.
     */
    public Integer setProfile( String profileId ) {
        return setProfile(mStack, profileId);
    }
    /**
     * Takes the stack as a parameter so onSessionOpen can answer on the stack that reported the
     * open. profileId is updated only when a stack exists, so a call with no stack leaves the
     * stored profile unchanged and returns null.
     */
    private Integer setProfile( WtcStack stack, String profileId ) {
        synchronized( syncConnection ) {
            Integer transactionId = null;
            if( stack != null ) {
                this.profileId = profileId;
                transactionId = stack.sendSetCredentials(username, password, license, profileId);
            }
            return transactionId;
        }
    }


    /**
     * Success form of the credentials reply, carrying profiles, channels, phone lines,
     * capabilities and configuration.
     */
    @Override
    protected void onSetCredentials(WtcStack stack, WtcpControlHeader controlHeader, byte profileIndex, WtcpProfileInfoList profiles, WtcpChannelInfoList channels, WtcpStringList phoneLines, WtcpStringList capabilities, WtcpKeyValueList configurationInfo) {
        final StringBuilder sb = new StringBuilder();
        sb.append("onSetCredentials")
                .append("(stack, ")
                .append(controlHeader)
                .append(", ")
                .append(profileIndex)
                .append(", ")
                .append(profiles)
                .append(", ")
                .append(channels)
                .append(", ")
                .append(phoneLines)
                .append(", ")
                .append(capabilities)
                .append(", ")
                .append(configurationInfo)
                .append(")");
        final String sig = "+" + sb.toString();
        try {
            WtcLog.debug(TAG, sig, WtcLog.LOG_CATEGORIES.CONNECTING);
            if( stack != mStack ) {
                WtcLog.warn(TAG, "Got event for non-current Stack; ignoring");
            } else {
                // Any profileIndex other than -1 rebuilds all three managers from the reply,
                // replacing earlier instances. With -1, the existing managers, possibly none, stay
                // as they are. The listener is told in both cases, after any rebuild, so code
                // reacting to it can already use getChannelManager and the related getters.
                if( profileIndex != -1 ) {
                    // success
                    synchronized( syncConnection ) {
                        channelManager = new WtcClientChannelManager(this, channels);
                        // The line manager receives the stack that answered, and both the line and
                        // call managers capture the listener current at this moment. A later
                        // change of listener reaches them only when another successful
                        // SetCredentials rebuilds them.
                        phoneLineManager = new WtcClientPhoneLineManager( this, mListener, stack, phoneLines);

                        phoneCallManager = new WtcClientPhoneCallManager( this, mListener );
                    }
                }
                final WtcClientListener listener = mListener;
                if( listener != null ) {
                    WtcLog.info(TAG, "onSetCredentials(...): Sending channels to client mListener: " + channels, LOG_CATEGORIES.CHANNELS, LOG_CATEGORIES.DATA);
                    listener.onSetCredentials(
                            this,
                            controlHeader.getOpType(),
                            controlHeader.transactionIDAndContinuationBit.getTransactionId(),
                            profileIndex,
                            profiles,
                            channels,
                            phoneLines,
                            capabilities,
                            configurationInfo);
                }
            }
        } finally {
            WtcLog.debug(TAG, "-" + sig);
        }
    }


    /**
     * Error form of the credentials reply. It relays the error code and whatever profile list came
     * back. No managers are created, so later channel and call calls still find them unset.
     */
    @Override
    protected void onSetCredentials(WtcStack stack,
                                    WtcpControlHeader controlHeader,
                                    WtcpErrorCode errorCode,
                                    WtcpProfileInfoList profiles) {
        final String sig = "onSetCredentials(Stack, " + controlHeader + ", " + errorCode + ", " + profiles + ")";
        WtcLog.debug(TAG, sig, WtcLog.LOG_CATEGORIES.CONNECTING);
        if( stack != mStack ) {
            WtcLog.warn(TAG, "Got event for non-current Stack; ignoring");
        } else {
            final WtcClientListener listener = mListener;
            if( listener != null ) {
                listener.onSetCredentialsError(
                        this,
                        controlHeader.getOpType(),
                        controlHeader.transactionIDAndContinuationBit.getTransactionId(),
                        errorCode,
                        profiles );
            }
        }
    }


    /**
     * Replaces the stored session id with the one the server reports, whatever the error code, and
     * then relays the result. The stored id decides whether disconnect() sends a session close.
     */
    @Override
    protected void onSessionResume(WtcStack stack, WtcpControlHeader controlHeader, WtcpErrorCode errorCode, String sid) {
        final String sig = "onSessionResume(Stack, " + controlHeader + ", " + errorCode + ", " + WtcString.quote(sid) + ")";
        WtcLog.debug(TAG, sig, WtcLog.LOG_CATEGORIES.CONNECTING);
        if( stack != mStack ) {
            WtcLog.warn(TAG, "Got event for non-current Stack; ignoring");
        } else {
            synchronized( syncConnection ) {
                this.sessionId = sid;
            }
            final WtcClientListener listener = mListener;
            if( listener != null ) {
                listener.onSessionResume(
                        this,
                        controlHeader.getOpType(),
                        controlHeader.transactionIDAndContinuationBit.getTransactionId(),
                        errorCode,
                        sid );
            }
        }
    }


    /**
     * Server-initiated close of the session.
     */
    @Override
    protected void onSessionClose(WtcStack stack,
                                  WtcpControlHeader controlHeader,
                                  WtcpErrorCode errorCode) {
        final String sig = "onSessionClose(Stack, " + controlHeader + ", " + errorCode + ")";
        WtcLog.debug(TAG, sig, WtcLog.LOG_CATEGORIES.CONNECTING);
        if( stack != mStack ) {
            WtcLog.warn(TAG, "Got event for non-current Stack; ignoring");
        } else {
            // With no session id stored, a later disconnect() goes straight to local teardown
            // instead of sending another session close.
            synchronized( syncConnection ) {
                sessionId = null;
            }
            final WtcClientListener listener = mListener;
            if( listener != null ) {
                listener.onSessionClose(
                        this,
                        controlHeader.getOpType(),
                        controlHeader.transactionIDAndContinuationBit.getTransactionId(),
                        errorCode );
            }
        }
    }


    /**
     * Configuration changes go only to the channel manager, which receives the listener to notify.
     * Before a successful SetCredentials has built that manager, the change is logged and dropped.
     */
    @Override
    protected void onConfigChange(WtcStack stack,
                                  WtcpControlHeader controlHeader,
                                  boolean reconnect,
                                  int changeType,
                                  int channelId,
                                  String profileName,
                                  WtcpStringList phoneLines) {
        WtcLog.debug(TAG, "onConfigChange(Stack, " + controlHeader + ", reconnect=" + reconnect + ", changeType=" + WtcpConstants.WtcpConfigChange.toString(changeType) + ", channelId=" + channelId + ", profileName=" + WtcString.quote(profileName) + ", phoneLines=" + phoneLines + ")", LOG_CATEGORIES.DATA);
        if( stack != mStack ) {
            WtcLog.warn(TAG, "Got event for non-current Stack; ignoring");
        } else {
            if( channelManager != null )
            {
                channelManager.onConfigChange(
                        this,
                        mListener,
                        controlHeader,
                        reconnect,
                        changeType,
                        channelId,
                        profileName,
                        phoneLines);
            }
        }
    }


    /**
     * Sends a channel activation request and returns its transaction id, or null without a stack.
     */
    protected Integer channelsSetActive(WtcpChannelIdList channels) {

        // On the first call for this client only, each requested id is looked up in preferences,
        // and channels marked muted are added to channelMuteRequests. For example, activating ids
        // 3 and 7 when preferences mark 7 muted adds 7, and incoming audio stays blocked until a
        // mute reply lists 7.
        if(!initialActivateChannelsSent) {
            initialActivateChannelsSent = true;
            WaveChannelModel channel;
            for(int i = 0 ; i < channels.size() ; i ++) {
                // elementAt returns an untyped element, so each one is cast to WtcInt32. Null
                // entries and ids with no stored channel are skipped.
                WtcInt32 id = (WtcInt32)channels.elementAt(i);
                if(null != id) {
                    channel = mPreferences.getChannel(id.value);
                    if (null != channel) {
                        if (channel.getIsMuted()) {
                            channelMuteRequests.add(id);
                        }
                    }
                }
            }
        }

        // mStack is read once into a local so the null check and the send use the same stack. The
        // other request methods below do the same.
        final WtcStack stack = mStack;
        return stack != null
                ? stack.sendChannelSetActive( channels )
                : null;
    }

    /**
     * Per-channel results go to the channel manager. This handler and the other channel reply
     * handlers call it without a null check, so they rely on a successful SetCredentials having
     * created it.
     */
    @Override
    protected void onChannelSetActive( WtcStack stack,
                                       WtcpControlHeader controlHeader,
                                       WtcpChannelIdErrorDictionary channelIdErrors ) {
        WtcLog.debug(TAG, "onChannelSetActive(Stack, " + controlHeader + ", " + channelIdErrors + ")", LOG_CATEGORIES.CHANNELS);
        if( stack != mStack ) {
            WtcLog.warn(TAG, "Got event for non-current Stack; ignoring");
        } else {
            channelManager.onChannelOperation(
                    this,
                    mListener,
                    controlHeader,
                    channelIdErrors);
        }
    }

    /**
     * The reply arrives in one of the onChannelActivity overloads, matched by the transaction id
     * returned here.
     */
    protected Integer channelGetActivity(int channelId) {
        final WtcStack stack = mStack;
        return stack != null
                ? stack.sendChannelActivityRequest( WtcInt32.valueOf(channelId,true) )
                : null;
    }

    /**
     * Channel activity is sent to two places, and only the channel manager skips SPC_CHANNEL_ID.
     */
    @Override
    protected void onChannelActivity( WtcStack stack,
                                      WtcpControlHeader controlHeader,
                                      WtcpChannelActivity channelActivity ) {
        WtcLog.debug(TAG, "onChannelActivity(Stack, " + controlHeader + ", " + channelActivity + ")", LOG_CATEGORIES.CHANNELS);
        if( stack != mStack ) {
            WtcLog.warn(TAG, "Got event for non-current Stack; ignoring");
        } else {
            // For example, activity for channel 5 goes to both the channel manager and the data
            // controller, while activity for channel 0 reaches only the data controller. When no
            // data controller is set, channel 0 activity is only logged.
            if (channelManager != null && channelActivity.channelId != SPC_CHANNEL_ID)
            {
                channelManager.onChannelActivity(
                        this,
                        mListener,
                        controlHeader,
                        channelActivity);
            }

            if (dataController != null)
            {
                dataController.onChannelActivity(channelActivity);
            }
        }
    }

    public WtcpChannelIdList getChannelList() {
        return channels;
    }

    /**
     * Error form of the activity reply. Unlike the success form, it calls the channel manager
     * without checking that it exists.
     */
    @Override
    protected void onChannelActivity(WtcStack stack, WtcpControlHeader controlHeader, WtcpErrorCode errorCode) {
        WtcLog.debug(TAG, "onChannelActivity(Stack, " + controlHeader + ", " + errorCode + ")", LOG_CATEGORIES.CHANNELS);
        if( stack != mStack ) {
            WtcLog.warn(TAG, "Got event for non-current Stack; ignoring");
        } else {
            channelManager.onChannelActivity(
                    this,
                    mListener,
                    controlHeader,
                    errorCode);
        }
    }


    /**
     * Sends a push-to-talk request for the listed channels. Per-channel results come back through
     * onChannelPushToTalk to the channel manager.
     */
    protected Integer channelsPushToTalk(WtcpChannelIdList channels) {
        final WtcStack stack = mStack;
        return stack != null
                ? stack.sendChannelPushToTalk(channels)
                : null;
    }

    @Override
    protected void onChannelPushToTalk(WtcStack stack,
                                       WtcpControlHeader controlHeader,
                                       WtcpChannelIdErrorDictionary channelIdErrors) {
        WtcLog.debug(TAG, "onChannelPushToTalk(Stack, " + controlHeader + ", " + channelIdErrors + ")", LOG_CATEGORIES.CHANNELS);
        if( stack != mStack ) {
            WtcLog.warn(TAG, "Got event for non-current Stack; ignoring");
        } else {
            channelManager.onChannelOperation(
                    this,
                    mListener,
                    controlHeader,
                    channelIdErrors);
        }
    }


    /**
     * Sends the mute request as given. Unlike channelsSetActive, it never adds to
     * channelMuteRequests; entries leave that list only when onChannelMute replies.
     */
    protected Integer channelsMute(WtcpChannelIdList channels) {
        final WtcStack stack = mStack;
        return stack != null
                ? stack.sendChannelMute(channels)
                : null;
    }

    /**
     * Mute reply handler. It clears pending ids first so audio blocking is lifted before the
     * channel manager and listener react.
     */
    @Override
    protected void onChannelMute(WtcStack stack, WtcpControlHeader controlHeader, WtcpChannelIdErrorDictionary channelIdErrors) {
        WtcLog.debug(TAG, "onChannelMute(Stack, " + controlHeader + ", " + channelIdErrors + ")", LOG_CATEGORIES.CHANNELS);
        if( stack != mStack ) {
            WtcLog.warn(TAG, "Got event for non-current Stack; ignoring");
        } else {
            // Every id in the reply's key set is removed, whether or not that channel reported an
            // error. Once the list is empty, onMessageReceivedMedia passes audio to the speaker
            // again.
            for (Object id : channelIdErrors.keySet()) {
                channelMuteRequests.remove(id);
            }
            channelManager.onChannelOperation(
                    this,
                    mListener,
                    controlHeader,
                    channelIdErrors);
        }
    }


    /**
     * Destination channel, endpoint and user are passed through unchanged. The server's
     * acknowledgement comes back through onTextMessageResponse, keyed by the transaction id
     * returned here; the return is null when there is no stack.
     */
    public Integer sendTextMessage( String messageContent,
                                    Integer channelId,
                                    String destinationEndPointId,
                                    String destinationUserId)
    {
        final WtcStack stack = mStack;
        WtcLog.info(TAG, "sendTextMessage()", LOG_CATEGORIES.DATA);
        return stack != null
                ? stack.sendTextMessage(messageContent, channelId, destinationEndPointId, destinationUserId)
                : null;
    }


    /**
     * This callback carries no stack argument, so no current-stack check is possible. The
     * transaction id goes straight to the data controller, which must be set.
     */
    @Override
    protected void onTextMessageResponse(int transactionId) {
        dataController.onTextMessageResponse(transactionId);
    }

    /**
     * Builds a WtcClientTextMessage for the listener. The message holds a flag saying whether the
     * current user sent it and, when the channel manager knows the destination channel, that
     * channel's name. channelManager is used here without a null check.
     */
    @Override
    protected void onTextMessageReceived(WtcStack sender,
                                         String sourceEndpointId,
                                         String sourceUsername,
                                         int destinationChannelId,
                                         String destinationEndpointId,
                                         String textMessage,
                                         int timestamp,
                                         WtcpStringList keyValuePropertyList)
    {
        WtcLog.debug(TAG, "onTextMessage(Stack, " + mStack + ", sourceEndpointId, " + sourceEndpointId + ", channelId, " + destinationChannelId + ", destinationEndpointId, " + destinationEndpointId + ", timestamp, " + timestamp, LOG_CATEGORIES.DATA);
        if( sender != mStack ) {
            WtcLog.warn(TAG, "Got event for non-current Stack; ignoring");
        } else {

            boolean isSelf = false;

            // All guards must pass before the username comparison. A null sourceEndpointId, a
            // missing data controller, a missing self endpoint or a null identifier leaves isSelf
            // false even when the usernames match.
            if ((sourceEndpointId != null) && (dataController != null))
            {
                if (dataController.getSelfEndpoint() != null)
                {
                    if (dataController.getSelfEndpoint().getIdentifier() != null)
                    {
                        // compare by username rather than endpoint id
                        if (dataController.getSelfEndpoint().getUsername().equalsIgnoreCase(sourceUsername))
                        {
                            isSelf = true;
                        }
                    }
                }
            }

            String channelName = null;

            // getChannel is asked for the destination channel id. When it returns null, the
            // message is built with a null channel name.
            WtcClientChannel clientChannel = channelManager.getChannel(destinationChannelId);

            if(clientChannel != null)
            {
                channelName = clientChannel.getName();
            }

            // The int timestamp holds seconds since the epoch and is scaled to the milliseconds
            // java.sql.Date reads. For example, 1500 becomes new Date(1500000L).
            WtcClientTextMessage textMessageObject = new WtcClientTextMessage(keyValuePropertyList, sourceEndpointId, sourceUsername, destinationChannelId, channelName, textMessage, new Date(Long.valueOf(Integer.toString(timestamp)) * 1000L), isSelf);

            // The listener receives the raw int timestamp alongside the message object, which
            // holds the converted Date.
            mListener.onTextMessageReceived(this, timestamp, textMessageObject);
        }
    }

    /**
     * Requests the listed property keys for one channel. The reply arrives in one of the
     * onChannelPropertiesGet overloads, both of which go to the channel manager.
     */
    protected Integer channelPropertiesGet( WtcInt32 channelId, WtcpStringList keys ) {
        final WtcStack stack = mStack;
        return stack != null
                ? stack.sendChannelPropertiesGet( channelId, keys )
                : null;
    }


    @Override
    protected void onChannelPropertiesGet( WtcStack stack,
                                           WtcpControlHeader controlHeader,
                                           int channelId,
                                           WtcpKeyValueList keyValues ) {
        WtcLog.debug(TAG, "onChannelPropertiesGet(Stack, " + controlHeader + ", " + channelId + ", " + keyValues + ")", LOG_CATEGORIES.CHANNELS);
        if( stack != mStack ) {
            WtcLog.warn(TAG, "Got event for non-current Stack; ignoring");
        } else {
            channelManager.onChannelPropertiesGet(
                    this,
                    mListener,
                    controlHeader,
                    channelId,
                    keyValues );
        }
    }


    @Override
    protected void onChannelPropertiesGet(WtcStack stack,
                                          WtcpControlHeader controlHeader,
                                          int channelId,
                                          WtcpErrorCode errorCode) {
        WtcLog.debug(TAG, "onChannelPropertiesGet(Stack, " + controlHeader + ", " + channelId + ", " + errorCode + ")", LOG_CATEGORIES.CHANNELS);
        if( stack != mStack ) {
            WtcLog.warn(TAG, "Got event for non-current Stack; ignoring");
        } else {
            channelManager.onChannelPropertiesGet(
                    this,
                    mListener,
                    controlHeader,
                    channelId,
                    errorCode );
        }
    }


    /**
     * Writes key/value properties on a channel. The result arrives in onChannelPropertiesSet and
     * is handled by the channel manager.
     */
    public Integer channelPropertiesSet( WtcInt32 channelId, WtcpKeyValueList keyValues ) {
        final WtcStack stack = mStack;
        return stack != null
                ? stack.sendChannelPropertiesSet( channelId, keyValues )
                : null;
    }


    @Override
    protected void onChannelPropertiesSet( WtcStack stack,
                                           WtcpControlHeader controlHeader,
                                           int channelId,
                                           WtcpErrorCode errorCode ) {
        WtcLog.debug(TAG, "onChannelPropertiesSet(Stack, " + controlHeader + ", " + channelId + ", " + errorCode + ")", LOG_CATEGORIES.CHANNELS);
        if( stack != mStack ) {
            WtcLog.warn(TAG, "Got event for non-current Stack; ignoring");
        } else {
            channelManager.onChannelPropertiesSet(
                    this,
                    mListener,
                    controlHeader,
                    channelId,
                    errorCode );
        }
    }


    /** Update information about specific endpointId using specific key-value pairs. */
    public Integer endpointPropertiesSet( WtcpKeyValueList keyValues, String endpointId ) {
        final WtcStack stack = mStack;
        return stack != null
                ? stack.sendEndpointPropertiesSet( keyValues, endpointId )
                : null;
    }


    /**
     * Only the listener hears about the result. No local endpoint data is updated here.
     */
    @Override
    protected void onEndpointPropertiesSet( WtcStack stack,
                                            WtcpControlHeader controlHeader,
                                            WtcpErrorCode errorCode ) {
        WtcLog.debug(TAG, "onEndpointPropertiesSet(Stack, " + controlHeader + ", " + errorCode + ")", LOG_CATEGORIES.DATA);
        if( stack != mStack ) {
            WtcLog.warn(TAG, "Got event for non-current Stack; ignoring");
        } else {
            final WtcClientListener listener = mListener;
            if( listener != null ) {
                listener.onEndpointPropertiesSet(
                        this,
                        controlHeader.getOpType(),
                        controlHeader.transactionIDAndContinuationBit.getTransactionId(),
                        errorCode );
            }
        }
    }
    /**
     * Shortest channel lookup. It uses include flags 64 and, through the overloads below, exclude
     * flags 0 and a page size and page number of 0. For example, endpointLookupChannel(5, "ann")
     * ends as endpointLookupChannel(5, 64, 0, 0, 0, "ann").
     */
    public Integer endpointLookupChannel( int channelId, String searchString ) {
        final int flags = 64;
        return endpointLookupChannel( channelId, flags, searchString );
    }
    /** Look up endpoints currently associated with a specific channelId matching current filter and optional searchString. */
    public Integer endpointLookupChannel( int channelId, int flagsInclude, String searchString ) {
        // Adds exclude flags of 0.
        final int flagsExclude = 0;
        return endpointLookupChannel( channelId, flagsInclude, flagsExclude, searchString );
    }
    public Integer endpointLookupChannel( int channelId, int flagsInclude, int flagsExclude, String searchString ) {
        // Adds page size and page number of 0, passed to the stack unchanged.
        final byte pageSize = 0;
        final short pageNumber = 0;
        return endpointLookupChannel(channelId,
                flagsInclude,
                flagsExclude,
                pageSize,
                pageNumber,
                searchString);
    }
    /**
     * Sends an endpoint lookup unless one with the same channel id, include flags and exclude
     * flags is still awaiting its reply. In that case it returns null without sending, even if the
     * search string or paging differ. For example, two quick calls for channel 5 with flags 64/0:
     * the first returns transaction 12 and is recorded, the second returns null until the reply
     * for 12 arrives or clear() empties the list.
     */
    public Integer endpointLookupChannel(int channelId,
                                         int flagsInclude,
                                         int flagsExclude,
                                         byte pageSize,
                                         short pageNumber,
                                         String searchString)
    {
        WtcLog.debug(TAG,
                "endpointLookupChannel(channelId=" + channelId
                        + ", flagsInclude=" + flagsInclude
                        + "flagsExclude=" + flagsExclude
                        + ", pageSize=" + pageSize
                        + ", pageNumber=" + pageNumber
                        + ", searchString=" + searchString
                        + ")",
                WtcLog.LOG_CATEGORIES.DATA);

        Integer result = null;

        // make sure we aren't already looking up same information as requested here
        for (Integer[] lookupData : mLookupsInProgress)
        {
            // The stored Integer values are unboxed for each ==, so they compare by number, not by
            // object identity.
            if (lookupData[0] == channelId &&
                    lookupData[1] == flagsInclude &&
                    lookupData[2] == flagsExclude)
            {
                // we already have a lookup on-the-wire with same parameters
                // bail before request is sent
                return result;
            }
        }

        final WtcStack stack = mStack;
        if( stack != null ) {
            // Each argument is converted to the protocol wrapper type sendEndpointLookup expects
            // before sending.
            final WtcInt32 wtcChannelId = WtcInt32.valueOf(channelId,true);
            final WtcInt32 wtcFlagsInclude = WtcInt32.valueOf(flagsInclude,false);
            final WtcInt32 wtcFlagsExclude = WtcInt32.valueOf(flagsExclude,false);
            final WtcInt8 wtcPageSize = new WtcInt8( pageSize );
            final WtcInt16 wtcPageNumber = new WtcInt16( pageNumber );

            result = stack.sendEndpointLookup(wtcChannelId,
                    wtcFlagsInclude,
                    wtcFlagsExclude,
                    wtcPageSize,
                    wtcPageNumber,
                    searchString);

            // Only a sent lookup that produced a transaction id is recorded. A null result records
            // nothing, so the same request can be retried at once.
            if (result != null)
            {
                mLookupsInProgress.add(new Integer[]{channelId, flagsInclude, flagsExclude, result});
            }
        }

        return result;
    }

    /**
     * System lookups are channel lookups on SPC_CHANNEL_ID, so they share the in-progress check. A
     * system lookup with the same flags as a pending one returns null without sending.
     */
    public Integer endpointLookupSystem( String searchString ) {
        return endpointLookupChannel( SPC_CHANNEL_ID, searchString );
    }
    public Integer endpointLookupSystem( int flagsInclude, String searchString ) {
        return endpointLookupChannel( SPC_CHANNEL_ID, flagsInclude, searchString );
    }
    public Integer endpointLookupSystem( int flagsInclude, int flagsExclude, String searchString ) {
        return endpointLookupChannel( SPC_CHANNEL_ID, flagsInclude, flagsExclude, searchString );
    }
    public Integer endpointLookupSystem( int flagsInclude,
                                         int flagsExclude,
                                         byte pageSize,
                                         short pageNumber,
                                         String searchString) {
        return endpointLookupChannel(
                SPC_CHANNEL_ID,
                flagsInclude,
                flagsExclude,
                pageSize,
                pageNumber,
                searchString);
    }


    /**
     * Success reply to an endpoint lookup. It clears the matching in-progress entry, then hands
     * the endpoints to the data controller before notifying the listener.
     */
    @Override
    protected void onEndpointLookup(WtcStack stack,
                                    WtcpControlHeader controlHeader,
                                    int channelId,
                                    short pageNumber,
                                    short numberOfPages,
                                    WtcpEndpointInfoList endpoints) {
        WtcLog.debug(TAG, "onEndpointLookup(Stack, " + controlHeader + ", " + channelId + ", " + pageNumber + ", " + numberOfPages + ", " + endpoints + ")", LOG_CATEGORIES.DATA);

        if( stack == mStack )
        {
            // Matches on the stored transaction id, the fourth element, and removes at most one
            // entry because of the break. Removing inside the loop works because the
            // CopyOnWriteArrayList is iterated as a snapshot.
            for (Integer[] lookupData : this.mLookupsInProgress)
            {
                if (lookupData[3].intValue() == controlHeader.transactionIDAndContinuationBit.getTransactionId())
                {
                    // this is the one, remove from list...
                    mLookupsInProgress.remove(lookupData);
                    break;
                }
            }

            // Called without a null check, so a data controller must be set before lookups are
            // answered.
            dataController.onEndpointLookup(this,
                    controlHeader,
                    channelId,
                    endpoints);

            final WtcClientListener listener = mListener;
            if( listener != null ) {
                listener.onEndpointLookup(
                        this,
                        controlHeader.getOpType(),
                        controlHeader.transactionIDAndContinuationBit.getTransactionId(),
                        channelId,
                        pageNumber,
                        numberOfPages,
                        endpoints);
            }
        } else {
            WtcLog.warn(TAG, "Got event for non-current Stack; ignoring");
        }
    }


    /**
     * Error reply to an endpoint lookup. It relays the channel id and error code to the listener
     * only.
     */
    @Override
    protected void onEndpointLookup(WtcStack stack,
                                    WtcpControlHeader controlHeader,
                                    int channelId,
                                    WtcpErrorCode errorCode) {
        WtcLog.debug(TAG, "onEndpointLookup(Stack, " + controlHeader + ", " + errorCode + ")", LOG_CATEGORIES.DATA);
        if( stack != mStack ) {
            WtcLog.warn(TAG, "Got event for non-current Stack; ignoring");
        } else {
            final WtcClientListener listener = mListener;
            if( listener != null ) {
                listener.onEndpointLookupError(
                        this,
                        controlHeader.getOpType(),
                        controlHeader.transactionIDAndContinuationBit.getTransactionId(),
                        channelId,
                        errorCode);
            }
        }
    }


    /**
     * Two forms for the property keys: a plain array or a WtcpStringList. Either way the reply
     * arrives in onEndpointPropertiesGet.
     */
    public Integer endpointPropertiesGet(String endpointId, String[] keys) {
        final WtcStack stack = mStack;
        return stack != null
                ? stack.sendEndpointPropertiesGet( endpointId, keys )
                : null;
    }

    public Integer endpointPropertiesGet(String endpointId, WtcpStringList keys) {
        final WtcStack stack = mStack;
        return stack != null
                ? stack.sendEndpointPropertiesGet( endpointId, keys )
                : null;
    }


    /**
     * Turns a property reply into endpoint data for the data controller. The listener is not
     * called on success.
     */
    @Override
    protected void onEndpointPropertiesGet( WtcStack stack,
                                            WtcpControlHeader controlHeader,
                                            WtcpEndpointProperties endpointProperties ) {
        WtcLog.debug(TAG, "onEndpointPropertiesGet(Stack, " + controlHeader + ", " + endpointProperties + ")", LOG_CATEGORIES.DATA);
        if( stack != mStack ) {
            WtcLog.warn(TAG, "Got event for non-current Stack; ignoring");
        } else {
            final String endpointId = endpointProperties.endpointId;
            // Short server keys are mapped to fields: D to disposition, UN to username, N to
            // display name, CallAlias to phone number and Type to type.
            final String disposition = endpointProperties.properties.get("D");
            final String username = endpointProperties.properties.get("UN");
            final String displayname = endpointProperties.properties.get("N");
            final String phonenumber = endpointProperties.properties.get("CallAlias");
            final boolean isSpeaking = Boolean.valueOf(endpointProperties.properties.get("speaking")).booleanValue();
            WtcClientEndpointLocation locationObject = null;
            final String type = endpointProperties.properties.get("Type");
            // A location object is built only when a LOC property is present; otherwise the
            // endpoint data gets a null location.
            if (endpointProperties.properties.get("LOC") != null)
            {
                locationObject = new WtcClientEndpointLocation(endpointProperties.properties.get("LOC"),endpointProperties.properties.get("LOC"));
            }

            // The assembled record replaces or updates the endpoint in the data controller, which
            // must be set.
            final WtcpEndpointPropertyInfo wtcEndpointData = new WtcpEndpointPropertyInfo(endpointId, 0, disposition, locationObject, displayname, phonenumber, username, type);

            dataController.updateEndpointProperties(wtcEndpointData);
        }
    }


    @Override
    protected void onEndpointPropertiesGet( WtcStack stack,
                                            WtcpControlHeader controlHeader,
                                            WtcpErrorCode errorCode ) {
        WtcLog.debug(TAG, "onEndpointPropertiesGet(Stack, " + controlHeader + ", " + errorCode + ")", LOG_CATEGORIES.DATA);
        if( stack != mStack ) {
            WtcLog.warn(TAG, "Got event for non-current Stack; ignoring");
        } else {
            final WtcClientListener listener = mListener;
            if( listener != null ) {
                listener.onEndpointPropertiesGetError(
                        this,
                        controlHeader.getOpType(),
                        controlHeader.transactionIDAndContinuationBit.getTransactionId(),
                        errorCode );
            }
        }
    }


    /**
     * Sends a property filter of the given type. The result is relayed to the listener by
     * onEndpointPropertyFilterSet.
     */
    public Integer endpointPropertyFilterSet( int filterType, String filter ) {
        final WtcStack stack = mStack;
        return stack != null
                ? stack.sendEndpointPropertyFilterSet( filterType, filter )
                : null;
    }


    @Override
    protected void onEndpointPropertyFilterSet( WtcStack stack,
                                                WtcpControlHeader controlHeader,
                                                WtcpErrorCode errorCode ) {
        WtcLog.debug(TAG, "onEndpointPropertyFilterSet(stack, " + controlHeader + ", " + errorCode + ")", LOG_CATEGORIES.DATA);
        if( stack != mStack ) {
            WtcLog.warn(TAG, "Got event for non-current stack; ignoring");
        } else {
            if( mListener != null ) {
                mListener.onEndpointPropertyFilterSet( this,
                        controlHeader.getOpType(),
                        controlHeader.transactionIDAndContinuationBit.getTransactionId(),
                        errorCode );
            }
        }
    }


    /**
     * With no stack, nothing is sent and null is returned. Otherwise the info log dereferences
     * filterID, filterType, channelID, changeNotificationThreshold and anchorInfo before sending,
     * so those must be non-null.
     */
    public Integer endpointFilterSet( WtcInt16 filterID,
                                      WtcInt32 filterType,
                                      WtcInt32 channelID,
                                      WtcpStringList propertyNamesAndValuesFilter,
                                      String endpointPropertyFilters,
                                      String endpointID,
                                      WtcInt8 changeNotificationThreshold,
                                      WtcpAnchorInfo anchorInfo ) {

        Integer result = null;

        WtcStack stack = mStack;
        if(stack != null) {
            // filterType is logged through WSDKEndpointFilter.getFilterTypeText rather than as a
            // bare number.
            WtcLog.info(TAG, "EndpointFilterSet: filterID=" + filterID.value
                            + "\n     filterType=" + WSDKEndpointFilter.getFilterTypeText(filterType.value)
                            + "\n     channelID=" + channelID.value
                            + "\n     PropNamesAndValues=" + propertyNamesAndValuesFilter
                            + "\n     EPPropFilters=" + endpointPropertyFilters
                            + "\n     EndpointID=" + endpointID
                            + "\n     ChangeNotificationThreshold=" + changeNotificationThreshold.value
                            + "\n     AnchorInfo=" + anchorInfo.toString(),
                    LOG_CATEGORIES.DATA);
            result = stack.endpointFilterSet(filterID,
                    filterType,
                    channelID,
                    propertyNamesAndValuesFilter,
                    endpointPropertyFilters,
                    endpointID,
                    changeNotificationThreshold,
                    anchorInfo);
        } else {
            WtcLog.warn(TAG, "Got event for non-current stack; ignoring");
        }

        return result;
    }


    /**
     * Clears the filter with this id. The result arrives in onEndpointFilterClear or
     * onEndpointFilterClearError.
     */
    public Integer endpointFilterClear( WtcInt16 filterID ) {
        final WtcStack stack = mStack;
        return stack != null
                ? stack.endpointFilterClear( filterID )
                : null;
    }

    /**
     * Count changes for an active filter go only to the listener.
     */
    @Override
    protected void onEndpointFilterCountChanged(WtcStack stack, WtcpEndpointCountChanged endpointCountChanged)
    {
        if( stack != mStack ) {
            WtcLog.warn(TAG, "Got event for non-current stack; ignoring");
        } else {
            if( mListener != null ) {
                mListener.onEndpointFilterCountChanged(this, endpointCountChanged);
            }
        }
    }

    /**
     * Handles a filter-set response. The response object is dereferenced for logging before the
     * stack check, so it must be non-null even for a stale stack.
     */
    @Override
    protected void onEndpointFilterSet( WtcStack stack, WtcpControlHeader controlHeader, WtcpEndpointFilterResponse endpointFilterResponse ) {
        WtcLog.debug(TAG, "onEndpointFilterSet(stack, " + controlHeader + ", " + endpointFilterResponse.getFilterID() + ", " + endpointFilterResponse.getAnchorPosition() + ", " + endpointFilterResponse.getEndpointCount() +  ")", LOG_CATEGORIES.DATA);
        WtcLog.debug(TAG, "onEndpointFilterSet(endpointPropertyInfoList=" + endpointFilterResponse.getEndpointPropertyInfoList(), LOG_CATEGORIES.DATA);

        if( stack != mStack ) {
            WtcLog.warn(TAG, "Got event for non-current stack; ignoring");
        } else {

            // Two independent steps follow. Sub-error codes 120 and 121 are reported to the
            // listener as a sub-error. Then a response for filter ID 4 always goes to the data
            // controller's address book handler, while any other filter ID updates data only when
            // the sub-error code is 0. For example, filter 2 with sub-error 121 notifies the
            // listener and updates no data, while filter 4 with sub-error 120 does both.
            int subErrorCode = endpointFilterResponse.errorCode.getSubErrorCode();

            switch (subErrorCode)
            {
                case 120:
                case 121:
                    if (mListener != null)
                    {
                        mListener.onEndpointFilterSetSubError(this, controlHeader.getOpType(), controlHeader.transactionIDAndContinuationBit.getTransactionId(), endpointFilterResponse.errorCode);
                    }
                    break;
            }

            // filter ID 4 carries the address book
            if (endpointFilterResponse.getFilterID() == 4)
            {
                dataController.onAddressBookEndpointFilterSet(endpointFilterResponse);
            }
            else if (subErrorCode == 0)
            {
                dataController.onEndpointFilterSet(endpointFilterResponse);
            }
        }
    }


    /**
     * Error form of the filter-set reply. It relays the error code to the listener and updates no
     * data.
     */
    @Override
    protected void onEndpointFilterSetError( WtcStack stack,
                                             WtcpControlHeader controlHeader,
                                             WtcpErrorCode errorCode ) {
        WtcLog.debug(TAG, "onEndpointFilterSet(stack, " + controlHeader + ", " + errorCode + ")", LOG_CATEGORIES.DATA);
        if( stack != mStack ) {
            WtcLog.warn(TAG, "Got event for non-current stack; ignoring");
        } else {
            if( mListener != null ) {
                mListener.onEndpointFilterSetError( this,
                        controlHeader.getOpType(),
                        controlHeader.transactionIDAndContinuationBit.getTransactionId(),
                        errorCode );
            }
        }
    }


    /**
     * Result of a filter clear, relayed with the filter id so the listener can tell which filter
     * it concerns.
     */
    @Override
    protected void onEndpointFilterClear( WtcStack stack,
                                          WtcpControlHeader controlHeader,
                                          WtcUInt16 filterID,
                                          WtcpErrorCode errorCode ) {
        WtcLog.debug(TAG, "onEndpointFilterClear(stack, " + controlHeader + ", " + errorCode + ")", LOG_CATEGORIES.DATA);
        if( stack != mStack ) {
            WtcLog.warn(TAG, "Got event for non-current stack; ignoring");
        } else {
            if( mListener != null ) {
                mListener.onEndpointFilterClear( this,
                        controlHeader.getOpType(),
                        controlHeader.transactionIDAndContinuationBit.getTransactionId(),
                        filterID,
                        errorCode );
            }
        }
    }


    @Override
    protected void onEndpointFilterClearError( WtcStack stack,
                                               WtcpControlHeader controlHeader,
                                               WtcUInt16 filterID,
                                               WtcpErrorCode errorCode ) {
        WtcLog.debug(TAG, "onEndpointFilterClear(stack, " + controlHeader + ", " + errorCode + ")", LOG_CATEGORIES.DATA);
        if( stack != mStack ) {
            WtcLog.warn(TAG, "Got event for non-current stack; ignoring");
        } else {
            if( mListener != null ) {
                mListener.onEndpointFilterClearError( this,
                        controlHeader.getOpType(),
                        controlHeader.transactionIDAndContinuationBit.getTransactionId(),
                        filterID,
                        errorCode );
            }
        }
    }


    /**
     * @return pingId for next Ping request expected */
    @Override
    public short onPingRequestRxTimeout( WtcStack stack,
                                         long timeoutMs,
                                         long elapsedMs,
                                         short lastPingRequestTxId ) {
        WtcLog.debug(TAG, "onPingRequestRxTimeout(Stack, timeoutMs=" + timeoutMs + ", elapsedMs=" + elapsedMs + ", lastPingRequestTxId=" + lastPingRequestTxId + ")", LOG_CATEGORIES.DATA);
        // Returns -1 when the reporting stack is stale. With no listener, it returns the last
        // transmitted request id. Otherwise the listener chooses the next expected ping id.
        short nextPingIdExpected = -1;
        if( stack != mStack ) {
            WtcLog.warn(TAG, "Got event for non-current Stack; ignoring");
        } else {
            final WtcClientListener listener = mListener;
            if( listener != null ) {
                nextPingIdExpected = listener.onPingRequestRxTimeout(this, timeoutMs, elapsedMs, lastPingRequestTxId );
            } else {
                // For example, lastPingRequestTxId 7 with no listener attached returns 7.
                nextPingIdExpected = lastPingRequestTxId;
            }
        }
        return nextPingIdExpected;
    }


    /**
     * Ping replies are relayed to the listener with their ping id. No state on this client
     * changes.
     */
    @Override
    protected void onPing(WtcStack stack,
                          WtcpControlHeader controlHeader,
                          short pingId) {
        WtcLog.debug(TAG, "onPing(Stack, " + controlHeader + ", " + pingId + ")", LOG_CATEGORIES.DATA);
        if( stack != mStack ) {
            WtcLog.warn(TAG, "Got event for non-current Stack; ignoring");
        } else {
            final WtcClientListener listener = mListener;
            if( listener != null )
            {
                listener.onPing(
                        this,
                        controlHeader.getOpType(),
                        controlHeader.transactionIDAndContinuationBit.getTransactionId(),
                        pingId );
            }
        }
    }


    /**
     * Returns null until a successful SetCredentials has created the phone line manager. The array
     * and list forms both delegate to that manager's activate.
     */
    public Integer phoneLinesSetActive( String[] phoneLines ) {
        return phoneLineManager == null
                ? null
                : phoneLineManager.activate( phoneLines );
    }
    public Integer phoneLinesSetActive( WtcpStringList phoneLines ) {
        return phoneLineManager==null
                ? null
                : phoneLineManager.activate( phoneLines );
    }


    /**
     * The result goes to the phone line manager, which holds the listener it was built with. With
     * no manager yet, the reply is dropped.
     */
    @Override
    protected void onPhoneLinesSetActive( WtcStack stack, WtcpControlHeader controlHeader, WtcpErrorCode errorCode ) {
        WtcLog.debug(TAG, "onPhoneLinesSetActive(Stack, " + controlHeader + ", errorCode=" + errorCode + ")", LOG_CATEGORIES.DATA);
        if( stack != mStack ) {
            WtcLog.warn(TAG, "Got event for non-current Stack; ignoring");
        } else {
            if( phoneLineManager!=null ) {
                phoneLineManager.onPhoneLinesSetActive( controlHeader, errorCode );
            }
        }
    }


    /**
     * Status for one phone line, routed the same way as onPhoneLinesSetActive.
     */
    @Override
    protected void onPhoneLineStatus(WtcStack stack,
                                     WtcpControlHeader controlHeader,
                                     String phoneLine,
                                     WtcpErrorCode errorCode) {
        WtcLog.debug(TAG, "onPhoneLineStatus(Stack, " + controlHeader + ", " + WtcString.quote(phoneLine) + ", " + errorCode + ")", LOG_CATEGORIES.DATA);
        if( stack != mStack ) {
            WtcLog.warn(TAG, "Got event for non-current Stack; ignoring");
        } else {
            if( phoneLineManager != null ) {
                phoneLineManager.onPhoneLineStatus( controlHeader, phoneLine, errorCode );
            }
        }
    }

    /**
     * The call manager, when present, sees the new call before the data controller processes it.
     * onCallOffer keeps the same order; onCallProgress reverses it.
     */
    @Override
    protected void onCallMake(WtcStack stack, WtcpControlHeader controlHeader, WtcpCallInfo callInfo)
    {
        WtcLog.debug(TAG, "onCallMake(Stack, " + controlHeader + ", " + callInfo + ")", LOG_CATEGORIES.DATA);
        if( stack != mStack ) {
            WtcLog.warn(TAG, "Got event for non-current Stack; ignoring");
        } else {
            if( phoneCallManager != null ) {
                phoneCallManager.onCallMake( controlHeader, callInfo);
            }
            dataController.processCallMake(callInfo);
        }
    }

    /**
     * Here the data controller processes the progress first, then the call manager.
     */
    @Override
    protected void onCallProgress(WtcStack stack, WtcpControlHeader controlHeader, WtcpCallProgress callProgress)
    {
        WtcLog.debug(TAG, "onCallProgress(Stack, " + controlHeader + ", " + callProgress + ")", LOG_CATEGORIES.DATA);
        if( stack != mStack ) {
            WtcLog.warn(TAG, "Got event for non-current Stack; ignoring");
        } else {
            dataController.processCallProgress(callProgress);
            if( phoneCallManager != null ) {
                phoneCallManager.onCallProgress( controlHeader, callProgress);
            }
        }
    }

    /**
     * Incoming call offer. The call manager is optional, but the data controller is called without
     * a null check.
     */
    @Override
    protected void onCallOffer(WtcStack stack,
                               WtcpControlHeader controlHeader,
                               WtcpCallOffer callOffer) {
        WtcLog.debug(TAG, "onCallOffer(Stack, " + controlHeader + ", " + callOffer + ")", LOG_CATEGORIES.DATA);
        if( stack != mStack ) {
            WtcLog.warn(TAG, "Got event for non-current Stack; ignoring");
        } else {
            if( phoneCallManager != null ) {
                phoneCallManager.onCallOffer( controlHeader, callOffer);
            }
            dataController.processCallOffer(callOffer);
        }
    }


    /**
     * Returns null while phoneLineManager is unset. onSetCredentials creates it together with
     * phoneCallManager, so once a line manager exists the call manager does too. callHangup,
     * callDtmf and callPushToTalk use the same gate.
     */
    public Integer callAnswer(int callId)
    {
        return phoneLineManager == null
                ? null
                : phoneCallManager.answer(callId);
    }

    @Override
    protected void onCallAnswer(WtcStack stack,
                                WtcpControlHeader controlHeader,
                                WtcpCallAnswer callAnswer) {
        WtcLog.debug(TAG, "onCallAnswer(Stack, " + controlHeader + ", " + callAnswer + ")", LOG_CATEGORIES.DATA);
        if( stack != mStack ) {
            WtcLog.warn(TAG, "Got event for non-current Stack; ignoring");
        } else {
            if( phoneCallManager != null ) {
                phoneCallManager.onCallAnswer( controlHeader, callAnswer);
            }
            dataController.processCallAnswered( callAnswer );
        }
    }


    /**
     * Sends a hangup with a null argument straight to the stack, bypassing the phone call manager,
     * and returns no transaction id. callHangup(int) goes through the manager instead.
     */
    public void sendCallHangup()
    {
        if( mStack != null )
        {
            mStack.sendCallHangup( null );
        }
    }


    /**
     * Per-call hangup through the phone call manager. It returns that manager's transaction id, or
     * null before credentials succeed.
     */
    public Integer callHangup(int callId)
    {
        return phoneLineManager == null
                ? null
                : phoneCallManager.hangup(callId);
    }


    @Override
    protected void onCallHangup(WtcStack stack,
                                WtcpControlHeader controlHeader,
                                WtcpCallHangup callHangup) {
        WtcLog.debug(TAG, "onCallHangup(Stack, " + controlHeader + ", " + callHangup + ")", LOG_CATEGORIES.DATA);
        if( stack != mStack ) {
            WtcLog.warn(TAG, "Got event for non-current Stack; ignoring");
        } else {
            if( phoneCallManager != null ) {
                phoneCallManager.onCallHangup( controlHeader, callHangup);
            }
        }
    }


    /**
     * Sends DTMF digits for a call through the phone call manager. The reply arrives in one of the
     * three onCallDtmf overloads.
     */
    public Integer callDtmf(int callId, String digits)
    {
        return phoneLineManager == null
                ? null
                : phoneCallManager.dtmf(callId, digits);
    }

    /**
     * Success form with no payload. The null error code is cast so the call resolves to the
     * manager's error-code overload of onCallDtmf.
     */
    @Override
    protected void onCallDtmf(WtcStack stack, WtcpControlHeader controlHeader) {
        WtcLog.debug(TAG, "onCallDtmf(Stack, " + controlHeader + ")", LOG_CATEGORIES.DATA);
        if( stack != mStack ) {
            WtcLog.warn(TAG, "Got event for non-current Stack; ignoring");
        } else {
            if( phoneCallManager != null ) {
                phoneCallManager.onCallDtmf( controlHeader, (WtcpErrorCode)null);
            }
        }
    }


    @Override
    protected void onCallDtmf(WtcStack stack,
                              WtcpControlHeader controlHeader,
                              WtcpErrorCode errorCode) {
        WtcLog.debug(TAG, "onCallDtmf(Stack, " + controlHeader + ", " + errorCode + ")", LOG_CATEGORIES.DATA);
        if( stack != mStack ) {
            WtcLog.warn(TAG, "Got event for non-current Stack; ignoring");
        } else {
            if( phoneCallManager != null ) {
                phoneCallManager.onCallDtmf( controlHeader, errorCode);
            }
        }
    }


    @Override
    protected void onCallDtmf(WtcStack stack,
                              WtcpControlHeader controlHeader,
                              WtcpCallDtmf callDtmf) {
        WtcLog.debug(TAG, "onCallDtmf(Stack, " + controlHeader + ", " + callDtmf + ")", LOG_CATEGORIES.DATA);
        if( stack != mStack ) {
            WtcLog.warn(TAG, "Got event for non-current Stack; ignoring");
        } else {
            if( phoneCallManager != null ) {
                phoneCallManager.onCallDtmf( controlHeader, callDtmf);
            }
        }
    }


    /**
     * One entry point for both directions; on selects on or off. The replies come back separately
     * as onCallPushToTalkOn and onCallPushToTalkOff.
     */
    public Integer callPushToTalk(int callId, boolean on)
    {
        return phoneLineManager == null
                ? null
                : phoneCallManager.pushToTalk(callId, on );
    }

    /**
     * The on and off replies each pass the call id and error code to the matching method of the
     * phone call manager.
     */
    @Override
    protected void onCallPushToTalkOn(WtcStack stack, WtcpControlHeader controlHeader, WtcInt32 callId, WtcpErrorCode errorCode) {
        WtcLog.debug(TAG, "onCallPushToTalkOn(Stack, " + controlHeader + ", " + callId + ", " + errorCode + ")", LOG_CATEGORIES.DATA);
        if( stack != mStack ) {
            WtcLog.warn(TAG, "Got event for non-current Stack; ignoring");
        } else {
            if( phoneCallManager != null ) {
                phoneCallManager.onCallPushToTalkOn(controlHeader, callId, errorCode );
            }
        }
    }

    @Override
    protected void onCallPushToTalkOff(WtcStack stack, WtcpControlHeader controlHeader, WtcInt32 callId, WtcpErrorCode errorCode) {
        WtcLog.debug(TAG, "onCallPushToTalkOff(Stack, " + controlHeader + ", " + callId + ", " + errorCode + ")", LOG_CATEGORIES.DATA);
        if( stack != mStack ) {
            WtcLog.warn(TAG, "Got event for non-current Stack; ignoring");
        } else {
            if( phoneCallManager != null ) {
                phoneCallManager.onCallPushToTalkOff(controlHeader, callId, errorCode );
            }
        }
    }


    /**
     * pageSize and pageNumber are wrapped as WtcInt8 and WtcInt16 for the request. The reply
     * arrives in onAddressBook; the return is null without a stack.
     */
    public Integer getAddressBook( String nameBeginsWith, int pageSize, int pageNumber )
    {
        final WtcStack stack = mStack;
        return stack != null
                ? stack.sendAddressBookRequest( nameBeginsWith, new WtcInt8(pageSize), new WtcInt16( pageNumber ) )
                : null;
    }


    /**
     * The debug log calls addressBookInfoList.size() before the stack check, so the list must be
     * non-null for every reply.
     */
    @Override
    protected void onAddressBook( WtcStack stack,
                                  WtcpControlHeader controlHeader,
                                  WtcInt16 addressBookVersion,
                                  WtcpErrorCode errorCode,
                                  WtcpAddressBookInfoList addressBookInfoList )
    {
        WtcLog.debug(TAG, "onAddressBook(Stack, " + controlHeader + ", " + addressBookVersion + ", " + errorCode + ", addressBookInfoList(" + addressBookInfoList.size() + ")=...)", LOG_CATEGORIES.DATA);
        if( stack != mStack ) {
            WtcLog.warn(TAG, "Got event for non-current Stack; ignoring");
        } else {
            final WtcClientListener listener = mListener;
            if( listener != null ) {
                // Fixed values are passed to the listener in place of ids taken from the reply.
                final int address_book_channel_id = 2;
                final int address_book_optional_channelId = -1;
                listener.onAddressBook(
                        this,
                        address_book_channel_id,
                        address_book_optional_channelId,
                        addressBookVersion,
                        errorCode,
                        addressBookInfoList);
            }
        }
    }

    /**
     * This callback has no stack parameter, so there is no stale-stack check; it reaches whichever
     * listener is current.
     */
    @Override
    public void onCallMakeSent()
    {
        final WtcClientListener listener = mListener;
        if( listener != null ) {
            listener.onCallMakeSent();
        }
    }

    /**
     * Points the microphone's buffer listener at mStack as it is at the moment of the call. Call
     * it after connect has created the stack, and again after any reconnect replaces it.
     */
    public void setMicrophoneListener () {
        microphone.setNonNullBufferListener(mStack);
    }

    /*
     * The following methods provide access to enable unit testing.
     * Be very careful when adding methods here as lifecycle events strictly control access to the objects.
     * DO NOT USE IN PRODUCTION CODE!!!!
     */
    // Setters
    protected void testableSetListener(WtcClientListener mListener) {
        this.mListener = mListener;
    }

    protected void testableSetStack(WtcStack mStack) {
        this.mStack = mStack;
    }

    /**
     * A listener being attached is only the condition. The record itself goes to the data
     * controller, not the listener, so once a disconnect clears mListener, latency records are
     * dropped.
     */
    @Override
    public void onLatencyRecordFinished(LatencyRecord record)
    {
        final WtcClientListener listener = mListener;

        if( listener != null )
        {
            dataController.onLatencyRecordFinished(record);
        }
    }

    /**
     * Overwrites the username and password that later setProfile calls send, without taking
     * syncConnection. A subsequent connect replaces both again with its own arguments, and clear()
     * nulls them.
     */
    public void updateCredentialsToCloudCredentials(String cloudUsername, String cloudPassword)
    {
        username = cloudUsername;
        password = cloudPassword;
    }
}
