/*
 * Decodes an emergency-alarm response carrying one reference id, trimmed on read; getRefId returns
 * null when that id is empty.
 */
package com.zalvidor.wave512.thinclient.protocol.types;

import com.zalvidor.wave512.thinclient.sdk.router.legacy.types.IWtcpReceivable;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.util.IWtcMemoryStream;

public class WtcpEmergencyAlarmResponse implements IWtcpReceivable
{
	private String refId;

	public WtcpEmergencyAlarmResponse(IWtcMemoryStream inputBuffer)
	{
		loadNetworkToHostOrder(inputBuffer);
	}

	@Override
	public void loadNetworkToHostOrder(IWtcMemoryStream inputBuffer)
	{
		// Trimming first means a whitespace-only id is reported as null by getRefId.
		refId = inputBuffer.readString().trim();
	}

	public String getRefId()
	{
		return (this.refId == null || this.refId.length() <= 0) ? null : this.refId;
	}

	@Override
	public String toString()
	{
		return "WtcpEmergencyAlarmResponse=["
				+ "refId=" + this.refId
				+ "]";
	}
}
