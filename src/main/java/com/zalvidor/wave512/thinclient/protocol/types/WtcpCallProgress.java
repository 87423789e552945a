/*
 * Decodes a call progress update: call ID, progress state and an endpoint property block. It then
 * copies the remote side's username, display name and phone number out of that block for direct
 * access.
 */
package com.zalvidor.wave512.thinclient.protocol.types;

import com.zalvidor.wave512.thinclient.protocol.WtcpConstants;
import com.zalvidor.wave512.thinclient.util.IWtcMemoryStream;

public class WtcpCallProgress implements IWtcpReceivable
{

	/** The call ID. */
	public int callId;
	/** The call progress type. */
	public int progress;
	/** The endpoint info. */
	public WtcpEndpointPropertyInfo endpointInfoAndProperties;
	/** The username of the remote end. */
	public String username;
	/** The display name of the remote end. */
	public String displayName;
	/** The phone number of the remote end. */
	public String phoneNumber;


	public WtcpCallProgress(IWtcMemoryStream inputStream)
	{
		loadNetworkToHostOrder(inputStream);
	}
	
        public void loadNetworkToHostOrder(IWtcMemoryStream inputStream)
	{
		this.callId = inputStream.readInt32();
		this.progress = inputStream.readInt8();		
		this.endpointInfoAndProperties = new WtcpEndpointPropertyInfo(inputStream);
		
		// These copies are taken once at load time and are not refreshed from the endpoint block
		// afterwards.
		this.username = this.endpointInfoAndProperties.getUsername();
		this.displayName = this.endpointInfoAndProperties.getDisplayName();
		this.phoneNumber = this.endpointInfoAndProperties.getPhoneNumber();
	}
	
        /**
         * The progress is printed as its name from WtcpCallProgressState rather than as the raw
         * number, and the copied name fields are left out.
         */
        public String toString()
	{
		return new StringBuffer()
			.append('{')
			.append("callId=").append(this.callId)
			.append(", progress=").append(WtcpConstants.WtcpCallProgressState.getName(this.progress))
			.append(", endpointInfoAndProperties=").append(this.endpointInfoAndProperties)
			.append('}')
			.toString();
	}
	
        /**
         * Two updates are equal when the call ID and progress match, whatever their endpoint data,
         * so a repeated state for the same call compares equal.
         */
        public boolean equals(Object other)
	{
		if ( other instanceof WtcpCallProgress ) {
			WtcpCallProgress o = (WtcpCallProgress)other;
			return o.callId == this.callId && o.progress == this.progress;
		} else {
			return false;
		}
	}
	
}
