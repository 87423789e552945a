/*
 * Decodes the response to setting an endpoint filter. At construction it reads the filter id, a
 * list of endpoint property infos, the anchor position, a 16-bit endpoint count and an error code,
 * in that order. The getters unwrap the numeric wrappers to ints; the error code is reachable only
 * through its public field.
 */
package com.zalvidor.wave512.thinclient.protocol.types;

import com.zalvidor.wave512.thinclient.sdk.router.legacy.datatypes.WtcInt16;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.datatypes.WtcUInt16;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.types.WtcpErrorCode;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.util.IWtcMemoryStream;

public class WtcpEndpointFilterResponse
{
	public WtcpErrorCode errorCode;
	public WtcpEndpointPropertyInfoList endpointPropertyInfoList;
	public WtcUInt16 filterID;
	public WtcUInt16 anchorPosition;
	public WtcInt16 endpointCount;

	public WtcpEndpointFilterResponse(IWtcMemoryStream inputBuffer)
	{
		loadNetworkToHostOrder(inputBuffer);
	}

	public void loadNetworkToHostOrder(IWtcMemoryStream inputBuffer)
	{
		// The property list sits between filter id and anchor position, so its parse must consume
		// exactly its own data for the later fields to line up.
		filterID = new WtcUInt16(inputBuffer);
		endpointPropertyInfoList = new WtcpEndpointPropertyInfoList(inputBuffer);
		anchorPosition = new WtcUInt16(inputBuffer);
		// The count is read as WtcInt16, while filter id and anchor use WtcUInt16.
		endpointCount = new WtcInt16(inputBuffer);
		// The error code is read last, using the filter-response-specific
		// WtcpErrorCodeSetEndpointFilterResponse type.
		errorCode = new WtcpErrorCodeSetEndpointFilterResponse(inputBuffer);
	}

	public int getFilterID()
	{
		return filterID.value;
	}

	public WtcpEndpointPropertyInfoList getEndpointPropertyInfoList()
	{
		return endpointPropertyInfoList;
	}

	public int getAnchorPosition()
	{
		return anchorPosition.value;
	}

	public int getEndpointCount()
	{
		return endpointCount.value;
	}

	public String toString()
	{
		return "{filterID=" + filterID +
				",endpointPropertyInfoList=" + endpointPropertyInfoList +
				",anchorPosition=" + anchorPosition +
				",endpointCount=" + endpointCount +
				",errorCode=" + errorCode +
				"}";
	}
}
