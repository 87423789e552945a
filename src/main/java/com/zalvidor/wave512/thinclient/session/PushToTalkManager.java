/*
 * Turns push-to-talk button presses into channel talk requests or private-call requests, and moves
 * two parallel states from the server replies posted to a main-looper handler. PushToTalkState
 * plus its text is what the UI shows, while the integer mCurrentState (NOT_PRESSED to RESET)
 * decides which trying, error and grant sounds loop. A press opens the microphone, records the
 * source, updates buttonPressed, then calls doPushToTalk. A release closes the microphone, waits
 * PTT_OFF_DELAY_MS if it had opened, then sends the talk-off. setSessionController must run before
 * real presses, because many paths dereference mSession and the inactivity timeout it creates.
 */
package com.zalvidor.wave512.thinclient.session;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zalvidor.wave512.thinclient.R;
import com.zalvidor.wave512.thinclient.client.WtcClient;
import com.zalvidor.wave512.thinclient.client.WtcClientChannel;
import com.zalvidor.wave512.thinclient.client.WtcClientChannelManager;
import com.zalvidor.wave512.thinclient.client.WtcClientEndpoint;
import com.zalvidor.wave512.thinclient.client.WtcClientPhoneCall;
import com.zalvidor.wave512.thinclient.client.WtcClientPhoneLine;
import com.zalvidor.wave512.thinclient.data.WSDKDataController;
import com.zalvidor.wave512.thinclient.data.WSDKPreferences;
import com.zalvidor.wave512.thinclient.data.WaveChannelModel;
import com.zalvidor.wave512.thinclient.data.WaveEndpointModel;
import com.zalvidor.wave512.thinclient.logging.WtcLog;
import com.zalvidor.wave512.thinclient.media.WavePlatformManager;
import com.zalvidor.wave512.thinclient.model.WSDKEndpoint;
import com.zalvidor.wave512.thinclient.protocol.WtcpConstants;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpEndpointInfo;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpErrorCode;
import com.zalvidor.wave512.thinclient.util.WaveUtils;
import com.zalvidor.wave512.thinclient.util.WtcInt32;
import com.zalvidor.wave512.thinclient.util.WtcString;

import java.util.HashMap;
import java.util.Map;

/**
 * One instance serves both a selected channel and a selected endpoint. doPushToTalkPress picks the
 * endpoint path first whenever an endpoint is selected or a call object exists, while buttonPress
 * checks the channel first.
 */
public class PushToTalkManager implements ButtonInterpreterCallbacks, WaveConnectionCallback
{
    private static final String TAG = WtcLog.TAG(PushToTalkManager.class);

    private static final String LINEFEED = WaveUtils.LINEFEED;

    /**
     * Delay before the first trying tick (message 610) after setPushToTalkManagerState enters a
     * connecting state; any tick already pending is removed first, so only one ticker runs.
     */
    private static final int PTT_TRYING_PERIOD_MS = 1200;
    /**
     * Delay between trying ticks, rescheduled from onSoundCompleted each time the trying sound
     * finishes while the call or channel is still connecting.
     */
    private static final int PTT_TRYING_DELAY_MS = 1200;
    /**
     * Time after message 618 before mConnectingRunnable posts message 123 with arg1 1 to the
     * session; clearSoundsAndCallbacks and stopConnectingSoundIfPossible cancel it.
     */
    private static final int CONNECTING_DELAY_MS = 15000;

    // Delay before the PTT off request is sent once the microphone has been opened
    private static final int PTT_OFF_DELAY_MS = 150;

    // States of the Application for the Push To Talk button.
    // Note buttonpressed is a separate value
    static final int NOT_PRESSED = 0;
    /**
     * Values 1 to 3 are exactly the set isInConnectingState tests, so trying sounds repeat and the
     * connecting timer survives only while mCurrentState holds one of them.
     */
    static final int NOT_PRESSED_CONNECTING = 1;
    static final int GROUPCALL_PRESSED_CONNECTING = 2;
    static final int PRIVATECALL_PRESSED_CONNECTING = 3;
    /**
     * GROUPCALL_PRESSED and PRIVATECALL_PRESSED make isInTalkingState true, which keeps the
     * inactivity timeout from hanging up the call (message 616).
     */
    static final int GROUPCALL_PRESSED = 4;
    static final int PRIVATECALL_PRESSED = 5;
    static final int PRIVATECALL_NOT_PRESSED = 6;
    /**
     * Never stored: setPushToTalkManagerState maps it to PRIVATECALL_PRESSED_CONNECTING when the
     * button is held and to PRIVATECALL_NOT_PRESSED otherwise.
     */
    static final int PRIVATECALL_ANSWERED = 7;
    /**
     * Entering this state also copies it into mErrorState and starts the looping error sound,
     * unless errorSoundIsPlaying is already true.
     */
    static final int ERROR_PRESSED = 8;
    /**
     * Within this class RESET is assigned only to mErrorState, in reset() and in buttonPress after
     * an error is released in channel mode.
     */
    static final int RESET = 9;


    /**
     * UI-facing state; setPushToTalkState gives Normal and InPrivateCall the push_to_talk text,
     * Ptt_Trying and Calling the requesting text, Speaking the talking text, and Disconnected and
     * Error no default text.
     */
    public enum PushToTalkState
    {
        Disconnected,
        Normal,
        Ptt_Trying,
        Speaking,
        InPrivateCall,
        Calling,
        Error
    }

    /**
     * Common type so that mCurrentPushToTalkObject and the obj of messages 612 to 614 can carry
     * either target; the code dispatches on instanceof PushToTalkChannel versus
     * PushToTalkEndpoint, and a null object matches neither.
     */
    private class PushToTalkObject
    {
    }

    /**
     * Target for private calls: the line used to place a call, the call itself, and two flags set
     * in onPhoneCallConnected that record whether the connected call was outgoing or incoming.
     */
    private class PushToTalkEndpoint extends PushToTalkObject
    {
        /**
         * Reloaded from the session on every press that takes the endpoint path; cleared only by
         * reset().
         */
        private WtcClientPhoneLine mPrivateLine;
        /**
         * Set by onPhoneCallMake when still null, or by onPhoneCallOffer when its answer or hangup
         * returns a transaction id; cleared by onPhoneCallHangup and reset(). getIsInPrivateCall
         * reports whether it is non-null.
         */
        private WtcClientPhoneCall mPrivateCall;
        /**
         * An unsolicited stop on the endpoint target counts as normal only when this is true.
         * Either flag being true makes onPhoneCallHangup play the hangup sound.
         */
        private boolean mIsCallMakeConnected;
        private boolean mWasCallOfferConnected;
        
        @Override
        public String toString()
        {
        	return WtcString.getShortClassName(this)
        	+ "{"
        	+ "mPrivateLine=" + mPrivateLine
        	+ ", mPrivateCall=" + mPrivateCall
        	+ ", mIsCallMakeConnected=" + mIsCallMakeConnected
        	+ ", mWasCallOfferConnected=" + mWasCallOfferConnected
        	+ "}";
        }
    }

    /**
     * Target for group talk; mChannel is set at press time only for a TX-able channel, is matched
     * against channel talk events, and receives talk(false) in onPttOffDelayElapsed.
     */
    private class PushToTalkChannel extends PushToTalkObject
    {
        private WtcClientChannel mChannel;
        
        @Override
        public String toString()
        {
        	return WtcString.getShortClassName(this)
        	+ "{"
        	+ "mChannel=" + mChannel
        	+ "}";
        }
    }

    /**
     * The constructor casts the Context to this interface, so construction throws
     * ClassCastException when the Context does not implement it.
     */
    private final EndpointModeManager mEndpointModeManager;

    private final PushToTalkEndpoint mPushToTalkEndpoint;
    private final PushToTalkChannel mPushToTalkChannel;

    private final WSDKPreferences mPreferences;
    private final WavePlatformManager mPlatformManager;

    /**
     * Input source of the active press, sent as arg1 with messages 444 and 445; 0 when no PTT is
     * held.
     */
    private int mCurrentPttOnInputSource;
    /**
     * Target of the latest successful on-request; null after reset() or after a failed on-request.
     */
    private PushToTalkObject mCurrentPushToTalkObject;
    private PushToTalkState mPushToTalkState;
    private String mPushToTalkStateText;
    /**
     * Set by doPushToTalkPress to reject a second press. Cleared on release, when the state
     * becomes InPrivateCall, and by reset(). It is distinct from buttonPressed, which tracks the
     * physical button through buttonPress.
     */
    private boolean mIsPressed;
    private boolean isInTryingState = false;
    private boolean isInConnectingState = false;
    /**
     * Set through disablePTTForTexting; while true, presses from any source other than 3 fall into
     * the error paths.
     */
    private boolean isInTextingMode = false;
    //If self generates the error sound set a flag to say so
    private boolean isSelfExternalButtonError = false;

    /**
     * Source of the button press currently held, or 0 if none
     */
    private int mfirstButtonPressSource;

    /**
     * Set at each press and used only to log how long the microphone took to open; null until the
     * first press after reset().
     */
    private Long mTimePushToTalkPressStartMs;
    /**
     * True from an accepted on-request until the stop flow clears it; getIsPushToTalkOff is true
     * only when this and mIsPushToTalkOffing are both false.
     */
    private boolean mIsPushToTalkOningOrOn;
    /**
     * Set when the grant sound finishes and audio is queued, and cleared in onMicrophoneClosed;
     * while true, onPushToTalkStopped closes the microphone before it sends any talk-off.
     */
    private boolean mIsMicrophoneOpeningOrOpen;
    /**
     * Set by message 612; when true, onPushToTalkStopped sends the talk-off PTT_OFF_DELAY_MS
     * later, and it is consumed so the next cycle starts false.
     */
    private boolean mWasMicrophoneOpened;
    
    // Timestamp when PushToTalk is released
    private Long mTimePushToTalkReleaseStartMs;

    // True while a PTT off request is pending
    private boolean mIsPushToTalkOffing;

    /**
     * Non-null means endpoint mode (getIsInEndpointMode); replaced by a fresh model on refresh, on
     * an incoming call, and from preferences after a hangup.
     */
    private WaveEndpointModel mSelectedEndpoint;
    /**
     * Caller name taken from an incoming offer, unless a connected call already exists, or from a
     * connected incoming call.
     */
    private String mRemoteName;
    /**
     * Identifier of the previous endpoint, saved only when a non-null endpoint replaces a non-null
     * one.
     */
    private String mLastSelectedEndpointIdentifier;

    private WaveSessionController mSession;
    private WaveChannelModel mSelectedChannel;

    /**
     * Boxed, so it stays null until a caller sets it; this class only stores and returns it.
     */
    private Boolean selfStartedCall;
    // Private call inactivity timeout processing
    private PrivateCallInactivityTimeout mPrivateCallInactivityTimeout;
    /**
     * Set when message 121 arrives and cleared by message 123 and by reset(). It differs from
     * getIsInPrivateCall, which only checks that a call object exists, even one still ringing.
     */
    private boolean isInConnectedPrivateCall = false;

    /**
     * Keeps message 618 from posting the connecting runnable twice; only clearSoundsAndCallbacks
     * resets it.
     */
    private boolean connectingHandlerSet = false;

    /**
     * The no-argument Handler binds to the looper of the constructing thread, so the manager must
     * be built on a thread that has a Looper.
     */
    private Handler mConnectingHandler = new Handler();
    // Hangs up the private call once the connecting timer runs out
    private Runnable mConnectingRunnable = new Runnable()
    {
        @Override
        public void run() {
            if (mSession != null) {
                mSession.sendMessage(123, 1, 0, null);
            }
        }
    };

    /**
     * Forwards each message to handleMessage on the main looper. The session gets it through
     * attach() in setSessionController, and the microphone-closed runnable posts 613 through it,
     * so every case in handleMessage runs on the main thread.
     */
    private final WtcWeakReferenceHandler<PushToTalkManager> mHandler = new WtcWeakReferenceHandler<PushToTalkManager>(Looper.getMainLooper(), this)
    {
        @Override
        protected void handleMessage(final PushToTalkManager reference, final Message msg)
        {
        	reference.handleMessage(msg);
        }
    };

    protected void handleMessage(final Message msg)
    {            	
        switch (msg.what)
        {
            // Channel talk-stopped event; the obj must be that event type, or the cast throws.
            case 113:
            {
                WaveSessionEvent.WaveSessionEventChannelTalkStopped sessionEvent = (WaveSessionEvent.WaveSessionEventChannelTalkStopped) msg.obj;
                PushToTalkManager.this.onChannelTalkStopped(sessionEvent);
                break;
            }

            // Trying tick: the sound plays only if the state is still connecting, so a tick left
            // over from an earlier state does nothing. Its completion (619) decides whether
            // another tick is scheduled.
            case 610:
            {
                if (isInConnectingState())
                {
                    mPlatformManager.soundPlayPttTryingAndVibrate();
                }
                break;
            }
            // Delayed talk-off posted by onPushToTalkStopped: arg1 carries the unsolicited flag as
            // 1 or 0, and obj is the target to turn off.
            case 614:
            {
                final PushToTalkObject pushToTalkObject = (PushToTalkObject) msg.obj;
                final boolean unsolicited = (msg.arg1 != 0);
                PushToTalkManager.this.onPttOffDelayElapsed(unsolicited, pushToTalkObject);
                break;
            }

            // Microphone-closed notice from the runnable in onPushToTalkStopped; clearing
            // attemptingToCloseMic first lets the stop flow close the microphone again in a later
            // cycle.
            case 613:
            {
                // Reset when microphone actually got closed
                PushToTalkManager.this.attemptingToCloseMic = false;
                final boolean unsolicited = (msg.arg1 != 0);
                final PushToTalkObject pushToTalkObject = (PushToTalkObject) msg.obj;
                PushToTalkManager.this.onMicrophoneClosed(unsolicited, pushToTalkObject);
                break;
            }

            // Private-call events go to processPrivateCallState, which for 120, 121, 123 and 124
            // first cancels the trying tick and the connecting timer.
            case 119:
            case 120:
            case 121:
            case 122:
            case 123:
            case 124:
            case 448:
            {
                processPrivateCallState(msg);
                break;
            }

            // Stops the trying ticks and the connecting timer only when the event names the
            // selected endpoint, compared by identifier ignoring case; any null along the chain
            // skips it.
            case 916:
            {
                WSDKEndpoint person = (WSDKEndpoint) msg.obj;
                if (mSelectedEndpoint != null &&
                        mSelectedEndpoint.getId() != null &&
                        person != null &&
                        person.getIdentifier() != null &&
                        mSelectedEndpoint.getId().equalsIgnoreCase(person.getIdentifier())) {

                    clearSoundsAndCallbacks();
                }
                break;
            }

            // Arms the connecting timeout once. Further 618 messages are ignored until
            // clearSoundsAndCallbacks resets connectingHandlerSet, so the timeout is not pushed
            // back.
            case 618:
            {
                if (connectingHandlerSet == false) {
                    connectingHandlerSet = true;
                    mConnectingHandler.postDelayed(mConnectingRunnable, CONNECTING_DELAY_MS);
                }
                break;
            }

            case 617:
            {
                // arg1 1 sets the flag and any other value clears it;
                // sendErrorPlayingMessageToHandler only ever posts arg1 1.
                errorSoundIsPlaying = (msg.arg1 == 1);
                break;
            }

            case 619:
                // arg1 carries the raw resource id of the sound that finished.
                onSoundCompleted(msg.arg1);
                break;

            case 616:
                // Inactivity timeout fired: the call is hung up only if a session exists, neither
                // talking state is active and no audio is streaming; otherwise the timer is just
                // cancelled.
                if (mSession == null || isInTalkingState() || mSession.isAudioStreaming()) {
                    WtcLog.debug(TAG, "HandleMessage(MSG_HANG_UP_PRIVATE_CALL): cancelInactivityTimeout()", WtcLog.LOG_CATEGORIES.DATA);
                    mPrivateCallInactivityTimeout.cancelInactivityTimeout();
                } else {
                    WtcLog.debug(TAG, "PrivateCallInactivityTimeout: MSG_HANG_UP_PRIVATE_CALL", WtcLog.LOG_CATEGORIES.DATA);
                    hangupPrivateCallOnTimeout();
                }
                break;

            case 612:
            {
            	final boolean unsolicited = (msg.arg1 != 0);
            	final PushToTalkObject pushToTalkObject = (PushToTalkObject) msg.obj;
            	// The microphone finished opening; arg1 and obj are handled the same way as in
            	// message 613.
            	PushToTalkManager.this.onMicrophoneOpened(unsolicited, pushToTalkObject);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Process an External Button Press.
     * Only one press at a time can occur, no matter the source.
     * @param source the input source of the press
     * @return true if the press was accepted
     */
    @Override
    public boolean onButtonPress(final int source)
    {
        // Accepts a press only when no cellular call is off hook and no other source is holding
        // the button. It opens the microphone and calls buttonPress(true) before doPushToTalk, so
        // the press logic already sees buttonPressed and picks the PRESSED_CONNECTING states.
        // Example: source 3 held, then source 2 pressed, returns false and changes nothing.
        boolean success = false;
        WtcLog.debug(TAG, "+onButtonPress(): source=" + source + ", mfirstButtonPressSource=" + mfirstButtonPressSource);

        final boolean isOffHook = mPreferences.getCellularOffHook();
        if (!isOffHook) {
            if (mfirstButtonPressSource == 0) {
                // The microphone is opened on every accepted press, before the target is even
                // checked; a press that ends in error still opened it here.
                mPlatformManager.getMicrophone().open(null);

                success = true;
                mfirstButtonPressSource = source;

                buttonPress(true);

                doPushToTalk(source, true);
            }
        } else {
            WtcLog.error(TAG, "onButtonPress(): mPreferences.getCellularOffHook()=" + mPreferences.getCellularOffHook());
        }

        WtcLog.debug(TAG, "-onButtonPress(): source=" + source + ", mfirstButtonPressSource=" + mfirstButtonPressSource + ", success=" + success);
        return success;
    }

    /**
     * Process an External Button Release.
     * Only one release at a time can occur, no matter the source.
     * @param source the input source of the release
     * @return true if the release was accepted
     */
    @Override
    public boolean onButtonRelease(final int source)
    {
        boolean success = false;
        WtcLog.debug(TAG, "+onButtonRelease(): source=" + source + ", mfirstButtonPressSource=" + mfirstButtonPressSource);
        // Source 1 releases whatever source holds the button; otherwise only the holding source
        // can release. Example: held by 2, release from 1 clears it and runs the release flow,
        // while release from 3 is ignored and returns false. With nothing held the release is
        // accepted as a no-op.
        if ((mfirstButtonPressSource == source) || (source == 1))
        {
            success = true;
            mfirstButtonPressSource = 0;
            buttonPress(false);
            doPushToTalk(source, false);
        }
        else if (mfirstButtonPressSource == 0)
        {
            success = true;
        }
        else
        {
            WtcLog.error(TAG, "onButtonRelease(): source != mFirstButtonPressSource || mFirstButtonPressSource != NO_INPUT_SOURCE: ignoring Release");
        }
        WtcLog.debug(TAG, "-onButtonRelease(): source=" + source + ", mfirstButtonPressSource=" + mfirstButtonPressSource + ", success=" + success);
        return success;
    }

    /**
     * Handle a connection state transition; a cellular off-hook (type 0) ends the private call.
     * @param     type the connection callback type
     */
    @Override
    public void onConnectionCallback(final int type)
    {
        WtcLog.info(TAG, "PushToTalkManager.onConnectionCallback(type=" + ConnectionCallbackTypes.typeToString(type) + ")", WtcLog.LOG_CATEGORIES.DATA_CELL_CONNECTION);
        // Only type 0 acts here; every other connection type is just logged.
        if (type == 0)
        {
        	processCellularOffHook();
        }
    }
    
    /**
     * Only asks the tracked private call to hang up. State changes follow later from the hangup
     * event; without a call object nothing happens.
     */
    public void processCellularOffHook()
    {
    	final WtcClientPhoneCall phoneCall = getPrivateCall();
        if (phoneCall != null) {
            // If cellular call is active, end the private call
            phoneCall.hangup();
        }    	
    }

    /**
     * Set when the error sound loop starts, either through setPushToTalkManagerState or message
     * 617; cleared when the error sound finishes with the button released.
     */
    private boolean errorSoundIsPlaying;

    /**
     * Continues or ends each sound loop from the resource that just finished playing: error sound,
     * trying tone, receive outro, or grant tone. Other resources are ignored.
     */
    private void onSoundCompleted(final int resid)
    {
        if(resid == R.raw.ptt_error_tps) {
            // channelTalkOffSent stays true while in ERROR_PRESSED (see onChannelTalkStopped), so
            // the talk-off is sent once per error loop. With a null target, onPttOffDelayElapsed
            // sends nothing.
            if (!channelTalkOffSent) {
                //send a ptt off for the channel
                onPttOffDelayElapsed(false, mCurrentPushToTalkObject);
            }
            // The error sound replays itself while the state is ERROR_PRESSED or the button is
            // still held. Once released, the state returns to PRIVATECALL_NOT_PRESSED or
            // NOT_PRESSED and looping stops.
            if(mCurrentState == ERROR_PRESSED){
                WtcLog.info(TAG, "onSoundCompleted: mCurrentState==ERROR_PRESSED && errorSoundIsPlaying==false, play error sound", WtcLog.LOG_CATEGORIES.DATA);
                mPlatformManager.soundPlayPttErrorAndVibrate();
            } else {
                WtcLog.info(TAG, "onSoundCompleted: mCurrentState==" + getPushToTalkManagerStateText(mCurrentState) + " && errorSoundIsPlaying==true && buttonPressed==" + buttonPressed, WtcLog.LOG_CATEGORIES.DATA);
                if(buttonPressed){
                    setPushToTalkManagerState(ERROR_PRESSED);
                    mPlatformManager.soundPlayPttErrorAndVibrate();

                } else{
                    if(getIsInConnectedPrivateCall()){
                        setPushToTalkManagerState(PRIVATECALL_NOT_PRESSED);
                    } else {
                        setPushToTalkManagerState(NOT_PRESSED);
                    }
                    mPlatformManager.stopAllLoopingSoundAndVibration();
                    errorSoundIsPlaying = false;
                }
            }
        }
        else if (resid == R.raw.ptt_trying)
        {
            // Repeat the trying sound only while still connecting
            if (mSession != null) {
                // The trying tone is rescheduled in three cases: a private call not yet connected
                // while in PRIVATECALL_NOT_PRESSED or PRIVATECALL_PRESSED_CONNECTING; a connected
                // call still connecting with the button held; or a held group call still
                // connecting. Any other state ends the loop.
                if ((!getIsInConnectedPrivateCall() && mCurrentState == PRIVATECALL_NOT_PRESSED) ||
                        (mCurrentState == PRIVATECALL_PRESSED_CONNECTING)) {

                    mSession.sendMessageDelayed(610, 0, 0, null, PTT_TRYING_DELAY_MS);
                }
                else if (isInConnectingState() && (getIsInConnectedPrivateCall() && buttonPressed )){
                    mSession.sendMessageDelayed(610, 0, 0, null, PTT_TRYING_DELAY_MS);
                } else if(mSelectedChannel != null && buttonPressed && mCurrentState == GROUPCALL_PRESSED_CONNECTING){
                    mSession.sendMessageDelayed(610, 0, 0, null, PTT_TRYING_DELAY_MS);
                }
            }
        }
        else if (resid == R.raw.ptt_rx_outro_tps)
        {
            // Reapplies Error with its current text after the receive outro, so the error text and
            // the UI refresh are shown again.
            if (mPushToTalkState == PushToTalkState.Error)
            {
                setPushToTalkState(mPushToTalkState, mPushToTalkStateText);
            }
        }
        //When ptt grant sound completes, allow audio
        else if (resid == R.raw.ptt_grant)
        {
            // The grant tone must finish before microphone audio is queued, so the tone itself is
            // not transmitted.
            onPttOnSoundSuccessCompleted(mCurrentPushToTalkObject);
        }
    }

    /**
     * Field initializers, including both handlers, run before this body, and reset() runs with
     * mSession still null, so it sends no refresh message and the selections are null.
     */
    public PushToTalkManager(final Context context, final WavePlatformManager platformManager)
    {
        mEndpointModeManager = (EndpointModeManager) context;

        mPlatformManager = platformManager;

        mPreferences = mPlatformManager.getPreferences();
        
        mPushToTalkChannel = new PushToTalkChannel();
        mPushToTalkEndpoint = new PushToTalkEndpoint();
        
        reset();
    }

    /**
     * Must be called before presses and call events are handled. It attaches mHandler so session
     * events reach handleMessage, and it builds a new inactivity timeout bound to this session
     * each time. A null argument throws at attach.
     */
    public void setSessionController(final WaveSessionController sessionController)
    {
        this.mSession = sessionController;
        this.mSession.attach(this.mHandler);
        this.mPrivateCallInactivityTimeout = new PrivateCallInactivityTimeout(mSession, mHandler);
    }

    /**
     * Returns to idle without touching the selected channel or endpoint. The error sound checks
     * run before any field is cleared, because they read the call object and mCurrentState.
     * Pending 614, 610 and 615 messages are removed from mHandler only.
     */
    public void reset() {
        WtcLog.info(TAG, "+reset()");

        mHandler.removeMessages(614);
        mHandler.removeMessages(610);
        mHandler.removeMessages(615);

        // Play the error sound if a private call or channel talk is being cut off
        if (getIsInEndpointMode()) {
            if (getIsInPrivateCall()) {
                mPlatformManager.soundPlayPttErrorAndVibrate();
            }
        }
        else {
            if (mSelectedChannel != null) {
                if (getIsTalkingOnChannel(mSelectedChannel)) {
                    mPlatformManager.soundPlayPttErrorAndVibrate();
                }
            }
        }


        mPushToTalkChannel.mChannel = null;

        mPushToTalkEndpoint.mPrivateLine = null;
        mPushToTalkEndpoint.mPrivateCall = null;
        mPushToTalkEndpoint.mIsCallMakeConnected = false;
        mPushToTalkEndpoint.mWasCallOfferConnected = false;

        mCurrentPttOnInputSource = 0;
        mCurrentPushToTalkObject = null;

        mPushToTalkStateText = null;

        mIsPressed = false;

        buttonPressed = false;

        mTimePushToTalkPressStartMs = null;
        mIsPushToTalkOningOrOn = false;
        mIsMicrophoneOpeningOrOpen = false;
        mWasMicrophoneOpened = false;
        mTimePushToTalkReleaseStartMs = null;
        mIsPushToTalkOffing = false;

        // Disconnected has no default text, so the state text becomes null here.
        setPushToTalkState(PushToTalkState.Disconnected, null);

        setPushToTalkManagerState(NOT_PRESSED);
        this.isInConnectedPrivateCall = false;

        channelTalkOffSent = false;
        privateCallTalkOffSent = false;

        // After setPushToTalkManagerState(NOT_PRESSED), so the forced idle state does not leave a
        // stale error marker for buttonPress.
        mErrorState = RESET;

        WtcLog.info(TAG, "-reset()");
    }

    
    @Override
    public String toString()
    {
        final String string = new StringBuilder(WtcString.getShortClassName(this))
        .append(LINEFEED).append("{")
        .append(LINEFEED).append("  mLastPttOnInputSource         = ").append(mCurrentPttOnInputSource).append(";")
        .append(LINEFEED).append("  mCurrentPushToTalkObject      = ").append(mCurrentPushToTalkObject).append(";")
        .append(LINEFEED).append("  mPushToTalkState              = ").append(mPushToTalkState).append(";")
        .append(LINEFEED).append("  mPushToTalkStateText          = ").append(WtcString.quote(mPushToTalkStateText)).append(";")
        .append(LINEFEED).append("  mIsPressed                    = ").append(mIsPressed).append(";")
        .append(LINEFEED).append("  mTimePushToTalkPressStartMs   = ").append(mTimePushToTalkPressStartMs).append(";")
        .append(LINEFEED).append("  mIsPushToTalkOningOrOn        = ").append(mIsPushToTalkOningOrOn).append(";")
        .append(LINEFEED).append("  mIsMicrophoneOpeningOrOpen    = ").append(mIsMicrophoneOpeningOrOpen).append(";")
        .append(LINEFEED).append("  mWasMicrophoneOpened          = ").append(mWasMicrophoneOpened).append(";")
        .append(LINEFEED).append("  mTimePushToTalkReleaseStartMs = ").append(mTimePushToTalkReleaseStartMs).append(";")
        .append(LINEFEED).append("  mIsPushToTalkOffing           = ").append(mIsPushToTalkOffing).append(";")
        .append(LINEFEED).append("  getIsInEndpointMode()         = ").append(getIsInEndpointMode()).append(";")
        .append(LINEFEED).append("  mSelectedChannel              = ").append(mSelectedChannel).append(";")
        .append(LINEFEED).append("  mSelectedEndpoint             = ").append(mSelectedEndpoint).append(";")
        .append(LINEFEED).append("}").append(";")
        .append(LINEFEED).toString();
        return string;
    }

    public WaveChannelModel getSelectedChannel()
    {
        return mSelectedChannel;
    }

    public void setChannel(final WaveChannelModel channel)
    {
        this.mSelectedChannel = channel;
        
        final String str = (channel != null) 
                ? channel.toString()
                : "null";

        WtcLog.info(TAG, "setChannel: mSelectedChannel="+str, WtcLog.LOG_CATEGORIES.CHANNELS);

        // Refresh the tab state
        if (mSession != null) {
            mSession.sendMessage(200, 0, 0, null);
        }
    }

    /**
     * With an outgoing call, the endpoint saved in preferences is returned. With no call or an
     * incoming call, mSelectedEndpoint is returned, and it may be null.
     */
    public WaveEndpointModel getSelectedOrPreferenceSelectedEndpoint()
    {
        final WaveEndpointModel outgoingEndpoint;        
        final WtcClientPhoneCall call = mPushToTalkEndpoint.mPrivateCall;
        if ((call != null) && call.getIsOutgoingCall())
        {
            outgoingEndpoint = mPreferences.getSelectedEndpoint();
        }
        else
        {
            outgoingEndpoint = mSelectedEndpoint;
        }
        return outgoingEndpoint;
    }

    public WaveEndpointModel getSelectedEndpoint()
    {
        return mSelectedEndpoint;
    }

    /**
     * Example: with a connected private call, setEndpoint(null) is ignored so the call keeps its
     * endpoint, while a non-null endpoint is always taken. Replacing a non-null endpoint first
     * saves the old identifier.
     */
    public void setEndpoint(final WaveEndpointModel endpoint)
    {
        if ((endpoint != null) && (mSelectedEndpoint != null)) {
            mLastSelectedEndpointIdentifier = mSelectedEndpoint.getId();
        }

        if ((endpoint != null) || isInConnectedPrivateCall == false) {

            mSelectedEndpoint = endpoint;

            final String str = (endpoint != null) 
                    ? endpoint.toString()
                    : "null";

            WtcLog.info(TAG, "setEndpoint: WaveEndpointModel="+str, WtcLog.LOG_CATEGORIES.DATA);

            // Refresh the tab state
            if (mSession != null) {
                mSession.sendMessage(200, 0, 0, null);
            }
        }
    }

    // We are in endpoint mode if mSelectedEndpoint is set
    public boolean getIsInEndpointMode()
    {
        final boolean isInEndpointMode = (mSelectedEndpoint != null);
        return isInEndpointMode;
    }

    public String getPushToTalkStateText()
    {
        return mPushToTalkStateText;
    }

    /**
     * -1 means no text resource, which passes null so the other overload picks the state's default
     * text.
     */
    private void setPushToTalkState(final PushToTalkState pushToTalkState, final int pushToTalkStateText)
    {
       setPushToTalkState(pushToTalkState, (pushToTalkStateText != -1)
               ? mPlatformManager.getString(pushToTalkStateText)
               : null);
    }

    /**
     * Stores the state and its text, filling in the default for that state when the text is null
     * or empty. InPrivateCall also clears mIsPressed and stops looping sounds. Each call asks the
     * session for a refresh (message 200) when a session is set.
     */
    private void setPushToTalkState(final PushToTalkState pushToTalkState, String pushToTalkStateText)
    {
        WtcLog.debug(TAG, "setPushToTalkState(pushToTalkState=" + pushToTalkState + ", pushToTalkStateText=" + WtcString.quote(pushToTalkStateText)
                + ")", WtcLog.LOG_CATEGORIES.DATA);

        mPushToTalkState = pushToTalkState;

        if (WtcString.isNullOrEmpty(pushToTalkStateText))
        {
            int resId;
            switch (pushToTalkState)
            {
	            case Normal:
	            case InPrivateCall:
	                resId = R.string.push_to_talk;
	                break;
	
	            case Ptt_Trying:
	            case Calling:
	                resId = R.string.ptt_on_requesting;
	                break;
	
	            case Speaking:
	                resId = R.string.ptt_talking;
	                break;
	
	            default:
	                resId = -1;
	                break;
            }
            pushToTalkStateText = ((resId != -1)
            		? mPlatformManager.getString(resId)
            		: null);
        }

        mPushToTalkStateText = pushToTalkStateText;

        WtcLog.verbose(TAG, "setPushToTalkState: AFTER " + this, WtcLog.LOG_CATEGORIES.DATA);

        switch (mPushToTalkState)
        {
            case InPrivateCall:
                mIsPressed = false;
                mPlatformManager.stopAllLoopingSoundAndVibration();
                break;

            default:
                break;
        }

        // Refresh the tab state
        if (mSession != null) {
            mSession.sendMessage(200, 0, 0, null);
        }
    }

    /**
     * Hangs up the tracked call if any, shows a timeout error only when the state was Calling,
     * sends message 123 with arg1 1 when still connecting, and drops the endpoint selection.
     * setEndpoint(null) has no effect while isInConnectedPrivateCall is still true.
     */
    public void hangupPrivateCallOnTimeout()
    {
        if (mPushToTalkEndpoint != null && mPushToTalkEndpoint.mPrivateCall != null) {
            WtcLog.debug(TAG, "hangupPrivateCallOnTimeout: mPushToTalkEndpoint != null && mPushToTalkEndpoint.mPrivateCall != null", WtcLog.LOG_CATEGORIES.DATA);
            mPushToTalkEndpoint.mPrivateCall.hangup();
        }
        if(mPushToTalkState == PushToTalkState.Calling) {
            setPushToTalkState(PushToTalkState.Error, R.string.ptt_timeout);
        }
        if(mSession != null && isInConnectingState()) {
            mSession.sendMessage(123, 1, 0, null);
        }
        setEndpoint(null);
    }

    public boolean isPTTPressed()
    {
        return mIsPressed;
    }

    /**
     * On a press, first rejects the case with no target or with a blocked source, then hands off
     * to doPushToTalkPress. On a release, stops looping sounds, then releases according to the
     * connected call's talk state.
     */
    public void doPushToTalk(final int source, final boolean on)
    {
    	try
    	{
	        WtcLog.debug(TAG, "+doPushToTalk(source="+source + ", on="+on+")", (WtcLog.LOG_CATEGORIES.DATA));
	
	        if (on)
	        {
	            // A selected endpoint means the call is private
	            WaveEndpointModel selEp = getSelectedEndpoint();
	            WaveChannelModel selChannel = getSelectedChannel();
	
	            // Nothing to talk to, or texting mode blocks this source: report an error
	            if (selChannel == null && selEp == null || isInTextingMode && source != 3) {
	
	                setPushToTalkState(PushToTalkState.Error, null);
	                if (mSession != null) {
	                    mSession.sendMessage(444, 0, 0, null);
	                }
	                // Marks that the error sound was started locally for this external press; the
	                // error state also starts the error sound through setPushToTalkManagerState.
	                isSelfExternalButtonError = true;
	                setPushToTalkManagerState(ERROR_PRESSED);
	            }
	            else {
		            	if (selEp == null)
		            	{
	            		refreshEndpoint();
	            	}
	            	else
	            	{
	            		refreshChannel();
	            	}
					doPushToTalkPress(source);
				}
	        }
	        else //Release button
	        {
	            mPlatformManager.stopAllLoopingSoundAndVibration();
	
	            // Without a session, client or call manager the release still runs, then the state
	            // is forced back to Normal.
	            if (mSession != null && mSession.getClient() != null && mSession.getClient().getPhoneCallManager() != null) {

	                final WtcClientPhoneCall phoneCall = mSession.getClient().getPhoneCallManager().getConnectedPhoneCall();

	                // A connected call whose talk state is 0 is shown as InPrivateCall before the
	                // release; with any other talk state, or with no connected call, the release
	                // runs with the state as it stands.
	                if (phoneCall != null && phoneCall.getCallTalkState() != 0) {

                        doPushToTalkRelease();
                    } else if (phoneCall != null && phoneCall.getCallTalkState() == 0) {

                        setPushToTalkState(PushToTalkState.InPrivateCall, null);

                        doPushToTalkRelease();
                    } else if (phoneCall == null) {
	                    doPushToTalkRelease();
	                } else {
	                    WtcLog.info(TAG, "Out of state, doPushToTalk(source=" + source + ", on==" + on + ")");
	                }
	            }
	            else
	            {
	                doPushToTalkRelease();
	                setPushToTalkState(PushToTalkState.Normal, null);
	            }
	        }
        }
        finally
        {
		    WtcLog.debug(TAG, "-doPushToTalk(source="+source + ", on="+on+")");
	}
    }

    /**
     * Sends the on-request for the current target: makes a private call, turns PTT on in a
     * connected call, or starts channel talk. A non-null transaction id marks PTT as
     * on-or-pending; a null id goes through the stop flow as an error.
     */
    private void doPushToTalkPress(final int source)
    {
        // mIsPressed stays true until release or reset, so a second press before release is
        // dropped here without any sound.
        if (mIsPressed)
        {
            WtcLog.warn(TAG, "doPushToTalkPress: mIsPressed == true; ignoring PushToTalk Press", WtcLog.LOG_CATEGORIES.DATA);
            return;
        }

        if (mSession != null && mSession.getClient() != null) {
            // setMicrophoneListener when PTT is pressed
            mSession.getClient().setMicrophoneListener();
        }

        mIsPressed = true;

        // Don't start a new PTT while one is still on or going off; texting mode only allows source 3
        if (mIsPushToTalkOningOrOn || mIsPushToTalkOffing || isInTextingMode && source != 3)
        {
            WtcLog.warn(TAG, "doPushToTalkPress: mIsPushToTalkOningOrOn("+mIsPushToTalkOningOrOn + ") or mIsPushToTalkOffing("+mIsPushToTalkOffing+ "); ignoring PushToTalk Press", (WtcLog.LOG_CATEGORIES.DATA));

            // With the physical button held, a pending off or texting mode is cleared here, so
            // this press still fails but the next one can proceed.
            if (buttonPressed && mIsPushToTalkOffing || buttonPressed && isInTextingMode) {
                mIsPushToTalkOffing = false;
                isInTextingMode = false;
            }

            // Disconnected only plays the error sound; in any other state the manager enters
            // ERROR_PRESSED with the busy text and sends message 444.
            if (mPushToTalkState == PushToTalkState.Disconnected) {
                mPlatformManager.soundPlayPttErrorAndVibrate();
            } else {
                setPushToTalkManagerState(ERROR_PRESSED);
                setPushToTalkState(PushToTalkState.Error, R.string.busy);

                mSession.sendMessage(444, mCurrentPttOnInputSource, 0, null);
            }
            return;
        }

        {
            mCurrentPttOnInputSource = source;
            mTimePushToTalkPressStartMs = System.currentTimeMillis();

            Integer transactionId = null;
            final WtcClientPhoneCall privateCall = mPushToTalkEndpoint.mPrivateCall;
            // The endpoint path wins whenever an endpoint is selected or any call object exists,
            // even if a channel is also selected.
            if (getIsInEndpointModeOrIsInPrivateCall())
            {
                mPushToTalkEndpoint.mPrivateLine = mSession.getPhoneLine();
                
                final PushToTalkObject pushToTalkObject = mPushToTalkEndpoint;

                // With no call object, a call is placed only when the line exists, is activated,
                // the number is non-empty and the state is NOT_PRESSED. Otherwise transactionId
                // stays null and the press fails. Example: already NOT_PRESSED_CONNECTING means no
                // second call and the PTT ON Failed path.
                if (privateCall == null)
                {

                	if (mPushToTalkEndpoint.mPrivateLine == null)
                    {
                        WtcLog.warn(TAG, "doPushToTalkPress: privateLine=null; cannot make call", (WtcLog.LOG_CATEGORIES.DATA));
                        setPushToTalkState(PushToTalkState.Error, R.string.private_calls_not_available);
                    }
                    else if (mPushToTalkEndpoint.mPrivateLine.getIsActivated() == false)
                    {
                        WtcLog.warn(TAG, "doPushToTalkPress: privateLine.getIsActivated() == false; cannot make call", (WtcLog.LOG_CATEGORIES.DATA));
                        setPushToTalkState(PushToTalkState.Error, R.string.private_calls_temporarily_unavailable);
                    }
                    else
                    {
                        WtcLog.info(TAG, "doPushToTalkPress: privateCall == null; making call...", (WtcLog.LOG_CATEGORIES.DATA));
                        // Non-null here: with no call object this branch is reached only in
                        // endpoint mode, and without a call the method returns mSelectedEndpoint.
                        WaveEndpointModel selEp = getSelectedOrPreferenceSelectedEndpoint();
                        String remotePhoneNumber = selEp.getPhoneNumber();
                        String remoteName = selEp.getName();
                        if (!WtcString.isNullOrEmpty(remotePhoneNumber))
                        {
                            if (mCurrentState == NOT_PRESSED)
                            {
                                transactionId = mPushToTalkEndpoint.mPrivateLine.callNumber(remotePhoneNumber, remoteName);
                                if (buttonPressed) {
                                    setPushToTalkManagerState(PRIVATECALL_PRESSED_CONNECTING);
                                } else {
                                    setPushToTalkManagerState(NOT_PRESSED_CONNECTING);
                                }
                            }
                            WtcLog.info(TAG, "doPushToTalkPress: mPrivateLine.callNumber" + "(" + WtcString.quote(remotePhoneNumber) + ", " + WtcString.quote(remoteName) + "); transactionId=" + transactionId, (WtcLog.LOG_CATEGORIES.DATA));
                        }
                    }
                }
                else if (privateCall.getIsCallConnected() == false)
                {
                    // The call is still ringing; -1 marks PTT as pending so onPhoneCallConnected
                    // sends the real pushToTalk(true) once it connects.
                    transactionId = -1;
                    WtcLog.warn(TAG, "doPushToTalkPress: privateCall.getIsCallConnected() == false; Faking transactionId = " + transactionId, (WtcLog.LOG_CATEGORIES.DATA));
                }
                else
                {
                    // PTT on is sent only from PRIVATECALL_NOT_PRESSED. Clearing
                    // privateCallTalkOffSent lets the matching release send its off exactly once.
                    if (mCurrentState == PRIVATECALL_NOT_PRESSED) {
                        transactionId = privateCall.pushToTalk(true);
                        privateCallTalkOffSent = false;

                        if (buttonPressed) {
                            setPushToTalkManagerState(PRIVATECALL_PRESSED_CONNECTING);
                        } else {
                            setPushToTalkManagerState(NOT_PRESSED_CONNECTING);
                        }
                    }
                    WtcLog.info(TAG, "doPushToTalkPress: privateCall.pushToTalk(true); transactionId=" + transactionId, (WtcLog.LOG_CATEGORIES.DATA));
                }

                WtcLog.debug(TAG, "doPushToTalkPress: transactionId=" + transactionId, (WtcLog.LOG_CATEGORIES.DATA));

                // Any non-null id, including the fake -1, counts as accepted.
                mIsPushToTalkOningOrOn = (transactionId != null);
                if (mIsPushToTalkOningOrOn)
                {
                    mCurrentPushToTalkObject = pushToTalkObject;
                }
                else
                {
                    WtcLog.warn(TAG, "doPushToTalkPress: PTT ON Failed", (WtcLog.LOG_CATEGORIES.DATA));
                    // Cleared before the call below, so the stop flow receives null and picks the
                    // generic failure text rather than the channel text.
                    mCurrentPushToTalkObject = null;
                    // give us an opportunity to clean up ...
                    onPushToTalkStopped(false, null, PushToTalkState.Error, mCurrentPushToTalkObject);
                }
            }
            else
            {
                if (mSelectedChannel != null)
                {
                    final PushToTalkObject pushToTalkObject = mPushToTalkChannel;
                    // The model's id is looked up in the session channel manager; without a
                    // manager or a matching channel no request is sent and transactionId stays
                    // null.
                    final int idSession = mSelectedChannel.getId();
                    WaveSessionChannelManager channelManager = null;
                    if(mSession != null) {
                        channelManager = mSession.getChannelManager();
                    }

                    if (channelManager == null) {
                        WtcLog.warn(TAG, "doPushToTalkPress: mSession.getChannelManager() returned null; not connected?", WtcLog.LOG_CATEGORIES.DATA, WtcLog.LOG_CATEGORIES.CHANNELS);
                    } else {
                        final WtcClientChannel channel = channelManager.getChannel(idSession);
                        if (channel == null) {
                            WtcLog.warn(TAG, "doPushToTalkPress: channelManager.getSelectedChannel(" + idSession + ") returned null", (WtcLog.LOG_CATEGORIES.CHANNELS));
                        } else if (!channel.getTXable()) {
                            WtcLog.warn(TAG, "doPushToTalkPress: channel idSession=" + idSession + " is listenOnly; ignoring PTT request", (WtcLog.LOG_CATEGORIES.CHANNELS));
                            // Example: a channel resource string "Channel" gives the text "Channel
                            // is listen-only".
                            String msg2 = "%s is listen-only";
                            msg2 = String.format(msg2, mPlatformManager.getString(R.string.channel));
                            setPushToTalkState(PushToTalkState.Error, msg2);
                        } else {
                            mPushToTalkChannel.mChannel = channel;
                            // Talk-on is sent only from NOT_PRESSED; in any other state the id
                            // stays null and the press fails as below.
                            if (mCurrentState == NOT_PRESSED) {
                                transactionId = channel.talk(true);
                                if (buttonPressed) {
                                    setPushToTalkManagerState(GROUPCALL_PRESSED_CONNECTING);
                                } else {
                                    setPushToTalkManagerState(NOT_PRESSED_CONNECTING);
                                }
                            }

                            WtcLog.info(TAG, "doPushToTalkPress: channel.talk(true); transactionId=" + transactionId, (WtcLog.LOG_CATEGORIES.CHANNELS));
                        }
                    }

                    WtcLog.debug(TAG, "doPushToTalkPress: transactionId=" + transactionId, (WtcLog.LOG_CATEGORIES.DATA));

                    mIsPushToTalkOningOrOn = (transactionId != null);
                    if (mIsPushToTalkOningOrOn) {
                        mCurrentPushToTalkObject = pushToTalkObject;
                    }
                    else {
                        WtcLog.warn(TAG, "doPushToTalkPress: PTT ON Failed", (WtcLog.LOG_CATEGORIES.DATA));
                        mCurrentPushToTalkObject = null;
                        // give us an opportunity to clean up ...
                        onPushToTalkStopped(false, null, PushToTalkState.Error, mCurrentPushToTalkObject);
                    }
                }
                else {
                    // No channel and no endpoint or call at this point: Error with no text, and
                    // message 444 carries the press source.
                    setPushToTalkState(PushToTalkState.Error, null);
                    mSession.sendMessage(444, mCurrentPttOnInputSource, 0, null);
                }

            }
        }
    }

    /**
     * Clears the press and source, then updates the text unless Disconnected. The state is left
     * alone while an endpoint call is still connecting and not yet connected. An on or pending PTT
     * enters the stop flow; a pending off only refreshes the text. Message 446 is sent on every
     * release that has a session.
     */
    private void doPushToTalkRelease()
    {
        mIsPressed = false;
        mCurrentPttOnInputSource = 0;

        // If PushToTalkState is Disconnected, leave the state alone
        if (mPushToTalkState != PushToTalkState.Disconnected) {

            if (getIsInConnectedPrivateCall()) {

                setPushToTalkState(PushToTalkState.InPrivateCall, null);

            } else if (!(isInConnectingState() && mSelectedEndpoint != null)) {
                setPushToTalkState(PushToTalkState.Normal, null);
            }
        }

        if (mIsPushToTalkOningOrOn)
        {
            WtcLog.info(TAG, "doPushToTalkRelease: mIsPushToTalkOningOrOn == true; onPushToTalkStopped(..., mCurrentPushToTalkObject)", WtcLog.LOG_CATEGORIES.DATA);
            // Timestamp when PushToTalk is released
            mTimePushToTalkReleaseStartMs = System.currentTimeMillis();
            onPushToTalkStopped(false, null, mPushToTalkState, mCurrentPushToTalkObject);
        }
        else if (mIsPushToTalkOffing)
        {
            WtcLog.warn(TAG, "doPushToTalkRelease: mIsPushToTalkOffing == true; waiting for onPushToTalkStopped", WtcLog.LOG_CATEGORIES.DATA);
            setPushToTalkState(mPushToTalkState, mPushToTalkStateText);
        }

        if (mSession != null) {
            mSession.sendMessage(446, 0, 0, null);
        }
    }

    /**
     * Runs when the server grants PTT. A muted selected channel is unmuted and saved unless in a
     * connected private call. If the button was already released (not on), nothing else happens.
     * Otherwise speaker queues are cleared, message 445 is sent, incoming audio is ignored outside
     * private calls and the grant tone plays; audio starts when the tone ends.
     */
    private void onPushToTalkSuccess(final boolean unsolicited, final PushToTalkObject pushToTalkObject)
    {
        if (mSelectedChannel != null)
            refreshChannel();

        // Un-mute the selected channel when talking on it outside a private call
        if (mSelectedChannel != null && mSelectedChannel.getIsMuted() && !getIsInConnectedPrivateCall()){
            final int channelId = mSelectedChannel.getId();
            WtcLog.info(TAG, "doPushToTalkPress: channelId="+channelId+" is muted and we are trying to talk; un-muting the channel.", WtcLog.LOG_CATEGORIES.DATA);
            mSelectedChannel.setIsMuted(false);
            mPreferences.saveChannel(mSelectedChannel);
        }

        if (!mIsPushToTalkOningOrOn) {
            WtcLog.warn(TAG, "onPushToTalkSuccess: mIsPushToTalkOningOrOn == false; ignoring", (WtcLog.LOG_CATEGORIES.DATA));
            return;
        } else {
            mSession.getPlatformManager().clearAllSpeakerAudioQueues();

            mSession.sendMessage(445, mCurrentPttOnInputSource, 0, null);

            final String message = "onPushToTalkSuccess: soundPlayPttSuccessAndVibrate(new Runnable(request.onPushToTalkOnSuccess(" + "unsolicited=" + unsolicited + ")))";
            WtcLog.info(TAG, message, WtcLog.LOG_CATEGORIES.DATA);
            setSpeakerToIgnoreModeIfNotInPrivateCall();
            mPlatformManager.soundPlayPttSuccessAndVibrate();
            mCurrentPushToTalkObject = pushToTalkObject;
            return;
        }
    }

    /**
     * Reached from the grant tone's completion; if PTT was released during the tone, no audio is
     * queued.
     */
    private void onPttOnSoundSuccessCompleted(final PushToTalkObject pushToTalkObject)
    {
        if (!mIsPushToTalkOningOrOn) {
            WtcLog.warn(TAG, "onPttOnSoundSuccessCompleted: mIsPushToTalkOningOrOn == false; ignoring", (WtcLog.LOG_CATEGORIES.DATA));
            return;
        } else {
            mIsMicrophoneOpeningOrOpen = true;
            mSession.getPlatformManager().queueAudio(true);
            // A new talk cycle starts with no close pending, so the next stop may close the
            // microphone.
            attemptingToCloseMic = false;
        }
    }

    private void setSpeakerToIgnoreModeIfNotInPrivateCall()
    {
        // Only when no call object exists, so a private call keeps its incoming audio while
        // talking.
        if (!getIsInPrivateCall())
            mPlatformManager.setAllSpeakersIgnoreIncomingAudio(true);
    }

    /**
     * Handles message 612. The flag it sets makes the later off wait PTT_OFF_DELAY_MS. If an off
     * is already pending, the stop flow runs at once; otherwise the state becomes Speaking.
     */
    private void onMicrophoneOpened(final boolean unsolicited, final PushToTalkObject pushToTalkObject)
    {
    	if (mTimePushToTalkPressStartMs == null) {
    		WtcLog.warn(TAG, "onMicrophoneOpened: mTimePushToTalkPressStartMs == null", WtcLog.LOG_CATEGORIES.DATA);
    	}
		else {
			final long timeElapsed = System.currentTimeMillis() - mTimePushToTalkPressStartMs;
			WtcLog.info(TAG, "mTimePushToTalkPressStartMs->onMicrophoneOpened took " + timeElapsed + "ms", WtcLog.LOG_CATEGORIES.DATA);
        }

        mWasMicrophoneOpened = true;

        if (mIsPushToTalkOffing)
        {
            onPushToTalkStopped(false, null, mPushToTalkState, mCurrentPushToTalkObject);
        }
        else
        {
            setPushToTalkState(PushToTalkState.Speaking, null);
        }


    }

    /**
     * Runs in up to three passes, each called again by the step before it. Example: release with
     * the mic open closes it; 613 re-enters, so after 150 ms 614 sends talk(false) and marks the
     * off pending. The server's talk-stopped event re-enters with nothing open or pending and sets
     * Normal.
     */
    private void onPushToTalkStopped(boolean unsolicited, WtcpErrorCode errorCode, PushToTalkState pushToTalkState, PushToTalkObject pushToTalkObject)
    {

        try
        {
            WtcLog.debug(TAG, "+onPushToTalkStopped(unsolicited=" + unsolicited + ", errorCode=" + errorCode + ", pushToTalkState="+pushToTalkState+ ", pushToTalkObject=" + pushToTalkObject + ")", WtcLog.LOG_CATEGORIES.DATA);
            WtcLog.verbose(TAG, "onPushToTalkStopped: " + this, WtcLog.LOG_CATEGORIES.DATA);

            // A null code means OK and a null state means the current state, so later checks never
            // see null.
            if (errorCode == null) {
                errorCode = WtcpErrorCode.OK;
            }

            if (pushToTalkState == null) {
                pushToTalkState = mPushToTalkState;
            }

            final String message1 = "onPushToTalkStopped: unsolicited=" + unsolicited;
            WtcLog.debug(TAG, message1, WtcLog.LOG_CATEGORIES.DATA);

            if (errorCode.isOK()){
                WtcLog.debug(TAG, "onPushToTalkStopped: errorCode=" + errorCode, WtcLog.LOG_CATEGORIES.DATA);
            } else{
                WtcLog.warn(TAG, "onPushToTalkStopped: errorCode=" + errorCode, WtcLog.LOG_CATEGORIES.DATA);
            }

            // Looping sounds are stopped here only while the physical button is held; the release
            // path already stopped them.
            if (buttonPressed) {
                mPlatformManager.stopAllLoopingSoundAndVibration();
            }

            // Any pending delayed off is dropped and offing is cleared. Each later entry therefore
            // falls through to the final pass once the microphone is closed and PTT is no longer
            // on.
            mHandler.removeMessages(614);
            mHandler.removeMessages(615);
            mIsPushToTalkOffing = false;

            // An unsolicited stop or an error means the server already ended PTT, so no talk-off
            // is sent for it.
            if (unsolicited || errorCode.isError()) {
                mIsPushToTalkOningOrOn = false;
            }

            WtcLog.info(TAG, "onPushToTalkStopped: mIsMicrophoneOpeningOrOpen = " + mIsMicrophoneOpeningOrOpen + ", attemptingToCloseMic = " + attemptingToCloseMic, WtcLog.LOG_CATEGORIES.DATA);
            // attemptingToCloseMic keeps a second close from being requested while the first is
            // still pending.
            if (mIsMicrophoneOpeningOrOpen == true && attemptingToCloseMic == false) {
                attemptingToCloseMic = true;

                WtcLog.info(TAG, "onPushToTalkStopped: Closing microphone...", WtcLog.LOG_CATEGORIES.DATA);
                final Runnable runAfterMicClosed = new Runnable() {
                    @Override
                    public void run() {
                        final int arg1 = unsolicited ? 1 : 0;
                        final int arg2 = 0;
                        final PushToTalkObject obj = pushToTalkObject;
                        // Only one close notice is kept in the queue.
                        mHandler.removeMessages(613);
                        mHandler.obtainMessage(613, arg1, arg2, obj).sendToTarget();
                    }
                };

                if (unsolicited)
                {
                    mTimePushToTalkReleaseStartMs = System.currentTimeMillis();
                }
                //Close the Microphone
                mPlatformManager.getMicrophone().close(false, runAfterMicClosed);
            }
            else if (mIsPushToTalkOningOrOn && !mIsPushToTalkOffing) {
                WtcLog.info(TAG, "onPushToTalkStopped: mIsPushToTalkOningOrOn == true && mIsPushToTalkOffing == false; Sending [delayed?] PTT off...", WtcLog.LOG_CATEGORIES.DATA);
                mIsPushToTalkOningOrOn = false;
                mIsPushToTalkOffing = true;

                // The off is delayed only when the microphone really opened; the flag is consumed
                // so it applies once per cycle.
                if (mSession != null && mWasMicrophoneOpened) {
                    mWasMicrophoneOpened = false;

                    final int arg1 = unsolicited ? 1 : 0;
                    final int arg2 = 0;
                    final PushToTalkObject obj = pushToTalkObject;
                    mSession.removeMessageFromQueue(614);
                    mSession.sendMessageDelayed(614, arg1, arg2, obj, PTT_OFF_DELAY_MS);
                } else {
                    onPttOffDelayElapsed(unsolicited, pushToTalkObject);
                }
            } else {
                // Final pass: derives the error flag and the text. An explicit Error gives the
                // channel or generic failure text. An unsolicited stop is an error unless it ends
                // a connected outgoing call. Error codes 10, 59 and 63 show "PTT Denied"; any
                // other code shows the failure text, plus the code in debug builds.
                WtcLog.info(TAG, "onPushToTalkStopped: mIsMicrophoneOpeningOrOpen == false && (mIsPushToTalkOningOrOn && !mIsPushToTalkOffing) == false; Updating mPushToTalkState", WtcLog.LOG_CATEGORIES.DATA);
                String str;
                mIsPushToTalkOffing = false;

                boolean error;
                if (pushToTalkState == PushToTalkState.Error) {
                    error = true;
                    if (mSession != null) {
                        mSession.sendMessage(444, mCurrentPttOnInputSource, 0, null);
                    }
                    str = mPlatformManager.getString((pushToTalkObject instanceof PushToTalkChannel
                            ? R.string.channel_ptt_failed
                            : R.string.ptt_failed_generic));
                } else if (unsolicited) {
                    if (pushToTalkObject instanceof PushToTalkEndpoint) {
                        if (((PushToTalkEndpoint) pushToTalkObject).mIsCallMakeConnected) {
                            error = false;
                            str = null;
                        } else {
                            error = true;
                            if (mSession != null) {
                                mSession.sendMessage(444, mCurrentPttOnInputSource, 0, null);
                            }
                            str = mPlatformManager.getString(R.string.private_call_endpoint_not_available);
                        }
                    } else {
                        error = true;
                        if (mSession != null) {
                            mSession.sendMessage(444, mCurrentPttOnInputSource, 0, null);
                        }
                        str = mPlatformManager.getString(R.string.channel_ptt_failed);
                    }
                } else if (errorCode.isError()) {
                    error = true;
                    if (mSession != null) {
                        mSession.sendMessage(444, mCurrentPttOnInputSource, 0, null);
                    }
                    switch (errorCode.getErrorCode()) {
                        case 10:
                        case 59:
                        case 63:
                            str = "PTT Denied";
                            break;
                        default:
                            str = mPlatformManager.getString((pushToTalkObject instanceof PushToTalkChannel ? R.string.channel_ptt_failed : R.string.ptt_failed_generic));
                            if (mPlatformManager.getDebugEnabled()) {
                                str = str + " UNHANDLED errorCode=" + errorCode;
                            }
                            break;
                    }
                } else {
                    error = false;
                    str = null;
                }

                // Errors are shown only while mIsPressed is still true. Example: an error reply
                // after release ends in InPrivateCall or Normal with default text.
                if (mIsPressed && (error || mPushToTalkState == PushToTalkState.Error)) {
                    setPushToTalkManagerState(ERROR_PRESSED);
                    pushToTalkState = PushToTalkState.Error;
                    if(mSession != null) {
                        mSession.sendMessage(444, mCurrentPttOnInputSource, 0, null);
                    }
                    if (WtcString.isNullOrEmpty(str)) {
                        str = mPushToTalkStateText;
                    }
                } else {
                    if (getIsInConnectedPrivateCall()) {
                        pushToTalkState = PushToTalkState.InPrivateCall;
                    } else {
                        pushToTalkState = PushToTalkState.Normal;
                    }
                    str = null;
                }

                setPushToTalkState(pushToTalkState, str);
            }

        }
        finally
        {
            WtcLog.debug(TAG, "-onPushToTalkStopped(unsolicited=" + unsolicited + ", errorCode=" + errorCode + ", pushToTalkState="+pushToTalkState+ ", pushToTalkObject=" + pushToTalkObject + ")", WtcLog.LOG_CATEGORIES.DATA);
        }
    }

    /**
     * Handles message 613: clears the microphone flag, logs the latency since release, and
     * re-enters the stop flow with an OK code so it can go on to send the off.
     */
    private void onMicrophoneClosed(final boolean unsolicited, final PushToTalkObject pushToTalkObject)
    {
        WtcLog.debug(TAG, "onMicrophoneClosed(...)");

        if (mTimePushToTalkReleaseStartMs == null) {
    		WtcLog.warn(TAG, "onMicrophoneClosed: mTimePushToTalkReleaseStartMs == null", WtcLog.LOG_CATEGORIES.DATA);
    	}
		else {
			final long timeElapsed = System.currentTimeMillis() - mTimePushToTalkReleaseStartMs;
			WtcLog.info(TAG, "mTimePushToTalkReleaseStartMs->onMicrophoneClosed took " + timeElapsed + "ms", WtcLog.LOG_CATEGORIES.DATA);
        }

        mIsMicrophoneOpeningOrOpen = false;

        onPushToTalkStopped(unsolicited, null, mPushToTalkState, pushToTalkObject);
    }

    /**
     * Ensures one pushToTalk(false) per on-cycle; cleared by a new PTT on, by message 123 and by
     * reset().
     */
    private boolean privateCallTalkOffSent = false;

    /**
     * Removes any pending 617 first; passing false only cancels it and does not clear
     * errorSoundIsPlaying.
     */
    public void sendErrorPlayingMessageToHandler(boolean on ) {
        mHandler.removeMessages(617);
        if(on) {
            mHandler.obtainMessage(617, 1, 0, null).sendToTarget();
        }
    }

    /**
     * Sends the real talk-off for the target. A channel gets talk(false) and marks
     * channelTalkOffSent. An endpoint whose call is missing (while PTT is on) or not connected
     * gets the fake -1. A connected call gets pushToTalk(false) only once. A later call while in
     * ERROR_PRESSED with the button held resends 444.
     */
    private void onPttOffDelayElapsed(boolean unsolicited, final PushToTalkObject pushToTalkObject)
    {
        WtcLog.debug(TAG, "onPttOffDelayElapsed(...)", WtcLog.LOG_CATEGORIES.DATA);
        // Time from release to this point
    	if (mTimePushToTalkReleaseStartMs == null) {
            WtcLog.warn(TAG, "onPttOffDelayElapsed: mTimePushToTalkReleaseStartMs == null", WtcLog.LOG_CATEGORIES.DATA);
        } else {
        	final long timeElapsed = System.currentTimeMillis() - mTimePushToTalkReleaseStartMs;
            WtcLog.info(TAG, "mTimePushToTalkReleaseStartMs->onPttOffDelayElapsed took " + timeElapsed + "ms", WtcLog.LOG_CATEGORIES.DATA);
        }

        Integer transactionId = null;
        if (pushToTalkObject instanceof PushToTalkChannel) {
            final WtcClientChannel channel = ((PushToTalkChannel) pushToTalkObject).mChannel;
            if (channel != null) {
                transactionId = channel.talk(false);
                channelTalkOffSent = true;
                WtcLog.info(TAG, "onPttOffDelayElapsed: channel.talk(false); transactionId=" + transactionId, WtcLog.LOG_CATEGORIES.DATA);
            }
        } else if (pushToTalkObject instanceof PushToTalkEndpoint) {
            final WtcClientPhoneCall privateCall = ((PushToTalkEndpoint) pushToTalkObject).mPrivateCall;
            if (privateCall == null) {
                if (mIsPushToTalkOningOrOn) {
                    transactionId = -1;
                    WtcLog.warn(TAG, "onPttOffDelayElapsed: (privateCall == null && mIsPushToTalkOningOrOn) == true; Faking transactionId = " + transactionId, WtcLog.LOG_CATEGORIES.DATA);
                } else {
                    WtcLog.warn(TAG, "onPttOffDelayElapsed: privateCall == null; ignoring PTT OFF Request", WtcLog.LOG_CATEGORIES.DATA);
                }
            }
            else if (privateCall.getIsCallConnected() == false) {
                transactionId = -1;
                WtcLog.warn(TAG, "onPttOffDelayElapsed: privateCall.getIsCallConnected() == false; Faking transactionId = " + transactionId, WtcLog.LOG_CATEGORIES.DATA);
            }
            // Send the private call talk off only once
            else if (privateCallTalkOffSent == false) {
                privateCallTalkOffSent = true;
                transactionId = privateCall.pushToTalk(false);
                WtcLog.info(TAG, "onPttOffDelayElapsed: privateCall.pushToTalk(false); transactionId=" + transactionId, WtcLog.LOG_CATEGORIES.DATA);
            }
            else {

                if (mSession != null) {
                    //allows for beeps after error when talking.
                    if (mCurrentState == ERROR_PRESSED && buttonPressed) {
                        mSession.sendMessage(444, mCurrentPttOnInputSource, 0, null);
                    }
                }
            }
        }

        WtcLog.debug(TAG, "onPttOffDelayElapsed: transactionId=" + transactionId, WtcLog.LOG_CATEGORIES.DATA);

        // Only a real id marks the off as pending a reply; -1 or null leaves mIsPushToTalkOffing
        // false.
        mIsPushToTalkOffing = ((transactionId != null) && (transactionId != -1));
        if (!mIsPushToTalkOffing && ((transactionId != null) && (transactionId != -1))) {
            WtcLog.warn(TAG, "onPttOffDelayElapsed: PTT OFF Request failed", WtcLog.LOG_CATEGORIES.DATA);

            // give us an opportunity to clean up ...
            onPushToTalkStopped(false, null, PushToTalkState.Error, pushToTalkObject);
        }
    }

    /**
     * Only the channel this manager asked to talk on counts; with the button held the state
     * becomes GROUPCALL_PRESSED before the grant handling runs.
     */
    protected void onChannelTalkStarted(final WaveSessionEvent.WaveSessionEventChannelTalkStarted sessionEvent)
    {
        WtcLog.debug(TAG, "+onChannelTalkStarted(...)");

        final boolean unsolicited = sessionEvent.isUnsolicited();

        final String message1 = "onChannelTalkStarted: unsolicited=" + unsolicited;
        WtcLog.debug(TAG, message1, (WtcLog.LOG_CATEGORIES.CHANNELS));

        final int transactionId = sessionEvent.mTransactionId;
        final String message2 = "onChannelTalkStarted: transactionId=" + transactionId;
        WtcLog.debug(TAG, message2, (WtcLog.LOG_CATEGORIES.CHANNELS));

        final WtcClientChannel channel = sessionEvent.mChannel;
        final String message6 = "onChannelTalkStarted: channel=" + channel;
        WtcLog.debug(TAG, message6, (WtcLog.LOG_CATEGORIES.CHANNELS));

        if (channel.equals(mPushToTalkChannel.mChannel))
        {
            if (buttonPressed) {
                setPushToTalkManagerState(GROUPCALL_PRESSED);
            }
            onPushToTalkSuccess(unsolicited, mPushToTalkChannel);
        }
        else
        {
        	WtcLog.warn(TAG, "onChannelTalkStarted: mPushToTalkChannel.mChannel != channel; ignoring", (WtcLog.LOG_CATEGORIES.CHANNELS));
        }

        WtcLog.debug(TAG, "-onChannelTalkStarted(...)");
    }

    private boolean channelTalkOffSent = false;

    /**
     * Handles the server ending channel talk, whether asked for or not. The sent-off flag is kept
     * only in ERROR_PRESSED, so the error-sound loop does not send a second talk-off. For the
     * matching channel with PTT not yet fully off, the stop flow runs. Incoming audio and the
     * audio queue are reset for any channel.
     */
    protected void onChannelTalkStopped(final WaveSessionEvent.WaveSessionEventChannelTalkStopped sessionEvent)
    {
        if(mCurrentState != ERROR_PRESSED){
            channelTalkOffSent = false;
        }

        WtcLog.debug(TAG, "+onChannelTalkStopped(...)");

        // With the button released the manager goes idle; with it held, a non-OK code switches to
        // ERROR_PRESSED.
        if(buttonPressed != true) {
            setPushToTalkManagerState(NOT_PRESSED);
        }

        final boolean unsolicited = sessionEvent.isUnsolicited();

        final int transactionId = sessionEvent.mTransactionId;
        final String message10 = "onChannelTalkStopped: transactionId=" + transactionId;
        WtcLog.debug(TAG, message10, (WtcLog.LOG_CATEGORIES.CHANNELS));


        final WtcpErrorCode errorCode = sessionEvent.mErrorCode;
        if(buttonPressed && !errorCode.isOK()){
            setPushToTalkManagerState(ERROR_PRESSED);
        }

        final WtcClientChannel channel = sessionEvent.mChannel;
        final String message9 = "onChannelTalkStopped: channel=" + channel;
        WtcLog.debug(TAG, message9, (WtcLog.LOG_CATEGORIES.CHANNELS));

        if (channel.equals(mPushToTalkChannel.mChannel)) {

            if (!getIsPushToTalkOff()) {

                // Still held when the server stops: forced to Error, so the final pass shows a
                // failure while mIsPressed is true.
                if (buttonPressed) {
                    setPushToTalkManagerState(ERROR_PRESSED);
                    mPushToTalkState = PushToTalkState.Error;
                }

                onPushToTalkStopped(unsolicited, errorCode, mPushToTalkState, mPushToTalkChannel);
            }
        }
        else
        {
            WtcLog.warn(TAG, "onChannelTalkStopped: mPushToTalkChannel.mChannel != channel; ignoring", (WtcLog.LOG_CATEGORIES.CHANNELS));
        }

        WtcLog.debug(TAG, "-onChannelTalkStopped(...)");

        mPlatformManager.setAllSpeakersIgnoreIncomingAudio(false);
        mPlatformManager.queueAudio(false);

    }

    /**
     * Call placement failed: both PTT flags are cleared so the next press starts fresh, and the
     * failure text shows the details only when debug is enabled. The call object and mCurrentState
     * are left unchanged here.
     */
    protected void onPhoneCallMakeError(final WaveSessionEvent.WaveSessionEventPhoneCallMakeError sessionEvent)
    {
        WtcLog.warn(TAG, "+onPhoneCallMakeError(...)");

        final boolean unsolicited = sessionEvent.isUnsolicited();
        final String message1 = "onPhoneCallMakeError: unsolicited=" + unsolicited;
        WtcLog.debug(TAG, message1, WtcLog.LOG_CATEGORIES.DATA);

        final int transactionId = sessionEvent.mTransactionId;
        final String message2 = "onPhoneCallMakeError: transactionId=" + transactionId;
        WtcLog.debug(TAG, message2, WtcLog.LOG_CATEGORIES.DATA);
        
        final WtcpErrorCode errorCode = sessionEvent.mErrorCode;
        final String message3 = "onPhoneCallMakeError: errorCode=" + errorCode;
        if (errorCode.isOK())
        {
            WtcLog.debug(TAG, message3, WtcLog.LOG_CATEGORIES.DATA);
        } else {
            WtcLog.warn(TAG, message3, WtcLog.LOG_CATEGORIES.DATA);
        }

        final WtcClientPhoneLine phoneLine = sessionEvent.mPhoneLine;
        final String message4 = "onPhoneCallMakeError: phoneLine=" + phoneLine;
        WtcLog.debug(TAG, message4, WtcLog.LOG_CATEGORIES.DATA);

        final byte callType = sessionEvent.mCallType;
        final String message6 = "onPhoneCallMakeError: callType=" + WtcpConstants.WtcpCallType.toString(callType);
        WtcLog.debug(TAG, message6, WtcLog.LOG_CATEGORIES.DATA);

        final String remoteNumber = sessionEvent.mRemoteNumber;
        final String message8 = "onPhoneCallMakeError: remoteNumber=" + WtcString.quote(remoteNumber);
        WtcLog.debug(TAG, message8, WtcLog.LOG_CATEGORIES.DATA);

        final String remoteName = sessionEvent.mRemoteName;
        final String message9 = "onPhoneCallMakeError: remoteName=" + WtcString.quote(remoteName);
        WtcLog.debug(TAG, message9, WtcLog.LOG_CATEGORIES.DATA);

        // With debug enabled, show the error details
        String str = mPlatformManager.getString(R.string.private_call_failed);
        if (mPlatformManager.getDebugEnabled())
        {
            str += ": error=" + errorCode + ", phoneLine=" + phoneLine + ", callType=" + WtcpConstants.WtcpCallType.toString(callType) + ", remoteNumber=" + remoteNumber;
        }

        mIsPushToTalkOningOrOn = false;
        mIsPushToTalkOffing = false;

        setPushToTalkState(PushToTalkState.Error, str);

        WtcLog.warn(TAG, "-onPhoneCallMakeError(...)");
    }

    protected void onPhoneCallMake(final WaveSessionEvent.WaveSessionEventPhoneCallMake sessionEvent)
    {
        WtcLog.debug(TAG, "+onPhoneCallMake(...)");

        final boolean unsolicited = sessionEvent.isUnsolicited();
        final String message1 = "onPhoneCallMake: unsolicited=" + unsolicited;
        WtcLog.debug(TAG, message1, WtcLog.LOG_CATEGORIES.DATA);

        final int transactionId = sessionEvent.mTransactionId;
        final String message2 = "onPhoneCallMake: transactionId=" + transactionId;
        WtcLog.debug(TAG, message2, WtcLog.LOG_CATEGORIES.DATA);

        final WtcClientPhoneCall phoneCall = sessionEvent.mPhoneCall;
        final String message3 = "onPhoneCallMake: phoneCall=" + phoneCall;
        WtcLog.debug(TAG, message3, WtcLog.LOG_CATEGORIES.DATA);
        
        // An offer answered earlier already filled the slot and keeps it; this later response is
        // ignored.
        if (mPushToTalkEndpoint.mPrivateCall == null)
        {
        	WtcLog.info(TAG, "onPhoneCallMake: Setting mPushToTalkEndpoint.mPrivateCall = " + phoneCall, WtcLog.LOG_CATEGORIES.DATA);
			mPushToTalkEndpoint.mPrivateCall = phoneCall;
        }
        else
        {
        	WtcLog.warn(TAG, "onPhoneCallMake: mPushToTalkEndpoint.mPrivateCall != null (RXed CallOffer?); ignoring CallMake Response", WtcLog.LOG_CATEGORIES.DATA);
        }

        WtcLog.debug(TAG, "-onPhoneCallMake(...)");
    }

    /**
     * Acts only for the tracked call once it reports connected. It records the call direction and
     * switches to InPrivateCall. An outgoing call with PTT pending (the fake -1 from the press)
     * now sends the real pushToTalk(true). An incoming call selects the caller's endpoint, looked
     * up in the preferred channel first, then everywhere.
     */
    protected void onPhoneCallConnected(final WaveSessionEvent.WaveSessionEventPhoneCallConnected sessionEvent)
    {
        WtcLog.debug(TAG, "+onPhoneCallConnected(...)");

        final boolean unsolicited = sessionEvent.isUnsolicited();
        final String message1 = "onPhoneCallConnected: unsolicited=" + unsolicited;
        WtcLog.debug(TAG, message1, WtcLog.LOG_CATEGORIES.DATA);

        Integer transactionId = sessionEvent.mTransactionId;
        final String message2 = "onPhoneCallConnected: transactionId=" + transactionId;
        WtcLog.debug(TAG, message2, WtcLog.LOG_CATEGORIES.DATA);

        final WtcClientPhoneCall phoneCall = sessionEvent.mPhoneCall;
        final String message3 = "onPhoneCallConnected: phoneCall=" + phoneCall;
        WtcLog.debug(TAG, message3, WtcLog.LOG_CATEGORIES.DATA);
        
        final boolean outgoingInitiated = phoneCall.getIsOutgoingCall();
        final String message4 = "onPhoneCallConnected: isOutgoingCall=" + outgoingInitiated;
        WtcLog.debug(TAG, message4, WtcLog.LOG_CATEGORIES.DATA);
        
        final boolean isCallConnected = phoneCall.getIsCallConnected();
        final String message5 = "onPhoneCallConnected: isCallConnected=" + isCallConnected;
        WtcLog.debug(TAG, message5, WtcLog.LOG_CATEGORIES.DATA);

        if (phoneCall.equals(mPushToTalkEndpoint.mPrivateCall))
        {
        	if (isCallConnected)
        	{ 
        		mPushToTalkEndpoint.mIsCallMakeConnected = outgoingInitiated;
                mPushToTalkEndpoint.mWasCallOfferConnected = !outgoingInitiated;

                setPushToTalkState(PushToTalkState.InPrivateCall, null);

                if (outgoingInitiated == true) {

                    if (mIsPushToTalkOningOrOn) {
                        WtcLog.info(TAG, "onPhoneCallConnected: mIsPushToTalkOningOrOn == true; calling phoneCall.pushToTalk(true)", WtcLog.LOG_CATEGORIES.DATA);

                        transactionId = phoneCall.pushToTalk(true);
                        WtcLog.info(TAG, "onPhoneCallConnected: mPrivateCall.pushToTalk(true); transactionId=" + transactionId, WtcLog.LOG_CATEGORIES.DATA);

                        // A null id means the deferred PTT could not be sent: the target is
                        // cleared and an error with message 444 follows.
                        mIsPushToTalkOningOrOn = (transactionId != null);
                        if (!mIsPushToTalkOningOrOn) {
                            mCurrentPushToTalkObject = null;
                            String str = mPlatformManager.getString(R.string.private_call_failed);
                            if (mPlatformManager.getDebugEnabled()) {
                                str += ": phoneCall.pushToTalk(true) returned null; phoneCall=" + phoneCall;
                            }
                            setPushToTalkState(PushToTalkState.Error, str);
                            if(mSession != null) {
                                mSession.sendMessage(444, mCurrentPttOnInputSource, 0, null);
                            }
                        }
                    } else {
                        WtcLog.warn(TAG, "onPhoneCallConnected: mIsPressed == false; not calling mPrivateCall.pushToTalk(true)", WtcLog.LOG_CATEGORIES.DATA);
                        if (outgoingInitiated) {
                            mPlatformManager.soundPlayPrivateCallConnectedAndVibrate();
                        } else {
                            mPlatformManager.soundPlayPrivateCallConnectedAndVibrate();

                        }
                    }
                }
                else {

                    // Lookup by the line number, first among the preferred channel's endpoints,
                    // then by number across all endpoints.
                    if (mPreferences.getSelectedChannel() != null) {
                        final int channelId = mPreferences.getSelectedChannel().getId();

                        setSelectedEndpointFromCallAlias(channelId, phoneCall.getRemoteName(), phoneCall.getPhoneLine().getNumber());
                    } else {
                        setSelectedEndpointNotFromCurrentChannel(phoneCall.getRemoteName(), phoneCall.getPhoneLine().getNumber());
                    }

                    mRemoteName = phoneCall.getRemoteName();

                    if (mSession != null && mSession.isConnected()) {

                        mPlatformManager.soundPlayPrivateCallConnectedAndVibrate();
                    }
                }
        	}
        	else
        	{
        		WtcLog.warn(TAG, "onPhoneCallConnected: isCallConnected == false; ignoring phoneCall=" + phoneCall, WtcLog.LOG_CATEGORIES.DATA);
        	}
        }
        else
        {
        	WtcLog.warn(TAG, "onPhoneCallConnected: mPushToTalkEndpoint.mPrivateCall != phoneCall; ignoring", WtcLog.LOG_CATEGORIES.DATA);
        }

        WtcLog.debug(TAG, "-onPhoneCallConnected(...)");
    }

    /**
     * Falls back to the lookup across all endpoints when the channel has no endpoint with that
     * number, or when there is no session.
     */
    protected void setSelectedEndpointFromCallAlias(final int channelId, final String displayName, final String callAlias)
    {
        WSDKEndpoint endpointInACallWith = null;

        if (mSession != null)
            endpointInACallWith = mSession.getDataController().getEndpointInChannelWithPhoneNumber(channelId, callAlias);

        if (endpointInACallWith != null)
        {
            mSelectedEndpoint = new WaveEndpointModel(endpointInACallWith);

            final String message = "setSelectedEndpointFromCallAlias: SelectedEndpoint=" + mSelectedEndpoint.toString();
            WtcLog.info(TAG, message, WtcLog.LOG_CATEGORIES.DATA);
        }
        else
        {
            setSelectedEndpointNotFromCurrentChannel(displayName, callAlias);
        }
    }

    /**
     * With no match the selection becomes null, which also leaves endpoint mode.
     */
    private void setSelectedEndpointNotFromCurrentChannel(final String displayName, final String callAlias)
    {
        WSDKEndpoint endpointInACallWith = null;

        if (mSession != null)
            endpointInACallWith = mSession.getDataController().getEndpointByPhoneNumber(displayName, callAlias);

        if (endpointInACallWith != null) {
            mSelectedEndpoint = new WaveEndpointModel(endpointInACallWith);

            final String  str = (mSelectedEndpoint != null) 
                    ? mSelectedEndpoint.toString()
                    : "null";                    
                    
            WtcLog.info(TAG, "setSelectedEndpointNotFromCurrentChannel: SelectedEndpoint="+str, WtcLog.LOG_CATEGORIES.DATA);

        } else {
            mSelectedEndpoint = null;
            WtcLog.info(TAG, "setSelectedEndpointNotFromCurrentChannel: SelectedEndpoint="+null, WtcLog.LOG_CATEGORIES.DATA);
        }
    }

    /**
     * Acts only for the tracked call. An OK on-reply cancels the inactivity timer; an off-reply or
     * any error starts it. Either way this happens only when no speaker is open, and a failed
     * on-reply takes the stopped path.
     */
    protected void onPhoneCallPushToTalk(final WaveSessionEvent.WaveSessionEventPhoneCallPushToTalk sessionEvent,
            final boolean on)
    {
        WtcLog.debug(TAG, "+onPhoneCallPushToTalk(..., on=" + on + ")");

        final WtcClientPhoneCall phoneCall = sessionEvent.mPhoneCall;
        final String message = "onPhoneCallPushToTalk: phoneCall=" + phoneCall;
        WtcLog.debug(TAG, message, WtcLog.LOG_CATEGORIES.DATA);
        
        if (phoneCall.equals(mPushToTalkEndpoint.mPrivateCall))
        {
        	final WtcpErrorCode errorCode = sessionEvent.mErrorCode;
        	
        	final boolean isOK = errorCode.isOK();
            if (isOK)
            {
            	WtcLog.debug(TAG, "onPhoneCallPushToTalk: errorCode=" + errorCode, WtcLog.LOG_CATEGORIES.DATA);
            }
        	else
            {
				WtcLog.warn(TAG, "onPhoneCallPushToTalk: errorCode=" + errorCode, WtcLog.LOG_CATEGORIES.DATA);
            }
            
	        if (on && isOK)
	        {
	            // If no speaker is open, cancel the inactivity timer
	            if (!mPlatformManager.areAnySpeakersOpen())
	            {
	                WtcLog.debug(TAG, "onPhoneCallPushToTalk: cancelInactivityTimeout", WtcLog.LOG_CATEGORIES.DATA);
	                mPrivateCallInactivityTimeout.cancelInactivityTimeout();
	            }
	        	
	        	onPhoneCallPushToTalkStarted(sessionEvent);
	        }
	        else
	        {
	            // If no speaker is open, start the inactivity timer
	            if (!mPlatformManager.areAnySpeakersOpen())
	            {
	                WtcLog.debug(TAG, "onPhoneCallPushToTalk: startInactivityTimeout", WtcLog.LOG_CATEGORIES.DATA);
	                mPrivateCallInactivityTimeout.startInactivityTimeout();
	            }
	            
	        	onPhoneCallPushToTalkStopped(sessionEvent);
	        }
        }
        else
        {
        	WtcLog.warn(TAG, "onPhoneCallPushToTalk: mPushToTalkEndpoint.mPrivateCall != phoneCall; ignoring", WtcLog.LOG_CATEGORIES.DATA);
        }

        WtcLog.debug(TAG, "-onPhoneCallPushToTalk(..., on=" + on + ")");
    }

    protected void onPhoneCallPushToTalkStarted(final WaveSessionEvent.WaveSessionEventPhoneCallPushToTalk sessionEvent)
    {
        WtcLog.debug(TAG, "+onPhoneCallPushToTalkStarted(...)");

        final boolean unsolicited = sessionEvent.isUnsolicited();
        final String message1 = "onPhoneCallPushToTalkStarted: unsolicited=" + unsolicited;
        WtcLog.debug(TAG, message1, WtcLog.LOG_CATEGORIES.DATA);

        final int transactionId = sessionEvent.mTransactionId;
        final String message2 = "onPhoneCallPushToTalkStarted: transactionId=" + transactionId;
        WtcLog.debug(TAG, message2, WtcLog.LOG_CATEGORIES.DATA);

        onPushToTalkSuccess(unsolicited, mPushToTalkEndpoint);

        WtcLog.debug(TAG, "-onPhoneCallPushToTalkStarted(...)");
    }

    /**
     * Ignored once PTT is fully off, so a reply to the local off request after the flow has
     * finished does not run it again.
     */
    protected void onPhoneCallPushToTalkStopped(final WaveSessionEvent.WaveSessionEventPhoneCallPushToTalk sessionEvent)
    {
        WtcLog.debug(TAG, "+onPhoneCallPushToTalkStopped(...)");

        final boolean unsolicited = sessionEvent.isUnsolicited();

        final int transactionId = sessionEvent.mTransactionId;
        final String message3 = "onPhoneCallPushToTalkStopped: transactionId=" + transactionId;
        WtcLog.debug(TAG, message3, WtcLog.LOG_CATEGORIES.DATA);

        final WtcpErrorCode errorCode = sessionEvent.mErrorCode;

        if (!getIsPushToTalkOff()) {
            onPushToTalkStopped(unsolicited, errorCode, mPushToTalkState, mPushToTalkEndpoint);
        }

        WtcLog.debug(TAG, "-onPhoneCallPushToTalkStopped(...)");
    }

    // Don't answer a call offer unless the channels and endpoints are ready
    public boolean canAnswerCallOffer() {
        // Same test onPhoneCallOffer uses before it answers: no tracked call, a session, and
        // channels and endpoints ready.
        return (mPushToTalkEndpoint.mPrivateCall == null && mSession != null && mSession.getChannelsAndEndpointsReady());
    }

    /**
     * With no tracked call and a ready session, the offer is answered, or hung up while a cellular
     * call is off hook. Either way a non-null transaction id makes it the tracked call. In any
     * other case the offer is hung up and not tracked.
     */
    protected void onPhoneCallOffer(final WaveSessionEvent.WaveSessionEventPhoneCallOffer sessionEvent)
    {
        WtcLog.debug(TAG, "+onPhoneCallOffer(...)");

        Integer transactionId;
        final WtcClientPhoneCall phoneCall = sessionEvent.mPhoneCall;
        final String message1 = "onPhoneCallOffer: phoneCall=" + phoneCall;
        WtcLog.debug(TAG, message1, WtcLog.LOG_CATEGORIES.DATA);

        if (mPushToTalkEndpoint.mPrivateCall == null && mSession != null && mSession.getChannelsAndEndpointsReady()) {

            final boolean isOffHook = mPreferences.getCellularOffHook();

            if(isOffHook) {
                // Reject the call while a cellular call is off hook
                transactionId = phoneCall.hangup();
            }else {
                transactionId = phoneCall.answer(); //Answer incoming call
            }

            final String message4 = "onPhoneCallOffer: phoneCall.answer(); transactionId=" + transactionId;
            WtcLog.info(TAG, message4, WtcLog.LOG_CATEGORIES.DATA);

            if (transactionId == null) {
                WtcLog.warn(TAG, "onPhoneCallOffer: phoneCall.answer() failed; ignoring", WtcLog.LOG_CATEGORIES.DATA);
            } else {
                mPushToTalkEndpoint.mPrivateCall = phoneCall;
            }
        } else {
            transactionId = phoneCall.hangup();
            final String message2 = "onPhoneCallOffer: phoneCall.hangup(); transactionId=" + transactionId;
            WtcLog.info(TAG, message2, WtcLog.LOG_CATEGORIES.DATA);

            if (transactionId == null) {
                WtcLog.warn(TAG, "onPhoneCallOffer: phoneCall.hangup() failed; ignoring", WtcLog.LOG_CATEGORIES.DATA);
            }
        }

        final String message3 = "onPhoneCallOffer: transactionId=" + transactionId;
        WtcLog.debug(TAG, message3, WtcLog.LOG_CATEGORIES.DATA);

        WtcLog.debug(TAG, "-onPhoneCallOffer(...)");
    }

    /**
     * For the tracked call, the stop flow runs with Normal and OK. The hangup sound plays only if
     * the call had connected in either direction. The call object is then released and the
     * endpoint reloaded from preferences; other calls are ignored.
     */
    protected void onPhoneCallHangup(final WaveSessionEvent.WaveSessionEventPhoneCallHangup sessionEvent)
    {
        WtcLog.debug(TAG, "+onPhoneCallHangup(...)");

        final boolean unsolicited = sessionEvent.isUnsolicited();
        final int transactionId = sessionEvent.mTransactionId;
        final String message2 = "onPhoneCallHangup: transactionId=" + transactionId;
        WtcLog.debug(TAG, message2, WtcLog.LOG_CATEGORIES.DATA);
        
        final WtcClientPhoneCall phoneCall = sessionEvent.mPhoneCall;
        final String message3 = "onPhoneCallHangup: phoneCall=" + phoneCall;
        WtcLog.debug(TAG, message3, WtcLog.LOG_CATEGORIES.DATA);

        if (phoneCall.equals(mPushToTalkEndpoint.mPrivateCall))
        {
            onPushToTalkStopped(unsolicited, WtcpErrorCode.OK, PushToTalkState.Normal, mPushToTalkEndpoint);

            if (mPushToTalkEndpoint.mWasCallOfferConnected || mPushToTalkEndpoint.mIsCallMakeConnected)
            {
            	mPlatformManager.soundPlayCallHangupAndVibrate();
            }

            // Release the Call
            mPushToTalkEndpoint.mPrivateCall = null;
            mPushToTalkEndpoint.mIsCallMakeConnected = false;
            mSelectedEndpoint = mPreferences.getSelectedEndpoint();
        }
        else
        {
        	WtcLog.warn(TAG, "onPhoneCallHangup: mPushToTalkEndpoint.mPrivateCall != phoneCall; possibly rejected; ignoring", WtcLog.LOG_CATEGORIES.DATA);
        }

        WtcLog.debug(TAG, "-onPhoneCallHangup(...)");
    }

    public PrivateCallInactivityTimeout getPrivateCallInactivityTimeout()
    {
        return mPrivateCallInactivityTimeout;
    }

    public void setSelfStartedCall(final Boolean selfStartedCall)
    {
        this.selfStartedCall = selfStartedCall;
    }

    public Boolean getSelfStartedCall()
    {
        return this.selfStartedCall;
    }

    public String getRemoteName()
    {
        return mRemoteName;
    }

    /**
     * Rebuilds the selected endpoint from the data controller by its identifier so its fields are
     * current; setEndpoint then records the same identifier as the last one and asks for a
     * refresh. A null or empty identifier, or no match, changes nothing.
     */
    private void refreshEndpoint() {
        if (mSession != null) {
            final WSDKDataController dataController = mSession.getDataController();
            if (dataController != null) {
                final WaveEndpointModel endpointModel = getSelectedEndpoint();
                if (endpointModel != null && endpointModel.getId() != null && !endpointModel.getId().equalsIgnoreCase("")) {
                    final WSDKEndpoint wsdkEp = dataController.getEndpointByIdentifier(endpointModel.getId());
                    if (wsdkEp != null) {
                        final WaveEndpointModel newEndpointModel = new WaveEndpointModel(wsdkEp);
                        setEndpoint(newEndpointModel);
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the selected channel model from the client's live channel, wrapping the id in
     * WtcInt32 for the lookup; any missing link leaves the selection unchanged.
     */
    private void refreshChannel() {
        if (mSession != null && getSelectedChannel() != null) {
            final int chanId = getSelectedChannel().getId();
            final WtcInt32 chanId32 = new WtcInt32(chanId);

            final WtcClient client = mSession.getClient();

            if (client != null) {
                final WtcClientChannelManager manager = client.getChannelManager();
                if (manager != null) {
                    final WtcClientChannel clientChannel = manager.getChannel(chanId32);
                    if (clientChannel != null) {
                        final WaveChannelModel channelModel = new WaveChannelModel(clientChannel);
                        setChannel(channelModel);
                    }
                }
            }
        }
    }

    /**
     * True from a close request until message 613 is handled or a grant tone completes.
     */
    private boolean attemptingToCloseMic = false;

    /**
     * Closes with no completion callback, so no 613 follows and the microphone flags in this class
     * are left unchanged.
     */
    public void turnOffMicrophone()
    {
        WtcLog.info(TAG, "onPushToTalkStopped: mIsMicrophoneOpeningOrOpen == true; Closing microphone...", (WtcLog.LOG_CATEGORIES.DATA));
        mPlatformManager.getMicrophone().close(false, null);
    }

    public void setIsPushToTalkOningOrOn(boolean isPushToTalkOn) {
        this.mIsPushToTalkOningOrOn = isPushToTalkOn;
    }

    public void disablePTTForTexting(boolean isInTextingMode) {
        this.isInTextingMode = isInTextingMode;
    }

    /**
     * Also true for an incoming call when no endpoint is selected.
     */
    public boolean getIsInEndpointModeOrIsInPrivateCall() {
        return getIsInEndpointMode() || getIsInPrivateCall();
    }
    public boolean getIsInPrivateCall() {
        return mPushToTalkEndpoint.mPrivateCall != null;
    }

    /**
     * Indicates whether or not the user is in a connected private call.
     * @return <b>true</b> if the user is in a connected private call, otherwise
     * <b>false</b>
     */
    public boolean getIsInConnectedPrivateCall()
    {
        return isInConnectedPrivateCall;
    }

    public WtcClientPhoneCall getPrivateCall() {
        return mPushToTalkEndpoint.mPrivateCall;
    }

    /**
     * Talking means the argument equals the selected channel and the state is GROUPCALL_PRESSED.
     */
    private boolean getIsTalkingOnChannel(final WaveChannelModel channel)
    {
        return (mSelectedChannel != null) && mSelectedChannel.equals(channel) && mCurrentState == GROUPCALL_PRESSED;
    }

    private boolean getIsPushToTalkOff()
    {
        final boolean isOff = !mIsPushToTalkOningOrOn && !mIsPushToTalkOffing;
        return isOff;
    }

    public int getCurrentPushToTalkSource()
    {
        return mCurrentPttOnInputSource;
    }

    private boolean buttonPressed;

    /**
     * Maps PRIVATECALL_ANSWERED, then stores the state. Leaving the connecting states cancels the
     * trying tick and the timer. ERROR_PRESSED starts the error loop once. Entering a connecting
     * state restarts the tick: with PTT_TRYING_PERIOD_MS at 1200, the tone sounds 1200 ms later,
     * then every 1200 ms after each tone ends while still connecting.
     */
    public void setPushToTalkManagerState(int state)
    {
        if(state == PRIVATECALL_ANSWERED){
            if(buttonPressed){
                state = PRIVATECALL_PRESSED_CONNECTING;
            } else{
                state = PRIVATECALL_NOT_PRESSED;
            }
        }
        mCurrentState = state;
        // Outside the connecting states, stop the trying sounds
        if (!isInConnectingState()) {
            clearSoundsAndCallbacks();
        }

        if (mCurrentState == ERROR_PRESSED) {
            mErrorState = ERROR_PRESSED;
            if (!errorSoundIsPlaying) {
                errorSoundIsPlaying = true;

                mPlatformManager.soundPlayPttErrorAndVibrate();
            }
        } else if (mSession != null && isInConnectingState()) {
            mSession.removeMessageFromQueue(610);
            mSession.sendMessageDelayed(610, 0, 0, null, PTT_TRYING_PERIOD_MS);
        }

        WtcLog.info(TAG, "PushToTalkManagerState=" + getPushToTalkManagerStateText(mCurrentState), WtcLog.LOG_CATEGORIES.DATA);

    }

    /**
     * Also resets connectingHandlerSet, so a later 618 can arm the connecting timer again.
     */
    public void clearSoundsAndCallbacks() {
        connectingHandlerSet = false;
        if (mSession != null) {
            mSession.removeMessageFromQueue(610);
        }
        mConnectingHandler.removeCallbacks(mConnectingRunnable);
    }

    /**
     * mErrorState holds ERROR_PRESSED after an error until buttonPress, on release in channel
     * mode, or reset() sets it back to RESET.
     */
    int mCurrentState, mErrorState;

    /**
     * Text for logs; any value outside 0 to 9 gives "INVALID STATE".
     */
    public String getPushToTalkManagerStateText(int state)
    {
        String stateText;
        switch(state)
        {
            case NOT_PRESSED:
                stateText = "NOT_PRESSED";
                break;
            case NOT_PRESSED_CONNECTING:
                stateText = "NOT_PRESSED_CONNECTING";
                break;
            case GROUPCALL_PRESSED_CONNECTING:
                stateText = "GROUPCALL_PRESSED_CONNECTING";
                break;
            case PRIVATECALL_PRESSED_CONNECTING:
                stateText = "PRIVATECALL_PRESSED_CONNECTING";
                break;
            case GROUPCALL_PRESSED:
                stateText = "GROUPCALL_PRESSED";
                break;
            case PRIVATECALL_PRESSED:
                stateText = "PRIVATECALL_PRESSED";
                break;
            case PRIVATECALL_NOT_PRESSED:
                stateText = "PRIVATECALL_NOT_PRESSED";
                break;
            case PRIVATECALL_ANSWERED:
                stateText = "PRIVATECALL_ANSWERED";
                break;
            case ERROR_PRESSED:
                stateText = "ERROR_PRESSED";
                break;
            case RESET:
                stateText = "RESET";
                break;
            default:
                stateText = "INVALID STATE";
        }
        return stateText;
    }

    public boolean isInConnectingState(){
        return mCurrentState == NOT_PRESSED_CONNECTING || mCurrentState == GROUPCALL_PRESSED_CONNECTING || mCurrentState == PRIVATECALL_PRESSED_CONNECTING;
    }

    public boolean isInErrorState(){
        return mCurrentState == ERROR_PRESSED;
    }

    public boolean isInTalkingState(){
        return mCurrentState == GROUPCALL_PRESSED || mCurrentState == PRIVATECALL_PRESSED;
    }

    public boolean isInPrivateCallState(){
        return mCurrentState == PRIVATECALL_NOT_PRESSED || mCurrentState == PRIVATECALL_PRESSED || mCurrentState == PRIVATECALL_PRESSED_CONNECTING;
    }

    /**
     * Drives mCurrentState from private-call events, using buttonPressed to choose between the
     * held and released variant of each state.
     */
    private void processPrivateCallState(final Message msg)
    {
        WtcLog.info(TAG, "processPrivateCallState() - msg = " + msg, WtcLog.LOG_CATEGORIES.DATA);

        stopConnectingSoundIfPossible(msg);
        switch (msg.what)
        {
            case 119: {
                WtcLog.info(TAG, "processPrivateCallState() - PRIVATE_CALL_MAKE", WtcLog.LOG_CATEGORIES.DATA);
                // Released: NOT_PRESSED_CONNECTING. Held: the PRIVATECALL_PRESSED_CONNECTING set
                // at press time stays.
                if (buttonPressed == false) {
                    setPushToTalkManagerState(NOT_PRESSED_CONNECTING);
                }
                break;
            }
            case 120: {
                WtcLog.info(TAG, "processPrivateCallState() - PRIVATE_CALL_MAKE_ERROR", WtcLog.LOG_CATEGORIES.DATA);

                final WaveSessionEvent.WaveSessionEventPhoneCallMakeError sessionEvent = (WaveSessionEvent.WaveSessionEventPhoneCallMakeError) msg.obj;
                // Send another hangup in case the earlier one was lost
                if (sessionEvent.mErrorCode.getErrorCode() == 24 && mSession != null && mSession.getClient() != null && getPrivateCall() == null)
                    mSession.getClient().sendCallHangup();
                if(buttonPressed){
                    setPushToTalkManagerState(ERROR_PRESSED);
                } else{
                    setPushToTalkManagerState(NOT_PRESSED);
                }
                break;
            }
            case 121: {
                WtcLog.info(TAG, "processPrivateCallState() - PRIVATE_CALL_CONNECTED", WtcLog.LOG_CATEGORIES.DATA);
                // Set before the state change, so later presses and releases treat the call as
                // connected.
                isInConnectedPrivateCall = true;

                final WaveSessionEvent.WaveSessionEventPhoneCallConnected sessionEvent = (WaveSessionEvent.WaveSessionEventPhoneCallConnected) msg.obj;
                if (buttonPressed) {
                    setPushToTalkManagerState(PRIVATECALL_PRESSED);
                } else {
                    setPushToTalkManagerState(PRIVATECALL_NOT_PRESSED);
                }

                // An incoming call with no endpoint selected gets one built from the data
                // controller lookup by the caller's name and number.
                if ((mSession != null) && (mSelectedEndpoint == null)) {

                    final String number = sessionEvent.mPhoneCall.getRemoteNumber();

                    final String name = sessionEvent.mPhoneCall.getRemoteName();

                    mSelectedEndpoint = new WaveEndpointModel(mSession.getDataController().getEndpointByPhoneNumber(name, number));

                    if (mSelectedEndpoint.getPhoneNumber() == null) {
                        final WtcClientEndpoint UNKNOWN = new WtcClientEndpoint(new WtcpEndpointInfo(null, 0, sessionEvent.mPhoneCall.getRemoteName()));
                        final Map<String, String> prop = new HashMap<String, String>();
                        prop.put("CallAlias", sessionEvent.mPhoneCall.getRemoteNumber());
                        UNKNOWN.updateProperties(prop);
                    }

                }
                break;
            }
            case 122: {
                WtcLog.info(TAG, "processPrivateCallState() - PRIVATE_CALL_OFFER", WtcLog.LOG_CATEGORIES.DATA);

                final WaveSessionEvent.WaveSessionEventPhoneCallOffer sessionEvent = (WaveSessionEvent.WaveSessionEventPhoneCallOffer) msg.obj;
                // An offer clears an error state so the call can start from
                // PRIVATECALL_NOT_PRESSED.
                if (isInErrorState())
                    setPushToTalkManagerState(PRIVATECALL_NOT_PRESSED);

                // Keep the current caller name while already in a call
                if (!isInConnectedPrivateCall) {
                    mRemoteName = sessionEvent.mPhoneCall.getRemoteName();
                }
                break;
            }
            case 123: {
                WtcLog.info(TAG, "processPrivateCallState() - PRIVATE_CALL_HANGUP", WtcLog.LOG_CATEGORIES.DATA);
                isInConnectedPrivateCall = false;
                privateCallTalkOffSent = false;
                // Held: always reset to NOT_PRESSED, which also cancels trying ticks. Released:
                // set only when not already NOT_PRESSED.
                if(buttonPressed){
                    setPushToTalkManagerState(NOT_PRESSED);
                } else {
                    if(mCurrentState != NOT_PRESSED){
                        setPushToTalkManagerState(NOT_PRESSED);
                    }
                }
                break;
            }
            case 124: // Request & Reply Same
            {
                WtcLog.info(TAG, "processPrivateCallState() - PRIVATE_CALL_PUSH_TO_TALK", WtcLog.LOG_CATEGORIES.DATA);
                // With the button held, arg1 1 with an OK code gives PRIVATECALL_PRESSED, and any
                // other result ends in ERROR_PRESSED. Released always gives
                // PRIVATECALL_NOT_PRESSED.
                if (buttonPressed) {
                    if (msg.arg1 == 1) { // set the private call talking state only when the server allows ptt on
                        final WaveSessionEvent.WaveSessionEventPhoneCallPushToTalk callPushToTalkOn = (WaveSessionEvent.WaveSessionEventPhoneCallPushToTalk) msg.obj;
                        if(callPushToTalkOn.mErrorCode.isOK()){
                            setPushToTalkManagerState(PRIVATECALL_PRESSED);
                        } else {
                            setPushToTalkManagerState(ERROR_PRESSED);
                        }
                    } else if (mCurrentState != ERROR_PRESSED && msg.arg1 == 0 && !buttonPressed) {
                        setPushToTalkManagerState(PRIVATECALL_NOT_PRESSED);
                    } else {
                        WtcLog.info(TAG, "PRIVATE_CALL_PUSH_TO_TALK: state loss? on==false : mCurrentState==" + getPushToTalkManagerStateText(mCurrentState) + " buttonPressed=" + buttonPressed, WtcLog.LOG_CATEGORIES.DATA);
                        setPushToTalkManagerState(ERROR_PRESSED);
                    }
                } else {
                    setPushToTalkManagerState(PRIVATECALL_NOT_PRESSED);
                }
                if (msg.obj != null) {
                    final WaveSessionEvent.WaveSessionEventPhoneCallPushToTalk callPushToTalk = (WaveSessionEvent.WaveSessionEventPhoneCallPushToTalk) msg.obj;
                    // Error code 62 in the event also stops queued audio.
                    if (callPushToTalk.mErrorCode.getErrorCode() == 62) {
                        mPlatformManager.queueAudio(false);
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Records the physical button state and adjusts mCurrentState. Nothing changes while an
     * endpoint call is connecting but not yet connected. Channel mode wins over endpoint mode
     * here. Example: nothing selected and no call, a press gives ERROR_PRESSED with the error
     * sound and a release gives NOT_PRESSED.
     */
    public void buttonPress(boolean checkButtonPress){
        buttonPressed = checkButtonPress;

        // Leave the state alone while a private call is still connecting
        boolean prematureSetPushToTalkManagerState = false;
        if(mSelectedEndpoint != null && !isInConnectedPrivateCall && isInConnectingState()){
            prematureSetPushToTalkManagerState = true;
        }

        if(!prematureSetPushToTalkManagerState) {

            if (mSelectedChannel != null) {
                if (buttonPressed == false) {
                    // Releasing after an error in channel mode returns to NOT_PRESSED and clears
                    // the remembered error.
                    if (mErrorState == ERROR_PRESSED) {
                        setPushToTalkManagerState(NOT_PRESSED);
                        mErrorState = RESET;
                    }
                }
            } else if (mSelectedEndpoint != null) {
                // Endpoint mode: releasing after an error, or releasing in a connected call,
                // returns to PRIVATECALL_NOT_PRESSED or NOT_PRESSED depending on whether the call
                // is connected.
                if (buttonPressed == false && mCurrentState == ERROR_PRESSED) {

                    if (isInConnectedPrivateCall) {
                        setPushToTalkManagerState(PRIVATECALL_NOT_PRESSED);
                    } else {
                        setPushToTalkManagerState(NOT_PRESSED);
                    }
                } else if(buttonPressed == false && isInConnectedPrivateCall){
                    setPushToTalkManagerState(PRIVATECALL_NOT_PRESSED);
                }
            } else if (isInConnectedPrivateCall == false && mSelectedChannel == null && mSelectedEndpoint == null) { //no selected channel/endpoint, user will get an error.
                if (checkButtonPress == false) {
                    setPushToTalkManagerState(NOT_PRESSED);
                } else{
                    setPushToTalkManagerState(ERROR_PRESSED);
                }
            }
        }
    }

    public void stopConnectingSoundIfPossible(final Message msg){
        int returnVal = msg.what;
        WtcLog.debug(TAG, "Message received: " + msg.what + " (attempting to stop trying)", (WtcLog.LOG_CATEGORIES.DATA));
        // Only events 121, 123, 120 and 124 stop the trying tick and the connecting timer.
        // connectingHandlerSet stays true, so a later 618 does not re-arm until
        // clearSoundsAndCallbacks runs.
        if(returnVal == 121 || returnVal == 123 || returnVal == 120 || returnVal == 124){
            WtcLog.debug(TAG, "Trying stopped playing", (WtcLog.LOG_CATEGORIES.DATA));
            if (mSession != null) {
                mSession.removeMessageFromQueue(610);
            }
            mConnectingHandler.removeCallbacks(mConnectingRunnable);
        }
    }

    /**
     * The Context passed to the constructor must implement this interface.
     */
    public interface EndpointModeManager
    {
        public boolean getIsInEndpointMode();
    }
}
