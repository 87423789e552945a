/*
 * Decodes a channel activity message at construction: a channel id, a reserved 16-bit field, an
 * endpoint count and a list of endpoint property infos, in that order. A non-positive channel id
 * on the wire is replaced with ChannelId.SPC(). The fields are public and also exposed through
 * getters.
 */
package com.zalvidor.wave512.thinclient.protocol.types;

import com.zalvidor.wave512.thinclient.sdk.router.legacy.types.IWtcpReceivable;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.util.IWtcMemoryStream;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;

public class WtcpChannelActivity implements IWtcpReceivable
{
	public ChannelId channelId;
	public int reserved;
	public int endpointCount;
	public WtcpEndpointPropertyInfoList endpointPropertyInfoList;

	public WtcpChannelActivity(IWtcMemoryStream inputBuffer)
	{
		loadNetworkToHostOrder(inputBuffer);
	}

	@Override
	public void loadNetworkToHostOrder(IWtcMemoryStream inputBuffer)
	{
		int channelIdValue = inputBuffer.readInt32();

		// Only positive values become ordinary channel ids; 0 or -1, for example, map to the SPC
		// channel.
		if (0 < channelIdValue)
			channelId = ChannelId.create(channelIdValue);
		else
			channelId = ChannelId.SPC();

		// The reserved value is read to keep the stream aligned and appears only in toString.
		reserved = inputBuffer.readInt16();
		// The header count is kept as read; the list that follows parses itself from the stream.
		endpointCount = inputBuffer.readInt16();
		endpointPropertyInfoList = new WtcpEndpointPropertyInfoList(inputBuffer);
	}

	public String toString()
	{
		return "WtcpChannelActivity=["
				+ channelId.value()
				+ ", count=" + endpointCount
				+ ", " + endpointPropertyInfoList
				+ ", reserved=" + reserved
				+ "]";
	}

	public WtcpEndpointPropertyInfoList getEndpointPropertyInfoList()
	{
		return endpointPropertyInfoList;
	}

	public ChannelId getChannelId()
	{
		return channelId;
	}

	public int getEndpointCount()
	{
		return endpointCount;
	}
}
