/*
 * Private call event: the constructor sets INVALID_CHANNEL_ID as the group and type code 2, and
 * the class adds a fixed call id and a replaceable user type.
 */
package com.zalvidor.wave512.thinclient.model.events;

import com.zalvidor.wave512.thinclient.channel.ChannelManager;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.UserType;
import com.zalvidor.wave512.thinclient.util.ProtocolKtxKt;

import java.util.Date;

public class WSDKPrivateCallEvent extends WSDKEventModel {

  private final int callId;
  private UserType userType;


  public WSDKPrivateCallEvent(int callId, String username, String endpointName, String phoneNumber, UserType userType,
                              Date startDate, Date endDate, boolean isSelf) {
    super(null, ChannelManager.INVALID_CHANNEL_ID, username, endpointName, phoneNumber, startDate, endDate,
          2, isSelf);

    this.callId = callId;
    this.userType = userType;
  }

  public UserType getUserType() {
    return userType;
  }

  /**
   * A null user type accepts any value; once set, a value for which isRadioOrUnknown reports true
   * is ignored. Example: null then radio stores radio; a later unknown is dropped; a type outside
   * those two replaces it.
   */
  public void setUserType(UserType newUserType) {
    if ((userType != null) && (ProtocolKtxKt.isRadioOrUnknown(newUserType))) {
      return;
    }
    userType = newUserType;
  }

  /**
   * Includes callId and userType but leaves out groupID, which the constructor sets to
   * INVALID_CHANNEL_ID.
   */
  public String toString( ) {
    String value = "WSDKEventModel=["
                   + "callId="
                   + callId
                   + ", "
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
                   + "userType="
                   + userType
                   + ", "
                   + "type=PRIVATE_CALL"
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

    return (value);
  }
}
