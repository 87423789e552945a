package com.zalvidor.wave512.thinclient.textmessaging;

import com.zalvidor.wave512.thinclient.protocol.types.WtcpStringList;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;

import java.util.Date;

/**
 * One text message. Username, display name and phone number are read from the attached property
 * list at construction, and the read flag always starts false.
 */
public class WtcClientTextMessage {

	private Date mDate;
	private String mEndpointID;
	private ChannelId mChannelID;
	private String mChannelName;
	private String mText;
	private String mDisplayName;
	private String mUsername;
	private String mPhoneNumber;
	/**
	 * These flags are boxed and the setters accept null, so callers that unbox hasBeenRead() or
	 * isSelf() can throw after a null was set.
	 */
	private Boolean mHasBeenRead;
	private Boolean mIsSelf;
	private WtcpStringList mKeyValuePropertyList;
	
	/**
	 * Default constructor for a WtcClientTextMessage.
	 *
     * @param keyValuePropertyList The place to find the attached properties
     * @param sourceEndpointId The text message source id.
     * @param sourceUsername The text message source username.
     * @param destinationChannelId The channel id of the source.
     * @param channelName The name of the channel.
     * @param textMessage The string of text.
     * @param date The date the message was received.
     * @param isSelf whether or not this is an unsolicited message sent by self
	 */
    public WtcClientTextMessage(WtcpStringList keyValuePropertyList, String sourceEndpointId, String sourceUsername, ChannelId destinationChannelId, String channelName, String textMessage, Date date, boolean isSelf) {
		mKeyValuePropertyList = keyValuePropertyList;
		mDate = date;
		mText = textMessage;
		mEndpointID = sourceEndpointId;
		mChannelID = destinationChannelId;
		mChannelName = channelName;
        // The "UN" property is used only when the username is null. An empty username is kept as
        // given. The property list must be non-null in both constructors, because "N" and
        // "CallAlias" are always read from it.
        mUsername = sourceUsername == null ? keyValuePropertyList.getValue("UN") : sourceUsername;
		// These are only initial values. setDisplayName and setPhoneNumber overwrite them without
		// touching the property list.
		mDisplayName = mKeyValuePropertyList.getValue("N");
		mPhoneNumber = mKeyValuePropertyList.getValue("CallAlias");
		mHasBeenRead = false;
		mIsSelf = isSelf;
	}

	/**
	 * Constructor for a WtcClientTextMessage.
	 * 
	 * This is used when the channel name is not known.
	 * 
	 * @param keyValuePropertyList The place to find the optional attached properties list.
     * @param endpointId The text message endpoint id.
     * @param channelID The channel id of the source.
     * @param username The username of the source or null if not known.
     * @param text The string of text.
     * @param date The date the message was received.
     * @param isSelf whether or not this is an unsolicited message sent by self
	 */
	public WtcClientTextMessage(WtcpStringList keyValuePropertyList, String endpointId, ChannelId channelID, String username, String text, Date date, boolean isSelf) {
		mKeyValuePropertyList = keyValuePropertyList;
		mDate = date;
		mText = text;
		mEndpointID = endpointId;
		mChannelID = channelID;
		// The name is empty rather than null, so getChannelName never returns null for messages
		// built here.
		mChannelName = "";
        mUsername = username == null ? keyValuePropertyList.getValue("UN") : username;
		mDisplayName = mKeyValuePropertyList.getValue("N");
		mPhoneNumber = mKeyValuePropertyList.getValue("CallAlias");
		mHasBeenRead = false;
		mIsSelf = isSelf;
	}
	
	/**
	 * This only sets the flag; setHasBeenRead can clear it again.
	 */
	public void wasRead() {
		mHasBeenRead = true;
	}
	
	public Boolean hasBeenRead() {
		return mHasBeenRead;
	}

    public void setHasBeenRead(Boolean hasBeenRead){
        mHasBeenRead = hasBeenRead;
    }
	
	public Date getDate() {
		return mDate;
	}

	public void setDate(Date date){
		mDate = date;
	}
	
	public String getDisplayName() {
		return mDisplayName;
	}

	public void setDisplayName(String displayname) {
		mDisplayName = displayname;
	}

	public String getChannelName() {
		return mChannelName;
	}
	
	public String getText() {
		return mText;
	}

	public void setText(String text) {
		mText = text;
	}

	public Boolean isSelf() {
		return mIsSelf;
	}

	public void setIsSelf(Boolean isSelf) {
		mIsSelf = isSelf;
	}

	public String getEndpointId() {
		return mEndpointID;
	}

	public void setPhoneNumber(String phoneNumber) {
		mPhoneNumber = phoneNumber;
	}

	public String getPhoneNumber() {
		return mPhoneNumber;
	}

	public void setUsername(String username) {
		mUsername = username;
	}

	public String getUsername() {
		return mUsername;
	}

	public void setEndpointId(String endpointId) {
		mEndpointID = endpointId;
	}

	public ChannelId getChannelID() {
		return mChannelID;
	}
}
