/*
 * Turns a KeyEvent's action into a press or release call on the PTTButtonReceiver given at
 * construction, passing the input source through unchanged; the key code is only logged.
 */
package com.zalvidor.wave512.thinclient.session.HardPTTButton;

import android.view.KeyEvent;

import com.zalvidor.wave512.thinclient.ptt.PTTManager;
import com.zalvidor.wave512.thinclient.sdk.logging.Log;

public class PTTButtonEventInterpreter {
	private final PTTButtonReceiver pttButtonReceiver;

	public PTTButtonEventInterpreter(PTTButtonReceiver pttButtonReceiver) {
		if (pttButtonReceiver == null) {
			throw new IllegalArgumentException("pttButtonReceiver cannot be null");
		}
		this.pttButtonReceiver = pttButtonReceiver;
	}

	/**
	 * Null events are ignored, and so is any action other than ACTION_DOWN or ACTION_UP, because
	 * neither switch case matches it.
	 */
	void onEvent(KeyEvent event, PTTManager.InputSource source) {
		if (event != null) {
			Log.v("onEvent: keyCode=" + event.getKeyCode());
			switch (event.getAction()) {
				case KeyEvent.ACTION_DOWN:
					onActionDown(source);
					break;
				case KeyEvent.ACTION_UP:
					onActionUp(source);
					break;
			}
		}
	}

	private void onActionDown(PTTManager.InputSource source) {
		pttButtonReceiver.onButtonPress(source);
	}

	private void onActionUp(PTTManager.InputSource source) {
		pttButtonReceiver.onButtonRelease(source);
	}
}
