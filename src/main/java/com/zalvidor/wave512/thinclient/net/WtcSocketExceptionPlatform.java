/*
 * A plain SocketException subtype, built with or without a message.
 */
package com.zalvidor.wave512.thinclient.net;

import java.net.SocketException;

public class WtcSocketExceptionPlatform extends SocketException {

	public WtcSocketExceptionPlatform() {
		super();
	}

	public WtcSocketExceptionPlatform(String message) {
		super(message);
	}
}
