/*
 * Callbacks for button press and release events, each tagged with an InputSources value.
 */
package com.zalvidor.wave512.thinclient.session;

public interface ButtonInterpreterCallbacks {

	boolean onButtonPress(@InputSources int source);

	boolean onButtonRelease(@InputSources int source);

}
