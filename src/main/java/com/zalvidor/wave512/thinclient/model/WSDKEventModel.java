/*
 * Holds one history entry for a call, text, connection, talk-group or cellular-call change,
 * carried as a WSDKRenderable. An int type code, fixed by each nested subclass constructor, drives
 * every is... predicate, while the start and end dates feed getDuration. Text events add content
 * and a viewed flag, and group calls add an endpoint id. Group and private texts share code 103,
 * so they are told apart by concrete subclass rather than by the code.
 */
package com.zalvidor.wave512.thinclient.model;

import java.util.Date;

public class WSDKEventModel extends WSDKRenderable {
	private String groupName;
	private String groupID;
	private String username;
	private String displayName;
	private String phoneNumber;
	private Date startDate;
	private Date endDate;

	/**
	 * True when the event comes from this user; connect, disconnect, activation and cellular
	 * events always pass true.
	 */
	private boolean mIsSelf = false;

	// event type code: 101 group call, 102 private call, 103 text, 104 connect, 105 disconnect,
	// 106 group activated, 107 group deactivated, 108 cell call connect, 109 cell call disconnect
	int type;

	/**
	 * Stores each argument as given without checks; subclasses pass null for the fields their
	 * event kind lacks.
	 */
	public WSDKEventModel(String pGroupName,
	                      String pGroupID,
	                      String pUsername,
	                      String pDisplayName,
	                      String pPhoneNumber,
	                      Date pStartDate,
	                      Date pEndDate,
	                      int pType,
	                      boolean pIsSelf) {
		groupName = pGroupName;
		groupID = pGroupID;
		username = pUsername;
		displayName = pDisplayName;
		phoneNumber = pPhoneNumber;
		startDate = pStartDate;
		endDate = pEndDate;
		type = pType;

		mIsSelf = pIsSelf;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getGroupID() {
		return groupID;
	}

	public void setGroupID(String groupID) {
		this.groupID = groupID;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	/**
	 * Returns milliseconds from start to end, so a start of 1000 and an end of 4000 give 3000.
	 * With no start it returns 0; with no end it measures up to the current clock, so an open
	 * event's value grows between calls.
	 */
	public long getDuration() {
		if (startDate == null) {
			return 0;
		}
		else if (endDate == null) {
			return System.currentTimeMillis() - startDate.getTime();
		}
		else {
			return endDate.getTime() - startDate.getTime();
		}
	}

	public boolean isIsSelf() {
		return mIsSelf;
	}

	public void setIsSelf(boolean pIsSelf) {
		mIsSelf = pIsSelf;
	}

	/**
	 * Each predicate compares the stored code with one fixed value from the list above, so an
	 * unlisted code makes all of them false.
	 */
	public boolean isConnectOrDisconnect() { return (type == 104 || type == 105); }

	public boolean isConnect() { return (type == 104); }

	public boolean isDisconnect() { return (type == 105); }

	public boolean isGroupCall() { return (type == 101); }

	public boolean isTextMessage() { return (type == 103); }

	public boolean isPrivateCall() { return (type == 102); }

	public boolean isActivated() {
		return (type == 106);
	}
	public boolean isCellCallConnect() { return (type == 108);}
	public boolean isCellCallDisconnect() { return (type == 109);}

	public boolean isTalkGroupActivatedOrDeactivated() {
		return (type == 106 || type == 107);
	}

	public boolean isDeactivated() {
		return (type == 107);
	}

	/**
	 * A code of 103 alone is not enough: the object must also be a WSDKTextEventGroup, so a plain
	 * WSDKTextEvent counts as neither group nor private.
	 */
	public boolean isTextMessageGroup() {
		return type == 103 && this instanceof WSDKTextEvent.WSDKTextEventGroup;
	}

	public boolean isTextMessagePrivate() {
		return type == 103 && this instanceof WSDKTextEvent.WSDKTextEventPrivate;
	}

	/**
	 * Treats group calls and group texts alike; isPrivate does the same for private calls and
	 * private texts.
	 */
	public boolean isGroup() {
		return isGroupCall() || isTextMessageGroup();
	}

	public boolean isPrivate() {
		return isPrivateCall() || isTextMessagePrivate();
	}

	public int getEventType() {
		return type;
	}

	/**
	 * Returns the same constant 3 for every event subclass, since none of them override it.
	 */
	@Override
	public int getRenderableType() {
		return 3;
	}

	///////////////////////////////////////////////////////////////////
	// Sub-Classes 
	static public class WSDKGroupDeactivatedEvent extends WSDKEventModel {
		/**
		 * Activation and deactivation events record only the group and a start date, always marked
		 * as self.
		 */
		public WSDKGroupDeactivatedEvent(String pGroupName, String pGroupId, Date pDate) {
			super(pGroupName, pGroupId, null, null, null, pDate, null, 107, true);
		}
	}

	static public class WSDKGroupActivatedEvent extends WSDKEventModel {
		public WSDKGroupActivatedEvent(String pGroupName, String pGroupId, Date pDate) {
			super(pGroupName, pGroupId, null, null, null, pDate, null, 106, true);
		}
	}

	static public class WSDKDisconnectEvent extends WSDKEventModel {

		public WSDKDisconnectEvent(Date pDate) {
			super(null, null, null, null, null, pDate, null, 105, true);
		}
	}

	static public class WSDKConnectEvent extends WSDKEventModel {
		/**
		 * Unlike the disconnect event, a connect event can carry an end date, which gives it a
		 * fixed duration.
		 */
		public WSDKConnectEvent(Date pDate, Date endDate) {
			super(null, null, null, null, null, pDate, endDate, 104, true);
		}
	}

	static public class WSDKTextEvent extends WSDKEventModel {

		private String mContent;
		/**
		 * Starts false; setHasBeenViewed only ever sets it to true, with no way to clear it.
		 */
		private boolean mHasBeenViewed;

		public WSDKTextEvent(String pGroupName, String pGroupID, String pUsername, String pDisplayName, String pPhoneNumber, Date pDate, String pContent, boolean pIsSelf) {
			// Text events pass no end date, so getDuration measures from the send date up to now.
			super(pGroupName, pGroupID, pUsername, pDisplayName, pPhoneNumber, pDate, null, 103, pIsSelf);

			mContent = pContent;
		}

		static public class WSDKTextEventGroup extends WSDKTextEvent {

			public WSDKTextEventGroup(String pGroupName, String pGroupID, String pUsername, String pDisplayName, String pPhoneNumber, Date pDate, String pContent, boolean pIsSelf) {
				super(pGroupName, pGroupID, pUsername, pDisplayName, pPhoneNumber, pDate, pContent, pIsSelf);
			}

		}

		static public class WSDKTextEventPrivate extends WSDKTextEvent {
			/**
			 * Private texts pass null group name and id to the shared text constructor.
			 */
			public WSDKTextEventPrivate(String pUsername, String pDisplayName, String pPhoneNumber, Date pDate, String pContent, boolean pIsSelf) {
				super(null, null, pUsername, pDisplayName, pPhoneNumber, pDate, pContent, pIsSelf);
			}
		}

		public String getContent() {
			return mContent;
		}

		public void setContent(String pContent) {
			mContent = pContent;
		}

		/**
		 * Boxes the primitive flag, so the result is never null.
		 */
		public Boolean hasBeenViewed() {
			return mHasBeenViewed;
		}

		public void setHasBeenViewed() {
			mHasBeenViewed = true;
		}
	}

	static public class WSDKPrivateCallEvent extends WSDKEventModel {
		public WSDKPrivateCallEvent(String pUsername, String pDisplayName, String pPhoneNumber, Date pStartDate, Date pEndDate, boolean pIsSelf) {
			super(null, null, pUsername, pDisplayName, pPhoneNumber, pStartDate, pEndDate, 102, pIsSelf);
		}
	}

	static public class WSDKGroupCallEvent extends WSDKEventModel {

		/**
		 * Kept only on group calls; set once by the constructor and only read afterward.
		 */
		private String mEndpointId;

		public WSDKGroupCallEvent(String pGroupName, String pGroupID, String pEndpointID, String pUsername, String pDisplayName, String pPhoneNumber, Date pStartDate, Date pEndDate, boolean pIsSelf) {
			super(pGroupName, pGroupID, pUsername, pDisplayName, pPhoneNumber, pStartDate, pEndDate, 101, pIsSelf);

			mEndpointId = pEndpointID;
		}

		public String getEndpointID() {
			return mEndpointId;
		}

	}

	static public class WSDKCellularCallEnded extends WSDKEventModel {

		public WSDKCellularCallEnded() {
			// Cellular call events take no arguments and stamp the construction time as their
			// start date.
			super(null, null, null, null, null, (new Date()), null, 109, true);
		}

	}

	static public class WSDKCellularCallStarted extends WSDKEventModel {
		public WSDKCellularCallStarted() {
			super(null, null, null, null, null, (new Date()), null, 108, true);
		}

	}
}
