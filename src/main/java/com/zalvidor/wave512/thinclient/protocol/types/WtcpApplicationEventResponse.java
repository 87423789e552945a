/*
 * Decodes an application-event response from the stream at construction: one trimmed reference id,
 * which getRefId exposes with an empty value turned into null.
 */
package com.zalvidor.wave512.thinclient.protocol.types;

import com.zalvidor.wave512.thinclient.sdk.router.legacy.types.IWtcpReceivable;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.util.IWtcMemoryStream;

public class WtcpApplicationEventResponse implements IWtcpReceivable
{
	private String refId;

	public WtcpApplicationEventResponse(IWtcMemoryStream inputBuffer)
	{
		loadNetworkToHostOrder(inputBuffer);
	}

	@Override
	public void loadNetworkToHostOrder(IWtcMemoryStream inputBuffer)
	{
		// Trimming first means a whitespace-only id becomes empty and reads as null through
		// getRefId.
		refId = inputBuffer.readString().trim();
	}

	public String getRefId()
	{
		return (refId == null || refId.length() <= 0) ? null : refId;
	}

	@Override
	public String toString()
	{
		return "WtcpApplicationEventResponse=["
				+ "refId=" + refId
				+ "]";
	}
}
