/*
 * Text message event: the constructor passes a null end date, so getDuration counts from the send
 * time to now; content can be replaced and a viewed flag starts false.
 */
package com.zalvidor.wave512.thinclient.model.events;

import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;

import java.util.Date;

public class WSDKTextEvent extends WSDKEventModel {
  private boolean hasBeenViewed;
  private String content;

  public WSDKTextEvent(String name, ChannelId groupID, String username, String endpointName, String phoneNumber,
                       Date startDate, int type, String content, boolean isSelf)
  {
    super(name, groupID, username, endpointName, phoneNumber, startDate, null, type, isSelf);
    this.content = content;
  }

  public String getContent() {
    return content;
  }

  public void setContent(String content) {
    this.content = content;
  }

  public boolean hasBeenViewed() {
    return hasBeenViewed;
  }

  /**
   * One-way: no method here clears the flag.
   */
  public void setHasBeenViewed() {
    hasBeenViewed = true;
  }
}
