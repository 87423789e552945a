/*
 * Decodes call information: a call ID, the remote number and an error code, read in that order
 * from one stream.
 */
package com.zalvidor.wave512.thinclient.protocol.types;

import com.zalvidor.wave512.thinclient.util.IWtcMemoryStream;

public class WtcpCallInfo implements IWtcpReceivable
{

	public int callId;
	public String remoteNumber;
	public WtcpErrorCode errorCode;
	
	public WtcpCallInfo(IWtcMemoryStream inputStream)
	{
		loadNetworkToHostOrder(inputStream);
	}
	
        public void loadNetworkToHostOrder(IWtcMemoryStream inputStream)
	{
		this.callId = inputStream.readInt32();
		this.remoteNumber = inputStream.readString().trim();
		this.errorCode = new WtcpErrorCode(inputStream);
	}
	
        /**
         * Unlike the other call types, the output has no enclosing braces and the remote number is
         * appended unquoted.
         */
        public String toString()
	{
		return new StringBuffer()
			.append("callId=").append(this.callId)
			.append(", remoteNumber=").append(this.remoteNumber)
			.append(", errorCode=").append(this.errorCode)
			.toString();
	}

}
