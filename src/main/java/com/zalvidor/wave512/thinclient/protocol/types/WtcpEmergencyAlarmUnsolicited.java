/*
 * Decodes an unsolicited emergency alarm laid out like the unsolicited application event: channel
 * id, event code, message type, three trimmed strings, a source-property list and a descriptor
 * list. Here the one-byte message type is mapped to a MessageType through MessageType.get. Display
 * name, phone number and user type are pulled from the source properties during decoding. The ref
 * id, endpoint id and username getters turn empty strings into null.
 */
package com.zalvidor.wave512.thinclient.protocol.types;

import com.zalvidor.wave512.thinclient.sdk.router.legacy.types.IWtcpReceivable;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.util.IWtcMemoryStream;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.MessageType;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.UserType;

public class WtcpEmergencyAlarmUnsolicited implements IWtcpReceivable
{
	private ChannelId channelId;
	private int eventType;
	private MessageType messageType;
	private String refId;
	private String endpointId;
	private String username;
	private String displayName;
	private String phoneNumber;
	private UserType userType;
	private WtcpKeyValueList sourceProperties;
	private WtcpKeyValueList descriptor;

	public WtcpEmergencyAlarmUnsolicited(IWtcMemoryStream inputBuffer)
	{
		this.loadNetworkToHostOrder(inputBuffer);
	}

	@Override
	public void loadNetworkToHostOrder(IWtcMemoryStream inputBuffer)
	{
		// Reads are positional and each advances the stream, so this order must match the sender's
		// layout.
		this.channelId = ChannelId.create(inputBuffer.readInt32());
		this.eventType = inputBuffer.readInt8();
		// The raw byte is converted immediately, so callers see only the MessageType returned by
		// MessageType.get and never the original number.
		this.messageType = MessageType.get(inputBuffer.readInt8());
		this.refId = inputBuffer.readString().trim();
		this.endpointId = inputBuffer.readString().trim();
		this.username = inputBuffer.readString().trim();
		this.sourceProperties = new WtcpKeyValueList(inputBuffer);
		// Keys "N" and "CallAlias" supply display name and phone number; "Type" selects the user
		// type.
		this.displayName = this.sourceProperties.get("N");
		this.phoneNumber = this.sourceProperties.get("CallAlias");
		final String userTypeString = this.sourceProperties.get("Type");
		// A missing "Type" entry gives UserType.UNKNOWN without calling UserType.get.
		this.userType = ((null != userTypeString) ? UserType.get(userTypeString) : UserType.UNKNOWN);
		// The descriptor follows the source properties on the wire and is exposed as read through
		// getDescriptor.
		this.descriptor = new WtcpKeyValueList(inputBuffer);
	}

	public ChannelId getChannelId()
	{
		return this.channelId;
	}

	public int getEventType()
	{
		return this.eventType;
	}

	public MessageType getMessageType()
	{
		return this.messageType;
	}

	public String getRefId()
	{
		return (this.refId == null || this.refId.length() <= 0) ? null : this.refId;
	}

	public String getEndpointId()
	{
		return (this.endpointId == null || this.endpointId.length() <= 0) ? null : this.endpointId;
	}

	public String getUsername()
	{
		return (this.username == null || this.username.length() <= 0) ? null : this.username;
	}

	public String getDisplayName()
	{
		return this.displayName;
	}

	public String getPhoneNumber()
	{
		return this.phoneNumber;
	}

	public UserType getUserType()
	{
		return this.userType;
	}

	public WtcpKeyValueList getSourceProperties()
	{
		return this.sourceProperties;
	}

	public WtcpKeyValueList getDescriptor()
	{
		return this.descriptor;
	}

	@Override
	public String toString()
	{
		// Dereferences channelId, so toString needs decoding to have completed.
		return "WtcpEmergencyAlarmUnsolicited=["
				+ "channelId=" + this.channelId.value()
				+ ", eventType=" + this.eventType
				+ ", messageType=" + this.messageType
				+ ", refId=" + this.refId
				+ ", endpointId=" + this.endpointId
				+ ", username=" + this.username
				+ ", sourceProperties=" + this.sourceProperties
				+ ", descriptor=" + this.descriptor
				+ "]";
	}
}
