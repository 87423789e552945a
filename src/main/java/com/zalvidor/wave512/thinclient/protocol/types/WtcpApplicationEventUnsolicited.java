/*
 * Decodes an unsolicited application event from the stream at construction, in a fixed order:
 * channel id, two one-byte codes, three trimmed strings, then two key-value lists. Display name,
 * phone number and user type are lifted out of the first list, the source properties, while
 * decoding. The frequency is looked up in the second list, the descriptor, on each call to
 * getFrequency. The ref id, endpoint id and username getters turn empty values into null.
 */
package com.zalvidor.wave512.thinclient.protocol.types;

import com.zalvidor.wave512.thinclient.sdk.router.legacy.types.IWtcpReceivable;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.util.IWtcMemoryStream;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.UserType;

public class WtcpApplicationEventUnsolicited implements IWtcpReceivable
{
	private ChannelId channelId;
	private int eventType;
	private int messageType;
	private String refId;
	private String endpointId;
	private String username;
	private String displayName;
	private String phoneNumber;
	private UserType userType;
	private WtcpKeyValueList sourceProperties;
	private WtcpKeyValueList descriptor;

	public WtcpApplicationEventUnsolicited(IWtcMemoryStream inputBuffer)
	{
		loadNetworkToHostOrder(inputBuffer);
	}

	@Override
	public void loadNetworkToHostOrder(IWtcMemoryStream inputBuffer)
	{
		// Reads are positional and each advances the stream, so reordering them would misalign
		// every later field.
		channelId = ChannelId.create(inputBuffer.readInt32());
		eventType = inputBuffer.readInt8();
		messageType = inputBuffer.readInt8();
		refId = inputBuffer.readString().trim();
		endpointId = inputBuffer.readString().trim();
		username = inputBuffer.readString().trim();
		sourceProperties = new WtcpKeyValueList(inputBuffer);
		// Keys "N" and "CallAlias" supply display name and phone number directly from the
		// source-property list.
		displayName = sourceProperties.get("N");
		phoneNumber = sourceProperties.get("CallAlias");
		final String userTypeString = sourceProperties.get("Type");
		// A missing "Type" entry yields UserType.UNKNOWN without calling UserType.get.
		userType = ((null != userTypeString) ? UserType.get(userTypeString) : UserType.UNKNOWN);
		// The descriptor follows the source properties on the wire and backs getFrequency.
		descriptor = new WtcpKeyValueList(inputBuffer);
	}

	public ChannelId getChannelId()
	{
		return channelId;
	}

	public int getEventType()
	{
		return eventType;
	}

	public int getMessageType()
	{
		return messageType;
	}

	public String getRefId()
	{
		return (refId == null || refId.length() <= 0) ? null : refId;
	}

	public String getEndpointId()
	{
		return (null == endpointId || 0 >= endpointId.length()) ? null : endpointId;
	}

	public String getUsername()
	{
		return (null == username || 0 >= username.length()) ? null : username;
	}

	public String getDisplayName()
	{
		return displayName;
	}

	public String getPhoneNumber()
	{
		return phoneNumber;
	}

	public UserType getUserType()
	{
		return userType;
	}

	public WtcpKeyValueList getSourceProperties()
	{
		return sourceProperties;
	}

	public WtcpKeyValueList getDescriptor()
	{
		return descriptor;
	}

	public String getFrequency()
	{
		// Looks up "FRQ" in the descriptor at call time instead of caching it during decoding.
		return descriptor.get("FRQ");
	}

	@Override
	public String toString()
	{
		return "WtcpApplicationEventUnsolicited=["
				+ "channelId=" + channelId.value()
				+ ", eventType=" + eventType
				+ ", messageType=" + messageType
				+ ", refId=" + refId
				+ ", endpointId=" + endpointId
				+ ", username=" + username
				+ ", sourceProperties=" + sourceProperties
				+ ", descriptor=" + descriptor
				+ "]";
	}
}
