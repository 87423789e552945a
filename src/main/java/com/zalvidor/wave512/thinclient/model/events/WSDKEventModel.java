/*
 * Records one history event, such as a call, text, connection change, group activation or
 * emergency, with its group, caller details, start and end dates, an integer type code and a self
 * flag. The type predicates compare the code against the numbers listed at the type field, so
 * subclasses fix the code in their constructors. Nested subclasses build the events that carry no
 * caller details, filling absent text fields with null and using ChannelManager.INVALID_CHANNEL_ID
 * when no group applies.
 */
package com.zalvidor.wave512.thinclient.model.events;

import com.zalvidor.wave512.thinclient.channel.ChannelManager;
import com.zalvidor.wave512.thinclient.model.EventType;
import com.zalvidor.wave512.thinclient.model.WSDKRenderable;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;

import java.util.Date;

public class WSDKEventModel extends WSDKRenderable {
  protected String username;
  /**
   * Package-private, like groupID and the dates, so same-package subclasses and their toString
   * methods read them directly.
   */
  String endpointName;
  protected String phoneNumber;

  ChannelId groupID;


  Date startDate;
  Date endDate;

  // Event type: 1 group call, 2 private call, 3 group text, 4 private text, 5 connect, 6 disconnect,
  // 7 activated, 8 deactivated, 9 cell call connect, 10 cell call disconnect, 11 emergency initiated
  protected int type;

  /**
   * Self flag; every nested subclass below passes true.
   */
  protected boolean isSelf;

  public WSDKEventModel(String name, ChannelId groupID, String username, String endpointName, String phoneNumber,
                        Date startDate, Date endDate, int type, boolean isSelf) {
    this.name = name;
    this.groupID = groupID;
    this.username = username;
    this.endpointName = endpointName;
    this.phoneNumber = phoneNumber;
    this.startDate = startDate;
    this.endDate = endDate;
    this.type = type;
    this.isSelf = isSelf;
  }

  public String getName() {
    return name;
  }

  public void setName( String name )
  {
    this.name = name;
  }

  public ChannelId getGroupID()
  {
    return groupID;
  }

  public void setGroupID( ChannelId id )
  {
    this.groupID = id;
  }

  public String getUsername()
  {
    return username;
  }

  public void setUsername( String username )
  {
    this.username = username;
  }

  public String getEndpointName()
  {
    return endpointName;
  }

  public void setEndpointName( String endpointName )
  {
    this.endpointName = endpointName;
  }

  public String getPhoneNumber()
  {
    return phoneNumber;
  }

  public void setPhoneNumber( String phoneNumber )
  {
    this.phoneNumber = phoneNumber;
  }

  public Date getStartDate() {
    return startDate;
  }

  public void setStartDate( Date startDate )
  {
    this.startDate = startDate;
  }

  public Date getEndDate() {
    return endDate;
  }

  public void setEndDate( Date endDate )
  {
    this.endDate = endDate;
  }

  /**
   * Milliseconds from startDate to endDate, or to the current time while endDate is null, so an
   * open event keeps growing; 0 without a startDate. Example: start at 1000 and end at 4500 give
   * 3500.
   */
  public long getDuration()
  {
    long duration = 0;

    if ( startDate != null )
    {
      long endEpoch = System.currentTimeMillis();

      if ( endDate != null )
      {
        endEpoch = endDate.getTime();
      }

      duration = endEpoch - startDate.getTime();
    }

    return duration;
  }

  public boolean isIsSelf() {
    return isSelf;
  }

  public void setIsSelf( boolean isSelf )
  {
    this.isSelf = isSelf;
  }

  /**
   * Connect is code 5 and disconnect code 6.
   */
  public boolean isConnectOrDisconnect() {
    return (type == 5) || (type == 6);
  }

  public boolean isConnect() {
    return type == 5;
  }

  public boolean isDisconnect() {
    return type == 6;
  }

  public boolean isGroupCall() {
    return type == 1;
  }

  public boolean isTextMessage() {
    return (type == 3) ||
           (type == 4);
  }

  public boolean isGroupText() {
    return type == 3;
  }

  public boolean isPrivateText() {
    return type == 4;
  }

  public boolean isPrivateCall() {
    return type == 2;
  }

  public boolean isActivated() {
    return type == 7;
  }

  public boolean isCellCallConnect() {
    return type == 9;
  }

  public boolean isCellCallDisconnect() {
    return type == 10;
  }

  public boolean isCellCallConnectOrDisconnect() {
    return type == 10 ||
           type == 9;
  }

  public boolean isTalkGroupActivatedOrDeactivated() {
    return (type == 7) ||
           (type == 8);
  }

  public boolean isDeactivated() {
    return type == 8;
  }

  /**
   * Group covers codes 1 and 3, and isPrivate below covers 2 and 4, so connect, cellular,
   * activation and emergency events are neither.
   */
  public boolean isGroup() {
    return (type == 1) ||
           (type == 3);
  }

  public boolean isPrivate() {
    return (type == 2) ||
           (type == 4);
  }

  /**
   * True only for an emergency event (code 11) whose group equals the given id; the argument must
   * not be null, since equals is called on it.
   */
  public boolean isEmergencyInitiatedForGroup( ChannelId groupModelID ) {
    boolean value = false;

    if ( type == 11 &&
                 groupModelID.equals( groupID ) ) {
      value = true;
    }

    return value;
  }

  public int getEventType() {
    return type;
  }

  /**
   * Type code 3, distinct from the group model's 0.
   */
  public int getRenderableType() {
    return 3;
  }

  public static class WSDKConnectEvent extends WSDKEventModel {
    /**
     * Takes both dates, so getDuration measures the finished connection.
     */
    public WSDKConnectEvent(Date startDate, Date endDate) {
      super(null, ChannelManager.INVALID_CHANNEL_ID, null, null, null, startDate, endDate,
            5, true);
    }
  }

  public static class WSDKDisconnectEvent extends WSDKEventModel {
    /**
     * No end date, so getDuration counts from startDate to the current time.
     */
    public WSDKDisconnectEvent(Date startDate) {
      super(null, ChannelManager.INVALID_CHANNEL_ID, null, null, null, startDate, null,
            6, true);
    }
  }

  public static class WSDKCellularCallStarted extends WSDKEventModel {
    /**
     * The start date is taken at construction time, as in the ended event below.
     */
    public WSDKCellularCallStarted() {
      super(null, ChannelManager.INVALID_CHANNEL_ID, null, null, null, new Date(), null,
            9, true);
    }
  }

  public static class WSDKCellularCallEnded extends WSDKEventModel {
    public WSDKCellularCallEnded() {
      super(null, ChannelManager.INVALID_CHANNEL_ID, null, null, null, new Date(), null,
            10, true);
    }
  }

  public static class WSDKEmergencyInitiatedEvent extends WSDKEventModel {
    /**
     * The display name is stored as endpointName; username and phone number stay null.
     */
    public WSDKEmergencyInitiatedEvent( String groupName, ChannelId groupID, String displayName, Date eventDate ) {
      super(groupName, groupID, null, displayName, null, eventDate, null,
            11, true);
    }
  }

  public static class WSDKGroupActivatedEvent extends WSDKEventModel {
    public WSDKGroupActivatedEvent( String groupName, ChannelId groupID, Date eventDate ) {
      super( groupName, groupID, null, null, null, eventDate, null,
             7, true);
    }
  }

  public static class WSDKGroupDeactivatedEvent extends WSDKEventModel {
    public WSDKGroupDeactivatedEvent( String groupName, ChannelId groupID, Date eventDate ) {
      super( groupName, groupID, null, null, null, eventDate, null,
             8, true);
    }
  }

  /**
   * groupID is printed through value(), so it must not be null here; the type number is turned
   * into text by EventType.toString.
   */
  public String toString() {
    String value = "WSDKEventModel=["
                   + "username="
                   + username
                   + ", "
                   + "endpointName="
                   + endpointName
                   + ", "
                   + "phoneNumber="
                   + phoneNumber
                   + ", "
                   + "groupName="
                   + name
                   + ", "
                   + "groupID="
                   + groupID.value()
                   + ", "
                   + "type="
                   + EventType.toString( type )
                   + ", "
                   + "startDate="
                   + startDate
                   + ", "
                   + "endDate="
                   + endDate
                   + ", "
                   + "isSelf="
                   + isSelf
                   + "]";

    return value;
  }
}
