package com.zalvidor.wave512.thinclient.sdk.router.legacy.types;

import com.zalvidor.wave512.thinclient.sdk.router.legacy.util.IWtcMemoryStream;

/**
 * Implemented by types that can be loaded by a {@link WtcpMessage}. A receivable should load itself
 * in the implementation of {@link #loadNetworkToHostOrder(IWtcMemoryStream)}. 
 */
public interface IWtcpReceivable
{
	/**
	 * Loads the receiver from the stream. 
	 * @param inputStream the input stream from where a receiver will load itself from. 
	 */
	public void loadNetworkToHostOrder(IWtcMemoryStream inputStream);
}
