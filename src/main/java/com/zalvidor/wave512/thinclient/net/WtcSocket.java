/*
 * Declares the socket operations the networking code relies on: connecting to a remote address
 * with a timeout and an optional local address, stream access, tracking the remote address, and
 * closing or half-closing.
 */
package com.zalvidor.wave512.thinclient.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface WtcSocket {

	public void close() throws IOException;

	public void connect(WtcInetSocketAddressPlatform remoteAddress, int timeoutMs)
			throws IOException;
	public void connect(WtcInetSocketAddressPlatform remoteAddress, int timeoutMs, WtcInetSocketAddressPlatform localAddress)
			throws IOException;

	public WtcInetSocketAddressPlatform getRemoteAddress();
	
	public boolean isConnected();

	public void setRemoteAddress(WtcInetSocketAddressPlatform remoteAddress);

	public InputStream getInputStream() throws IOException;

	public OutputStream getOutputStream() throws IOException;

	public void shutdown();
}
