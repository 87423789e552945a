/*
 * Decodes an incoming call offer. Fixed fields are read first, then a nested endpoint property
 * block, and the sender's username is copied out of that block into a plain field.
 */
package com.zalvidor.wave512.thinclient.protocol.types;

import com.zalvidor.wave512.thinclient.util.IWtcMemoryStream;
import com.zalvidor.wave512.thinclient.util.WtcString;

public class WtcpCallOffer implements IWtcpReceivable
{
	
        public int callId;
	public String callerId;
	public int callType;
	public String fromDisplayName;
	public String callee;
	public String fromUsername;
	public String fromPhoneNumber;
	public WtcpEndpointPropertyInfo endpointInfoAndProperties;
	
	public WtcpCallOffer(IWtcMemoryStream inputStream)
	{
		loadNetworkToHostOrder(inputStream);
	}
	
        public void loadNetworkToHostOrder(IWtcMemoryStream inputStream)
	{
		// The wire order is call ID (32-bit), caller ID, call type (8-bit), display name, callee,
		// then the endpoint block; changing any read shifts every later field.
		this.callId = inputStream.readInt32();
		this.callerId = inputStream.readString().trim();
		this.callType = inputStream.readInt8();
		this.fromDisplayName = inputStream.readString().trim();
		this.callee = inputStream.readString().trim();
		this.endpointInfoAndProperties = new WtcpEndpointPropertyInfo(inputStream);
		
		// These are for convenience only.
		this.fromUsername = this.endpointInfoAndProperties.getUsername();
		// The phone number is simply the caller ID string again, so after loading both fields hold
		// the same value.
		this.fromPhoneNumber = this.callerId;
	}
	
        /**
         * The derived fields are printed too, so the caller ID appears twice in the output.
         */
        public String toString()
	{
		return new StringBuffer()
			.append("callId=").append(this.callId)
			.append(", callerId=").append(WtcString.quote(this.callerId))
			.append(", callType=").append(this.callType)
			.append(", fromDisplayName=").append(WtcString.quote(this.fromDisplayName))
			.append(", callee=").append(WtcString.quote(this.callee))
			.append(", fromUsername=").append(WtcString.quote(this.fromUsername))
			.append(", fromPhoneNumber=").append(WtcString.quote(this.fromPhoneNumber))
			.append(", endpointInfoAndProperties=").append(this.endpointInfoAndProperties)
			.toString();
	}
	
}
