/*
 * Decodes a call-answer message into a call ID and an error code.
 */
package com.zalvidor.wave512.thinclient.protocol.types;

import com.zalvidor.wave512.thinclient.util.IWtcMemoryStream;

public class WtcpCallAnswer
	implements IWtcpReceivable
{

	/** The call ID. */
	public int callId;
	/** The error code. */
	public WtcpErrorCode errorCode;
	
	public WtcpCallAnswer(IWtcMemoryStream inputStream)
	{
		loadNetworkToHostOrder(inputStream);
	}
	
    public void loadNetworkToHostOrder(IWtcMemoryStream inputStream)
	{
		this.callId = inputStream.readInt32();
		// The error code is parsed from the same stream right after the 32-bit call ID, so this
		// read order has to match the sender's layout.
		this.errorCode = new WtcpErrorCode(inputStream);
	}
	
        public String toString()
	{
		return new StringBuffer()
			.append('{')
			.append("callId=").append(this.callId)
			.append(", errorCode=").append(this.errorCode)
			.append('}')
			.toString();
	}
	
}
