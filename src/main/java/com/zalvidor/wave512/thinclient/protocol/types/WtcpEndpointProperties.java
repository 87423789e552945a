/*
 * Decodes an endpoint's properties at construction: a trimmed endpoint id, a list of 32-bit filter
 * ids and a key-value property list, read in that order and exposed as public fields.
 */
package com.zalvidor.wave512.thinclient.protocol.types;

import com.zalvidor.wave512.thinclient.sdk.router.legacy.types.IWtcpReceivable;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.util.IWtcMemoryStream;

public class WtcpEndpointProperties implements IWtcpReceivable
{
	public String endpointId;
	public WtcpInt32List filterIds;
	public WtcpKeyValueList properties;

	public WtcpEndpointProperties(IWtcMemoryStream inputBuffer)
	{
		loadNetworkToHostOrder(inputBuffer);
	}

	@Override
	public void loadNetworkToHostOrder(IWtcMemoryStream inputBuffer)
	{
		endpointId = inputBuffer.readString().trim();
		// Filter ids are read before the properties, and each list parses itself from the stream,
		// so swapping the two lines would misread both.
		filterIds = new WtcpInt32List(inputBuffer);
		properties = new WtcpKeyValueList(inputBuffer);
	}

	@Override
	public String toString()
	{
		return "WtcpEndpointProperties=["
				+ "endpointId=" + endpointId
				+ ", filterIds=" + filterIds
				+ ", properties=" + properties
				+ "]";
	}
}
