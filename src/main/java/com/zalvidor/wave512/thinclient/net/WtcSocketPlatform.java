/*
 * Implements the socket interface on a standard java.net.Socket and remembers a remote address,
 * either the one given at construction or the last one connected to. Connecting can bind a local
 * address first and then connects with a timeout. Unreachable-network and unknown-host failures
 * are rewrapped as the network exception subtypes, and other IOExceptions pass through unchanged.
 * Shutdown half-closes both directions and only logs its failures.
 */
package com.zalvidor.wave512.thinclient.net;

import com.zalvidor.wave512.thinclient.logging.WtcLog;

import java.io.IOException;
import java.net.Socket;

public class WtcSocketPlatform extends Socket implements WtcSocket {

    private static final String                       TAG           = WtcLog.TAG(WtcSocketPlatform.class);
	private WtcInetSocketAddressPlatform						remoteAddress	= null;

	/**
	 * Creates an unconnected socket that remembers the given remote address.
	 * 
	 * @param remoteAddress
	 */
	public WtcSocketPlatform(final WtcInetSocketAddressPlatform remoteAddress) {
		super();
		this.remoteAddress = remoteAddress;
	}

	@Override
	public void close() throws IOException {
		super.close();
	}

	@Override
	public void connect(WtcInetSocketAddressPlatform remoteAddress, int timeoutMs) throws IOException {
		// Passing null as the local address skips the bind step.
		connect(remoteAddress, timeoutMs, null);
	}

	@Override
	public void connect(WtcInetSocketAddressPlatform remoteAddress, int timeoutMs, WtcInetSocketAddressPlatform localAddress)
			throws IOException {
		try {

			if (localAddress != null) {
				WtcLog.debug(TAG, "+bind(" + localAddress + ")", WtcLog.LOG_CATEGORIES.CONNECTING);
				try {
					// A bind failure is logged and rethrown, so it still reaches the outer catch
					// to be classified.
					super.bind(localAddress);
				} catch (final IOException exception) {
					WtcLog.error(TAG, "-bind(" + localAddress + ")", exception);
					throw exception;
				}
				WtcLog.debug(TAG, "-bind(" + localAddress + ")");
			}

			super.connect(remoteAddress, timeoutMs);
			// The stored address changes only after a successful connect, so after a failure it
			// keeps its earlier value.
			this.remoteAddress = remoteAddress;
		} catch (IOException exception) {
			// The wrapper keeps the original exception as innerException.
			if (WtcNetworkExceptionPlatform.isUnreachable(exception)) {
				exception = new WtcNetworkExceptionPlatform.WtcNetworkUnreachableException(
						remoteAddress, exception);
			} else if (WtcNetworkExceptionPlatform.isUnknownHostException(exception)) {
				exception = new WtcNetworkExceptionPlatform.WtcNetworkUnknownHostException(
						remoteAddress, exception);
			}
			throw exception;
		}
	}

	@Override
	public WtcInetSocketAddressPlatform getRemoteAddress() {
		return remoteAddress;
	}

	@Override
	public void shutdown() {
		try {
			// Each direction has its own try block, so a failure on input does not skip shutting
			// down output.
			super.shutdownInput();
		} catch (final IOException exception) {
			if (exception.getMessage().toLowerCase()
					.contains("transport endpoint is not connected")) {
				WtcLog.warn(TAG, "shutdownInput(); // ignore: " + exception.toString(),
						WtcLog.LOG_CATEGORIES.CONNECTING);
			} else {
				WtcLog.error(TAG, "shutdownInput(); // ignore", exception,
						WtcLog.LOG_CATEGORIES.CONNECTING);
			}
		}

		try {
			super.shutdownOutput();
		} catch (final IOException exception) {
			if (exception.getMessage().toLowerCase()
					.contains("transport endpoint is not connected")) {
				WtcLog.warn(TAG, "shutdownOutput(); // ignore: " + exception.toString(),
						WtcLog.LOG_CATEGORIES.CONNECTING);
			} else {
				WtcLog.error(TAG, "shutdownOutput(); // ignore", exception,
						WtcLog.LOG_CATEGORIES.CONNECTING);
			}
		}

	}

	@Override
	public void setRemoteAddress(WtcInetSocketAddressPlatform remoteAddress) {
		// A null argument is ignored, so this method never clears the remembered address.
		if (remoteAddress != null) {
			this.remoteAddress = remoteAddress;
		}
	}
}
