/*
 * A WtcException with a fixed message and a null first constructor argument.
 */
package com.zalvidor.wave512.thinclient.exception;

public class WtcFakeDisconnectException extends WtcException {

	public WtcFakeDisconnectException() {
		super(null, "Fake Disconnect Exception");
	}

}
