/*
 * Decodes a DTMF message holding a call ID and the digits sent on that call.
 */
package com.zalvidor.wave512.thinclient.protocol.types;

import com.zalvidor.wave512.thinclient.util.IWtcMemoryStream;
import com.zalvidor.wave512.thinclient.util.WtcString;

public class WtcpCallDtmf 
	implements IWtcpReceivable
{

	/** The call ID. */
	public int callId;
	/** The dtmf digits. */
	public String digits;
	
	public WtcpCallDtmf(IWtcMemoryStream inputStream)
	{
		loadNetworkToHostOrder(inputStream);
	}
	
        public void loadNetworkToHostOrder(IWtcMemoryStream inputStream)
	{
		this.callId = inputStream.readInt32();
		// The digits follow the 32-bit call ID and lose any surrounding whitespace before being
		// stored; toString passes them through WtcString.quote.
		this.digits = inputStream.readString().trim();
	}
	

        public String toString()
	{
		return new StringBuffer()
			.append('{')
			.append("callId=").append(this.callId)
			.append(", digits=").append(WtcString.quote(this.digits))
			.append('}')
			.toString();
	}
	
}
