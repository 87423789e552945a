package com.zalvidor.wave512.thinclient.net;

import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * A simple immutable subclass of the J2SE InetSocketAddress class.
 */
public class WtcInetSocketAddressPlatform extends InetSocketAddress {

	private static final long	serialVersionUID	= -2330711109608212020L;

	public WtcInetSocketAddressPlatform(String hostname, int port) {
		super(hostname, port);
	}

	/**
	 * @return a String format of the WtcInetSocketAddress
	 */
	@Override
	public String toString() {
		// Shows the resolved IP and port when resolution succeeded, otherwise the host name and
		// port, for example "host:443".
		final InetAddress inetAddress = getAddress();
		if (inetAddress != null) {
			return new StringBuffer(inetAddress.getHostAddress()).append(
					':').append(getPort()).toString();
		}
		return new StringBuffer(getHostName()).append(':').append(getPort()).toString();
	}
}
