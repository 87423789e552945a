/*
 * Reads one participant record from a stream as three strings in a row (username, display name,
 * phone number) and exposes them through getters and toString. The only constructor is
 * package-private and always parses the stream.
 */
package com.zalvidor.wave512.thinclient.protocol.types;

import com.zalvidor.wave512.thinclient.sdk.router.legacy.util.IWtcMemoryStream;

public class WtcpParticipant
{
	private String username;
	private String displayName;
	private String phoneNumber;
	
	WtcpParticipant(IWtcMemoryStream inputStream)
	{
		loadNetworkToHostOrder(inputStream);
	}
    
    private void loadNetworkToHostOrder(IWtcMemoryStream inputStream)
    {
    	// The read order must stay username, display name, phone number, because changing it would
    	// misassign these fields.
    	username = inputStream.readString();
    	displayName = inputStream.readString();
    	phoneNumber = inputStream.readString();
    }	

	public String getUsername() {
		return username;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("[Username=").append(username)
		.append(", DisplayName=").append(displayName)
		.append(", PhoneNumber=").append(phoneNumber)
		.append("]");
		return builder.toString();
	}
}
