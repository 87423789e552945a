/*
 * Base broadcast receiver for hardware push-to-talk buttons: subclasses turn their broadcasts into
 * key events for the shared interpreter, which calls back onButtonPress or onButtonRelease here,
 * and these forward to the static PTTManager.
 */
package com.zalvidor.wave512.thinclient.session.HardPTTButton;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.zalvidor.wave512.thinclient.ptt.PTTManager;

public class PTTButtonReceiver extends BroadcastReceiver {
	public static PTTManager pttManager;
	public static PTTButtonEventInterpreter sInterpreter;

	public PTTButtonReceiver() {
		super();
		// Only the first receiver constructed becomes the interpreter's target; later instances
		// reuse it, which still reaches the current manager because pttManager is static too.
		if (null == sInterpreter) {
			sInterpreter = new PTTButtonEventInterpreter(this);
		}
	}

	public PTTButtonReceiver(PTTManager inputListener) {
		this();
		pttManager = inputListener;
	}

	/**
	 * The base filter adds no actions; subclasses override this to list their own.
	 */
	public IntentFilter getFilter() {
		IntentFilter filter = new IntentFilter();
		return filter;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

	}

	public void onButtonPress(PTTManager.InputSource source) {
		// Presses and releases that arrive before any manager is set are dropped.
		if (null != pttManager) {
			pttManager.onButtonPress(source);
		}
	}

	public void onButtonRelease(PTTManager.InputSource source) {
		if (null != pttManager) {
			pttManager.onButtonRelease(source);
		}
	}
}
