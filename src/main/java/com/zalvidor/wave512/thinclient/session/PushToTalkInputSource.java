/*
 * Integer codes naming where a push-to-talk request came from.
 */
package com.zalvidor.wave512.thinclient.session;

public interface PushToTalkInputSource {
	int NONE = 0;
	int PROGRAMMATIC_OVERRIDE = 1;
	int TOUCHSCREEN_UI = 2;
	int EXTERNAL_BUTTON = 3;
	int BLUETOOTH_BUTTON = 4;
	int HEADSET = 5;
}
