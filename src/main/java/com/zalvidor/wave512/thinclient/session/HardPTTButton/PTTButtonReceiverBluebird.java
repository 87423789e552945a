/*
 * Converts two vendor push-to-talk broadcast actions into synthetic KeyEvents with a fixed key
 * code and passes them to the shared interpreter as hardware-button input. The filter from
 * getFilter and the check in onReceive accept the same pair of actions, so only these broadcasts
 * reach the interpreter.
 */
package com.zalvidor.wave512.thinclient.session.HardPTTButton;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.KeyEvent;

import com.zalvidor.wave512.thinclient.ptt.PTTManager;

public class PTTButtonReceiverBluebird extends PTTButtonReceiver {
	private static final String INTENT_PTT_DOWN = "kr.co.bluebird.android.barcodeservice.KEY_PTT_PRESS";
	private static final String INTENT_PTT_UP = "kr.co.bluebird.android.barcodeservice.KEY_PTT_RELEASE";
	/**
	 * The key code put into every synthetic event; downstream it is only logged.
	 */
	private static final int PTT_KEY_CODE = 223;

	public PTTButtonReceiverBluebird() {
		super();
		if (null == sInterpreter) {
			sInterpreter = new PTTButtonEventInterpreter(this);
		}
	}

	public PTTButtonReceiverBluebird(PTTManager inputListener) {
		this();
		pttManager = inputListener;
	}

	@Override
	public IntentFilter getFilter() {
		IntentFilter filter = new IntentFilter();
		// These literals equal INTENT_PTT_DOWN and INTENT_PTT_UP, so editing one copy without the
		// other would let the filter and onReceive disagree.
		filter.addAction("kr.co.bluebird.android.barcodeservice.KEY_PTT_PRESS");
		filter.addAction("kr.co.bluebird.android.barcodeservice.KEY_PTT_RELEASE");
		// Priority 999 is just under SYSTEM_HIGH_PRIORITY, placing this receiver early in ordered
		// broadcast delivery.
		filter.setPriority(999);
		return filter;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if (INTENT_PTT_DOWN.equals(action) || INTENT_PTT_UP.equals(action)) {
			if (sInterpreter != null) {
				//Create custom KeyEvent to avoid bluebird specific keycode
				int eventAction = INTENT_PTT_DOWN.equals(action) ?
						KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP;
				// The press action becomes ACTION_DOWN and the release action ACTION_UP, with zero
				// time fields and repeat count, since only the action drives behaviour.
				KeyEvent event = new KeyEvent(0, 0, eventAction, PTT_KEY_CODE, 0);
				sInterpreter.onEvent(event, PTTManager.InputSource.HW_BUTTON);
			}
		}
	}
}
