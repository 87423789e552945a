/*
 * Private text event with type code 4 and INVALID_CHANNEL_ID as its group, adding a user type that
 * follows the same replacement rule as the private call event.
 */
package com.zalvidor.wave512.thinclient.model.events;

import com.zalvidor.wave512.thinclient.channel.ChannelManager;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.UserType;
import com.zalvidor.wave512.thinclient.util.ProtocolKtxKt;

import java.util.Date;

public class WSDKTextEventPrivate extends WSDKTextEvent {
  private UserType userType;

  public WSDKTextEventPrivate
    (String username, String endpointName, String phoneNumber, UserType userType, Date startDate,
     String content, boolean isSelf) {
    super(null, ChannelManager.INVALID_CHANNEL_ID, username, endpointName, phoneNumber, startDate,
          4, content, isSelf);

    this.userType = userType;
  }

  public UserType getUserType() {
    return userType;
  }

  /**
   * While null the user type takes any value; once set, any new value for which isRadioOrUnknown
   * reports true is ignored.
   */
  public void setUserType(UserType newUserType) {
    if ((userType != null) && (ProtocolKtxKt.isRadioOrUnknown(newUserType))) {
      return;
    }
    userType = newUserType;
  }

  /**
   * Labels the type as PRIVATE_TEXT; endDate prints null unless setEndDate was called, since the
   * constructor passes none. Unlike the base toString, groupID is not printed.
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
                   + "userType="
                   + userType
                   + ", "
                   + "type=PRIVATE_TEXT"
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
