package com.zalvidor.wave512.thinclient.sdk.router.legacy.types;

import com.zalvidor.wave512.thinclient.sdk.router.legacy.util.IWtcMemoryStream;

/**
 * Implemented by message parts that can be sent by {@link WtcpMessage}s. A part should dump
 * itself in the implementation of {@link #dumpHostToNetworkOrder(IWtcMemoryStream)}.
 */
public interface IWtcpSendable
{
	/**
	 * Dumps the receiver to stream. 
	 * @param outputStream the output stream to write to.
	 */
	public void dumpHostToNetworkOrder(IWtcMemoryStream outputStream);
}
