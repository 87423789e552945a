/*
 * Tracks one phone call on a WtcClientPhoneLine. The call is built either as outgoing, from a
 * CallMakeWrapper and WtcpCallInfo, or as incoming, from a WtcpCallOffer. Both constructors bind
 * the line to this call through setPhoneCall(this), and onCallHangup resets the progress state to
 * 0 and unbinds it. The progress and talk states are ints read and written under one lock, while
 * answer, hangup, dtmf and pushToTalk delegate to the call manager and return its Integer result.
 * Calls compare and hash by call id alone.
 */
package com.zalvidor.wave512.thinclient;

import com.zalvidor.wave512.thinclient.logging.WtcLog;
import com.zalvidor.wave512.thinclient.protocol.WtcpConstants;
import com.zalvidor.wave512.thinclient.protocol.headers.WtcpControlHeader;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpCallDtmf;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpCallInfo;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpCallOffer;
import com.zalvidor.wave512.thinclient.util.WtcString;

public class WtcClientPhoneCall
  {
	private static final String TAG = WtcLog.TAG(WtcClientPhoneCall.class);
	
	/**
	 * Marks an inbound caller as an endpoint: "EP#Unit7" gives call type 1 and remote name
	 * "Unit7", while "Front Desk" gives type 2 and is kept unchanged.
	 */
	public static final String CALL_TYPE_ENDPOINT_PREFIX = "EP#";

	/**
	 * Holds the talk-state int constants and their text forms; being abstract, it cannot be
	 * instantiated directly.
	 */
	public abstract static class CallTalkState
      {
		/// Call Talk States.
		public static final int OFF = 0;    // Call Off state
		public static final int ONING = 1;  // Call On Request state.
		public static final int ON = 2;     // Call On (transmitting) state.
		public static final int OFFING = 3; // Call Off Request state.
  
		public static String getName(final int talkState)
          {
			final String name;
			switch (talkState)
              {
			case OFF: name = "OFF"; break;
			case ON: name = "ON"; break;
			case ONING: name = "ONING"; break;
			case OFFING: name = "OFFING"; break;
			// Any value outside 0 to 3, such as 7, is named "?".
			default: name = "?"; break;
            }
			return name;
          }

		/**
		 * Uses the decimal form by default.
		 */
		public static String toString(final int talkState)
          {
			return toString(talkState, 'd');
          }

		public static String toString(final int talkState, final char format)
          {
			final String text;
			// Only 'd' selects decimal; 'x' and every other character take the hex branch, because
			// default shares that branch with case 'x' and a label's position in a switch does not
			// matter.
			switch (format)
              {
			case 'x': // Hex format  \"ON\"(0x02)
			default: // Hex format  \"ON\"(0x02)
				text = "\"" + getName(talkState) + "\"" + "(0x" + WtcString.toHexString(talkState, 2) + ")";
				break;
			case 'd': // Decimal format  \"ON\"(2)
				text = "\"" + getName(talkState) + "\"" + "(" + WtcString.formatNumber(talkState, 1) + ")";
				break;
              }
			return text;
          }
      }

	/**
	 * Guards mCallProgressState and mCallTalkState so that reads and writes are seen across
	 * threads. onCallHangup holds this lock while calling setCallProgressState, which locks it
	 * again; Java intrinsic locks are reentrant, so the thread does not block itself.
	 */
	private final Object mSyncState = new Object();

	private final WtcClientPhoneCallManager mCallManager;
	private final WtcClientPhoneLine mPhoneLine;
	/**
	 * 1 for an inbound endpoint caller and 2 for any other inbound caller; an outbound call copies
	 * the type from the wrapper.
	 */
	private final byte mCallType;
	private final String mRemoteName;
	private final int mCallId;
	private final String mRemoteNumber;
	private final boolean mIsOutgoingCall; // indicates this end originated the call.
	/**
	 * Starts at 0 and returns to 0 on hangup; 3 is the value getIsCallConnected treats as
	 * connected.
	 */
	private int mCallProgressState = 0;
	private int mCallTalkState = CallTalkState.OFF;

	/** Creates an outbound phone call. */
	public WtcClientPhoneCall(final WtcClientPhoneCallManager callManager, final WtcClientPhoneCallManager.CallMakeWrapper callMakeInfo, final WtcpCallInfo callInfo)
	  {
		// Outbound: all three arguments and the wrapper's phone line must be non-null, or
		// IllegalArgumentException is thrown. The name and type come from the wrapper, while the
		// call id and remote number come from the call info.
		if (callManager == null) throw new IllegalArgumentException("callManager cannot be null");
		if (callMakeInfo == null) throw new IllegalArgumentException("callMakeInfo cannot be null");
		if (callMakeInfo.mPhoneLine == null) throw new IllegalArgumentException("callMakeInfo.mPhoneLine cannot be null");
		if (callInfo == null) throw new IllegalArgumentException("callInfo cannot be null");
		mCallManager = callManager;
		mPhoneLine = callMakeInfo.mPhoneLine;
		mPhoneLine.setPhoneCall(this);
		mCallType = callMakeInfo.mCallType;
		mRemoteName = callMakeInfo.mRemoteName;
		mCallId = callInfo.callId;
		mRemoteNumber = callInfo.remoteNumber;
		mIsOutgoingCall = true;
	  }

	/** Creates an inbound phone call. */
	protected WtcClientPhoneCall(final WtcClientPhoneCallManager callManager, final WtcClientPhoneLine phoneLine, final WtcpCallOffer callOffer)
	  {
		// Inbound: the manager, line and offer each get the same null check.
		if (callManager == null) throw new IllegalArgumentException("callManager cannot be null");
		if (phoneLine == null) throw new IllegalArgumentException("phoneLine cannot be null");
		if (callOffer == null) throw new IllegalArgumentException("callOffer cannot be null");
		mCallManager = callManager;
		mPhoneLine = phoneLine;
		mPhoneLine.setPhoneCall(this);
		// fromDisplayName must be non-null, since startsWith is called on it.
		final String remoteName = callOffer.fromDisplayName;
		// an endpoint caller is marked by the prefix in its display name
		if (remoteName.startsWith(CALL_TYPE_ENDPOINT_PREFIX))
		  {
			mCallType = 1;
			mRemoteName = remoteName.substring(CALL_TYPE_ENDPOINT_PREFIX.length());
		  }
		else
		  {
			mCallType = 2;
			mRemoteName = remoteName;
		  }
		mCallId = callOffer.callId;
		mRemoteNumber = callOffer.fromPhoneNumber;
		mIsOutgoingCall = false;
	  }
	
	@Override
    public String toString()
      {
        return new StringBuffer()
          .append('{')
          .append("mPhoneLine=").append(mPhoneLine)
          .append(", mCallId=").append(mCallId)
          .append(", mCallType=").append(WtcpConstants.WtcpCallType.toString(mCallType))
          .append(", mRemoteName=").append(WtcString.quote(mRemoteName))
          .append(", mRemoteNumber=").append(WtcString.quote(mRemoteNumber))
          .append(", mIsOutgoingCall=").append(mIsOutgoingCall)
          .append(", mCallProgressState=").append(WtcpConstants.WtcpCallProgressState.toString(mCallProgressState))
          .append(", mCallTalkState=").append(CallTalkState.toString(mCallTalkState))
          .append('}')
          .toString();
      }

  	/**
  	 * Two call objects with the same call id are equal even on different lines or in different
  	 * states; hashCode returns that id, which keeps it consistent with equals.
  	 */
  	@Override
    public boolean equals(final Object obj)
      {
        return
        	obj != null &&
        	obj instanceof WtcClientPhoneCall &&
            this.getCallId() == ((WtcClientPhoneCall)obj).getCallId();
      }

	@Override
    public int hashCode()
      {
        return mCallId;
      }

	protected WtcStack getStack() { return mPhoneLine.getStack(); }

	public int getCallId() { return mCallId; }
	public byte getCallType() { return mCallType; }
	public WtcClientPhoneLine getPhoneLine() { return mPhoneLine; }
	public String getRemoteName() { return mRemoteName; }
	public String getRemoteNumber() { return mRemoteNumber; }
	public boolean getIsOutgoingCall() { return mIsOutgoingCall; }
	
	public boolean getIsCallConnected()
      {
        synchronized (mSyncState)
          {
            return mCallProgressState == 3;
          }
      }

	public int getCallProgressState()
      {
        synchronized (mSyncState)
          {
            return mCallProgressState;
          }
      }

	protected void setCallProgressState(final int progressState)
      {
        synchronized (mSyncState)
          {
			// Logging inside the lock keeps the log order the same as the order of updates.
			WtcLog.info(TAG, "setCallProgressState(" + WtcpConstants.WtcpCallProgressState.toString(progressState) + ")", WtcLog.LOG_CATEGORIES.DATA);
            mCallProgressState = progressState;
          }
      }

	public int getCallTalkState() { synchronized (mSyncState) { return mCallTalkState; } }

	protected void setCallTalkState(final int talkState)
      {
        synchronized (mSyncState)
          {
			WtcLog.info(TAG, "setCallTalkState(" + CallTalkState.toString(talkState) + ")", WtcLog.LOG_CATEGORIES.DATA);
            mCallTalkState = talkState;
          }
      }

	/** Answers the inbound phone call associated with this object.
	 * @see WtcClientPhoneCallManager#answer
	 */
	public Integer answer() { return mCallManager.answer(this); }

	/** Hangs up (or rejects if inbound, not answered) the phone call associated with this object.
	 * @see WtcClientPhoneCallManager#hangup
	 */
	public Integer hangup() { return mCallManager.hangup(this); }
	
	/** Resets the progress state and detaches this call from its phone line. */
	protected void onCallHangup()
      {
        WtcLog.info(TAG, "+onCallHangup()");
        synchronized (mSyncState)
          {
            // Resets progress before unbinding the line, both under the lock; the talk state is
            // left as it was.
            setCallProgressState(0);
            mPhoneLine.setPhoneCall(null);
          }
        WtcLog.info(TAG, "-onCallHangup()");
      }
	
	/** Transmits the DTMF keys from this call. */
	public Integer dtmf(final String digits) { return mCallManager.dtmf(this, digits); }

	/**
	 * Only logs the DTMF message on entry and exit; no call state changes.
	 */
	protected void onCallDtmf(final WtcpControlHeader controlHeader, final WtcpCallDtmf callDtmf)
      {
		WtcLog.info(TAG, "+onCallDtmf(..., callDtmf=" + callDtmf + ")", WtcLog.LOG_CATEGORIES.DATA);
		WtcLog.info(TAG, "-onCallDtmf(..., callDtmf=" + callDtmf + ")", WtcLog.LOG_CATEGORIES.DATA);
      }

	/** Requests push-to-talk on or off for this call through the call manager.
	 * 
	 * @param activateTalk true to start talking, false to stop
	 */
	public Integer pushToTalk(final boolean activateTalk) { return mCallManager.pushToTalk(this, activateTalk); }
  }
