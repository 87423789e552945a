/*
 * Decodes per-channel counts: a 32-bit channel ID followed by two 16-bit values, the endpoint
 * count and the speaking count, read in that order.
 */
package com.zalvidor.wave512.thinclient.protocol.types;

import com.zalvidor.wave512.thinclient.util.IWtcMemoryStream;

public class WtcpChannelEndpointCount implements IWtcpReceivable
{

	/** Channel ID. */
	public int channelId;
	/** Endpoint count. */
	public short endpointCount;
	/** Speaking count. */
	public short speakingCount;

	/**
	 * This is the only constructor, so instances come only from a stream.
	 */
	public WtcpChannelEndpointCount(IWtcMemoryStream inputStream)
	{
		loadNetworkToHostOrder(inputStream);
	}
	
        public void loadNetworkToHostOrder(IWtcMemoryStream inputStream)
	{
		this.channelId = inputStream.readInt32();
		this.endpointCount = inputStream.readInt16();
		this.speakingCount = inputStream.readInt16();
	}

}
