package com.zalvidor.wave512.thinclient.session.HardPTTButton;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.KeyEvent;

import com.zalvidor.wave512.thinclient.logging.WtcLog;
import com.zalvidor.wave512.thinclient.session.ButtonInterpreterCallbacks;

/**
 * This file is used for PTT Button Receiver setup and made as class attribute the event interpreter
 * this class is for Lex-10i and F10 devices
 */

public class PTTButtonReceiverLex10iF10 extends PTTButtonReceiver {
	
	private static final String TAG = WtcLog.TAG(PTTButtonReceiverLex10iF10.class);
	
	private static final String INTENT_PTT_DOWN = "com.zalvidor.intent.action.ACTION_PTT_BUTTON_DOWN";
	private static final String INTENT_PTT_UP = "com.zalvidor.intent.action.ACTION_PTT_BUTTON_UP";


	/**
	 * BroadcastReceiver setting up class
	 */
	public PTTButtonReceiverLex10iF10() {
		// The interpreter is static. Only the first instance creates one, so every instance shares
		// it, bound to that first receiver.
		if(sInterpreter == null) {
			sInterpreter = new PTTButtonEventInterpreter(this);
		}
	}
	
	/**
	 * BroadcastReceiver setting up class
	 * @param listener the callbacks notified of PTT button events
	 */
	public PTTButtonReceiverLex10iF10(ButtonInterpreterCallbacks listener){
		this();
		// The listener is static, so each construction with a listener replaces the listener for
		// every instance.
		sListener=listener;
	}
	
	/**
	 * setting Intent filters for PTT Button broadcast : up & down action
	 */
	@Override
	public IntentFilter getFilter() {
		// A new filter is built on each call.
		IntentFilter filter = new IntentFilter();
		filter.addAction(INTENT_PTT_DOWN);
		filter.addAction(INTENT_PTT_UP);
		// this number represents the importance level of this broadcast event.
		// the higher the number the higher the priority in which this broadcast events will be delivered.
		filter.setPriority(999);
		return filter;
	}

	/**
	 * here we are interested by PTT actions only
	 * so when we receive an intent we generate a Fake KeyEvent representing the action
     * DEPRESSED: KeyEvent.ACTION_DOWN
     * RELEASED: KeyEvent.ACTION_UP
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// The intent is not null-checked here.
		String action = intent.getAction();
		
		if ( action!=null && ( INTENT_PTT_DOWN.equals(action) || INTENT_PTT_UP.equals(action) ) ) {
			
			  // Without an interpreter the broadcast is dropped.
			  if(sInterpreter!=null) {
				  // building a keyEvent depending on the broadcast action
				  // NB: reference comparison is used instead of equals() to skip the character comparison
				  int keyAction = (INTENT_PTT_DOWN == action) ?  KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP;
				  // The down time and event time are 0 because the event comes from a broadcast
				  // rather than from an input device.
				  KeyEvent event = new KeyEvent(0, 0, keyAction, 223, 0);
				  // calling the event interpreter to spread it to a session
				  sInterpreter.onEvent(event, 3);
			  }
		}

	}


}
