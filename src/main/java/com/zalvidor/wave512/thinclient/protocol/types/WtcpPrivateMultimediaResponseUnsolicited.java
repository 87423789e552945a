/*
 * Parses an unsolicited private multimedia message from a stream in one fixed field order: four
 * strings, a participant list, a 32-bit server time, two key-value lists, the MIME type, a 32-bit
 * length and the data string. The constructor runs the whole parse, after which the getters return
 * the stored values. getSourcePhoneNumber and getSourceUserType look up the CallAlias and Type
 * entries in the source endpoint properties.
 */
package com.zalvidor.wave512.thinclient.protocol.types;

import com.zalvidor.wave512.thinclient.sdk.router.legacy.types.IWtcpReceivable;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.util.IWtcMemoryStream;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.UserType;
import com.zalvidor.wave512.thinclient.util.WaveUtils;

public class WtcpPrivateMultimediaResponseUnsolicited implements IWtcpReceivable
{
	String conversationID;
	String conversationTopic;
	String sourceUsername;
	String sourceDisplayName;
	WtcpParticipantList participantList;
	int serverTime;
	WtcpKeyValueList messageMetadata;
	WtcpKeyValueList sourceEndpointProperties;
	String mimeType;
	int length;
	String data;
	
	public WtcpPrivateMultimediaResponseUnsolicited(IWtcMemoryStream inputStream)
	{
		this.loadNetworkToHostOrder(inputStream);
	}

	@Override
	public void loadNetworkToHostOrder(IWtcMemoryStream inputStream) {
		// Each read advances the shared stream, so reordering any of these lines misaligns every
		// field after it.
		conversationID = inputStream.readString();
		conversationTopic = inputStream.readString();
		sourceUsername = inputStream.readString();
		sourceDisplayName = inputStream.readString();
		
		// The participant list and key-value list constructors each read their own count and
		// entries from this same stream, which leaves it positioned at the next field.
		participantList = new WtcpParticipantList(inputStream);
		serverTime = inputStream.readInt32();
		
		messageMetadata = new WtcpKeyValueList(inputStream);
		sourceEndpointProperties = new WtcpKeyValueList(inputStream);
		
		mimeType = inputStream.readString();
		// The length is only stored for getLength, and the data string is then read by readString
		// on its own.
		length = inputStream.readInt32();
		data = inputStream.readString();
		
		// Remove TextAlert prefix if present
		data = WaveUtils.removeTextAlertPrefix(data);		
	}

	public String getConversationID() {
		return conversationID;
	}

	public String getConversationTopic() {
		return conversationTopic;
	}

	public String getSourceUsername() {
		return sourceUsername;
	}

	public String getSourceDisplayName() {
		return sourceDisplayName;
	}

	public WtcpParticipantList getParticipantList() {
		return participantList;
	}

	public int getServerTime() {
		return serverTime;
	}

	public WtcpKeyValueList getMessageMetadata() {
		return messageMetadata;
	}

	public WtcpKeyValueList getSourceEndpointProperties() {
		return sourceEndpointProperties;
	}

	public String getSourcePhoneNumber() {
		// Returns null when the map is absent or has no CallAlias entry.
		if(sourceEndpointProperties == null) return null;
		
		return (String)sourceEndpointProperties.get("CallAlias");
	}

	public UserType getSourceUserType() {
		// Stays UNKNOWN when there is no Type entry. Any value that is present is passed to
		// UserType.get for the mapping.
		UserType result = UserType.UNKNOWN;
		String userTypeStr = (String)sourceEndpointProperties.get("Type");
		if(userTypeStr != null) result = UserType.get(userTypeStr);
		return result;
	}	

	public String getMimeType() {
		return mimeType;
	}

	public int getLength() {
		return length;
	}

	public String getData() {
		return data;
	}

	public String toString()
	{
		StringBuilder builder = new StringBuilder();
		// The data string is left out of this text, and only its stored length appears.
		builder.append("WtcpPrivateMultimediaResponseUnsolicited:[")
		.append("ConversationID=").append(conversationID)
		.append(", ConversationTopic=").append(conversationTopic)
		.append(", SourceUsername=").append(sourceUsername)
		.append(", SourceDisplayName=").append(sourceDisplayName)
		.append(", ParticipantList=").append(participantList)
		.append(", ServerTime").append(serverTime)
		.append(", Message MetaData=").append(messageMetadata)
		.append(", SourceEndpointProperties=").append(sourceEndpointProperties)
		.append(", MimeType=").append(mimeType)
		.append(", Length=").append(length)
		.append("]");
        return builder.toString();
	}
}
