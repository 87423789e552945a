/*
 * Holds a call hangup as a call ID plus an error code, either built directly from values or
 * decoded from a stream in wire order.
 */
package com.zalvidor.wave512.thinclient.protocol.types;

import com.zalvidor.wave512.thinclient.util.IWtcMemoryStream;

public class WtcpCallHangup implements IWtcpReceivable
{
	
	/** The call ID. */
	public int callId;
	/** The error code. */
	public WtcpErrorCode errorCode;
	
	/**
	 * The given error code reference is stored as is; a null here is printed as null by toString.
	 */
	public WtcpCallHangup(int callId, WtcpErrorCode errorCode)
	{
		this.callId = callId;
		this.errorCode = errorCode;
	}
	
	public WtcpCallHangup(IWtcMemoryStream inputStream)
	{
		loadNetworkToHostOrder(inputStream);
	}
	
        public void loadNetworkToHostOrder(IWtcMemoryStream inputStream)
	{
		this.callId = inputStream.readInt32();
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
