/*
 * A SocketTimeoutException subtype that adds no state or behaviour.
 */
package com.zalvidor.wave512.thinclient.net;

import java.net.SocketTimeoutException;

public class WtcSocketTimeoutException extends SocketTimeoutException {
}
