/*
 * Group text event: the type code is fixed to 3, so isGroupText and isGroup report true, and the
 * given group id is kept.
 */
package com.zalvidor.wave512.thinclient.model.events;

import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;

import java.util.Date;

public class WSDKTextEventGroup extends WSDKTextEvent {
  public WSDKTextEventGroup(String name, ChannelId groupID, String username, String endpointName, String phoneNumber,
                            Date startDate, String content, boolean isSelf)
  {
    super(name, groupID, username, endpointName, phoneNumber, startDate,
          3, content, isSelf);
  }
}
