package com.zalvidor.wave512.thinclient.session;

import com.zalvidor.wave512.thinclient.logging.WtcLog;

public class PrivateCallInactivityTimeout {
	public static final int MSG_HANG_UP_PRIVATE_CALL = 110;
	public static final int PRIVATE_CALL_INACTIVITY_HANG_UP_TIME_MS = 15000;
	private static final String TAG = WtcLog.TAG(PrivateCallInactivityTimeout.class);
	/** Handler that receives the delayed hang-up message. */
	private final WtcWeakReferenceHandler<PushToTalkManager> mHandler;
	private WaveSessionController mSession;

	public PrivateCallInactivityTimeout(WaveSessionController sessionController,
			WtcWeakReferenceHandler<PushToTalkManager> handler) {

		// The timer depends on this handler's message queue, so it is required. The session may be
		// null.
		if (handler == null) {
			throw new IllegalArgumentException("handler cannot be null");
		}

		mHandler = handler;
		mSession = sessionController;
	}

	/**
	 * Starts the inactivity timer. If it is already running, its timeout is reset to 15 s from the
	 * time of invocation.
	 */
	public void startInactivityTimeout() {
		// Removing the pending message first restarts the countdown. Repeated calls keep a single
		// message queued, firing 15000 ms after the latest call.
		mHandler.removeMessages(616);
		mHandler.sendEmptyMessageDelayed(616, PRIVATE_CALL_INACTIVITY_HANG_UP_TIME_MS);
	}

	/**
	 * Cancels the inactivity timer.
	 */
	public void cancelInactivityTimeout() {
		mHandler.removeMessages(616);
	}
}
