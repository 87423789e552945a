package com.zalvidor.wave512.thinclient.session;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The input sources for button events.
 * <p>
 * These values are passed to the button-handling methods
 * (e.g., {@link ButtonInterpreterCallbacks#onButtonPress(int)},
 * {@link ButtonInterpreterCallbacks#onButtonRelease(int)}) to identify the event source of a
 * button interaction.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface InputSources {
	/**
	 * Source retention means that at runtime these are plain ints, so any int value is accepted.
	 */
	int NO_INPUT_SOURCE = 0x00;
	int PROGRAMMATIC_OVERRIDE = 0x01;
	int TOUCHSCREEN_UI = 0x02;
	int EXTERNAL_BUTTON = 0x03;
	int BLUETOOTH_BUTTON = 0x04;
	int HEADSET = 0x05;
}
