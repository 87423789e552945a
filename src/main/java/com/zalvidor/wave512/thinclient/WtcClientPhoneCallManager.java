package com.zalvidor.wave512.thinclient;

import com.zalvidor.wave512.thinclient.logging.WtcLog;
import com.zalvidor.wave512.thinclient.protocol.WtcpConstants;
import com.zalvidor.wave512.thinclient.protocol.headers.WtcpControlHeader;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpCallAnswer;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpCallDtmf;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpCallHangup;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpCallInfo;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpCallOffer;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpCallProgress;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpErrorCode;
import com.zalvidor.wave512.thinclient.util.WtcInt32;
import com.zalvidor.wave512.thinclient.util.WtcIntegerObjectMapPlatform;
import com.zalvidor.wave512.thinclient.util.WtcString;

/**
 * Manages phone calls.
 */
public class WtcClientPhoneCallManager
{
    private static final String TAG = WtcLog.TAG(WtcClientPhoneCallManager.class);
    private final WtcClient mClient;
    private final WtcClientListener mListener;
    /**
     * mSyncLock guards the three maps and mPhoneCallConnected. Every listener callback in this
     * class is made after the lock is released, so a listener may call back into the manager
     * without deadlocking on it.
     */
    private final Object mSyncLock = new Object();
    private WtcClientPhoneCall mPhoneCallConnected;
    /**
     * Maps callId to WtcClientPhoneCall. Entries are added by an OK make response or by an offer
     * on a known line, and removed only by onCallHangup(int).
     */
    private final WtcIntegerObjectMapPlatform mPhoneCalls = new WtcIntegerObjectMapPlatform();
    /**
     * Maps a call make transaction ID to its CallMakeWrapper. Entries are added by call() and
     * removed by the matching response or by reset().
     */
    private final WtcIntegerObjectMapPlatform mCallMakeTransactionIdToCallMakeWrapper = new WtcIntegerObjectMapPlatform();
    /**
     * Maps a DTMF transaction ID to its CallDtmfWrapper. Entries are added by dtmf() and removed
     * by the matching response or by reset().
     */
    private final WtcIntegerObjectMapPlatform mCallDtmfTransactionIdToCallDtmfWrapper = new WtcIntegerObjectMapPlatform();

    /**
     * WtcClientPhoneCallManager constructor.
     *
     * @param client
     *            WtcClient; must not be null.
     * @param listener
     *            WtcClientListener; must not be null.
     */
    protected WtcClientPhoneCallManager (WtcClient client, WtcClientListener listener)
    {
        // These checks mean mListener and mClient are always set for the lifetime of the manager.
        if (client == null)
        {
            throw new IllegalArgumentException("client cannot be null");
        }

        if (listener == null)
        {
            throw new IllegalArgumentException("listener cannot be null");
        }

        mClient = client;
        mListener = listener;
    }

    /**
     * Resets the connected call and the pending call make and DTMF transactions.
     **/
    protected void reset ()
    {
        WtcLog.info(WtcClientPhoneCallManager.TAG, "+reset()");

        synchronized (mSyncLock)
        {
            // mPhoneCalls and sentCallMakeMessage are left as they are. Responses to cleared
            // transactions later take the unmatched path in onCallMake and onCallDtmf.
            mPhoneCallConnected = null;
            mCallMakeTransactionIdToCallMakeWrapper.clear();
            mCallDtmfTransactionIdToCallDtmfWrapper.clear();
        }

        WtcLog.info(WtcClientPhoneCallManager.TAG, "-reset()");
    }

    /**
     * Determines if a phone call is in progress or connected.
     *
     * @return boolean true if a phone call is in progress or connected
     */
    public boolean getIsCallInProgressOrConnected ()
    {
        synchronized (mSyncLock)
        {
            // Pending call make transactions count too, so this is true from a successful call()
            // until its response removes the entry. It also counts offered calls that are not yet
            // answered.
            boolean result =
                    ((mPhoneCallConnected != null) || (mPhoneCalls.size() > 0) || (mCallMakeTransactionIdToCallMakeWrapper.size() > 0));

            return result;
        }
    }

    /**
     * Retrieves the connected phone call.
     *
     * @return {@link WtcClientPhoneCall}
     */
    public WtcClientPhoneCall getConnectedPhoneCall ()
    {
        synchronized (mSyncLock)
        {
            return mPhoneCallConnected;
        }
    }

    /**
     * Retrieves a phone call given a call ID.
     *
     * @param callId
     *            int call ID
     *
     * @return {@link WtcClientPhoneCall} if found; otherwise null.
     */
    private WtcClientPhoneCall getPhoneCall (int callId)
    {
        synchronized (mSyncLock)
        {
            // Returns null for an ID never added or already removed by a hangup.
            return (WtcClientPhoneCall)mPhoneCalls.get(callId);
        }
    }

    /**
     * Perform a call using the phone line number. Uses
     * {@link WtcpConstants.WtcpCallType} for the callType parameter.
     *
     * @param callType
     *            byte call type (see WtcpCallType)
     * @param phoneLineNumber
     *            String phone line number used to perform the call
     * @param remoteNumber
     *            String number of remote destination
     * @param remoteName
     *            String name of the remote destination, to be displayed along
     *            with the remote number. Pass in null if not used.
     *
     * @return Integer transaction ID; null if failure occurs.
     */
    protected Integer call (byte callType, String phoneLineNumber, String remoteNumber, String remoteName)
    {
        Integer result = null;

        // Null is returned, and nothing is sent, when there is no line manager or the line number
        // is unknown. The call make flag is not touched in that case.
        WtcClientPhoneLineManager phoneLineManager = mClient.getPhoneLineManager();

        if (phoneLineManager != null)
        {
            WtcClientPhoneLine phoneLine = phoneLineManager.getPhoneLine(phoneLineNumber);

            if (phoneLine != null)
            {
                // A pending call make blocks this as well, and null is returned then too.
                result = call(phoneLine, callType, remoteNumber, remoteName);
            }
        }

        return result;
    }

    /**
     * Perform a call using a given phone line. Uses
     * {@link WtcpConstants.WtcpCallType} for the callType
     * parameter.
     *
     * @param phoneLine
     *            WtcClientPhoneLine used to perform the call
     * @param callType
     *            byte call type (from {@link WtcpConstants.WtcpCallType})
     * @param remoteNumber
     *            String number of remote destination
     * @param remoteName
     *            String name of the remote destination, to be displayed along
     *            with the remote number. Pass in null if not used.
     *
     * @return Integer transaction ID; null if failure occurs.
     */
    protected Integer call (WtcClientPhoneLine phoneLine, byte callType, String remoteNumber, String remoteName)
    {
        Integer transactionID = null;
        String logMethodSignatureString =
                "call(" + "phoneLine=" + phoneLine + ", callType=" + WtcpConstants.WtcpCallType.toString(callType) +
                ", remoteNumber=" + WtcString.quote(remoteNumber) + ", remoteName=" + WtcString.quote(remoteName) +
                ")";

        try
        {
            WtcLog.info(TAG, "+" + logMethodSignatureString, WtcLog.LOG_CATEGORIES.DATA);

            // While this flag is set, any further call() returns null without sending anything.
            // It is set only when the stack sent the call make (a transaction ID came back), is
            // cleared only by onCallMake, onCallProgress and onCallHangup(hdr, ...), and is read
            // and written outside mSyncLock.
            if (!sentCallMakeMessage)
            {
                transactionID = phoneLine.getStack().sendCallMake(callType, phoneLine.getNumber(), remoteNumber);

                sentCallMakeMessage = (transactionID != null);
            }

            if (transactionID != null)
            {
                // Save the call wrapper, to be retrieved if a
                // CallMakeResponse comes.
                CallMakeWrapper callMakeWrapper = new CallMakeWrapper(phoneLine, callType, remoteName);

                synchronized (mSyncLock)
                {
                    mCallMakeTransactionIdToCallMakeWrapper.put(
                            transactionID.intValue(),
                            callMakeWrapper);
                }
            }
        }
        finally
        {
            WtcLog.info(
                    TAG,
                    "-" + logMethodSignatureString + "; return " + transactionID,
                    WtcLog.LOG_CATEGORIES.DATA);
        }

        return transactionID;
    }

    /**
     * Used to hold Pending Call Origination transaction data.
     */
    public static class CallMakeWrapper
    {
        /**
         * These values are kept from the call() request until its make response arrives, then
         * passed to the new call object or to onCallMakeError.
         */
        public final WtcClientPhoneLine mPhoneLine;
        public final byte mCallType;
        public final String mRemoteName;

        public CallMakeWrapper (WtcClientPhoneLine phoneLine, byte callType, String remoteName)
        {
            mPhoneLine = phoneLine;
            mCallType = callType;
            mRemoteName = remoteName;
        }
    }

    // set to true after requesting a call to avoid sending a second
    // call make message
    private boolean sentCallMakeMessage;

    /**
     * Handles callMake. This is a call make response.
     * <p>
     * You should only receive this if
     * {@link #call(WtcClientPhoneLine, byte, String, String)} or
     * {@link #call(byte, String, String, String)} was previously invoked.
     *
     * @param hdr
     *            {@link WtcpControlHeader}
     * @param callInfo
     *            The {@link WtcpCallInfo}
     */
    public void onCallMake (WtcpControlHeader hdr, WtcpCallInfo callInfo)
    {
        String logMethodSignatureString = "onCallMake(" +
                "..." +
                ", callInfo=" + callInfo +
                ")";
        // The flag is computed before the try block so the finally block can log at the same level
        // as the opening line.
        final boolean okay = callInfo.errorCode.isOK();
        sentCallMakeMessage = false;

        try
        {
            if (okay)
            {
                WtcLog.info(TAG, "+" + logMethodSignatureString, WtcLog.LOG_CATEGORIES.DATA);
            }
            else
            {
                WtcLog.warn(TAG, "+" + logMethodSignatureString, WtcLog.LOG_CATEGORIES.DATA);
            }

            int transactionId = hdr.transactionIDAndContinuationBit.getTransactionId();
            CallMakeWrapper callMakeWrapper;

            synchronized (mSyncLock)
            {
                // Removing the entry means each transaction ID is matched at most once. A
                // duplicate response, or one that arrives after reset() cleared the map, finds no
                // wrapper.
                callMakeWrapper =
                        (CallMakeWrapper)mCallMakeTransactionIdToCallMakeWrapper.remove(transactionId);
            }

            boolean handled = false;

            if (callMakeWrapper != null)
            {
                if (okay)
                {
                    final int callId = callInfo.callId;
                    // The wrapper carries the phone line, call type and remote name given to
                    // call() into the new call object.
                    WtcClientPhoneCall phoneCall = new WtcClientPhoneCall(this, callMakeWrapper, callInfo);

                    synchronized (mSyncLock)
                    {
                        // From here on the call is keyed by the server's callId. Later progress,
                        // answer, DTMF, push to talk and hangup messages all look it up by that
                        // ID.
                        mPhoneCalls.put(callId, phoneCall);
                    }

                    if (mListener != null)
                    {
                        handled =
                                mListener.onCallMake(
                                        mClient,
                                        hdr.getOpType(),
                                        hdr.transactionIDAndContinuationBit.getTransactionId(),
                                        phoneCall);
                    }
                }
                else
                {
                    if (mListener != null)
                    {
                        handled =
                                mListener.onCallMakeError(
                                        mClient,
                                        hdr.getOpType(),
                                        hdr.transactionIDAndContinuationBit.getTransactionId(),
                                        callMakeWrapper.mCallType,
                                        callMakeWrapper.mPhoneLine,
                                        callInfo.remoteNumber,
                                        callMakeWrapper.mRemoteName,
                                        callInfo.errorCode);
                    }
                }
            }
            else
            {
                // With no wrapper, no WtcClientPhoneCall is created even for an OK response.
                // mPhoneCalls is left unchanged and only the raw callInfo reaches the listener.
                WtcLog
                        .error(TAG, "mCallMakeTransactionIdToCallMakeInfo.remove(" +
                                transactionId + ") returned null!", WtcLog.LOG_CATEGORIES.DATA);
            }

            // The raw callback runs whenever the typed callback returned false or was not made: no
            // wrapper, or no listener. The handlers below follow the same pattern.
            if (handled == false)
            {
                if (mListener != null)
                {
                    mListener.onCallMake(
                            mClient,
                            hdr.getOpType(),
                            hdr.transactionIDAndContinuationBit.getTransactionId(),
                            callInfo);
                }
            }
        }
        finally
        {
            if (okay)
            {
                WtcLog.info(TAG, "-" + logMethodSignatureString, WtcLog.LOG_CATEGORIES.DATA);
            }
            else
            {
                WtcLog.warn(TAG, "-" + logMethodSignatureString, WtcLog.LOG_CATEGORIES.DATA);
            }
        }
    }

    /**
     * Handles a callProgress notification.
     *
     * @param hdr
     *            The {@link WtcpControlHeader}
     * @param callProgress
     *            The {@link WtcpCallProgress}
     */
    public void onCallProgress (WtcpControlHeader hdr, WtcpCallProgress callProgress)
    {
        try
        {
            WtcLog.info(TAG, "+onCallProgress(" +
                    "..." +
                    ", callProgress=" + callProgress +
                    ")", WtcLog.LOG_CATEGORIES.DATA);

            final int callId = callProgress.callId;
            // Any progress report clears the call make flag, so a new call() can send before the
            // call ends.
            sentCallMakeMessage = false;
            boolean handled = false;
            WtcClientPhoneCall phoneCall = getPhoneCall(callId);

            if (phoneCall != null)
            {
                // The progress state is recorded even when there is no listener or the progress
                // value is not 1, 2 or 3.
                phoneCall.setCallProgressState(callProgress.progress);

                if (mListener != null)
                {
                    switch (callProgress.progress)
                    {
                        // proceeding
                        case 1:
                            handled =
                                    mListener.onCallProceeding(
                                            mClient,
                                            hdr.getOpType(),
                                            hdr.transactionIDAndContinuationBit
                                                    .getTransactionId(),
                                            phoneCall);
                            break;

                        // ringing
                        case 2:
                            handled =
                                    mListener.onCallRinging(
                                            mClient,
                                            hdr.getOpType(),
                                            hdr.transactionIDAndContinuationBit
                                                    .getTransactionId(),
                                            phoneCall);
                            break;

                        // connected
                        case 3:
                            // The call is stored before the listener runs, so
                            // getConnectedPhoneCall() already returns it inside onCallConnected.
                            synchronized (mSyncLock)
                            {
                                mPhoneCallConnected = phoneCall;
                            }

                            handled =
                                    mListener.onCallConnected(
                                            mClient,
                                            hdr.getOpType(),
                                            hdr.transactionIDAndContinuationBit
                                                    .getTransactionId(),
                                            phoneCall,
                                            callProgress);
                            break;

                        // An unrecognised progress value leaves handled false, so the raw
                        // onCallProgress callback still receives the message.
                        default:
                            WtcLog.error(TAG, "onCallProgress: UNKNOWN progress=" +
                                    callProgress.progress, WtcLog.LOG_CATEGORIES.DATA);
                            break;
                    }
                }
            }

            // If the call ID is unknown, the typed callbacks are skipped and only the raw
            // callProgress is delivered.
            if (handled == false)
            {
                if (mListener != null)
                {
                    mListener.onCallProgress(mClient, hdr.getOpType(),
                            hdr.transactionIDAndContinuationBit.getTransactionId(),
                            callProgress);
                }
            }
        }
        finally
        {
            WtcLog.info(TAG, "-onCallProgress(" +
                    "..." +
                    ", callProgress=" + callProgress +
                    ")", WtcLog.LOG_CATEGORIES.DATA);
        }
    }

    /**
     * Handles onCallOffer.
     *
     * @param hdr
     *            The {@link WtcpControlHeader}
     * @param callOffer
     *            The {@link WtcpCallOffer}
     */
    protected void onCallOffer (WtcpControlHeader hdr, WtcpCallOffer callOffer)
    {

        try
        {
            WtcLog.info(TAG, "+onCallOffer(" +
                    "..." +
                    ", callOffer=" + callOffer +
                    ")", WtcLog.LOG_CATEGORIES.DATA);

            final int callId = callOffer.callId;
            WtcClientPhoneCall phoneCall = null;

            WtcClientPhoneLineManager phoneLineManager = mClient.getPhoneLineManager();

            if (phoneLineManager != null)
            {
                // Only offers whose callee matches a known phone line become tracked calls. Any
                // other offer reaches the listener only in raw form, and later messages for its
                // call ID find no call.
                String phoneLineNumber = callOffer.callee;
                WtcClientPhoneLine phoneLine = phoneLineManager.getPhoneLine(phoneLineNumber);

                if (phoneLine != null)
                {
                    phoneCall = new WtcClientPhoneCall(this, phoneLine, callOffer);

                    synchronized (mSyncLock)
                    {
                        mPhoneCalls.put(callId, phoneCall);
                    }
                }
            }

            boolean handled = false;

            if (phoneCall != null)
            {
                if (mListener != null)
                {
                    handled =
                            mListener.onCallOffer(mClient, hdr.getOpType(),
                                    hdr.transactionIDAndContinuationBit.getTransactionId(),
                                    phoneCall);
                }
            }

            if (handled == false)
            {
                if (mListener != null)
                {
                    mListener.onCallOffer(mClient, hdr.getOpType(),
                            hdr.transactionIDAndContinuationBit.getTransactionId(), callOffer);
                }
            }
        }
        finally
        {
            WtcLog.info(TAG, "-onCallOffer(" +
                    "..." +
                    ", callOffer=" + callOffer +
                    ")", WtcLog.LOG_CATEGORIES.DATA);
        }
    }

    /**
     * Answers a phone call. Use
     * {@link #answer(com.zalvidor.wave512.thinclient.WtcClientPhoneCall)}
     * if you already have a {@link WtcClientPhoneCall} object.
     *
     * @param callId
     *            The call ID of the call to answer
     *
     * @return A transaction ID that may be used to associate this invocation
     *         with its {@link WtcClientListener} callback; null if the call is not found.
     */
    protected Integer answer (int callId)
    {
        Integer transactionID = null;
        WtcClientPhoneCall phoneCall = getPhoneCall(callId);

        if (phoneCall != null)
        {
            transactionID = answer(phoneCall);
        }

        return transactionID;
    }

    /**
     * Answers a phone call.
     *
     * @param phoneCall
     *            The {@link WtcClientPhoneCall} to answer
     *
     * @return A transaction ID that may be used to associate this invocation
     *         with its {@link WtcClientListener} callback.
     *
     * @throws NullPointerException
     *             if phoneCall is null.
     */
    public Integer answer (WtcClientPhoneCall phoneCall)
    {
        Integer transactionID = null;

        try
        {
            WtcLog.info(TAG, "+answer(" +
                    "phoneCall=" + phoneCall +
                    ")", WtcLog.LOG_CATEGORIES.DATA);

            // Answering changes no local state. The result arrives later through onCallAnswer.
            transactionID = phoneCall.getStack().sendCallAnswer(phoneCall.getCallId());
        }
        finally
        {
            WtcLog.info(TAG, "-answer(" +
                    "phoneCall=" + phoneCall +
                    ")" +
                    "; return " + transactionID, WtcLog.LOG_CATEGORIES.DATA);
        }

        return transactionID;
    }

    /**
     * Handles onCallAnswer.
     * <p>
     * If the error code is OK, the call has been answered.
     * </p>
     *
     * @param hdr
     *            The {@link WtcpControlHeader}
     * @param callAnswer
     *            The {@link WtcpCallAnswer}
     */
    protected void onCallAnswer (WtcpControlHeader hdr, WtcpCallAnswer callAnswer)
    {
        String logMethodSignatureString = "onCallAnswer(" +
                "..." +
                ", callAnswer=" + callAnswer +
                ")";
        WtcpErrorCode errorCode = callAnswer.errorCode;
        final boolean okay = errorCode.isOK();
        try
        {
            if (okay)
            {
                WtcLog.info(TAG, "+" + logMethodSignatureString, WtcLog.LOG_CATEGORIES.DATA);
            }
            else
            {
                WtcLog.warn(TAG, "+" + logMethodSignatureString, WtcLog.LOG_CATEGORIES.DATA);
            }

            final int callId = callAnswer.callId;
            boolean handled = false;
            // For an unknown call ID, or when the typed callback returns false, only the raw
            // callAnswer is delivered.
            WtcClientPhoneCall phoneCall = getPhoneCall(callId);

            if (phoneCall != null)
            {
                if (okay)
                {
                    if (mListener != null)
                    {
                        handled =
                                mListener.onCallAnswered(mClient, hdr.getOpType(),
                                        hdr.transactionIDAndContinuationBit.getTransactionId(),
                                        phoneCall);
                    }

                }
                else
                {
                    if (mListener != null)
                    {
                        handled =
                                mListener.onCallAnswerError(mClient, hdr.getOpType(),
                                        hdr.transactionIDAndContinuationBit.getTransactionId(),
                                        phoneCall, errorCode);
                    }
                }
            }

            if (handled == false)
            {
                if (mListener != null)
                {
                    mListener.onCallAnswer(mClient, hdr.getOpType(),
                            hdr.transactionIDAndContinuationBit.getTransactionId(), callAnswer);
                }
            }
        }
        finally
        {
            if (okay)
            {
                WtcLog.info(TAG, "-" + logMethodSignatureString, WtcLog.LOG_CATEGORIES.DATA);
            }
            else
            {
                WtcLog.warn(TAG, "-" + logMethodSignatureString, WtcLog.LOG_CATEGORIES.DATA);
            }
        }
    }

    /**
     * Hang up a phone call. Use
     * {@link #hangup(com.zalvidor.wave512.thinclient.WtcClientPhoneCall)}
     * if you already have a {@link WtcClientPhoneCall} object.
     *
     * @param callId
     *            The call ID of the call to hang up
     *
     * @return A transaction ID that may be used to associate this invocation
     *         with its {@link WtcClientListener} callback; null if the call is not found.
     */
    public Integer hangup (int callId)
    {
        Integer transactionID = null;
        // Unknown IDs return null and send nothing. In the same way, answer, dtmf and pushToTalk
        // by ID return null for an unknown call.
        WtcClientPhoneCall phoneCall = getPhoneCall(callId);

        if (phoneCall != null)
        {
            transactionID = hangup(phoneCall);
        }

        return transactionID;
    }

    /**
     * Hangs up a phone call.
     *
     * @param phoneCall
     *            The {@link WtcClientPhoneCall} to hangup
     *
     * @return A transaction ID that may be used to associate this invocation
     *         with its {@link WtcClientListener} callback; -1 if sending failed.
     *
     * @throws NullPointerException
     *             if phoneCall is null.
     */
    public Integer hangup (WtcClientPhoneCall phoneCall)
    {
        Integer transactionID = null;

        try
        {
            WtcLog.info(TAG, "+hangup(" +
                    "phoneCall=" + phoneCall +
                    ")", WtcLog.LOG_CATEGORIES.DATA);

            int callId = phoneCall.getCallId();

            // The call object is told about the hangup before the request is sent, so its own
            // state changes even if sendCallHangup returns null.
            phoneCall.onCallHangup();

            transactionID = phoneCall.getStack().sendCallHangup(callId);

            // The return value is never null. For example, if sending fails the caller and the
            // listener both receive transaction ID -1.
            if (transactionID == null)
            {
                transactionID = new Integer(-1);
            }

            // Cleanup the call first.
            onCallHangup(callId);

            // By this point the call has already been removed from mPhoneCalls and, if it was
            // connected, from mPhoneCallConnected. The listener therefore sees it as gone and
            // getIsCallInProgressOrConnected() no longer counts it. The listener is told now,
            // without waiting for the server response. onCallHangup(hdr, ...) passes only
            // unsolicited hangups on, so the response to this request does not reach the listener
            // a second time.
            if (mListener != null)
            {
                boolean handled =
                        mListener.onCallHangup(
                                mClient,
                                1,
                                transactionID.intValue(),
                                phoneCall);

                if (handled == false)
                {
                    // No server message exists yet, so an OK hangup is built here for the raw
                    // fallback callback. It is built with OK even when sending failed and the
                    // transaction ID is -1.
                    WtcpCallHangup callHangup = new WtcpCallHangup(callId, WtcpErrorCode.OK);

                    mListener.onCallHangup(
                            mClient,
                            1,
                            transactionID.intValue(),
                            callHangup);
                }
            }
        }
        finally
        {
            WtcLog.info(TAG, "-hangup(" +
                    "phoneCall=" + phoneCall +
                    ")" +
                    "; return " + transactionID, WtcLog.LOG_CATEGORIES.DATA);
        }

        return transactionID;
    }

    /**
     * Remove the call from the call collections.
     *
     * @param callId
     *            Call ID to remove.
     *
     * @return An instance of WtcClientPhoneCall, or null if not found.
     */
    private WtcClientPhoneCall onCallHangup (int callId)
    {
        synchronized (mSyncLock)
        {
            WtcClientPhoneCall phoneCall = (WtcClientPhoneCall)mPhoneCalls.remove(callId);

            // The connected call is cleared only when the IDs match. Hanging up a different call
            // leaves the connected call in place.
            if ((mPhoneCallConnected != null) && (mPhoneCallConnected.getCallId() == callId))
            {
                mPhoneCallConnected = null;
            }

            return phoneCall;
        }
    }

    /**
     * Handles onCallHangup.
     *
     * @param hdr
     *            The {@link WtcpControlHeader}
     * @param callHangup
     *            The {@link WtcpCallHangup}
     */
    protected void onCallHangup (WtcpControlHeader hdr, WtcpCallHangup callHangup)
    {
        String logMethodSignatureString = "onCallHangup(" +
                "..." +
                ", callHangup=" + callHangup +
                ")";
        WtcpErrorCode errorCode = callHangup.errorCode;
        final boolean okay = errorCode.isOK();

        try
        {
            if (okay)
            {
                WtcLog.info(TAG, "+" + logMethodSignatureString, WtcLog.LOG_CATEGORIES.DATA);
            }
            else
            {
                WtcLog.warn(TAG, "+" + logMethodSignatureString, WtcLog.LOG_CATEGORIES.DATA);
            }

            final int callId = callHangup.callId;
            // The call is removed for solicited and unsolicited hangups alike. If the call ID is
            // unknown, null comes back and only the raw callHangup can reach the listener.
            WtcClientPhoneCall phoneCall = onCallHangup(callId);
            // Clearing the flag lets a new call() send again after any hangup. This includes the
            // hangup of an outgoing call whose make response never arrived.
            sentCallMakeMessage = false;

            // Only an unsolicited hangup is passed on to the listener.
            if (hdr.isUnsolicited())
            {
                boolean handled = false;

                if (phoneCall != null)
                {
                    // The call object is told here only for unsolicited hangups. For a local
                    // hangup, hangup(phoneCall) has already done this.
                    phoneCall.onCallHangup();

                    if (mListener != null)
                    {
                        handled =
                                mListener.onCallHangup(
                                        mClient,
                                        hdr.getOpType(),
                                        hdr.transactionIDAndContinuationBit.getTransactionId(),
                                        phoneCall);
                    }
                }

                if (handled == false)
                {
                    if (mListener != null)
                    {
                        mListener.onCallHangup(mClient, hdr.getOpType(),
                                hdr.transactionIDAndContinuationBit.getTransactionId(), callHangup);
                    }
                }
            }
        }
        finally
        {
            if (okay)
            {
                WtcLog.info(TAG, "-" + logMethodSignatureString, WtcLog.LOG_CATEGORIES.DATA);
            }
            else
            {
                WtcLog.warn(TAG, "-" + logMethodSignatureString, WtcLog.LOG_CATEGORIES.DATA);
            }
        }
    }

    /**
     * Sends digits during a phone call. Use
     * {@link #dtmf(com.zalvidor.wave512.thinclient.WtcClientPhoneCall, String)}
     * if you already have a {@link WtcClientPhoneCall} object.
     *
     * @param callId
     *            The call ID
     * @param digits
     *            The digits to send
     *
     * @return A transaction ID that may be used to associate this invocation
     *         with its {@link WtcClientListener} callback; null if the call is not found.
     */
    public Integer dtmf (int callId, String digits)
    {
        Integer transactionID = null;
        WtcClientPhoneCall phoneCall = getPhoneCall(callId);

        if (phoneCall != null)
        {
            transactionID = dtmf(phoneCall, digits);
        }

        return transactionID;
    }

    /**
     * Sends digits during a phone call.
     *
     * @param phoneCall
     *            The {@link WtcClientPhoneCall} object
     * @param digits
     *            The digits to send
     *
     * @return A transaction ID that may be used to associate this invocation
     *         with its {@link WtcClientListener} callback.
     *
     * @throws NullPointerException
     *             if phoneCall is null.
     */
    public Integer dtmf (WtcClientPhoneCall phoneCall, String digits)
    {
        Integer transactionID = null;

        try
        {
            WtcLog.info(
                    TAG,
                    "+dtmf(phoneCall=" + phoneCall + ", digits=" + WtcString.quote(digits) + ")",
                    WtcLog.LOG_CATEGORIES.DATA);

            transactionID = phoneCall.getStack().sendCallDtmf(phoneCall.getCallId(), digits);

            // Only sent requests are recorded. When sending fails, null is returned and no
            // response is expected.
            if (transactionID != null)
            {
                // Save the call wrapper, to be retrieved if a
                // CallDtmfResponse comes.
                CallDtmfWrapper callDtmfWrapper = new CallDtmfWrapper(phoneCall, digits);

                synchronized (mSyncLock)
                {
                    mCallDtmfTransactionIdToCallDtmfWrapper.put(
                            transactionID.intValue(),
                            callDtmfWrapper);
                }
            }
        }
        finally
        {
            WtcLog.info(
                    TAG,
                    "-dtmf(phoneCall=" + phoneCall + ", digits=" + WtcString.quote(digits) + ")" +
                    "; return " + transactionID,
                    WtcLog.LOG_CATEGORIES.DATA);
        }

        return transactionID;
    }

    /**
     * Handles the response to a sent DTMF request.
     *
     * @param hdr
     *            The {@link WtcpControlHeader}
     * @param errorCode
     *            The {@link WtcpErrorCode}
     */
    protected void onCallDtmf (WtcpControlHeader hdr, WtcpErrorCode errorCode)
    {
        String logMethodSignatureString = "onCallDtmf(" +
                "..." +
                ", errorCode=" + errorCode +
                ")";
        final boolean okay = errorCode.isOK();

        try
        {
            if (okay)
            {
                WtcLog.info(TAG, "+" + logMethodSignatureString, WtcLog.LOG_CATEGORIES.DATA);
            }
            else
            {
                WtcLog.warn(TAG, "+" + logMethodSignatureString, WtcLog.LOG_CATEGORIES.DATA);
            }

            int transactionId = hdr.transactionIDAndContinuationBit.getTransactionId();
            CallDtmfWrapper callDtmfWrapper;

            synchronized (mSyncLock)
            {
                // The wrapper is removed whether the response is OK or an error, so each DTMF
                // transaction is reported once.
                callDtmfWrapper =
                        (CallDtmfWrapper)mCallDtmfTransactionIdToCallDtmfWrapper
                                .remove(transactionId);
            }

            boolean handled = false;

            if (callDtmfWrapper != null)
            {
                if (mListener != null)
                {
                    // The call and digits come from the stored wrapper, because this response
                    // carries only the error code.
                    handled = mListener.onCallDtmf(
                            mClient,
                            hdr.getOpType(),
                            hdr.transactionIDAndContinuationBit.getTransactionId(),
                            callDtmfWrapper.mPhoneCall,
                            callDtmfWrapper.mDigits,
                            errorCode);
                }
            }
            else
            {
                WtcLog
                        .error(TAG, "mCallDtmfTransactionIdToCallDtmfInfo.remove(" +
                                transactionId + ") returned null!", WtcLog.LOG_CATEGORIES.DATA);
            }

            if (handled == false)
            {
                if (mListener != null)
                {
                    mListener.onCallDtmf(
                            mClient,
                            hdr.getOpType(),
                            hdr.transactionIDAndContinuationBit.getTransactionId(),
                            errorCode);
                }
            }
        }
        finally
        {
            if (okay)
            {
                WtcLog.info(TAG, "-" + logMethodSignatureString, WtcLog.LOG_CATEGORIES.DATA);
            }
            else
            {
                WtcLog.warn(TAG, "-" + logMethodSignatureString, WtcLog.LOG_CATEGORIES.DATA);
            }
        }
    }

    /**
     * Handles onCallDtmf notification.
     *
     * @param hdr
     *            The {@link WtcpControlHeader}
     * @param callDtmf
     *            The {@link WtcpCallDtmf}
     */
    protected void onCallDtmf (WtcpControlHeader hdr, WtcpCallDtmf callDtmf)
    {
        try
        {
            WtcLog.info(TAG, "+onCallDtmf(" +
                    "..." +
                    ", callDtmf=" + callDtmf +
                    ")", WtcLog.LOG_CATEGORIES.DATA);

            final int callId = callDtmf.callId;
            boolean handled = false;
            WtcClientPhoneCall phoneCall = getPhoneCall(callId);

            if (phoneCall != null)
            {
                // This overload handles digits sent by the remote side. The overload taking a
                // WtcpErrorCode handles the response to dtmf().
                phoneCall.onCallDtmf(hdr, callDtmf);

                if (mListener != null)
                {
                    handled =
                            mListener.onCallDtmf(mClient, hdr.getOpType(),
                                    hdr.transactionIDAndContinuationBit.getTransactionId(),
                                    phoneCall, callDtmf.digits);
                }
            }

            if (handled == false)
            {
                if (mListener != null)
                {
                    mListener.onCallDtmf(mClient, hdr.getOpType(),
                            hdr.transactionIDAndContinuationBit.getTransactionId(), callDtmf);
                }
            }
        }
        finally
        {
            WtcLog.info(TAG, "-onCallDtmf(" +
                    "..." +
                    ", callDtmf=" + callDtmf +
                    ")", WtcLog.LOG_CATEGORIES.DATA);
        }
    }

    /**
     * Used to hold pending DTMF transaction data.
     */
    protected static class CallDtmfWrapper
    {
        /**
         * These are kept from dtmf() until the response, so onCallDtmf can report which call and
         * which digits the error code refers to.
         */
        public final WtcClientPhoneCall mPhoneCall;
        public final String mDigits;

        public CallDtmfWrapper (WtcClientPhoneCall phoneCall, String digits)
        {
            mPhoneCall = phoneCall;
            mDigits = digits;
        }
    }

    /**
     * Turns on or off push to talk during a phone call. Use
     * {@link #pushToTalk(WtcClientPhoneCall, boolean)} to turn push to talk on
     * or off for a {@link WtcClientPhoneCall}.
     *
     * @param callId
     *            The call ID
     * @param on
     *            true to turn push to talk on, false to turn it off
     *
     * @return A transaction ID that may be used to associate this invocation
     *         with its {@link WtcClientListener} callback; null if the call is not found.
     */
    public Integer pushToTalk (int callId, boolean on)
    {
        Integer transactionID = null;
        WtcClientPhoneCall phoneCall = getPhoneCall(callId);

        if (phoneCall != null)
        {
            transactionID = pushToTalk(phoneCall, on);
        }

        return transactionID;
    }

    /**
     * Turns on or off push to talk during a phone call.
     *
     * @param phoneCall
     *            The {@link WtcClientPhoneCall} object
     * @param on
     *            true to turn push to talk on, false to turn it off
     *
     * @return A transaction ID that may be used to associate this invocation
     *         with its {@link WtcClientListener} callback.
     *
     * @throws NullPointerException
     *             if phoneCall is null.
     */
    public Integer pushToTalk (WtcClientPhoneCall phoneCall, boolean on)
    {
        Integer transactionID = null;

        try
        {
            WtcLog.info(TAG, "+pushToTalk(" +
                    "phoneCall=" + phoneCall +
                    ", on=" + on +
                    ")", WtcLog.LOG_CATEGORIES.DATA);

            transactionID = phoneCall.getStack().sendCallPushToTalk(phoneCall.getCallId(), on);

            // talk state 1 while the push to talk request is pending, otherwise 0
            if ((transactionID != null) && on)
            {
                phoneCall.setCallTalkState(1);
            }
            else
            {
                // This branch also covers a failed send and on == false. Turning push to talk off
                // drops the talk state to 0 at once, without waiting for the response.
                phoneCall.setCallTalkState(0);
            }
        }
        finally
        {
            WtcLog.info(TAG, "-pushToTalk(" +
                    "phoneCall=" + phoneCall +
                    ", on=" + on +
                    ")" +
                    "; return " + transactionID, WtcLog.LOG_CATEGORIES.DATA);
        }

        return transactionID;
    }

    /**
     * Handles onCallPushToTalkOn.
     * <p>
     * If the error code is OK, push to talk has been turned on for the call;
     * otherwise, an error occurred and push to talk has not been turned on.
     * </p>
     *
     * @param hdr
     *            The {@link WtcpControlHeader}
     * @param callId
     *            The callId
     * @param errorCode
     *            The {@link WtcpErrorCode}
     */
    protected boolean onCallPushToTalkOn (WtcpControlHeader hdr, WtcInt32 callId, WtcpErrorCode errorCode)
    {
        boolean handled = false;
        String logMethodSignatureString = "onCallPushToTalkOn(" +
                "..." +
                ", callId=" + callId +
                ", errorCode=" + errorCode +
                ")";
        final boolean okay = errorCode.isOK();

        try
        {
            if (okay)
            {
                WtcLog.info(TAG, "+" + logMethodSignatureString, WtcLog.LOG_CATEGORIES.DATA);
            }
            else
            {
                WtcLog.warn(TAG, "+" + logMethodSignatureString, WtcLog.LOG_CATEGORIES.DATA);
            }

            WtcClientPhoneCall phoneCall = getPhoneCall(callId.value);

            if (phoneCall != null)
            {
                // For example, pushToTalk(call, true) sets state 1, an OK response here then sets
                // 2, and an error response sets 0.
                phoneCall.setCallTalkState(
                        okay ?
                                2 :
                                0);

                // Unlike the other handlers, this one has no raw fallback when the typed callback
                // returns false; handled is returned to the caller instead. The same holds for
                // onCallPushToTalkOff.
                if (mListener != null)
                {
                    handled =
                            mListener.onCallPushToTalkOn(
                                    mClient,
                                    hdr.getOpType(),
                                    hdr.transactionIDAndContinuationBit.getTransactionId(),
                                    phoneCall,
                                    errorCode);
                }
            }
            else
            {
                WtcLog.warn(TAG, "onCallPushToTalkOn: getPhoneCall(" + callId.value + ") returned null!",
                        WtcLog.LOG_CATEGORIES.DATA);

                // For an unknown call, the listener receives the raw WtcInt32 call ID rather than
                // a call object.
                if (mListener != null)
                {
                    handled =
                            mListener.onCallPushToTalkOn(mClient, hdr.getOpType(), hdr
                                    .transactionIDAndContinuationBit.getTransactionId(), callId,
                                    errorCode);
                }
            }
        }
        finally
        {
            if (okay)
            {
                WtcLog.info(TAG, "-" + logMethodSignatureString, WtcLog.LOG_CATEGORIES.DATA);
            }
            else
            {
                WtcLog.warn(TAG, "-" + logMethodSignatureString, WtcLog.LOG_CATEGORIES.DATA);
            }
        }

        return handled;
    }

    /**
     * Handles onCallPushToTalkOff.
     * <p>
     * If the error code is OK, push to talk has been turned off for the call;
     * otherwise, an error occurred and push to talk has not been turned off.
     * </p>
     *
     * @param hdr
     *            The {@link WtcpControlHeader}
     * @param callId
     *            The callId
     * @param errorCode
     *            The {@link WtcpErrorCode}
     */
    protected boolean onCallPushToTalkOff (WtcpControlHeader hdr, WtcInt32 callId, WtcpErrorCode errorCode)
    {
        boolean handled = false;
        String logMethodSignatureString = "onCallPushToTalkOff(" +
                "..." +
                ", callId=" + callId +
                ", errorCode=" + errorCode +
                ")";
        final boolean okay = errorCode.isOK();

        try
        {
            if (okay)
            {
                WtcLog.info(TAG, "+" + logMethodSignatureString, WtcLog.LOG_CATEGORIES.DATA);
            }
            else
            {
                WtcLog.warn(TAG, "+" + logMethodSignatureString, WtcLog.LOG_CATEGORIES.DATA);
            }

            WtcClientPhoneCall phoneCall = getPhoneCall(callId.value);

            if (phoneCall != null)
            {
                // The state becomes 0 whatever the error code, since pushToTalk(call, false) has
                // already set 0.
                phoneCall.setCallTalkState(0);

                if (mListener != null)
                {
                    handled =
                            mListener.onCallPushToTalkOff(
                                    mClient,
                                    hdr.getOpType(),
                                    hdr.transactionIDAndContinuationBit.getTransactionId(),
                                    phoneCall,
                                    errorCode);
                }
            }
            else
            {
                WtcLog.warn(TAG, "onCallPushToTalkOff: getPhoneCall(" + callId.value + ") returned null!",
                        WtcLog.LOG_CATEGORIES.DATA);

                if (mListener != null)
                {
                    handled =
                            mListener.onCallPushToTalkOff(mClient, hdr.getOpType(), hdr
                                    .transactionIDAndContinuationBit.getTransactionId(), callId,
                                    errorCode);
                }
            }
        }
        finally
        {
            if (okay)
            {
                WtcLog.info(TAG, "-" + logMethodSignatureString, WtcLog.LOG_CATEGORIES.DATA);
            }
            else
            {
                WtcLog.warn(TAG, "-" + logMethodSignatureString, WtcLog.LOG_CATEGORIES.DATA);
            }
        }

        return handled;
    }

}
