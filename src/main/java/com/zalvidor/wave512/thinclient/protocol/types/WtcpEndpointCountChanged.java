/*
 * Decodes an endpoint-count change notice: three unsigned 16-bit values (filter id, endpoint
 * count, anchor position) read in that order. The getters unwrap each value to an int.
 * endpointCountExceedsServerLimit compares the count against a fixed limit of 200.
 */
package com.zalvidor.wave512.thinclient.protocol.types;

import com.zalvidor.wave512.thinclient.sdk.router.legacy.datatypes.WtcUInt16;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.util.IWtcMemoryStream;

public class WtcpEndpointCountChanged
{
	public WtcUInt16 filterID;
	public WtcUInt16 endpointCount;
	public WtcUInt16 anchorPosition;

	public WtcpEndpointCountChanged(IWtcMemoryStream inputBuffer)
	{
		loadNetworkToHostOrder(inputBuffer);
	}

	public void loadNetworkToHostOrder(IWtcMemoryStream inputBuffer)
	{
		// Filter, count, anchor is the wire order; toString prints them as filter, anchor, count.
		filterID = new WtcUInt16(inputBuffer);
		endpointCount = new WtcUInt16(inputBuffer);
		anchorPosition = new WtcUInt16(inputBuffer);
	}

	public int getFilterID()
	{
		return filterID.value;
	}

	public int getAnchorPosition()
	{
		return anchorPosition.value;
	}

	public int getEndpointCount()
	{
		return endpointCount.value;
	}

	public boolean endpointCountExceedsServerLimit()
	{
		int serverEndpointLimit = 200;
		// The comparison is strict: a count of 200 is within the limit, and 201 exceeds it.
		return (endpointCount.value > serverEndpointLimit);
	}

	public String toString()
	{
		StringBuffer value = new StringBuffer();

		value.append("{filterID=").append(filterID);
		value.append(",anchorPosition=").append(anchorPosition);
		value.append(",endpointCount=").append(endpointCount);
		value.append('}');

		return value.toString();
	}
}
