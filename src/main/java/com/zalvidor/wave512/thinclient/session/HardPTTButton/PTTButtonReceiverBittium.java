/*
 * Maps two vendor push-to-talk broadcast actions onto synthetic KeyEvents for the shared
 * interpreter, tagged as hardware-button input. getFilter lists exactly those two actions, and
 * onReceive rebuilds a key event from whichever one arrives before handing it on.
 */
package com.zalvidor.wave512.thinclient.session.HardPTTButton;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.KeyEvent;

import com.zalvidor.wave512.thinclient.ptt.PTTManager;

public class PTTButtonReceiverBittium extends PTTButtonReceiver {
	private static final String INTENT_PTT_DOWN_BITTIUM = "com.elektrobit.pttbutton.PTTBUTTON_DOWN";
	private static final String INTENT_PTT_UP_BITTIUM = "com.elektrobit.pttbutton.PTTBUTTON_UP";

	public PTTButtonReceiverBittium() {
		super();
		if (null == sInterpreter) {
			sInterpreter = new PTTButtonEventInterpreter(this);
		}
	}

	public PTTButtonReceiverBittium(PTTManager inputListener) {
		this();
		pttManager = inputListener;
	}

	@Override
	public IntentFilter getFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(INTENT_PTT_DOWN_BITTIUM);
		filter.addAction(INTENT_PTT_UP_BITTIUM);
		// Priority 999 sits just below SYSTEM_HIGH_PRIORITY, the highest value ordinary apps
		// should use, so this receiver runs early for ordered broadcasts.
		filter.setPriority(999);
		return filter;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		// Any other action is ignored, and so is a matching action received while no interpreter
		// exists.
		if (INTENT_PTT_DOWN_BITTIUM.equals(action) || INTENT_PTT_UP_BITTIUM.equals(action)) {
			if (sInterpreter != null) {
				//Create custom KeyEvent to avoid bittium specific keycode
				int eventAction = INTENT_PTT_DOWN_BITTIUM.equals(action) ?
						KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP;
				// The down action maps to ACTION_DOWN and the up action to ACTION_UP; the time
				// fields and repeat count are zero because the interpreter reads only the action
				// and logs the key code.
				KeyEvent event = new KeyEvent(0, 0, eventAction, 223, 0);
				sInterpreter.onEvent(event, PTTManager.InputSource.HW_BUTTON);
			}
		}
	}
}
