/*
 * Group call event: fixes the type code to 1 and adds the identifier of the endpoint involved plus
 * emergency and encrypted flags, which have no setters and so keep their constructed values.
 */
package com.zalvidor.wave512.thinclient.model.events;

import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;

import java.util.Date;

public class WSDKGroupCallEvent extends WSDKEventModel {
  private String endpointID;
  private boolean isEmergency;
  private boolean isEncrypted;

  /**
   * endDate may be null for a call still running, which makes getDuration count to the current
   * time.
   */
  public WSDKGroupCallEvent(String groupName, ChannelId groupID, String endpointID, String username,
                            String endpointName, String phoneNumber,
                            Date startDate, Date endDate,
                            boolean isSelf, boolean isEmergency, boolean isEncrypted) {
    super(groupName, groupID, username, endpointName, phoneNumber, startDate, endDate,
          1, isSelf);
    this.endpointID = endpointID;
    this.isEmergency = isEmergency;
    this.isEncrypted = isEncrypted;
  }

  public String getEndpointID() {
    return endpointID;
  }

  public boolean isEmergency() {
    return isEmergency;
  }

  public boolean isEncrypted() {
    return isEncrypted;
  }

  /**
   * Labels the type as GROUP_CALL directly and prints groupID through its own toString rather than
   * value(), so a null groupID prints as null here instead of failing.
   */
  public String toString( ) {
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
                   + "name="
                   + name
                   + ", "
                   + "groupID="
                   + groupID
                   + ", "
                   + "endpointID="
                   + endpointID
                   + ", "
                   + "type=GROUP_CALL"
                   + ", "
                   + "startDate="
                   + startDate
                   + ", "
                   + "endDate="
                   + endDate
                   + ", "
                   + "isSelf="
                   + isSelf
                   + ", "
                   + "isEmergency="
                   + isEmergency
                   + ", "
                   + "isEncrypted="
                   + isEncrypted
                   + "]";

    return (value);
  }
}
